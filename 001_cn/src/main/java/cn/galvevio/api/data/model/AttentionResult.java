/*
 * Carries one page of a follow listing: a payload of type T, the cursor for the next page and a
 * total count. The payload can be a JSON or XML string, an id array or a user array. The static
 * defaults give a ready empty result for each payload kind and are shared by all callers, so
 * setting their fields changes them everywhere. Equality, hashing and toString use only cursor,
 * total and payload.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.data.Constants;

import java.io.Serializable;

public class AttentionResult<T> implements Serializable {

    private static final long serialVersionUID = -1007715073500947960L;

    private T attentions;

    private int nextCursor;

    private int totalNumber;

    /**
     * Extra per-page data, left out of equals, hashCode and toString.
     */
    private long[] addTime;
    
    public long[] getAddTime() {
		return addTime;
	}

	public void setAddTime(long[] addTime) {
		this.addTime = addTime;
	}

	public AttentionResult() {
    }

    /**
     * The two-argument constructor leaves totalNumber at 0, as in this default and the next two.
     */
    public static AttentionResult<String> DEFAULT_ATTENTIONRESULT_JSON = new AttentionResult<String>("[]",
            Constants.CURSOR_NO_RECORD);

    public static AttentionResult<String> DEFAULT_ATTENTIONRESULT_XML = new AttentionResult<String>("",
            Constants.CURSOR_NO_RECORD);

    /**
     * This anonymous subclass drops setTotalNumber calls, so the total of this shared instance
     * stays 0.
     */
    public static AttentionResult<long[]> DEFAULT_ATTENTION_IDS_RESULT = new AttentionResult<long[]>(
            new long[0], Constants.CURSOR_NO_RECORD) {
        @Override
        public void setTotalNumber(int totalNumber) {
        }
    };

    public static AttentionResult<SinaUser[]> DEFAULT_ATTENTION_USERS_RESULT = new AttentionResult<SinaUser[]>(
            new SinaUser[0], 0, Constants.CURSOR_NO_RECORD);

    public AttentionResult(T attentions, int nextCursor) {
        this.attentions = attentions;
        this.nextCursor = nextCursor;

    }

    public AttentionResult(T attentions, int nextCursor, int totalNumber) {
        this.attentions = attentions;

        this.nextCursor = nextCursor;

        this.totalNumber = totalNumber;
    }

    public T getAttentions() {
        return attentions;
    }

    public void setAttentions(T attentions) {
        this.attentions = attentions;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(int nextCursor) {
        this.nextCursor = nextCursor;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
        // attentions must be non-null, since its equals is called directly. For array payloads,
        // equals compares references, so two separate arrays with the same ids are unequal.
        if (null != o && o instanceof AttentionResult) {
            AttentionResult<T> v = (AttentionResult<T>) o;
            return nextCursor == v.getNextCursor() && totalNumber == v.getTotalNumber()
                    && attentions.equals(v.getAttentions());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds fields with 17 and 37. For example, cursor 2 and total 5 give (17*37+2)*37+5 =
        // 23352, and the result is 23352*37 plus the payload hash. The payload must be non-null
        // here as well.
        int result = 17;
        result = 37 * result + nextCursor;
        result = 37 * result + totalNumber;
        result = 37 * result + attentions.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder(128).append("content=").append(attentions).append(",nextCursor=").append(nextCursor)
                .append(",totalNumber=").append(totalNumber).toString();
    }
}
