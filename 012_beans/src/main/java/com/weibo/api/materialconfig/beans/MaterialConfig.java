/*
 * A fastjson-mapped settings record for one material, and Lombok generates its accessors, equals,
 * hashCode, toString and both constructors. The ordinal values fix the order of fields in
 * serialized JSON. Conversions round-trip through a JSON string: toJsonObject serializes and then
 * reparses, and parseFromJSONObject serializes its argument and then binds it to this class.
 */
package com.weibo.api.materialconfig.beans;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The all-args constructor takes the instance fields in declaration order, so reordering or
 * inserting fields changes its signature.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MaterialConfig {
    public static final String BLOCK_FOLLOW = "Follow";// 过滤已关注
    public static final String BLOCK_UNIFIED = "Unified";// 未关注全局过滤
    public static final String BLOCK_OBJECT = "Object";// 不过滤对象

    /**
     * fastjson writes fields in ascending ordinal, from name at 0 to updateTime at 24.
     */
    @JSONField(ordinal = 0)
    private String name;
    @JSONField(ordinal = 1)
    private int messageType;
    @JSONField(ordinal = 2)
    private int messageSubType;
    @JSONField(ordinal = 3)
    private boolean discard;
    @JSONField(ordinal = 4)
    private List<Long> blackListUids;
    @JSONField(ordinal = 5)
    private boolean useVipWhiteList;
    @JSONField(ordinal = 6)
    private List<Long> vipWhiteListUids;
    @JSONField(ordinal = 7)
    private int tailNumMin;
    @JSONField(ordinal = 8)
    private int tailNumMax;
    @JSONField(ordinal = 9)
    private boolean filterDays7Count3;
    @JSONField(ordinal = 10)
    private String blockType;
    @JSONField(ordinal = 11)
    private String blockStrategy;
    @JSONField(ordinal = 12)
    private boolean filterFollowRelation;
    @JSONField(ordinal = 13)
    private boolean followUnread;
    @JSONField(ordinal = 14)
    private int weightSort;
    @JSONField(ordinal = 15)
    private boolean saveFilterCard;
    @JSONField(ordinal = 16)
    private boolean push;
    // 以下是野数据配置
    @JSONField(ordinal = 17)
    private boolean wildType;
    @JSONField(ordinal = 18)
    private String wildDataUrl;// 野数据大盘地址
    @JSONField(ordinal = 19)
    private boolean buildWildData;
    @JSONField(ordinal = 20)
    private String messageContentType;// 物料对应的后端类型（businessType，contentType）
    @JSONField(ordinal = 21)
    private String content;
    @JSONField(ordinal = 22)
    private String extension;
    @JSONField(ordinal = 23)
    private long createTime;
    @JSONField(ordinal = 24)
    private long updateTime;

    public JSONObject toJsonObject() {
        // The result is a new JSONObject built from the text form of the current field values.
        return JSONObject.parseObject(toJsonString());
    }

    public String toJsonString() {
        return JSONObject.toJSONString(this);
    }


    public static MaterialConfig parseFromJSONObject(JSONObject jsonObject) {
        // Going through text lets fastjson's bean binding convert the values, and a null argument
        // throws NullPointerException.
        return parseFromJsonString(jsonObject.toJSONString());
    }

    public static MaterialConfig parseFromJsonString(String jsonString) {
        return JSONObject.parseObject(jsonString, MaterialConfig.class);
    }

}
