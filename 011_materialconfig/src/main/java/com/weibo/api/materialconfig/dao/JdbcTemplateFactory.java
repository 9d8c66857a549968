/*
 * Builds one master/slave JdbcTemplate per configured port, each backed by two c3p0 connection
 * pools whose URLs come from the config's master and slave templates. createJdbcTemplates walks
 * the ports and calls generateDataSource twice per port. Both pools share every setting from the
 * same DataBaseConfig and differ only in user and URL.
 */
package com.weibo.api.materialconfig.dao;

import cn.galvevio.api.data.dao.util.JdbcTemplate;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.weibo.api.materialconfig.beans.DataBaseConfig;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcTemplateFactory {
    private static final Logger logger = LoggerFactory.getLogger(JdbcTemplateFactory.class);

    public static List<JdbcTemplate> createJdbcTemplates(DataBaseConfig dataBaseConfig) {
        List<JdbcTemplate> list = new ArrayList<>();
        // Blank or null ports yield an empty list. Ports are used as split, without trimming, so
        // "3306,3307" gives two templates in that order.
        if (StringUtils.isNotBlank(dataBaseConfig.getPorts())) {
            String[] ports = dataBaseConfig.getPorts().split(",");
            for (String port : ports) {
                try {
                    // replaceAll treats the port as a regex replacement string and substitutes
                    // every #PORT# in the template.
                    String jdbcUrl = dataBaseConfig.getMasterURLTemplate()
                            .replaceAll("#PORT#", port);
                    ComboPooledDataSource master = generateDataSource(dataBaseConfig, dataBaseConfig.getMaster(), jdbcUrl);
                    jdbcUrl = dataBaseConfig.getSlaveURLTemplate()
                            .replaceAll("#PORT#", port);
                    ComboPooledDataSource slave = generateDataSource(dataBaseConfig, dataBaseConfig.getSlave(), jdbcUrl);
                    JdbcTemplate jdbcTemplate = new JdbcTemplate();
                    jdbcTemplate.setDataSource(master);
                    ArrayList<DataSource> slaves = new ArrayList<>();
                    slaves.add(slave);
                    jdbcTemplate.setDataSourceSlaves(slaves);
                    list.add(jdbcTemplate);
                } catch (PropertyVetoException e) {
                    logger.error("init dataSource error.", e);
                    throw new RuntimeException(e);
                }
            }
        }
        return list;
    }

    private static ComboPooledDataSource generateDataSource(DataBaseConfig dataBaseConfig,
                                                            DataBaseConfig.User user,
                                                            String jdbcUrl) throws PropertyVetoException {

        ComboPooledDataSource dataSource = new ComboPooledDataSource();
        // Master and slave differ only in credentials and URL; all sizing and timeout settings
        // come from the shared config.
        dataSource.setUser(user.getUserName());
        dataSource.setPassword(user.getPassword());
        dataSource.setJdbcUrl(jdbcUrl);
        dataSource.setDriverClass(dataBaseConfig.getDriverClass());
        // The initial size is raised to at least the minimum, so min 5 and initial 2 give 5 and
        // the pool starts at its floor.
        dataSource.setInitialPoolSize(Math.max(dataBaseConfig.getMinPoolSize(), dataBaseConfig.getInitialPoolSize()));
        dataSource.setMinPoolSize(dataBaseConfig.getMinPoolSize());
        dataSource.setMaxPoolSize(dataBaseConfig.getMaxPoolSize());
        dataSource.setIdleConnectionTestPeriod(dataBaseConfig.getIdleConnectionTestPeriod());
        dataSource.setMaxIdleTime(dataBaseConfig.getMaxIdleTime());
        dataSource.setBreakAfterAcquireFailure(dataBaseConfig.isBreakAfterAcquireFailure());
        dataSource.setCheckoutTimeout(dataBaseConfig.getCheckoutTimeout());
        dataSource.setAcquireRetryAttempts(dataBaseConfig.getAcquireRetryAttempts());
        return dataSource;
    }
}
