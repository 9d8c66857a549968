/*
 * Periodically brings switchers in line with the database. start schedules load on a single
 * background thread, once immediately and then every timeInterval seconds. load pulls new rows
 * through DbSettingsLoader, feeds them to SwitcherSettingsDigest, and applies the map of switcher
 * states the digest returns through the SwitcherAccessor, writing a switcher only when its current
 * state differs. start throws a NullPointerException if the accessor was never set, and calling it
 * again while running only logs.
 */
package com.weibo.api.harmonia.switcher.impl.db;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherController;
import com.weibo.api.harmonia.switcher.SwitcherState;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * load settings from db
 */
class DbSwitcherController implements SwitcherController {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbSwitcherController.class);

    private final Runnable command = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };
    private DbSettingsLoader dbSettingsLoader = new DbSettingsLoader();
    private SwitcherSettingsDigest switcherSettingsDigest = new SwitcherSettingsDigest();
    private SwitcherAccessor switcherAccessor;
    private ScheduledExecutorService executorService;
    /**
     * Seconds between loads; it is read when start schedules the task, so set it before start.
     */
    private int timeInterval = 60;

    @Override
    public synchronized void start() {
        // A non-null executor marks the task as running; stop resets it to null so that start can
        // schedule again.
        if (executorService == null) {
            checkPrerequisite();
            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.scheduleAtFixedRate(command, 0, timeInterval, TimeUnit.SECONDS);
        } else {
            LOGGER.info("task loading settings from db has started already");
        }
    }

    private void checkPrerequisite() {
        Objects.requireNonNull(dbSettingsLoader, "dbSettingsLoader is not set");
        Objects.requireNonNull(switcherSettingsDigest, "switcherSettingsDigest is not set");
        Objects.requireNonNull(switcherAccessor, "switcherAccessor is not set");
    }

    @Override
    public void stop() {
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    public void load() {
        try {
            Set<SettingUpdate> settingsUpdates = dbSettingsLoader.loadSettingsUpdate();
            switcherSettingsDigest.digestSettingsUpdate(settingsUpdates);
            Map<String, SwitcherState> updates = switcherSettingsDigest.getSupposedSwitcherStates();
            setSwitchers(updates);
        } catch (Throwable throwable) {
            LOGGER.warn("failed to set switchers: {}", this, throwable);
            return;
        }

    }

    void setSwitchers(Map<String, SwitcherState> switcherStates) {
        for (Map.Entry<String, SwitcherState> entry : switcherStates.entrySet()) {
            String switcher = entry.getKey();
            SwitcherState state = entry.getValue();
            // Each switcher has its own try block, so one failing switcher does not stop the rest
            // of the map from being applied.
            try {
                SwitcherState currentState = getCurrentSwitcherState(switcher);
                // When the current state could not be read it is null, which differs from any
                // non-null desired state, so a write is still attempted.
                if (currentState == state) {
                    //do not change state
                } else {
                    setSwitcherState(switcher, state);
                }
            } catch (Throwable anyException) {
                LOGGER.warn("failed to set switcher {} to {}", switcher, state, anyException);
            }
        }
    }

    private SwitcherState getCurrentSwitcherState(String switcher) {
        SwitcherState currentState;
        try {
            currentState = switcherAccessor.showSwitcher(switcher);
        } catch (IllegalAccessException e) {
            LOGGER.warn("failed to get current switcher state for {}", switcher, e);
            // Returning null instead of throwing lets setSwitchers fall through to a write
            // attempt.
            currentState = null;
        }
        return currentState;
    }

    private void setSwitcherState(String switcher, SwitcherState state) {
        try {
            SwitcherState originalState = switcherAccessor.setSwitcher(switcher, state);
            // Logs the previous state returned by the accessor alongside the new one.
            LOGGER.info("switcher state changed! ({} from {} to {}) by {}", switcher, originalState, state, this);
        } catch (IllegalAccessException t) {
            LOGGER.warn("failed to set switcher {} to {}", switcher, state, t);
        }
    }

    /******************* getter/setter *******************/

    public void setSwitcherAccessor(SwitcherAccessor access) {
        this.switcherAccessor = access;
    }

    public void setDbSettingsLoader(DbSettingsLoader dbSettingsLoader) {
        this.dbSettingsLoader = dbSettingsLoader;
    }

    public void setSwitcherSettingsDigest(SwitcherSettingsDigest switcherSettingsDigest) {
        this.switcherSettingsDigest = switcherSettingsDigest;
    }

    @Override
    public String toString() {
        return "DbSwitcherController: " + dbSettingsLoader.toString();
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
}
