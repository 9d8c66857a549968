/*
 * Keeps an ordered list of highlight words and converts it to and from a protobuf message and
 * JSON. Each entry holds a word, an optional window of epoch seconds, two flags, two long lists,
 * display images and link, an ad id, a type and a per-user exposure limit. add replaces entries
 * with the same word and purges expired ones before it appends. The remove and exsit methods scan
 * by word, and some also match the ad id. parseFromPb builds an instance from bytes, and toPb
 * writes it back; the list has no locking, and only the shared date formatter is locked.
 */
package cn.galvevio.api.data.protobuf;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.json.Jsonable;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.google.protobuf.InvalidProtocolBufferException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class HighlightWordVector implements Jsonable {
    /**
     * SimpleDateFormat keeps mutable state and this one instance is shared by every entry, so each
     * use in toJson locks on it; it formats in the JVM default time zone.
     */
    private final static SimpleDateFormat DATEFORMATTER = new SimpleDateFormat("yyyyMMdd HH:mm");
    /**
     * Kept in insertion order; add keeps words unique, but parseFromPb and direct callers append
     * without that check.
     */
    public List<HighlightWord> highlightWordList = Lists.newArrayList();

    public void add(final HighlightWord highlightWord) {
        // Rejects a null entry or a null or empty word; the next check also rejects
        // whitespace-only words such as "  ".
        if (null == highlightWord || Strings.isNullOrEmpty(highlightWord.getWord())) return;

        if (null != highlightWord.getWord() && Strings.isNullOrEmpty(highlightWord.getWord().trim())) return;

        // HighlightWord.equals compares only the word, so this drops every entry with that word
        // whatever its ad id; adding ("foo", ad "a") removes an existing ("foo", ad "b").
        Iterables.removeIf(highlightWordList, new Predicate<HighlightWord>(){
            @Override
            public boolean apply(HighlightWord input) {
                return highlightWord.equals(input);
            }
        });

        // 干掉过期单词
        final int timestamp = (int)(System.currentTimeMillis() / 1000);
        Iterables.removeIf(highlightWordList, new Predicate<HighlightWord>(){
            @Override
            public boolean apply(HighlightWord input) {
                // An end of 0 or less means no end and is kept; an entry is dropped only when its
                // end is strictly before now, so end 1000 is removed at 1001 but kept at 1000.
                // Expired entries are purged only here, on add.
                if (input.getEnd() > 0 && input.getEnd() < timestamp) {
                    return true;
                }
                return false;
            }
        });

        // Appended last, even when its own end has already passed.
        highlightWordList.add(highlightWord);
    }
    /**
     * Drops every entry with this word, whatever its ad id; a null or empty word does nothing.
     */
    public void remove(final String word) {
        if (Strings.isNullOrEmpty(word)) return;
        Iterables.removeIf(highlightWordList, new Predicate<HighlightWord>(){
            @Override
            public boolean apply(HighlightWord input) {
                return word.equals(input.getWord());
            }
        });
    }
    /**
     * True when any entry has this word (case-sensitive String.equals), whatever its ad id.
     */
    public boolean exsit(String word) {
        for(HighlightWord w: highlightWordList) {
            if (w.getWord().equals(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entries of the word: all of them with isAll, else only the one of the ad id (an
     * empty ad id is the entry without one). Returns the unique flags of the removed entries (the ad
     * id when set, else the word), the names their exposure counters go by.
     */
    public List<String> remove(final String word, final String adid, boolean isAll) {
        // Flags are listed in list order, so a word can yield several flags.
        List<String> removed = Lists.newArrayList();
        if (Strings.isNullOrEmpty(word)) return removed;
        // Iterator.remove deletes during the scan without a ConcurrentModificationException.
        Iterator<HighlightWord> it = highlightWordList.iterator();
        while (it.hasNext()) {
            HighlightWord w = it.next();
            // For entries ("foo", no ad id) and ("foo", "a"), remove("foo", null, false) drops
            // only the first and returns ["foo"]; with isAll it drops both and returns ["foo",
            // "a"].
            if (word.equals(w.getWord()) && (isAll || sameAdid(adid, w.getAdid()))) {
                removed.add(Strings.isNullOrEmpty(w.getAdid()) ? w.getWord() : w.getAdid());
                it.remove();
            }
        }
        return removed;
    }

    /**
     * Whether the word stands with this ad id (an empty ad id is the entry without one).
     */
    public boolean exsit(String word, String adid) {
        // Same scan as exsit(word), but the ad id must also match through sameAdid.
        for(HighlightWord w: highlightWordList) {
            if (w.getWord().equals(word) && sameAdid(adid, w.getAdid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null and "" compare equal, so a missing ad id on either side matches an empty one.
     */
    private static boolean sameAdid(String a, String b) {
        return Strings.nullToEmpty(a).equals(Strings.nullToEmpty(b));
    }

    /**
     * 特殊颜色单词的结构
     */
    public static class HighlightWord implements Jsonable {
        /**
         * Identity of the entry: equals, add and every remove and exsit method match on this word.
         */
        private String word;
        /**
         * Start and end are epoch seconds; 0 means unset, because toJson, toPb and the expiry
         * purge all ignore values that are not positive.
         */
        private int start;
        private int end;
        /**
         * Both flags default to true for entries built in code; parseFromPb sets them from the
         * wrapper.
         */
        private boolean blueV = true;
        private boolean orangeV = true;
        /**
         * The setters store these arrays by reference and the getters return them as-is, so
         * changes to a caller's array show up in the entry.
         */
        private long[] whitelist;
        private long[] blacklist;
        private String link;
        private String pic_front;
        private String pic_rear;
        private String back_img;
        /** 广告id */
        private String adid;
        /** 1: 话题内也可高亮 */
        private int type;
        /** 每个用户的曝光上限: 0 不限制, -1 只曝光一次 */
        private int exposureLimitPerUser;

        public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getPic_front() {
			return pic_front;
		}

		public void setPic_front(String pic_front) {
			this.pic_front = pic_front;
		}

		public String getPic_rear() {
			return pic_rear;
		}

		public void setPic_rear(String pic_rear) {
			this.pic_rear = pic_rear;
		}

		public String getBack_img() {
			return back_img;
		}

		public void setBack_img(String back_img) {
			this.back_img = back_img;
		}

        /**
         * Ad id, type and the exposure limit have no setters; only parseFromPb assigns them, so
         * entries built otherwise keep null and 0.
         */
        public String getAdid() {
            return adid;
        }

        public int getType() {
            return type;
        }

        public int getExposureLimitPerUser() {
            return exposureLimitPerUser;
        }

        /**
         * 背景词语高亮: a word with a background image.
         */
        public boolean isBackgroundHighlightWord() {
            // StringUtils.isNotBlank treats null, empty and whitespace-only images as no
            // background.
            return StringUtils.isNotBlank(back_img);
        }

		/**
		 * -1 marks an unknown total; toJson writes it only when positive, parseFromPb always
		 * overwrites it, and toPb always writes it, even -1.
		 */
		private int expTotal = -1;

        public int getExpTotal() {
            return expTotal;
        }

        public void setExpTotal(int expTotal) {
            this.expTotal = expTotal;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public boolean isBlueV() {
            return blueV;
        }

        public void setBlueV(boolean blueV) {
            this.blueV = blueV;
        }

        public boolean isOrangeV() {
            return orangeV;
        }

        public void setOrangeV(boolean orangeV) {
            this.orangeV = orangeV;
        }

        public long[] getWhitelist() {
            return whitelist;
        }

        public void setWhitelist(long[] whitelist) {
            this.whitelist = whitelist;
        }

        public long[] getBlacklist() {
            return blacklist;
        }

        public void setBlacklist(long[] blacklist) {
            this.blacklist = blacklist;
        }

        /**
         * Only the word takes part, so entries that differ in ad id or anything else are equal;
         * two null words are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof HighlightWord)) return false;

            if (null == this.word && null == ((HighlightWord)obj).getWord()) return true;
            if (null != this.word && null != ((HighlightWord)obj).getWord()) return this.word.equals(((HighlightWord)obj).getWord());
            return false;
        }

        /**
         * Ad id, type and the exposure limit are not written; zero times, non-positive totals,
         * blank strings and empty arrays are left out.
         */
        @Override
        public String toJson() {
            JsonBuilder json = new JsonBuilder();
            json.append("word", this.word);
            json.append("blueV", this.blueV);
            json.append("orangeV", this.orangeV);
            if (this.expTotal > 0) {
                json.append("expTotal", this.expTotal);
            }
            if (this.start > 0) {
                synchronized (DATEFORMATTER) {
                    // The multiplication is done as long because seconds times 1000 overflows int
                    // for present-day times; the result prints as local "yyyyMMdd HH:mm".
                    json.append("start", DATEFORMATTER.format(new Date(this.start*1000L)));
                }
            }
            if (this.end > 0) {
                synchronized (DATEFORMATTER) {
                    json.append("end", DATEFORMATTER.format(new Date(this.end*1000L)));
                }
            }
            if (StringUtils.isNotBlank(this.link)) {
                json.append("link", link);
            }
            if (StringUtils.isNotBlank(this.pic_front)) {
                json.append("pic_front", pic_front);
            }
            if (StringUtils.isNotBlank(this.pic_rear)) {
                json.append("pic_rear", pic_rear);
            }
            if (StringUtils.isNotBlank(this.back_img)) {
                json.append("back_img", back_img);
            }
            if (null != this.whitelist && this.whitelist.length > 0) {
                json.appendLongArr("whitelist", this.whitelist);
            }
            if (null != this.blacklist && this.blacklist.length > 0) {
                json.appendLongArr("blacklist", this.blacklist);
            }
            return json.flip().toString();
        }
        /**
         * Writes only the four display fields, leaving out blank ones, and returns the builder
         * rather than a string.
         */
        public JsonBuilder toJsonBuilder() {
        	  JsonBuilder json = new JsonBuilder();
        	  
        	  if (StringUtils.isNotBlank(this.link)) {
                  json.append("link", link);
              }
              if (StringUtils.isNotBlank(this.pic_front)) {
                  json.append("pic_front", pic_front);
              }
              if (StringUtils.isNotBlank(this.pic_rear)) {
                  json.append("pic_rear", pic_rear);
              }
              if (StringUtils.isNotBlank(this.back_img)) {
                  json.append("back_img", back_img);
              }
        	  
        	  return json.flip();
        	    
        }
    }

    @Override
    public String toJson() {
        JsonBuilder json = new JsonBuilder();
        // The list is copied into an array of HighlightWord for appendArr under the key
        // "wordlist".
        json.appendArr("wordlist", Iterables.toArray(highlightWordList, HighlightWord.class));
        return json.flip().toString();
    }

    /**
     * Bytes that fail to parse log a warning and give null, not an exception; a message with no
     * entries gives an empty vector.
     */
    public static HighlightWordVector parseFromPb(byte[] pb) {
        
    	HighlightWordVectorWrapper.HighlightWordVector vectorWrapper = null;
        try {
            vectorWrapper = HighlightWordVectorWrapper.HighlightWordVector.parseFrom(pb);
        } catch (InvalidProtocolBufferException e) {
            ApiLogger.warn("HighlightWordVector parseVectorFromPb error!");
        }
        if (vectorWrapper != null) {
            HighlightWordVector highlightWordVector = new HighlightWordVector();
            List<HighlightWordVectorWrapper.HighlightWordVector.HighlightWord> highlightWordWrapperList = vectorWrapper.getVectorList();
            if (CollectionUtils.isNotEmpty(highlightWordWrapperList)) {
                for (HighlightWordVectorWrapper.HighlightWordVector.HighlightWord wrapper: highlightWordWrapperList) {
                    HighlightWord highlightWord = new HighlightWord();
                    // Wrapper entries without a word are skipped entirely, so no entry read here
                    // has a null word.
                    if (wrapper.hasWord()) {
                        highlightWord.setWord(wrapper.getWord());
                        highlightWord.setBlueV(wrapper.getBlueV());
                        highlightWord.setOrangeV(wrapper.getOrangeV());
                        // Copied whether or not the field is present, replacing the -1 default.
                        final int expo = wrapper.getExposure();
                        highlightWord.setExpTotal(expo);
                        if (wrapper.hasLink()) {
                        	highlightWord.setLink(wrapper.getLink());
                        }
                        if (wrapper.hasPicFront()) {
                        	highlightWord.setPic_front(wrapper.getPicFront());
                        }
                        if (wrapper.hasPicRear()) {
                        	highlightWord.setPic_rear(wrapper.getPicRear());
                        }
                        if (wrapper.hasBackImg()) {
                        	highlightWord.setBack_img(wrapper.getBackImg());
                        }
                        if (wrapper.hasAdid()) {
                            // Assigned directly because these three fields have no setters.
                            highlightWord.adid = wrapper.getAdid();
                        }
                        highlightWord.type = wrapper.getType();
                        highlightWord.exposureLimitPerUser = wrapper.getExposureLimitPerUser();

                        // Start and end stay 0 when absent, which is the unset value that toPb
                        // writes by omitting the field.
                        if (wrapper.hasStart()) {
                            highlightWord.setStart(wrapper.getStart());
                        }
                        if (wrapper.hasEnd()) {
                            highlightWord.setEnd(wrapper.getEnd());
                        }
                        if (wrapper.getWhitelistCount() > 0) {
                            highlightWord.setWhitelist(Longs.toArray(wrapper.getWhitelistList()));
                        }
                        if (wrapper.getBlacklistCount() > 0) {
                            highlightWord.setBlacklist(Longs.toArray(wrapper.getBlacklistList()));
                        }
                        // Appended directly rather than through add, so duplicate words and
                        // expired entries in the bytes are kept as they are.
                        highlightWordVector.highlightWordList.add(highlightWord);
                    }
                }
            }
            return highlightWordVector;
        }

        return null;
    }

    /**
     * Entries with a null or empty word are dropped, and order is kept. Blank strings are omitted,
     * so they read back as null; zero type and limit are omitted too and read back as whatever the
     * wrapper's getters return when unset.
     */
    public byte[] toPb() {
        HighlightWordVectorWrapper.HighlightWordVector.Builder vectorBuilder = HighlightWordVectorWrapper.HighlightWordVector.newBuilder();
        List<HighlightWordVectorWrapper.HighlightWordVector.HighlightWord> highlightWordBuilderList  = Lists.newArrayList();;
        for (HighlightWord highlightWord: this.highlightWordList) {
            HighlightWordVectorWrapper.HighlightWordVector.HighlightWord.Builder highlightWordBuilder = HighlightWordVectorWrapper.HighlightWordVector.HighlightWord.newBuilder();
            if (!Strings.isNullOrEmpty(highlightWord.getWord())) {
                highlightWordBuilder.setWord(highlightWord.getWord());
                // Non-positive times are left unset, matching parseFromPb, which leaves 0 when
                // hasStart or hasEnd is false.
                if (highlightWord.getStart() > 0) highlightWordBuilder.setStart(highlightWord.getStart());
                if (highlightWord.getEnd() > 0) highlightWordBuilder.setEnd(highlightWord.getEnd());
                highlightWordBuilder.setBlueV(highlightWord.isBlueV());
                highlightWordBuilder.setOrangeV(highlightWord.isOrangeV());
                // Always written, so the -1 unknown total round-trips.
                highlightWordBuilder.setExposure(highlightWord.getExpTotal());
                if (null != highlightWord.getWhitelist() && highlightWord.getWhitelist().length > 0)
                    highlightWordBuilder.addAllWhitelist(Longs.asList(highlightWord.getWhitelist()));
                if (null != highlightWord.getBlacklist() && highlightWord.getBlacklist().length > 0)
                    highlightWordBuilder.addAllBlacklist(Longs.asList(highlightWord.getBlacklist()));
                if(StringUtils.isNotBlank(highlightWord.getLink())){
                	highlightWordBuilder.setLink(highlightWord.getLink());
                }
                if(StringUtils.isNotBlank(highlightWord.getPic_front())){
                	highlightWordBuilder.setPicFront(highlightWord.getPic_front());
                }
                if(StringUtils.isNotBlank(highlightWord.getPic_rear())){
                	highlightWordBuilder.setPicRear(highlightWord.getPic_rear());
                }
                if(StringUtils.isNotBlank(highlightWord.getBack_img())){
                	highlightWordBuilder.setBackImg(highlightWord.getBack_img());}
                if (StringUtils.isNotBlank(highlightWord.getAdid())) {
                    highlightWordBuilder.setAdid(highlightWord.getAdid());
                }
                // 0 is omitted, and per the field comment 0 means no per-user exposure limit.
                if (highlightWord.getType() != 0) {
                    highlightWordBuilder.setType(highlightWord.getType());
                }
                if (highlightWord.getExposureLimitPerUser() != 0) {
                    highlightWordBuilder.setExposureLimitPerUser(highlightWord.getExposureLimitPerUser());
                }
                highlightWordBuilderList.add(highlightWordBuilder.build());
            }
        } 
        vectorBuilder.addAllVector(highlightWordBuilderList);
        // The built message is serialized to bytes that parseFromPb can read.
        return vectorBuilder.build().toByteArray();
    }
}
