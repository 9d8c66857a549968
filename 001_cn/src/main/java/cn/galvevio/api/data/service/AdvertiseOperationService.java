package cn.galvevio.api.data.service;

import cn.galvevio.api.commons.util.IPUtils;

import com.weibo.api.ApiEnv;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class AdvertiseOperationService {
    private static final char FIELD_SEPERATOR = '\t';
    private static final char SEGAMENT_SEPERATOR = '\u0001';
    private static final Logger ADVERTISE_LOGGER = Logger.getLogger("advertise");
    private static final String ADVERTISE_LOG_VERSION = "1.0.0";

    public static void recordAdvertiseOperation(long fromUid, long toUid, String ip, int op_code, String op_name, String appKey) {
        recordAdvertiseOperation(fromUid, ip, 0, op_code, op_name, appKey, "" + toUid, null);
    }

    public static void recordAdvertiseOperation(long uid, String ip, long mid, int op_code, String op_name, String appKey) {
        recordAdvertiseOperation(uid, ip, mid, op_code, op_name, appKey, null, null);
    }

    public static void recordAdvertiseOperation(long uid, String ip, long mid, int op_code, String op_name, String appKey, String ext1, String ext2) {
        if(ApiEnv.isIntranetMode() && !StringUtils.hasText(op_name)) return;
        StringBuilder buf = new StringBuilder();

        buf.append(ADVERTISE_LOG_VERSION).append(FIELD_SEPERATOR);
        //unique id 暂时是个占位符
        buf.append(FIELD_SEPERATOR);
        //1970-1-1 到现在的毫秒数
        buf.append(System.currentTimeMillis()).append(FIELD_SEPERATOR);

        buf.append(ip).append(FIELD_SEPERATOR);

        //open api user id
        buf.append(FIELD_SEPERATOR);
        //uid该操作针对的用户
        buf.append(uid).append(FIELD_SEPERATOR);
        //mid 操作针对的微博id
        if (mid > 0) buf.append(mid);
        buf.append(FIELD_SEPERATOR);
        //操作码|操作名
        buf.append(op_code).append(SEGAMENT_SEPERATOR);
        if(StringUtils.hasText(op_name)) buf.append(op_name);
        else buf.append("");
        buf.append(FIELD_SEPERATOR);
        //appkey
        buf.append(appKey);
        //标注字段,多字段以^A分割
        buf.append(FIELD_SEPERATOR).append(SEGAMENT_SEPERATOR);
        if(StringUtils.hasText(ext1)) buf.append(ext1);

        //cellid
        buf.append(FIELD_SEPERATOR);
        if(StringUtils.hasText(ext2)) buf.append(ext2);
        else if (!ApiEnv.isIntranetMode()) buf.append("1");
        else buf.append(IPUtils.getSingleLocalIp());

        ADVERTISE_LOGGER.info(buf.toString());
    }
}
