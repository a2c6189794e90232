/*
 * Defines integer result codes. 0 to 7 and 98 are plain numbered statuses, and 99 is the default
 * success value.
 */
package com.pelsanex.statistics;

public class ResultCode {
    public final static int STATUS_0 = 0;
    public final static int STATUS_1 = 1;
    public final static int STATUS_2 = 2;
    public final static int STATUS_3 = 3;
    public final static int STATUS_4 = 4;
    public final static int STATUS_5 = 5;
    public final static int STATUS_6 = 6;
    public final static int STATUS_7 = 7;
    public final static int STATUS_98 = 98;
    // 默认成功的标志
    public final static int SUCCESS = 99;
}
