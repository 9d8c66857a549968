/*
 * Models a link from a numeric uid to an object id, tagged with an action type, and converts it to
 * and from a JSON connection string. getConnection writes the uid as an object id through
 * ActionUtil.convertUid2Oid, and parseAction reads it back with ActionUtil.parseUid, so both sides
 * rely on the same prefix format.
 */
package cn.galvevio.api.wbobject;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;

/**
 * 从UID到对象的链接
 *
 */
public class ActionConnection {
    private long uid;
    private String objectId;
    private ActionConstants.ActionType actionType;

    public ActionConnection(long uid, String objectId, ActionConstants.ActionType actionType) {
        this.uid = uid;
        this.objectId = objectId;
        this.actionType = actionType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public ActionConstants.ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionConstants.ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * last_modified is whole seconds, e.g. 12345 ms becomes 12; the action type must be non-null
     * because its value is read directly.
     */
    public static String getConnection(ActionConnection actionConnection) {
        JsonBuilder service_param = new JsonBuilder();
        service_param.append("last_modified", System.currentTimeMillis() / 1000);
        service_param.append("to_id", actionConnection.getObjectId());
        service_param.append("from_id", ActionUtil.convertUid2Oid(actionConnection.getUid()));
        service_param.append("connection_type", actionConnection.getActionType().getValue());
        service_param.flip();
        return service_param.toString();
    }

    /**
     * 根据connection信息，返回Action对象
     */
    public static ActionConnection parseAction(String conneciton) {
        try {
            JsonWrapper json = JsonWrapperUtil.newJsonWrapper(conneciton);
            String fromId = json.getString("from_id");
            String toId = json.getString("to_id");
            String connectionType = json.getString("connection_type");
            // Any failure, including malformed JSON or a missing from_id, is logged and returns
            // null, so callers must null-check; a from_id without the uid prefix gives uid -1
            // rather than an error.
            return new ActionConnection(ActionUtil.parseUid(fromId), toId, ActionConstants.ActionType.getActionType(connectionType));
        }
        catch (Exception e) {
            ApiLogger.error("parse connection to action failed, connection:" + conneciton);
            return null;
        }
    }

}
