/*
 * Holds a fixed set of API request paths, filled once when the class loads, for lookups by path.
 */
package com.weibo.api.auth.util;

import java.util.HashSet;
import java.util.Set;

/**
 * 公共服务号相关接口路径集合.
 */
public class PublicServiceUtils {
    /**
     * The set is public and not wrapped, so any code can add or remove paths at run time; lookups
     * match the whole path exactly, case included, with the leading slash and no format suffix.
     */
    public static Set<String> apiSet = new HashSet<String>();

    static {
        apiSet.add("/messages/reply");
        apiSet.add("/messages/menu/show");
        apiSet.add("/messages/menu/create");
        apiSet.add("/messages/menu/delete");
        apiSet.add("/eps/qrcode/create");
        apiSet.add("/eps/user/info");
        apiSet.add("/eps/user/comments/reply");
        apiSet.add("/eps/user/batch_info");
        apiSet.add("/eps/push/set_format");
        apiSet.add("/messages/subscribers/ids");
        apiSet.add("/messages/custom_rule/create");
        apiSet.add("/messages/custom_rule/delete");
        apiSet.add("/messages/custom_rule/update");
        apiSet.add("/messages/custom_rule/get");
        apiSet.add("/messages/custom_rule/getid");
        apiSet.add("/messages/custom_rule/member/update");
        apiSet.add("/messages/subscribers/get");
        apiSet.add("/mss/media_upload");
        apiSet.add("/mss/media_msget");
        apiSet.add("/multimedia/upload_media");
        apiSet.add("/mss/msget");
        apiSet.add("/eps/template/send");
        apiSet.add("/eps/media/uploadnews");
        apiSet.add("/eps/push/set_config");
        apiSet.add("/eps/push/get_config");
        apiSet.add("/eps/push/del_config");
        apiSet.add("/messages/group_chat/create");
        apiSet.add("/messages/group_chat/send_message");
        apiSet.add("/messages/group_chat/exit");
        apiSet.add("/messages/sendall");
    }
}
