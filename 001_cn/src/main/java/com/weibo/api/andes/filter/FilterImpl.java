/*
 * Collects query conditions through chained calls, each returning this. Unnamed between bounds
 * become IDFilter entries in idfList. Every column condition becomes one or two ValueFilter
 * entries in vfList, addressed by column name or index, with the Object arguments cast to Number.
 * select, reverse and rangeno only record settings. The lists and fields are then exposed through
 * getters and toString.
 */
package com.weibo.api.andes.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * filter implement.
 * 
 */
public class FilterImpl implements Filter {
    
    @Override
    public FilterImpl select(int... values) {
        // Replaces any earlier index selection; the array is stored as passed, not copied.
        this.setIdxValues(values);
        return this;
    }

    @Override
    public FilterImpl select(String... names) {
        // Replaces any earlier name selection, storing the given array itself.
        this.setNames(names);
        return this;
    }

    @Override
    public FilterImpl between(Object lower, Object upper) {
        // A non-Number bound throws ClassCastException here, before anything is added.
        IDFilter idf = new IDFilter((Number)lower,(Number)upper);
        this.addIdFilter(idf);
        return this;
    }

    @Override
    public FilterImpl in(String valName, Object... ins) {
        // Each argument is cast to Number in order. An empty argument list yields an empty IN set,
        // and a non-Number aborts with ClassCastException before the filter is added.
        Number[] inns = new Number[ins.length];
        int i = 0;
        for (Object obj : ins) {
            inns[i++] = (Number)obj;
        }
        ValueFilter vf = new ValueFilter(valName,Operator.IN,inns);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public FilterImpl eq(String valName, Object expect) {
        // Conditions accumulate in call order with no merging, so two eq calls on the same column
        // both remain in vfList.
        ValueFilter vf = new ValueFilter(valName,Operator.EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }
    
    @Override
    public FilterImpl ne(String valName, Object expect) {
        ValueFilter vf = new ValueFilter(valName,Operator.NOT_EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public FilterImpl ge(String valName, Object expect) {
        ValueFilter vf = new ValueFilter(valName,Operator.GREATER_OR_EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public FilterImpl gt(String valName, Object expect) {
        ValueFilter vf = new ValueFilter(valName,Operator.GREATER,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public FilterImpl le(String valName, Object expect) {
        ValueFilter vf = new ValueFilter(valName,Operator.LESS_OR_EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public FilterImpl lt(String valName, Object expect) {
        ValueFilter vf = new ValueFilter(valName,Operator.LESS,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public FilterImpl between(String valName, Object lower, Object upper) {
        // lower bound inclusive, upper bound exclusive
        ValueFilter vf = new ValueFilter(valName,Operator.GREATER_OR_EQUAL,(Number)lower);
        this.addValueFilter(vf);
        // Two separate conditions are appended, so vfList grows by two and each stays visible on
        // its own.
        vf = new ValueFilter(valName,Operator.LESS,(Number)upper);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter reverse() {
        // Toggles rather than sets, so two reverse calls restore the original flag.
        this.reverseFlag = !this.reverseFlag;
        return this;
    }

    //filters for id and range 
    private List<IDFilter> idfList = new ArrayList<IDFilter>();
    //filters for value
    private List<ValueFilter> vfList = new ArrayList<ValueFilter>();
    //result values selected by index
    private int[] idxValues = {};
    //result values selected by name
    private String[] names = {};
    //accept or not
    private boolean reverseFlag = false;
    
    /**
     * Holds -1 until rangeno stores a value.
     */
    private int maxRangeNo = -1;
    
    /**
     * Appends without checks; null or duplicate entries are kept.
     */
    public void addIdFilter(IDFilter idf){
        idfList.add(idf);
    }
    
    public void addValueFilter(ValueFilter vf){
        vfList.add(vf);
    }

    public List<IDFilter> getIdfList() {
        // Returns the live list, so callers see later additions and can change it.
        return idfList;
    }

    /**
     * Swaps in the given list; later add calls append to it.
     */
    public void setIdfList(List<IDFilter> idfList) {
        this.idfList = idfList;
    }

    public List<ValueFilter> getVfList() {
        return vfList;
    }

    public void setVfList(List<ValueFilter> vfList) {
        this.vfList = vfList;
    }

    public int[] getIdxValues() {
        return idxValues;
    }

    public void setIdxValues(int[] idxValues) {
        this.idxValues = idxValues;
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public boolean isReverseFlag() {
        return reverseFlag;
    }

    public void setReverseFlag(boolean reverseFlag) {
        this.reverseFlag = reverseFlag;
    }

    /**
     * Index-keyed methods return Filter rather than FilterImpl, so a chain continued from them
     * sees only the interface methods.
     */
    @Override
    public Filter between(int idx, Object lower, Object upper) {
        // Same half-open pair as the name-based between, keyed by column index instead.
        ValueFilter vf = new ValueFilter(idx,Operator.GREATER_OR_EQUAL,(Number)lower);
        this.addValueFilter(vf);
        vf = new ValueFilter(idx,Operator.LESS,(Number)upper);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter in(int idx, Object... ins) {
        // Same Number conversion as the name-keyed in.
        Number[] inns = new Number[ins.length];
        int i = 0;
        for (Object obj : ins) {
            inns[i++] = (Number)obj;
        }
        ValueFilter vf = new ValueFilter(idx,Operator.IN,inns);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter eq(int idx, Object expect) {
        ValueFilter vf = new ValueFilter(idx,Operator.EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }
    
    @Override
    public Filter ne(int idx, Object expect) {
        ValueFilter vf = new ValueFilter(idx,Operator.NOT_EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter ge(int idx, Object expect) {
        ValueFilter vf = new ValueFilter(idx,Operator.GREATER_OR_EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter gt(int idx, Object expect) {
        ValueFilter vf = new ValueFilter(idx,Operator.GREATER,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter le(int idx, Object expect) {
        ValueFilter vf = new ValueFilter(idx,Operator.LESS_OR_EQUAL,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter lt(int idx, Object expect) {
        ValueFilter vf = new ValueFilter(idx,Operator.LESS,(Number)expect);
        this.addValueFilter(vf);
        return this;
    }

    @Override
    public Filter rangeno(int range) {
        // Overwrites any earlier value; no range check is made.
        this.maxRangeNo = range;
        return this;
    }

    public int getMaxRangeNo() {
        return maxRangeNo;
    }

    @Override
    public String toString() {
        // Arrays are printed element by element; the lists rely on their elements' toString.
        return "FilterImpl [idfList=" + idfList + ", vfList=" + vfList
                + ", idxValues=" + Arrays.toString(idxValues) + ", names="
                + Arrays.toString(names) + ", reverseFlag=" + reverseFlag
                + ", maxRangeNo=" + maxRangeNo + "]";
    }
}
