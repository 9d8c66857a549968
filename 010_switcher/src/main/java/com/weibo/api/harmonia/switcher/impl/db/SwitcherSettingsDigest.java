/*
 * Keeps the latest open or closed setting for each switcher, keyed by switcher name plus scope,
 * and works out which scope wins for each name. Update messages go through digestSettingsUpdate. A
 * message with no group becomes an APP-scope entry, a message for the configured group becomes a
 * GROUP-scope entry, and a message for any other group is dropped. getSupposedSwitcherStates then
 * picks the highest-ranked scope present for each name and turns its stored boolean into OPEN or
 * CLOSED. Group messages are dropped until setGroup has been called, because the filter compares
 * against this field.
 */
package com.weibo.api.harmonia.switcher.impl.db;

import com.weibo.api.harmonia.switcher.SwitcherState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 开关消息摘要
 */
class SwitcherSettingsDigest {
    private String group;

    /**
     * 开关配置的细粒度标识
     */
    static class SettingItem {
        /**
         * 配置类型: APP, GROUP
         *
         * @see SettingType
         */
        private SettingType type;

        /**
         * 开关名
         */
        private String name;

        public SettingType getType() {
            return type;
        }

        public void setType(SettingType type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if(!(o instanceof SettingItem)) return false;

            SettingItem that = (SettingItem) o;

            // Equality covers both type and name, so one switcher can hold an APP entry and a
            // GROUP entry at the same time.
            return type == that.type && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, so equal items hash alike and can
            // serve as map keys.
            int result = type.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "'" + name + "'(" + type + ")";
        }
    }

    enum SettingType {
        /**
         * APP级别开关
         */
        APP,
        /**
         * 分组级别开关
         */
        GROUP;

        public boolean canShadow(SettingType other) {
            // Ranks scopes by declaration order: GROUP (ordinal 1) shadows APP (ordinal 0), and a
            // type also shadows itself, while APP.canShadow(GROUP) is false.
            return this.ordinal() >= other.ordinal();
        }
    }

    /**
     * 开关配置集合: 配置项 -> isOpen
     */
    private Map<SettingItem, Boolean> settings = new ConcurrentHashMap<>();


    /**
     * 处理开关变更消息
     *
     * @param switcherSettingsUpdate the switcher settings update message
     */
    public void digestSettingsUpdate(Collection<SettingUpdate> switcherSettingsUpdate) {
        for (SettingUpdate update : switcherSettingsUpdate) {
            digestSettingsUpdate(update);
        }
    }

    /**
     * Builds the lookup key from the message, so a later message for the same name and scope
     * replaces or removes the earlier entry.
     */
    private void digestSettingsUpdate(SettingUpdate update) {
        String switcher = update.getSwitcher();
        String group = update.getGroup();

        SettingUpdate.Change change = update.getChange();

        SettingItem settingItem = new SettingItem();
        settingItem.setName(switcher);

        if (group == null) {
            settingItem.setType(SettingType.APP);
        } else {
            // Objects.equals returns false while this.group is still null, so every group message
            // is ignored until setGroup runs.
            if (!Objects.equals(group, this.group)) {
                // 不是本分组的消息，忽略
                return;
            }

            settingItem.setType(SettingType.GROUP);
        }

        if (change == SettingUpdate.Change.TO_REMOVE) {
            settings.remove(settingItem);
        } else if (change == SettingUpdate.Change.TO_OPEN) {
            settings.put(settingItem, true);
        } else {
            // Any change other than remove or open records the switcher as closed, and that
            // includes a null change.
            settings.put(settingItem, false);
        }
    }

    public Map<String, SwitcherState> getSupposedSwitcherStates() {
        // 只需要每个开关最重要的状态
        Map<String, SettingType> chosenItems = new HashMap<>();

        // The order of the key set does not affect the result. With entries ('a', APP) and ('a',
        // GROUP), GROUP is chosen whichever comes first, because GROUP can shadow APP but APP
        // cannot shadow GROUP.
        for (SettingItem key : settings.keySet()) {
            SettingType type = chosenItems.get(key.getName());
            if (type == null) {
                chosenItems.put(key.getName(), key.getType());
                continue;
            }

            if (key.getType().canShadow(type)) {
                chosenItems.put(key.getName(), key.getType());
            }
        }

        Map<String, SwitcherState> result = new HashMap<>();
        for (Map.Entry<String, SettingType> chosenItem : chosenItems.entrySet()) {
            String switcherName = chosenItem.getKey();
            SettingType settingType = chosenItem.getValue();

            // Looks up the winning entry again using both its name and its chosen scope.
            SwitcherState state = getSwitcherState(switcherName, settingType);
            result.put(switcherName, state);
        }

        return result;
    }

    private SwitcherState getSwitcherState(String switcherName, SettingType settingType) {
        SettingItem settingItem = new SettingItem();
        settingItem.setName(switcherName);
        settingItem.setType(settingType);

        // Unboxes the stored Boolean: true gives OPEN and false gives CLOSED.
        return settings.get(settingItem) ? SwitcherState.OPEN : SwitcherState.CLOSED;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
