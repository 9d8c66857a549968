/*
 * Maps JDBC urls to c3p0 pooled data sources so the andes lookup can find a configured pool by its
 * url. Registration and lookup both cut the url at the first '&', so urls that differ only after
 * it resolve to the same pool.
 */
package cn.galvevio.api.data.dao.impl2;

import cn.galvevio.api.commons.util.ApiLogger;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.weibo.api.andes.mysql.jdbc.DataSourceLookup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class FeedDataSourceLookup implements DataSourceLookup {
    /**
     * Keyed by the cut url. A later data source with the same key replaces an earlier one.
     */
    private Map<String, DataSource> dataSources = new HashMap<String, DataSource>();

    /**
     * Registers each data source under its JDBC url, cut at the first '&amp;'.
     */
    public void setDataSourceList(List<ComboPooledDataSource> dataSourceList) {
        ApiLogger.info("andes outer ds list size=" + dataSourceList.size());
        for (ComboPooledDataSource ds : dataSourceList) {
            ApiLogger.info("andes outer ds url=" + ds.getJdbcUrl());
            String url = ds.getJdbcUrl();
            if (url.contains("&")) {
                url = url.substring(0, url.indexOf("&"));
            }
            this.dataSources.put(url, ds);
        }
    }

    @Override
    public DataSource lookup(String jdbcUrl) {
        ApiLogger.info("andes outer lookup jdbcUrl=" + jdbcUrl);
        if (this.dataSources != null) {
            // The url is cut the same way as at registration so the keys line up. An unregistered
            // url gives null.
            if (jdbcUrl.contains("&")) {
                jdbcUrl = jdbcUrl.substring(0, jdbcUrl.indexOf("&"));
            }
            return this.dataSources.get(jdbcUrl);
        } else {
            return null;
        }
    }

}
