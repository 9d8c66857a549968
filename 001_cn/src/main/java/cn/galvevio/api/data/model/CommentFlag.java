/*
 * Holds a comment's vflag, mflag and source, and packs source and vflag into one long flag through
 * StatusFlagUtil.markVflag.
 */
package cn.galvevio.api.data.model;

public class CommentFlag{
	
	private byte vflag;
	private byte mflag;
	private int source;
	
	public CommentFlag() {
	}

	public CommentFlag(byte vflag, int source){
		this.vflag = vflag;
		this.source = source;
	}
	
	
	public int getVflag() {
		return vflag;
	}
	public void setVflag(byte vflag) {
		this.vflag = vflag;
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
	 * 将source与vflag合并为long类型的flag
	 */
	public long parserToOldFlag(){
		// source is the starting value, and vflag is then marked into it. mflag plays no part in
		// the packed flag.
		long flag = this.source;
		flag = StatusFlagUtil.markVflag(flag, this.vflag);
		return flag;
	}
}
