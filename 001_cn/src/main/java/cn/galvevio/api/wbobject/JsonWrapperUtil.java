/*
 * Wraps raw JSON text in a JsonWrapper with the flag true; constructor exceptions reach the
 * caller.
 */
package cn.galvevio.api.wbobject;

import cn.galvevio.api.commons.util.JsonWrapper;

public class JsonWrapperUtil {
    public static JsonWrapper newJsonWrapper(String raw) throws Exception {
        return new JsonWrapper(raw, true);
    }
}
