/*
 * Holds one title text with its structure maps, member list and gid. toJsonObj merges a collection
 * of titles into a single JSON object with the fields gid, text and structs.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * id title实体类
 *
 */
public class StatusTitle {

    public String title;

    public List<Map<String, String>> structures;

    public List<Long> memberList;

    //gid
    public String gid;


    public StatusTitle() {
    }

    public StatusTitle(String title, List<Map<String, String>> structures) {
        this.title = title;
        this.structures = structures;
    }


    /**
     * Returns null for a null or empty collection. Titles with a blank text are skipped entirely,
     * structures included. For example, titles "A" (gid "g1") and "B" give gid "g1", text "A B"
     * and the structures of both. If every title is blank, the result has text "" and an empty
     * structs array.
     */
    public static JsonBuilder toJsonObj(Collection<StatusTitle> titles) {
        if (titles == null || titles.isEmpty()) {
            return null;
        }
        JsonBuilder json = new JsonBuilder();

        String gid = null;
        List<String> textBuilder = new ArrayList<String>();
        List<JsonBuilder> structures = new ArrayList<JsonBuilder>(titles.size());

        for (StatusTitle title : titles) {
            if (StringUtils.isNotBlank(title.title)) {
                // The first non-blank gid among the kept titles wins, and later gids are ignored.
                if (gid == null && StringUtils.isNotBlank(title.gid)) {
                    gid = title.gid;
                }
                textBuilder.add(title.title);

                for (Map<String, String> structure : title.structures) {
                    JsonBuilder structureJson = new JsonBuilder();
                    for (Map.Entry<String, String> entry : structure.entrySet()) {
                        structureJson.append(entry.getKey(), entry.getValue());
                    }
                    // Each structure map becomes one JSON object in structs, in iteration order.
                    structures.add(structureJson.flip());
                }
            }
        }

        if (StringUtils.isNotBlank(gid)) {
            json.append("gid", gid);
        }
        json.append("text", StringUtils.join(textBuilder.iterator(), ' '));

        json.appendJsonArr("structs", structures);

        return json.flip();
    }



}
