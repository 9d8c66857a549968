/*
 * Builds an action's response template by merging a JSON action setting into a JSON basic
 * template, all inside the constructor. While merging, action_type and need_check are read into
 * fields instead of being copied, params entries are merged key by key, and every other top-level
 * setting key overwrites the template's value as a string. If anything fails, the template is null
 * and any fields set before the failure keep their values.
 */
package cn.galvevio.api.wbobject;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;

import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.json.JSONObject;

public class ActionTemplate {
    private String templateType;

    private ActionConstants.ActionType actionType;

    /**
     * template内容为底层基础信息和action配置信息merge之后的结果
     */
    private String template;

    private boolean needCheck;

    public String getTemplateType() {
        return templateType;
    }

    public ActionConstants.ActionType getActionType() {
        return actionType;
    }

    public String getTemplate() {
        return template;
    }

    public boolean needCheck() {
        return needCheck;
    }

    /**
     * 合并action和template生成最终的template
     *
     * @param actionSetting    Action配置
     * @param basicTemplate    底层返回的回应模版
     * @param templateTypeName templateType名字
     */
    public ActionTemplate(String actionSetting, String basicTemplate, String templateTypeName) {
        this.templateType = templateTypeName;
        // The merge also fills actionType and needCheck as side effects; if the setting lacks
        // those keys they stay null and false.
        this.template = mergeAndGetTemplate(true, actionSetting, basicTemplate);
    }

    /**
     * 将Action配置中的字段合并到底层模版中；action_type和need_check只读取不合并，params逐项合并
     */
    private String mergeAndGetTemplate(boolean fromMobile, String actionSetting,
                                       String basicTemplate) {
        try {
            JsonWrapper newActionSetting = JsonWrapperUtil.newJsonWrapper(actionSetting);
            JSONObject actionTemplateMap = new JSONObject(basicTemplate);
            Iterator<String> actionFields = newActionSetting.getRootNode().getFieldNames();
            while (actionFields.hasNext()) {
                String actionKey = actionFields.next();

                // Setting params override same-named base params and keep the rest, e.g. base
                // {"a":"1","b":"2"} with setting {"b":3} yields {"a":"1","b":"3"}; the basic
                // template must already hold a params object, or getJSONObject throws and the
                // whole result is null.
                if ("params".equals(actionKey)) {
                    JSONObject actionTempaletParams = actionTemplateMap.getJSONObject("params");
                    JsonNode actionParams = newActionSetting.getJsonNode("params");
                    Iterator<String> actionParamIt = actionParams.getFieldNames();
                    while (actionParamIt.hasNext()) {
                        String actionParamKey = actionParamIt.next();
                        actionTempaletParams.put(actionParamKey,
                                actionParams.getFieldValue(actionParamKey).getValueAsText());
                    }
                    actionTemplateMap.put("params", actionTempaletParams);
                    continue;
                }

                if ("action_type".equals(actionKey)) {
                    this.actionType = ActionConstants.ActionType.getActionType(newActionSetting.getString("action_type"));
                    continue;
                }

                if ("need_check".equals(actionKey)) {
                    String checked = newActionSetting.getString("need_check");
                    // Only the exact strings "true" and "1" enable checking; anything else, such
                    // as "TRUE" or "yes", leaves it off.
                    this.needCheck = ("true".equals(checked) || "1".equals(checked));
                    continue;
                }

                // Values are stored as strings, so numbers in the setting lose their JSON type;
                // org.json's put removes the key when the value is null.
                String actionValue = newActionSetting.getString(actionKey);
                actionTemplateMap.put(actionKey, actionValue);
            }
            return actionTemplateMap.toString();
        }
        catch (Exception e) {
            ApiLogger.error("analysis action template error.");
            return null;
        }
    }

}
