/*
 * Holds the parts of a status flag (vflag, fflag, mflag and source) and packs them back into one
 * long in parserToOldFlag. Packing starts from source and lets StatusFlagUtil place fflag and
 * vflag. mflag is stored but not used when packing, and the three-argument constructor leaves it
 * 0.
 */
package cn.galvevio.api.data.model;

public class StatusFlag {

    private byte vflag;
    private int fflag;
    private byte mflag;
    private int source;

    public StatusFlag(){
    }

    public StatusFlag(byte vflag, int fflag, int source) {
        this.vflag = vflag;
        this.fflag = fflag;
        this.source = source;
    }

    public byte getVflag() {
        return vflag;
    }

    public void setVflag(byte vflag) {
        this.vflag = vflag;
    }

    public int getFflag() {
        return fflag;
    }

    public void setFflag(int fflag) {
        this.fflag = fflag;
    }

    public int getMflag() {
        return mflag;
    }

    public void setMflag(byte mflag) {
        this.mflag = mflag;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * source becomes the starting value, and fflag then vflag are merged in through
     * StatusFlagUtil, which alone decides the bit layout.
     */
    public long parserToOldFlag(){
        long flag = (long)this.source;
        flag = StatusFlagUtil.markFflag(flag,this.fflag);
        flag = StatusFlagUtil.markVflag(flag,this.vflag);
        return flag;
    }

    public static void main(String[] args) {
    }
}
