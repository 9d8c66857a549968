/*
 * Value object for a command's outcome, written on one line as R, the status name and the
 * URL-encoded result.
 */
package com.weibo.oxeye.protocol;

/**
 * 命令的结果：状态和结果文本。线路上为一行 “R 状态 结果”，结果按URL编码。
 */
public class ResultMessage {

    static final String PREFIX = "R";

    public enum ResultStatus {
        OK, ERROR
    }

    private final ResultStatus status;
    private final String result;

    public ResultMessage(ResultStatus status, String result) {
        this.status = status;
        // A null result is stored as empty, so encode never sees null.
        this.result = result == null ? "" : result;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String encode() {
        return PREFIX + " " + status.name() + " " + CommandMessage.urlEncode(result);
    }

    public static ResultMessage decode(String line) {
        // Limit 3 keeps the whole result as one piece. With only two fields, e.g. "R OK", the
        // result is empty. An unknown status name makes valueOf throw.
        String[] parts = line.split(" ", 3);
        return new ResultMessage(ResultStatus.valueOf(parts[1]), parts.length > 2 ? CommandMessage
                .urlDecode(parts[2]) : "");
    }

    @Override
    public String toString() {
        return status + " " + result;
    }
}
