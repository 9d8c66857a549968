/*
 * Carries per-request options into CardService lookups: the viewer id, the app key stored as
 * source, the exposure type, HTML escaping and card options. Both constructors leave shortUrlsMap
 * and annotationMap null for callers to fill.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.util.ExposureType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CardServiceContext implements Serializable {
	private static final long serialVersionUID = 6273476097257727397L;

	/**
	 * The only final field; every other field can be changed after construction.
	 */
	public final long curUid;
    
    // shortUrlsMap(short : urls)
    public Map<String, List<String>> shortUrlsMap;
    public ExposureType exposureType;
    public Map<String, String> annotationMap;
    public String source;
    /**
     * This default is overwritten by both constructors, which always set it.
     */
    public boolean htmlEscape = true;
    
    public String cardOpts = null;
    
    public CardServiceContext(long curUid, String appkey,
            ExposureType exposureType, boolean htmlEscape) {
        this.curUid = curUid;
        this.source = appkey;
        this.exposureType = exposureType;
        this.htmlEscape = htmlEscape;
    }
    
    public CardServiceContext(long curUid, String appkey,
            ExposureType exposureType, boolean htmlEscape,
            String cardOpts) {
        this.curUid = curUid;
        this.source = appkey;
        this.exposureType = exposureType;
        this.htmlEscape = htmlEscape;
        this.cardOpts = cardOpts;
    }
}
