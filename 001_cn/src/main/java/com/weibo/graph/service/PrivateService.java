package com.weibo.graph.service;

import com.weibo.graph.model.IdUser;
import com.weibo.graph.model.Private;
import com.weibo.graph.model.Privates;

import javax.annotation.Nonnull;

/**
 * Reading, checking and changing the privates a user has set up, with the degradable-service
 * contract.
 */
public interface PrivateService extends ServiceDegradable {

    /**
     * Return a collection of all the privates owned by this user.
     *
     * @param user the user who initiates the privates
     * @return privates initiated by this user
     */
    @Nonnull
    Privates privates(@Nonnull final IdUser user);

    /**
     * Return the total number of the privates owned by this user.
     *
     * @param user the user who initiates the privates
     * @return the total number of the privates
     */
    int privatesCount(@Nonnull final IdUser user);

    /**
     * Determine whether this given private does exists or not.
     *
     * @param uncertainPrivate a private with uncertainty
     * @return whether the uncertainPrivate exists
     */
    boolean isExistingPrivate(@Nonnull final Private uncertainPrivate);

    /**
     * Determine which privates in this collection do exist.
     *
     * @param uncertainPrivates a series of privates with uncertainty
     * @return the existing privates in previous collection
     */
    @Nonnull
    Privates retainExistingPrivates(@Nonnull final Privates uncertainPrivates);

    /**
     * Add this private into system, result is successful for both duplicate and addition situations
     *
     * @param newPrivate the new private to be added
     * @return the adding result
     */
    boolean addPrivate(@Nonnull final Private newPrivate);

    /**
     * Add this collection of privates into system, result is successful for both duplicate and addition situations.
     *
     * @param newPrivates the new privates to be added
     * @return the adding result
     */
    boolean addPrivates(@Nonnull final Privates newPrivates);

    /**
     * Remove this private in system, result is successful for both non-exist and deletion situations
     *
     * @param existingPrivate the existing private to be deleted
     * @return the removing result
     */
    boolean removePrivate(@Nonnull final Private existingPrivate);

    /**
     * Remove this collection of privates in system, result is successful for both non-exist and deletion situations
     *
     * @param existingPrivates the existing privates to be deleted
     * @return the removing result
     */
    boolean removePrivates(@Nonnull final Privates existingPrivates);

    /**
     * Add these privates into system, only related caches will be updated.
     *
     * @param newPrivates the new privates to be added
     */
    void addPrivatesCache(@Nonnull final Privates newPrivates);

    /**
     * Remove these privates in system, only related caches will be updated.
     *
     * @param existingPrivates the existing privates to be deleted
     */
    void removePrivatesCache(@Nonnull final Privates existingPrivates);

}
