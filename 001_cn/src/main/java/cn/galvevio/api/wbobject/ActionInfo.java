/*
 * Pairs an action template with the connection it applies to, plus a done flag that starts false.
 */
package cn.galvevio.api.wbobject;

public class ActionInfo {
    private ActionTemplate actionTemplate;
    private ActionConnection actionConnection;
    private boolean done;

    public ActionInfo(long uid, String objectId, ActionTemplate actionTemplate) {
        this.actionTemplate = actionTemplate;
        // The action type is copied from the template here, so a later setActionTemplate does not
        // change the connection's type.
        this.actionConnection = new ActionConnection(uid, objectId, actionTemplate.getActionType());
    }

    public ActionTemplate getActionTemplate() {
        return actionTemplate;
    }

    public void setActionTemplate(ActionTemplate actionTemplate) {
        this.actionTemplate = actionTemplate;
    }

    public ActionConnection getActionConnection() {
        return actionConnection;
    }

    public void setActionConnection(ActionConnection actionConnection) {
        this.actionConnection = actionConnection;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
