/*
 * Holds a feed control setting made of a base number, a list of control factors per type, and a
 * list of typed time-weight lists, and renders it as JSON. Each nested class writes its own fields
 * in toJson and returns the same text from toString. The outer toJson embeds each list through the
 * list's toString, so the elements' toString output becomes the array items. A null or empty list
 * leaves its key out.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * <b>weibo-api</b>
 * </p>
 * 
 */
public class FeedGlobalControlStrategy implements Jsonable {

    /**
     * Always written to JSON, as 0 when unset.
     */
    private int base;

    private List<GlobalControlFactor> controlFactor;

    private List<GlobalTimeWeight> globalTimeWeight;

    /**
     * One factor entry, tagged by type; all four ints are always serialized.
     */
    public static class GlobalControlFactor implements Jsonable {
        private int type;
        private int expo;
        private int highQualityCount;
        private int highQualityRate;

        /**
         * highQualityCount and highQualityRate stay 0 here and still appear in the JSON as 0.
         */
        public GlobalControlFactor(int type, int expo) {
            this.type = type;
            this.expo = expo;
        }

        public GlobalControlFactor(int type, int expo, int highQualityCount, int highQualityRate) {
            this.type = type;
            this.expo = expo;
            this.highQualityCount = highQualityCount;
            this.highQualityRate = highQualityRate;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getExpo() {
            return expo;
        }

        public void setExpo(int expo) {
            this.expo = expo;
        }

        public int getHighQualityCount() {
            return highQualityCount;
        }

        public void setHighQualityCount(int highQualityCount) {
            this.highQualityCount = highQualityCount;
        }

        public int getHighQualityRate() {
            return highQualityRate;
        }

        public void setHighQualityRate(int highQualityRate) {
            this.highQualityRate = highQualityRate;
        }

        @Override
        public String toJson() {
            final JsonBuilder json = new JsonBuilder();
            json.append("type", type);
            json.append("expo", expo);
            json.append("highQualityCount", highQualityCount);
            json.append("highQualityRate", highQualityRate);
            return json.flip().toString();
        }

        /**
         * Returning the JSON lets a list's toString, which joins its elements' toString results,
         * produce a JSON-shaped array of these objects.
         */
        @Override
        public String toString() {
            return toJson();
        }
    }

    /**
     * Pairs a type with its list of TimeWeight entries.
     */
    public static class GlobalTimeWeight implements Jsonable {

        private int type;

        private List<TimeWeight> timeWeight;

        /**
         * Leaves timeWeight null, so toJson writes only the type.
         */
        public GlobalTimeWeight(int type) {
            this.type = type;
        }

        public GlobalTimeWeight(int type, List<TimeWeight> timeWeight) {
            this.type = type;
            this.timeWeight = timeWeight;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<TimeWeight> getTimeWeight() {
            return timeWeight;
        }

        public void setTimeWeight(List<TimeWeight> timeWeight) {
            this.timeWeight = timeWeight;
        }

        @Override
        public String toJson() {
            final JsonBuilder json = new JsonBuilder();
            json.append("type", type);
            if (CollectionUtils.isNotEmpty(timeWeight)) {
                // The list's toString joins each TimeWeight's toString text inside brackets,
                // separated by ", ", and that text is embedded unchanged.
                json.appendJsonValue("weights", timeWeight.toString());
            }
            return json.flip().toString();
        }

        @Override
        public String toString() {
            return toJson();
        }
    }

    /**
     * Leaves base at 0 and both lists null, so toJson writes only base.
     */
    public FeedGlobalControlStrategy() {
    }

    public FeedGlobalControlStrategy(int base, List<GlobalControlFactor> controlFactor,
            List<GlobalTimeWeight> globalTimeWeight) {
        this.base = base;
        this.controlFactor = controlFactor;
        this.globalTimeWeight = globalTimeWeight;
    }

    public int getBase() {
        return base;
    }

    public void setBase(int base) {
        this.base = base;
    }

    public List<GlobalControlFactor> getControlFactor() {
        return controlFactor;
    }

    public void setControlFactor(List<GlobalControlFactor> controlFactor) {
        this.controlFactor = controlFactor;
    }

    public List<GlobalTimeWeight> getGlobalTimeWeight() {
        return globalTimeWeight;
    }

    public void setGlobalTimeWeight(List<GlobalTimeWeight> globalTimeWeight) {
        this.globalTimeWeight = globalTimeWeight;
    }

    @Override
    public String toJson() {
        final JsonBuilder json = new JsonBuilder();
        json.append("base", base);
        if (CollectionUtils.isNotEmpty(controlFactor)) {
            // For the standard list classes, toString gives "[a, b]" built from each element's
            // toString, which here is its JSON, so the value is an array of factor objects under
            // the snake_case key control_factor.
            json.appendJsonValue("control_factor", controlFactor.toString());
        }
        // Same for the time weights, under time_weight; each entry may hold its own weights array.
        if (CollectionUtils.isNotEmpty(globalTimeWeight)) {
            json.appendJsonValue("time_weight", globalTimeWeight.toString());
        }
        return json.flip().toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
