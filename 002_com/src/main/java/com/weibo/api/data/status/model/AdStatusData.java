/*
 * Holds an ad type plus total, PC, iOS and Android interaction and exposure counts for one id, and
 * renders them as JSON. Counts are filled either through the ten-argument constructor or through
 * the setters. No total is computed from the per-device counts; each value is stored exactly as
 * given. toJsonBuilder puts id, ad_type and the two totals at the top level and nests the six
 * per-device counts under device_distribution, and toJson only stringifies that builder. main
 * builds two sample records and prints them as a JSON array under effect_count next to a uid.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdStatusData {
    private long id;
    private String ad_type;
    private long total_interaction_count;
    private long total_exposure_count;
	private long pc_interaction_count;
    private long pc_exposure_count;
    private long ios_interaction_count;
    private long ios_exposure_count;
    private long android_interaction_count;
    private long android_exposure_count;

    /**
     * Leaves ad_type null and every count zero, for filling through the setters.
     */
    public AdStatusData() {}
    /**
     * Arguments are positional: id, ad_type, then interaction before exposure for total, pc, ios
     * and android. For example, (123, "cpm", 6, 6, 2, 2, 2, 2, 2, 2) gives both totals 6 and every
     * device count 2.
     */
    public AdStatusData(long id, String ad_type, long total_interaction_count, long total_exposure_count,
            long pc_interaction_count, long pc_exposure_count, long ios_interaction_count, long ios_exposure_count,
            long android_interaction_count, long android_exposure_count) {
        this.id = id;
        this.ad_type = ad_type;
        this.total_exposure_count = total_exposure_count;
        this.total_interaction_count = total_interaction_count;
        this.pc_exposure_count = pc_exposure_count;
        this.pc_interaction_count = pc_interaction_count;
        this.ios_exposure_count = ios_exposure_count;
        this.ios_interaction_count = ios_interaction_count;
        this.android_exposure_count = android_exposure_count;
        this.android_interaction_count = android_interaction_count;
    }

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public String getAd_type() {
        return ad_type;
    }
    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }
    public long getTotal_interaction_count() {
        return total_interaction_count;
    }
    public void setTotal_interaction_count(long total_interaction_count) {
        this.total_interaction_count = total_interaction_count;
    }
    public long getTotal_exposure_count() {
        return total_exposure_count;
    }
    public void setTotal_exposure_count(long total_exposure_count) {
        this.total_exposure_count = total_exposure_count;
    }

    public long getPc_interaction_count() {
        return pc_interaction_count;
    }
    public void setPc_interaction_count(long pc_interaction_count) {
        this.pc_interaction_count = pc_interaction_count;
    }
    public long getPc_exposure_count() {
        return pc_exposure_count;
    }
    public void setPc_exposure_count(long pc_exposure_count) {
        this.pc_exposure_count = pc_exposure_count;
    }
    public long getIos_interaction_count() {
        return ios_interaction_count;
    }
    public void setIos_interaction_count(long ios_interaction_count) {
        this.ios_interaction_count = ios_interaction_count;
    }
    public long getIos_exposure_count() {
        return ios_exposure_count;
    }
    public void setIos_exposure_count(long ios_exposure_count) {
        this.ios_exposure_count = ios_exposure_count;
    }
    public long getAndroid_interaction_count() {
        return android_interaction_count;
    }
    public void setAndroid_interaction_count(long android_interaction_count) {
        this.android_interaction_count = android_interaction_count;
    }
    public long getAndroid_exposure_count() {
        return android_exposure_count;
    }
    public void setAndroid_exposure_count(long android_exposure_count) {
        this.android_exposure_count = android_exposure_count;
    }

    /**
     * Builds a fresh builder on each call, so the output always reflects the current field values.
     */
    public String toJson() {
        return toJsonBuilder().toString();
    }

    /**
     * Each builder is flipped once its fields are appended. The inner device_distribution builder
     * is flipped before it is nested, and the outer one is flipped last.
     */
    public JsonBuilder toJsonBuilder() {
        JsonBuilder jb = new JsonBuilder();
        jb.append("id", id);
        jb.append("ad_type", ad_type);
        jb.append("total_interaction_count", total_interaction_count);
        jb.append("total_exposure_count", total_exposure_count);
        JsonBuilder device_distribution = new JsonBuilder();
        device_distribution.append("pc_interaction_count", pc_interaction_count);
        device_distribution.append("pc_exposure_count", pc_exposure_count);
        device_distribution.append("ios_interaction_count", ios_interaction_count);
        device_distribution.append("ios_exposure_count", ios_exposure_count);
        device_distribution.append("android_interaction_count", android_interaction_count);
        device_distribution.append("android_exposure_count", android_exposure_count);
        jb.append("device_distribution", device_distribution.flip());
        return jb.flip();
    }

    /**
     * The two sample records are identical, so the printed effect_count array holds two equal
     * objects.
     */
    public static void main(String[] args) {
    	AdStatusData asd = new AdStatusData(123, "cpm", 6, 6, 2, 2, 2, 2, 2, 2);
    	AdStatusData asd1 = new AdStatusData(123, "cpm", 6, 6, 2, 2, 2, 2, 2, 2);
    	List<JsonBuilder> test = new ArrayList<JsonBuilder>();
    	test.add(asd.toJsonBuilder());
    	test.add(asd1.toJsonBuilder());
    	JsonBuilder jb = new JsonBuilder();
    	jb.append("uid", 123L);
		// The list elements are builders already flipped by toJsonBuilder.
		jb.appendJsonArr("effect_count", test);
		
		System.out.println(jb.flip().toString());
	}
}
