/*
 * Callback for a payment result: onResult receives a code string, and the constants give the
 * possible code values, from single digits to "9632" and the two-digit "01" and "02".
 */
package com.pelsanex.pay.mobile.iapppaysecservice.payplugin;

public interface PayResultCallback {
  public final static String CODE_0 = "0";
  public final static String CODE_1 = "1";
  public final static String CODE_2 = "2";
  public final static String CODE_3 = "3";
  public final static String CODE_4 = "4";
  public final static String CODE_5 = "5";
  public final static String CODE_6 = "6";
  public final static String CODE_9632 = "9632";
  public final static String CODE_01 = "01";
  public final static String CODE_02 = "02";

  public void onResult(String resultCode);
}
