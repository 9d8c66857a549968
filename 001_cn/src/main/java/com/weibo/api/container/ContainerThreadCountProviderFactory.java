/*
 * Picks a ContainerThreadCountProvider by loading each listed class name by reflection, creating
 * it through its no-argument constructor and returning the first one whose isSupport is true.
 * Names that cannot be loaded or instantiated are logged as warnings and skipped, and null is
 * returned when none qualifies.
 */
package com.weibo.api.container;

import cn.galvevio.api.commons.util.ApiLogger;

public class ContainerThreadCountProviderFactory {
    private static final String[] providers = new String[] {
            "com.weibo.api.container.TomcatThreadCountProvider"
    };
    public static ContainerThreadCountProvider getContainerThreadCountProvider(){
         for(String provider:providers){
             try {
                Class clazz = Class.forName(provider);
                ContainerThreadCountProvider ctcp =(ContainerThreadCountProvider) clazz.newInstance();
                if(ctcp.isSupport()){
                    return ctcp;
                }
            }catch (ClassNotFoundException  e){
                ApiLogger.warn("can not find ContainerThreadCountProvider by name:"+provider);
                continue;
            } catch (InstantiationException e) {
                ApiLogger.warn(e);
                continue;
            } catch (IllegalAccessException e) {
                ApiLogger.warn(e);
                continue;
            }
        }
        return null;
    }
}
