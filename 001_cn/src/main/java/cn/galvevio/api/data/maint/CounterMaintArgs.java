/*
 * Plain holder for the run's settings; the console fills it and every CounterMaint reads it.
 */
package cn.galvevio.api.data.maint;

public class CounterMaintArgs {
    public String action;
    public String type;
    public String bizId;
    public String source;
    public String target;

    public long sleepTime = 0;

    public long userId = 0;

    public String startDate = "";
    public String endDate = "";

    public int startLine = 0;

}
