/*
 * Builds a CacheServiceTemplate on top of the client that the parent class builds. The template
 * gets its own backup CacheAble, an optional expire and the switcher name. It then receives the
 * MemcacheClient from super.createInstance and is initialized last.
 */
package com.weibo.platform.commons.spring;

import cn.galvevio.api.commons.cache.MemcacheClient;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.api.commons.memcache.CacheServiceTemplate;

import org.apache.commons.lang.StringUtils;

public class CacheServiceTemplateFactoryBean extends CacheServiceClientFactoryBean {
    /**
     * Shadows the parent's backup. The overriding setter does not call super, so the parent's
     * field stays unset and the inner client gets no backup MemcacheClient.
     */
    private String backup;

    private Long expire;

    private boolean useMotanMcClient = true;

    @Override
    protected Object createInstance() throws Exception {
        CacheServiceTemplate template = new CacheServiceTemplate();

        if (StringUtils.isNotBlank(this.backup)) {
            template.setBackupCache((CacheAble) getBeanFactory().getBean(this.backup));
        }
        // Null leaves the template's own expire default.
        if (expire != null) {
            template.setExpire(expire);
        }
        template.setUseMotanMcClient(this.useMotanMcClient);
        template.setMotanMcSwitcherName(getMotanMcSwitcherName());
        MemcacheClient memcachedClient = (MemcacheClient) super.createInstance();
        template.setMemcachedClient(memcachedClient);

        template.init();
        return template;
    }

    @Override
    public void setBackup(String backup) {
        this.properties.add(new BeanProperty<Object>("backup", backup) {
            @Override
            public void apply(Object target) {
                //do nothing
            }
        });
        this.backup = backup;
    }

    public Long getExpire() {
        return expire;
    }

    public void setExpire(Long expire) {
        this.expire = expire;
    }

    @Override
    public boolean isUseMotanMcClient() {
        return useMotanMcClient;
    }

    @Override
    public void setUseMotanMcClient(boolean useMotanMcClient) {
        // Calls super so the inner client and the template get the same flag.
        super.setUseMotanMcClient(useMotanMcClient);
        this.useMotanMcClient = useMotanMcClient;
    }
}
