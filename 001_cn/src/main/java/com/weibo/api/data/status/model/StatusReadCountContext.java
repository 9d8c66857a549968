/*
 * Carries two arrays of message ids: those whose count increased and those whose count did not.
 * Both fields are null until their setters are called, and the getters return the stored arrays
 * directly.
 */
package com.weibo.api.data.status.model;

public class StatusReadCountContext {
    
    private long[] countIncreasedMids;
    private long[] countNotIncreasedMids;
    
    public long[] getCountIncreasedMids() {
        return countIncreasedMids;
    }
    public void setCountIncreasedMids(long[] countIncreasedMids) {
        this.countIncreasedMids = countIncreasedMids;
    }
    public long[] getCountNotIncreasedMids() {
        return countNotIncreasedMids;
    }
    public void setCountNotIncreasedMids(long[] countNotIncreasedMids) {
        this.countNotIncreasedMids = countNotIncreasedMids;
    }
    
    

}
