/*
 * Polls the switchers table for one application incrementally. Each call selects only rows whose
 * ts is later than the newest timestamp seen so far, maps them to SettingEntry objects, and
 * converts those into SettingUpdate changes. newestTimestamp is the state carried between calls:
 * computeUpdates advances it after a successful query, so a row comes back again only if its ts
 * moves forward. Any failure is logged and yields an empty set, with the timestamp left where it
 * was, so the next call retries the same window.
 */
package com.weibo.api.harmonia.switcher.impl.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * load settings from db
 */
class DbSettingsLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbSettingsLoader.class);

    private String application;
    private DbQueryTool dbQueryTool;
    /**
     * Starts at the epoch, so the first load returns every row for the application.
     */
    private Timestamp newestTimestamp = new Timestamp(0L);
    @SuppressWarnings("SqlResolve")
    final static String newSql = "select group_name, switcher, state, active, ts from switchers " +
            "where app_name=? and ts>?";
    private static final DbQueryTool.RowMapper<SettingEntry> settingEntryRowMapper = new SettingEntryRowMapper();

    public DbSettingsLoader() {

    }

    /**
     * load only update from db
     *
     * @return patch of setting
     */
    public Set<SettingUpdate> loadSettingsUpdate() {
        try {
            List<SettingEntry> newSettings = loadUpdatedSettings();
            Set<SettingUpdate> result = computeUpdates(newSettings);
            return result;
        } catch (Throwable t) {
            LOGGER.warn("load switchers from DB failed: {}", this, t);
        }
        return Collections.emptySet();
    }

    private List<SettingEntry> loadUpdatedSettings() throws SQLException {
        List<SettingEntry> updates = dbQueryTool
                .query(
                        newSql,
                        new DbQueryTool.ParamSetter() {
                            @Override
                            public void setParams(PreparedStatement statement) throws SQLException {
                                statement.setString(1, application);
                                statement.setTimestamp(2, newestTimestamp);
                            }
                        },
                        settingEntryRowMapper);

        return updates;
    }

    private Set<SettingUpdate> computeUpdates(Collection<SettingEntry> updates) {
        Timestamp timestamp = this.newestTimestamp;
        Set<SettingUpdate> result = new HashSet<SettingUpdate>(updates.size());
        for (SettingEntry entry : updates) {
            SettingUpdate update = new SettingUpdate();
            update.setGroup(entry.group);
            update.setSwitcher(entry.switcher);
            // An inactive row becomes a removal whatever its state; an active row opens when state
            // is true and closes otherwise.
            if (!entry.active) {
                update.setChange(SettingUpdate.Change.TO_REMOVE);
            } else if (entry.state) {
                update.setChange(SettingUpdate.Change.TO_OPEN);
            } else {
                update.setChange(SettingUpdate.Change.TO_CLOSE);
            }
            // SettingUpdate equality includes the change, so two rows for the same switcher and
            // group with different changes both stay in the set.
            result.add(update);
            if (timestamp.before(entry.timestamp)) {
                timestamp = entry.timestamp;
            }
        }
        // The stored timestamp is written only after every entry has been processed, so an
        // exception part-way through leaves it unchanged.
        this.newestTimestamp = timestamp;
        return result;
    }

    static class SettingEntry {

        private String switcher;
        private String group;
        private boolean state; //true - open, false - closed
        private boolean active;//true - active, false - inactive
        private Timestamp timestamp; //last update time

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SettingEntry)) return false;
            SettingEntry that = (SettingEntry) o;
            // Equality ignores state, active and timestamp, and identifies an entry only by
            // switcher and group.
            return Objects.equals(switcher, that.switcher) &&
                    Objects.equals(group, that.group);
        }

        @Override
        public int hashCode() {
            return Objects.hash(switcher, group);
        }

        @Override
        public String toString() {
            return (active ? '+' : '-') + "setting {" + switcher + '@' + group + ':' + state + '}';
        }
    }

    static class SettingEntryRowMapper implements DbQueryTool.RowMapper<SettingEntry> {

        @Override
        public SettingEntry map(ResultSet resultSet) throws SQLException {
            SettingEntry entry = new SettingEntry();
            // Columns are read by position, matching the select list order: group_name, switcher,
            // state, active, ts.
            entry.group = resultSet.getString(1);
            entry.switcher = resultSet.getString(2);
            entry.state = resultSet.getBoolean(3);
            entry.active = resultSet.getBoolean(4);
            entry.timestamp = resultSet.getTimestamp(5);
            // An empty group name is stored as null, so an empty column and a missing one produce
            // the same value.
            if (entry.group == null || entry.group.isEmpty()) {
                entry.group = null;
            }
            return entry;
        }
    }


    /******************* getter/setter *******************/

    public void setDbQueryTool(DbQueryTool dbQueryTool) {
        this.dbQueryTool = dbQueryTool;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    @Override
    public String toString() {
        return dbQueryTool.toString();
    }
}
