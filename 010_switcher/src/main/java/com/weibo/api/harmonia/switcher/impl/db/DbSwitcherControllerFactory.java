/*
 * Wires up a DbSwitcherController. A DbSettingsLoader filtered by the application's name reads
 * through a DbQueryTool on the given DataSource, a SwitcherSettingsDigest receives the
 * application's group, and the controller applies the results through the accessor at the given
 * interval. The returned controller is not started.
 */
package com.weibo.api.harmonia.switcher.impl.db;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherController;

import javax.sql.DataSource;

public class DbSwitcherControllerFactory {

    /**
     * Used by the three-argument overload, so a controller built that way polls once a minute.
     */
    public static final int DEFAULT_SCAN_DB_INTERVAL_IN_SECONDS = 60;

    public static SwitcherController getSwitcherController(
            ApplicationInfo applicationInfo,
            DataSource dataSource,
            SwitcherAccessor accessor,
            int timeIntervalInSeconds) {

        DbSwitcherController switcherController = new DbSwitcherController();

        DbSettingsLoader dbSettingsLoader = new DbSettingsLoader();
        dbSettingsLoader.setApplication(applicationInfo.getApplication());
        DbQueryTool dbQueryTool = new DbQueryTool();
        dbQueryTool.setDataSource(dataSource);
        dbSettingsLoader.setDbQueryTool(dbQueryTool);
        switcherController.setDbSettingsLoader(dbSettingsLoader);
        switcherController.setSwitcherAccessor(accessor);

        SwitcherSettingsDigest switcherSettingsDigest = new SwitcherSettingsDigest();
        switcherSettingsDigest.setGroup(applicationInfo.getGroup());
        switcherController.setSwitcherSettingsDigest(switcherSettingsDigest);

        // The interval is in seconds and takes effect when start schedules the polling task.
        switcherController.setTimeInterval(timeIntervalInSeconds);

        return switcherController;
    }

    public static SwitcherController getSwitcherController(
            ApplicationInfo applicationInfo,
            DataSource dataSource,
            SwitcherAccessor accessor) {

        return getSwitcherController(applicationInfo, dataSource, accessor, DEFAULT_SCAN_DB_INTERVAL_IN_SECONDS);

    }
}
