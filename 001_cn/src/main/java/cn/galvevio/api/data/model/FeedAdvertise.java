package cn.galvevio.api.data.model;

import java.io.Serializable;

/**
 * Advertising data of a status shown as an ad in a feed: the feed position it is placed at, the
 * promotion info (a JSON object, written into the status JSON as it is) and the ad mark.
 */
public class FeedAdvertise implements Serializable {

	private static final long serialVersionUID = 2315733934860725408L;

	private int position;

	private String adInfo;

	private String mark;

	/**
	 * No setters: position, adInfo and mark are fixed once built.
	 */
	public FeedAdvertise(int position, String adInfo, String mark) {
		this.position = position;
		// adInfo is neither parsed nor checked here.
		this.adInfo = adInfo;
		this.mark = mark;
	}

	public int getPosition() {
		return position;
	}

	public String getAdInfo() {
		return adInfo;
	}

	public String getMark() {
		return mark;
	}
}
