/*
 * Value object for one change to a switcher within a group, built by DbSettingsLoader from a
 * database row: open it, close it or remove it.
 */
package com.weibo.api.harmonia.switcher.impl.db;

import java.util.Objects;

class SettingUpdate {

    private String switcher;
    private String group;
    private Change change;

    /**
     * DbSettingsLoader uses TO_REMOVE for inactive rows, and TO_OPEN or TO_CLOSE for active rows
     * depending on their state.
     */
    enum Change {
        TO_OPEN, TO_CLOSE, TO_REMOVE
    }

    /******************* GETTER SETTER *******************/

    public String getSwitcher() {
        return switcher;
    }

    public void setSwitcher(String switcher) {
        this.switcher = switcher;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Change getChange() {
        return change;
    }

    public void setChange(Change change) {
        this.change = change;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SettingUpdate)) return false;
        SettingUpdate that = (SettingUpdate) o;
        // Unlike SettingEntry, equality also compares the change, so the same switcher and group
        // with two different changes are separate set members.
        return Objects.equals(switcher, that.switcher) &&
                Objects.equals(group, that.group) &&
                Objects.equals(change, that.change);
    }

    @Override
    public int hashCode() {
        return Objects.hash(switcher, group, change);
    }

    @Override
    public String toString() {
        return  change +
                "(" + switcher + '@' + group + ')';
    }
}
