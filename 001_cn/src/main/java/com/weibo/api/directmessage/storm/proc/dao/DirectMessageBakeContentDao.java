/*
 * Inserts DirectMessage objects into a backup table picked by the current date, as one JDBC batch
 * per call. The batch is tried at most twice when a DataAccessException occurs. The jdbcTemplate
 * must be injected through setJdbcTemplate before saveBakeContent runs. A call returns the
 * per-statement update counts of the first successful attempt, or null once every attempt has
 * failed.
 */
package com.weibo.api.directmessage.storm.proc.dao;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.dm.model.DirectMessage;
import cn.galvevio.dm.util.CommonUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/**操作backup库
 */
public class DirectMessageBakeContentDao {

    /**
     * $suffix$ becomes the current date as yyMMdd, so rows land in the table for the day the save
     * runs, not the day the message was created.
     */
    private static final String SAVE_DIRECT_MESSAGE = "insert into message.message_$suffix$ "
            + "(msgid, senderid, recipientid, msg_content, ctime, appid, ip, props, msg_status) "
            + "values(?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final Logger log = LoggerFactory.getLogger(DirectMessageBakeContentDao.class);
    private static final int INSERT_TRY_TIMES = 2;
    private JdbcTemplate jdbcTemplate;

    public int[] saveBakeContent(final DirectMessage[] dms) {


        // The SQL is built once before the loop, so a retry targets the same table even if the
        // date changes in between.
        String sql = generateSql(SAVE_DIRECT_MESSAGE);
        
        log.info("[save_bake_msg]:sql=" + sql);
        for (int i = 0; i < INSERT_TRY_TIMES; i++) {
            try {

                int[] affectRows = jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {

                    @Override
                    public int getBatchSize() {
                        // setValues is called for each index from 0 to dms.length - 1; its
                        // parameter i shadows the loop counter.
                        return dms.length;
                    }

                    @Override
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        // msgid, senderid, recipientid, msg_content, ctime, appid, ip, props, msg_status
                        ps.setLong(1, dms[i].id);
                        // sender, recipient, created_at and postSource are dereferenced without
                        // checks, so every message must have them set.
                        ps.setLong(2, dms[i].sender.id);
                        ps.setLong(3, dms[i].recipient.id);
                        ps.setString(4, dms[i].text);
                        ps.setTimestamp(5, new Timestamp(dms[i].created_at.getTime()));
                        ps.setLong(6, CommonUtil.unsignedIntToLong(dms[i].postSource.id));
                        ps.setLong(7, CommonUtil.unsignedIntToLong(dms[i].ip));
                        ps.setString(8, CommonUtil.string2unicode(dms[i].getProps()));
                        ps.setInt(9, dms[i].msg_status);
                    }

                });

                return affectRows;

            } catch (DataAccessException e) {
                // The error is logged, and the loop goes straight to the next attempt with no
                // delay.
                log.error("save msg to bake db failed!", e);
            }
        }

        // Reached only after both attempts have failed; BakePrivateDMBolt does not look at the
        // result.
        return null;

    }
    
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    private String generateSql(String sql) {
        String tableSuffix = parseTableSuffix();
        sql = sql.replace("$suffix$", tableSuffix);

        return sql;
    }
    
    private String parseTableSuffix() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            return sdf.format(new Date());
                    
        } catch (Exception e) {
            ApiLogger.error("parseTableSuffix error!", e);
            throw e;
        }
    }

 
}
