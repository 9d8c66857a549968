/*
 * Holds feature switches for the feed extension-meta vector path, all created once when the class
 * is first loaded. Each switch is registered by key on the one shared SwitcherManager obtained
 * from the factory loader, and each is registered with the value true. Callers read the switch
 * objects directly rather than looking the keys up.
 */
package com.weibo.api.status.service.constants;

import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

public final class FeedExtMetaVectorSwitcherConstants {

  /**
   * Must be initialised before the switches below, because Java runs static initialisers in
   * textual order and each registerSwitcher call dereferences this field.
   */
  public static final SwitcherManager SWITCHER_MANAGER = SwitcherManagerFactoryLoader
      .getSwitcherManagerFactory().getSwitcherManager();

  public static final Switcher FEED_EXT_META_VECTOR_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.extmeta.enable", true);

  public static final Switcher TIMELINE_UID_INTERACTION_GRAY_LEVEL_TEST_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.timeline.uid.interaction.abtest.enable", true);

  public static final Switcher TIMELINE_MID_INTERACTION_GRAY_LEVEL_TEST_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.timeline.mid.interaction.abtest.enable", true);

  public static final Switcher UNREAD_POOL_UID_INTERACTION_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.unread.pool.uid.interaction.enable", true);


  public static final Switcher UNREAD_POOL_MID_INTERACTION_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.unread.pool.mid.interaction.enable", true);



  public static final Switcher UNREAD_POOL_EXPOSURE_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.unread.pool.exposure.enable", true);


  /**
   * The gray-level test switches pair with the plain uid and mid interaction switches by key,
   * differing only in the abtest segment.
   */
  public static final Switcher UNREAD_POOL_UID_INTERACTION_GRAY_LEVEL_TEST_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.unread.pool.uid.interaction.abtest.enable", true);

  public static final Switcher UNREAD_POOL_MID_INTERACTION_GRAY_LEVEL_TEST_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.unread.pool.mid.interaction.abtest.enable", true);


  public static final Switcher FEEDEXTVECTOR_UPDATE_SWITCHER = SWITCHER_MANAGER
      .registerSwitcher("feature.feed.extvector.update.enable", true);
}
