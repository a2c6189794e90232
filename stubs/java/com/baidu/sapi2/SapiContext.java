/*
 * Stand-in for the passport (SAPI) sign-in SDK's context: the settings the SDK gives its callers.
 * Only the number that one-tap registration SMS go to is asked for.
 */
package com.baidu.sapi2;

public class SapiContext {
    // No passport server receives SMS here: the stand-in number is an emulator console number,
    // and SapiHelper.getFastReg registers from the SMS text the screen hands it.
    private static final String FAST_REG_SMS_NUMBER = "5554";

    SapiContext() {
    }

    public String getFastRegSMSNumber() {
        return FAST_REG_SMS_NUMBER;
    }
}
