package com.weibo.platform.commons.configservice;

/**
 * 配置服务工具类
 */
public class ConfigUtils {

    /**
     * zookeeper 路径分隔符
     */
    public static final char PATH_SEPARATOR = '/';

    /**
     * 格式化 namespace 为 zookeeper 层级路径。
     *
     * @param namespace 配置命名空间
     * @return 层级路径
     */
    public static String buildPath(String namespace) {
        // Capacity is the namespace length plus one for the leading separator, so "app" gives
        // "/app" with no resize.
        StringBuilder builder = new StringBuilder(namespace.length() + 1);
        builder.append(PATH_SEPARATOR);
        builder.append(namespace);
        return builder.toString();
    }

    /**
     * 格式化 namespace 和 配置名为 zookeeper 层级 路径
     *
     * @param namespace  命名空间
     * @param key  配置名
     * @return zookeeper 层级 路径
     */
    public static String buildPath(String namespace, String key) {
        // Two extra characters for the two separators: "app" and "k" give "/app/k".
        StringBuilder builder = new StringBuilder(namespace.length() + key.length()
                + 2);
        builder.append(PATH_SEPARATOR);
        builder.append(namespace);
        builder.append(PATH_SEPARATOR);
        builder.append(key);
        return builder.toString();
    }
    
    /**
     * 判断是否是合法的namespace,key
     * 
     * @param nameOrKey namespace或key
     * @return 不为空且不含'/'和空格时返回true
     */
    public static boolean isValidKey(String nameOrKey) {
        
        // Rejects empty names and any '/' or space, so a name always maps to exactly one path
        // level; a null argument throws NullPointerException.
        return nameOrKey.indexOf(PATH_SEPARATOR) < 0 && !nameOrKey.isEmpty() && nameOrKey.indexOf(' ') < 0;
    }
    
    /**
     * 检查namespace，key合法性
     * 
     * @param nameOrKey namespace或key
     * @param argName 参数名，用于异常信息
     */
    public static void checkKey(String nameOrKey,String argName) {
        
        if (!isValidKey(nameOrKey)) {
            // The message mentions only '/', but the same exception is thrown for empty names and
            // names with spaces.
            throw new IllegalArgumentException(argName + " is invalid, can not contains '/'. ");
        }
    }
}
