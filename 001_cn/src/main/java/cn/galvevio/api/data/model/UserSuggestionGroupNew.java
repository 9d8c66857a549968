/*
 * Wraps the suggestion groups of one user for the cache. The list is kept as passed and returned
 * as is, and UserSuggestionGroupNewPBUtil turns it into bytes and back.
 */
package cn.galvevio.api.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 智能分组从缓存中存取数据时使用的对象
 */
public class UserSuggestionGroupNew implements Serializable {
    private static final long serialVersionUID = -2473372927608611992L;

    private List<SuggestionGroupNew> groupList;

    public UserSuggestionGroupNew(List<SuggestionGroupNew> list) {
        this.groupList = list;
    }

    public List<SuggestionGroupNew> getGroupList() {
        return this.groupList;
    }
}
