/*
 * SuggestionGroupNewPBUtil converts each group on its own, with orignToWrap when writing and
 * warpToOrign when reading, and list order is kept both ways.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.protobuf.SuggestionGroupNewWrap;
import cn.galvevio.api.data.protobuf.UserSuggestionGroupNewWrap;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * 智能分组缓存对象与 protobuf 之间的转换
 */
public class UserSuggestionGroupNewPBUtil {

    public static byte[] tobytes(UserSuggestionGroupNew ugroups) {
        UserSuggestionGroupNewWrap.userSuggestionGroupNew.Builder pb = UserSuggestionGroupNewWrap.userSuggestionGroupNew.newBuilder();
        // A null wrapper or an empty list yields an empty message, which protobuf encodes as zero
        // bytes.
        if (ugroups != null && CollectionUtils.isNotEmpty(ugroups.getGroupList())) {
            List<SuggestionGroupNewWrap.suggestionGroupNew> list = new ArrayList<SuggestionGroupNewWrap.suggestionGroupNew>(ugroups.getGroupList().size());
            for (int i = 0; i < ugroups.getGroupList().size(); i++) {
                list.add(SuggestionGroupNewPBUtil.orignToWrap(ugroups.getGroupList().get(i)));
            }
            pb.addAllGroup(list);
        }
        return pb.build().toByteArray();
    }

    public static UserSuggestionGroupNew parseFromBytes(byte[] bytes) {
        // Null or zero-length input returns null, so an empty list written by tobytes reads back
        // as null rather than as an empty wrapper.
        if (ArrayUtils.isNotEmpty(bytes)) {
            UserSuggestionGroupNewWrap.userSuggestionGroupNew pb = null;
            try {
                pb = UserSuggestionGroupNewWrap.userSuggestionGroupNew.parseFrom(bytes);
            } catch (InvalidProtocolBufferException e) {
                ApiLogger.warn("UserSuggestionGroupNew unexpected protobuf msg: ", e);
            }
            // A parse failure leaves pb null, so after the warning the method falls through and
            // returns null.
            if (pb != null) {
                List<SuggestionGroupNew> list = new ArrayList<SuggestionGroupNew>(pb.getGroupList().size());
                for (int i = 0; i < pb.getGroupList().size(); i++) {
                    list.add(SuggestionGroupNewPBUtil.warpToOrign(pb.getGroupList().get(i)));
                }
                return new UserSuggestionGroupNew(list);
            }
        }
        return null;
    }
}
