/*
 * Holds the DataSource injected under the name weiserviceDataSource and builds SQL tail fragments
 * that subclasses append to their select statements: a limit clause for paging and a where-in
 * clause built from a comma-separated id string.
 */
package com.weibo.api.weiservice.dao;

import com.weibo.api.weiservice.model.SearchParam;

import javax.annotation.Resource;
import javax.sql.DataSource;

public class AbstractWeiApiDao {
    protected DataSource datasource;

    @Resource(name = "weiserviceDataSource")
    public void setDatasource(DataSource datasource) {
        this.datasource = datasource;
    }

    protected String getByPageSql(SearchParam searchParam) {
        // Pages are numbered from 1, so page 3 of size 10 gives " limit 20, 10".
        int start = (searchParam.getPage() - 1) * searchParam.getPageNum();
        int end = searchParam.getPageNum();
        return " limit " + start + ", " + end;
    }

    protected String getByBatchSql(String columnName, String idStr) {
        // With columnName "id", the input "1,a,,3" gives " where id in ( 1,3 )", and the trailing
        // comma is trimmed below.
        String[] idArr = idStr.split(",");
        StringBuilder requestIdStrBuilder = new StringBuilder();
        for (int i = 0; i < idArr.length; i ++) {
            // only plain numeric ids are put into the statement
            if (idArr[i].equals("") || !idArr[i].matches("\\d+")) {
                continue;
            }
            requestIdStrBuilder.append(idArr[i]).append(",");
        }
        String requestId = requestIdStrBuilder.toString();
        if (requestId.endsWith(",")) {
            requestId = requestId.substring(0, requestId.length() - 1);
        }
        return " where " + columnName + " in ( " + requestId + " )";
    }
}
