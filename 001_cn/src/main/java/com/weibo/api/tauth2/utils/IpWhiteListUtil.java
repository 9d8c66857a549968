package com.weibo.api.tauth2.utils;

import cn.galvevio.api.commons.util.ApiLogger;

import org.apache.commons.lang.StringUtils;

public class IpWhiteListUtil {

    public static long ipToLong(String addr){
        String[] addrs = addr.split("\\.");
        int length = addrs.length;
        if (length < 3) {
            return 0;
        }
        long ip = 0;
        // maybe not integers will throw Exception
        try {
            for ( int i = 0; i < 4; i++ ) {
                ip = ip << 8;
                ip |= Integer.parseInt(addrs[i]);
            }
        } catch (Exception e) {
            ApiLogger.warn("Warn ipToInt addr is wrong: addr=" + addr);
        }
        return ip;
    }

    //校验ip片段是否合法
    public static boolean isTauth2ValidIpSection(String ipSection) {
        try {
            if (StringUtils.isBlank(ipSection)) {
                return false;
            }
            // String.split drops trailing empty strings, so without this check "10.1." would split
            // like "10.1" and pass.
            if (ipSection.endsWith(".")) {
                return false;
            }
            String[] ipSegments = ipSection.split("\\.");
            if (ipSegments.length > 4) {
                return false;
            }
            for (int i = 0; i < ipSegments.length - 1; i++) {
                if (!isValidIpNumber(ipSegments[i])) {
                    return false;
                }
            }
            if (ipSegments[ipSegments.length - 1].contains("-")) {
                String[] lastNumbers = ipSegments[ipSegments.length - 1].split("-");
                // 最后一位格式为：10-20的形式
                if (lastNumbers.length != 2) {
                    return false;
                }
                if (!isValidIpNumber(lastNumbers[0]) || !isValidIpNumber(lastNumbers[1])) {
                    return false;
                }
                // 校验前面是不是小于等于后面
                int firstFrontNumber = Integer.parseInt(lastNumbers[0]);
                int lastNumber = Integer.parseInt(lastNumbers[1]);
                if (firstFrontNumber > lastNumber) {
                    return false;
                }
            } else {
                if (!isValidIpNumber(ipSegments[ipSegments.length - 1])) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    private static boolean isValidIpNumber(String ipNumber) {
        try {
            // Text that is not a number throws NumberFormatException, which is treated as invalid.
            int value = Integer.valueOf(ipNumber).intValue();
            if (value < 0 || value > 255) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null or empty whitelist admits every address; otherwise a blank remote IP is refused, and
     * any address admitted by at least one entry passes.
     */
    public static boolean isInWhiteList(String remoteIp, String[] ipRanges) {

        boolean result = true;

        if (ipRanges == null || ipRanges.length == 0) {
            result = true;
        } else {

            if (StringUtils.isBlank(remoteIp)) {
                result = false;
            } else {

                boolean flag = true;

                long ips = IpWhiteListUtil.ipToLong(remoteIp);

                for (String ipRange : ipRanges) {

                    boolean isOneVerifyPass = isTauth2Ip4Valid(ips, ipRange);
                    if (isOneVerifyPass) {
                        //有一个ip验证通过后flag为true表示校验通过
                        flag = true;
                        // The loop stops at the first matching entry, so flag stays false only
                        // when every entry failed.
                        break;
                    } else {
                        flag = false;
                    }
                }
                //所有ip均校验不通过才返回false
                if (!flag) {
                    result = false;
                }
            }
        }

        return result;
    }

    //ip4地址接入鉴权，如果鉴权失败返回false，否则返回true
    private static boolean isTauth2Ip4Valid(long ips, String ipRange) {
        String[] ipWhiteList = ipRange.split("\\.");
        long startIp = 0L;
        long endIp = 0L;

        try {
            for (int i = 0; i < ipWhiteList.length - 1; i++) {
                startIp = startIp << 8;
                endIp = endIp << 8;
                startIp |= Integer.parseInt(ipWhiteList[i]);
                endIp |= Integer.parseInt(ipWhiteList[i]);
            }
            //白名单可配置：127.0.0.1、172.16.0.1-3(表示172.16.0.1-172.16.0.3)
            String[] ips1 = ipWhiteList[ipWhiteList.length - 1].split("-");
            if (ips1.length == 1) {
                startIp = startIp << 8;
                endIp = endIp << 8;
                int secondByte = Integer.parseInt(ips1[0]);
                startIp |= secondByte;
                // Adding instead of OR-ing lets 255 + 1 carry into the next octet, so prefix
                // 10.255 ends at 11.0.0.0.
                endIp = endIp + (secondByte + 1);
            } else {
                startIp = startIp << 8;
                endIp = endIp << 8;
                startIp |= Integer.parseInt(ips1[0]);
                endIp += Integer.parseInt(ips1[1]) + 1;
            }
            for (int i = ipWhiteList.length; i < 4; i++) {
                startIp = startIp << 8;
                endIp = endIp << 8;
            }
            if (ips >= startIp && ips < endIp) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // An entry that cannot be parsed is logged and counts as no match.
            ApiLogger.warn("Warn ip convert addr is wrong: addr=" + ipRange);
        }
        return false;
    }

}
