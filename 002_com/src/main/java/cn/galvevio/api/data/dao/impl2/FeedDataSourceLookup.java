/*
 * Maps JDBC URLs to pooled c3p0 data sources so the Andes MySQL layer can reuse them.
 * setDataSourceList registers each pool under its URL cut at the first '&'. lookup cuts the
 * requested URL the same way before reading the map, and returns null when nothing matches.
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

    private Map<String, DataSource> dataSources = new HashMap<String, DataSource>();

    public void setDataSourceList(List<ComboPooledDataSource> dataSourceList) {
        ApiLogger.info("andes outer ds list size=" + dataSourceList.size());
        for (ComboPooledDataSource ds : dataSourceList) {
            ApiLogger.info("andes outer ds url=" + ds.getJdbcUrl());
            String url = ds.getJdbcUrl();
            // Example: a URL ending 'db?x=1&y=2' is stored as 'db?x=1'. Pools whose URLs share
            // that prefix overwrite each other in the map.
            if (url.contains("&")) {
                url = url.substring(0, url.indexOf("&"));
            }
            dataSources.put(url, ds);
        }
    }

    @Override
    public DataSource lookup(String jdbcUrl) {
        ApiLogger.info("andes outer lookup jdbcUrl=" + jdbcUrl);
        if (dataSources != null) {
            if (jdbcUrl.contains("&")) {
                jdbcUrl = jdbcUrl.substring(0, jdbcUrl.indexOf("&"));
            }
            return dataSources.get(jdbcUrl);
        }
        return null;
    }

}
