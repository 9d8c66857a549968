/*
 * Enumerates the recommendation material sources, each tagged with a long id, and maps between
 * those ids, per-user-kind source lists and reason strings. getMaterialTypes picks the sources for
 * a user kind, getMaterialTypeById classifies an id back into a source, and
 * getMaterialTypeByReason reads the leading integer of a reason string. friend, black and filter
 * form a separate fixed set returned by getNecessaryMaterials.
 */
package com.weibo.graph.model;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.graph.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum MaterialType {

    type(0L),
    friend(1000000000001L),
    /**
     * black and filter carry the same value, so getValue and equals(MaterialType) cannot tell them
     * apart.
     */
    black(1000000000002L),
    filter(1000000000002L),

    dynamicAttention(1000000001000L),
    contactFriends(1000000002000L),
    recomm(1000000003000L),
    nearby(1000000004000L),
    assembled(1000000005000L),
    hotSearch(1000000006000L),
    followers(1000000007000L),

    interestFollowers(1000000008000L),
    contactUnFriend(1000000009000L),
    actionRecomm(1000000010000L),
    uve(1000000011000L),
    interestUsers(1000000012000L),
    verticalOperatingMaterial(1000000013000L),
    friendsByAppkeyIds(2000000001000L),
    reasonScore(2000000002000L),
    readRec(2000000003000L);

    private long value;

    MaterialType(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    /**
     * Returns a new array on each call. Kind 1 gets nine sources. Kinds 0 and 2 share a
     * fourteen-source list that adds contactUnFriend, assembled, hotSearch, friendsByAppkeyIds and
     * verticalOperatingMaterial. Any other kind gets an empty array.
     */
    public static MaterialType[] getMaterialTypes(int userKind) {
        switch (userKind) {
            case 1:
                return new MaterialType[]{contactFriends,
                        recomm,
                        dynamicAttention,
                        actionRecomm,
                        interestUsers,
                        followers,
                        nearby,
                        reasonScore,
                        readRec
                };
            case 0:
            case 2:
                return new MaterialType[]{contactUnFriend,
                        contactFriends,
                        recomm,
                        dynamicAttention,
                        interestUsers,
                        assembled,
                        actionRecomm,
                        followers,
                        nearby,
                        hotSearch,
                        friendsByAppkeyIds,
                        reasonScore,
                        readRec,
                        verticalOperatingMaterial
                };
            default:
                return new MaterialType[]{};
        }
    }

    /**
     * The checks mix ranges and exact matches. Any id below 1000000000000 is dynamicAttention. Ids
     * strictly between nearby and hotSearch are assembled, so 1000000004500 gives assembled.
     * verticalOperatingMaterial owns the 1000 ids starting at its value. Ids that match no branch
     * fall through to type, including contactFriends, friend and reasonScore.
     */
    public static MaterialType getMaterialTypeById(long tid) {
        if (tid < 1000000000000L) {
            return MaterialType.dynamicAttention;
        } else if (tid == MaterialType.recomm.getValue()) {
            return MaterialType.recomm;
        } else if (tid == MaterialType.nearby.getValue()) {
            return MaterialType.nearby;
        } else if (tid > MaterialType.nearby.getValue() && tid < MaterialType.hotSearch.getValue()) {
            return MaterialType.assembled;
        } else if (tid == MaterialType.hotSearch.getValue()) {
            return MaterialType.hotSearch;
        } else if (tid == MaterialType.followers.getValue()) {
            return MaterialType.followers;
        } else if (tid == MaterialType.interestFollowers.getValue()) {
            return MaterialType.interestFollowers;
        } else if (tid == MaterialType.contactUnFriend.getValue()) {
            return MaterialType.contactUnFriend;
        } else if (tid == MaterialType.actionRecomm.getValue()) {
            return MaterialType.actionRecomm;
        } else if (tid == MaterialType.uve.getValue()) {
            return MaterialType.uve;
        } else if (tid == MaterialType.interestUsers.getValue()) {
            return MaterialType.interestUsers;
        } else if (tid >= MaterialType.verticalOperatingMaterial.getValue() && tid < MaterialType.verticalOperatingMaterial.getValue() + 1000l) {
            return MaterialType.verticalOperatingMaterial;
        } else {
            return MaterialType.type;
        }
    }

    /**
     * Builds a fresh list on each call, so callers may modify it.
     */
    public static List<MaterialType> getNecessaryMaterials() {
        List<MaterialType> list = new ArrayList<MaterialType>(3);
        list.add(friend);
        list.add(black);
        list.add(filter);
        return list;
    }

    public static int getVerticalOperatingMaterialScopesReplaceAssembledScopesRate() {
        return 3;
    }

    /**
     * Reads the integer before the first dot after trimming, so " 5.2" gives 5 and then assembled.
     * Codes 8 and 11, any other unlisted number, and a null or empty reason all give null.
     */
    public static MaterialType getMaterialTypeByReason(String reason) {
        if (StringUtil.isNullOrEmpty(reason)) {
            return null;
        }
        try {
            int s = Integer.parseInt(reason.trim().split("\\.")[0]);
            switch (s) {
                case 1:
                    return MaterialType.dynamicAttention;
                case 2:
                    return MaterialType.contactFriends;
                case 3:
                    return MaterialType.recomm;
                case 4:
                    return MaterialType.nearby;
                case 5:
                    return MaterialType.assembled;
                case 6:
                    return MaterialType.hotSearch;
                case 7:
                    return MaterialType.followers;
                case 9:
                    return MaterialType.contactUnFriend;
                case 10:
                    return MaterialType.actionRecomm;
                case 12:
                    return MaterialType.interestUsers;
                case 13:
                    return MaterialType.verticalOperatingMaterial;
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            ApiLogger.error("MaterialType.getMaterialTypeByReason:" + e.toString());
            return null;
        }
    }

    /**
     * This overloads Object.equals rather than overriding it, so calls typed as Object still use
     * identity. Here two constants are equal when their values match.
     */
    public boolean equals(MaterialType materialType) {
        return this.getValue() == materialType.getValue();
    }
}
