/*
 * Models the payment methods that need no bank card: a list of carrier options (display), each
 * offering face values the user can pick. init takes the order price and the current pay mode. In
 * SMS mode it first picks a default carrier from the SIM's IMSI prefix. It then has each Operator
 * fill in its name, choose the smallest face value that covers price plus fee, and Base64-decode
 * its length fields. The getters read the selection left by init and setSelectedValue. Operator
 * codes 6001–6003 match those in DataConfig.
 */
package com.baidu.android.pay.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.pay.data.DataConfig;
import com.baidu.android.pay.util.codec.Base64;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class NoBankMode implements Serializable {

    private static final long serialVersionUID = -2051109091668501932L;

    public static final int OPERATOR_MOBILE = 6001;
    public static final int OPERATOR_UNICOM = 6002;
    public static final int OPERATOR_TELECOM = 6003;
    public static final int OPERATOR_NONE = -1;
    public static final int OPERATOR_UNKONW = -2;

    public int selectedOPos = 0;

    public int status;
    public DirectPayPostInfo post_info;
    public String total_amount;
    public Operator[] display;

    /**
     * display must be non-null, because it is iterated without a check. Only MODE_SMS changes the
     * default carrier; other modes leave selectedOPos as it is.
     */
    public void init(Context context, String price, int mCurrentPayMode) {
        switch (mCurrentPayMode) {
            case PayMode.MODE_SMS:
                setDefaultSmsSelect(context);
                break;
            default:
                break;
        }

        for (Operator operator : display) {
            operator.init(price);
        }
    }

    private void setDefaultSmsSelect(Context context) {
        int opreator = getSystemOperator(context);

        // An unknown carrier (-2) or no SIM (-1) falls back to the mobile carrier; if no display
        // entry matches, selectedOPos keeps its earlier value.
        if (opreator < 0) {
            opreator = OPERATOR_MOBILE;
        }

        int i = 0;
        for (Operator operator : display) {
            if (operator.ctype == opreator) {
                selectedOPos = i;
                break;
            }
            i++;
        }
    }

    /**
     * Decides from the IMSI prefix: 46000 or 46002 give mobile, 46001 unicom and 46003 telecom;
     * any other non-empty IMSI gives OPERATOR_UNKONW, and an empty or null one gives
     * OPERATOR_NONE. Example: "460011234567890" gives 6002.
     */
    public static int getSystemOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        String imsi = manager.getSubscriberId();
        int opreator = OPERATOR_UNKONW;
        if (!TextUtils.isEmpty(imsi)) {
            if ((imsi.startsWith("46000")) || imsi.startsWith("46002")) {
                opreator = OPERATOR_MOBILE;
            } else if (imsi.startsWith("46001")) {
                opreator = OPERATOR_UNICOM;
            } else if (imsi.startsWith("46003")) {
                opreator = OPERATOR_TELECOM;
            }
        } else {
            opreator = OPERATOR_NONE;
        }
        return opreator;
    }

    /**
     * Returns null when selectedOPos is out of range, such as with an empty display array.
     */
    public Operator getSelectedOperator() {
        return selectedOPos < display.length ? display[selectedOPos] : null;
    }

    /**
     * Never returns null: a missing operator or a missing name both give "".
     */
    public String getSelectedOperatorName() {
        Operator tmp = getSelectedOperator();
        String name = "";
        if (tmp != null) {
            name = tmp.getcName();
        }
        if (name == null) {
            name = "";
        }
        return name;
    }

    /**
     * The array order matches display, so an index chosen from these names can be stored as
     * selectedOPos; unnamed entries get a placeholder label.
     */
    public String[] getOperatorArryNames() {
        String[] tmp = new String[display.length];
        for (int i = 0; i < display.length; i++) {
            if (TextUtils.isEmpty(display[i].cname)) {
                tmp[i] = "未知账号";
            } else {
                tmp[i] = display[i].cname;
            }
        }
        return tmp;
    }

    /**
     * The largest faceValue minus fee across all operators; 0 when display is empty or every net
     * value is at most 0.
     */
    public long getMaxFaceValue() {
        long max = 0;
        for (Operator operator : display) {
            long tmp = operator.getMaxFaceValue();
            if (tmp > max) {
                max = tmp;
            }
        }
        return max;
    }

    public static class FaceValue implements Serializable {
        private static final long serialVersionUID = -766895678738244491L;

        public long faceValue;
        public long extraValue;
        public long fee;
    }

    public static class Operator implements Serializable {
        private static final long serialVersionUID = -4281245084200881684L;

        public int ctype;
        public String cname;
        public String nolen;
        public String pwdlen;
        public String cnorule;
        public String cpwdrule;
        public String cinfo;
        public FaceValue[] amount;

        private String tmp_nolen;
        private String tmp_pwdlen;

        private long selectedValue = 0;

        /**
         * Does nothing when amount is null, so cname, the selection and the decoded lengths stay
         * unset.
         */
        public void init(String price){
            if (amount != null) {
                if (TextUtils.isEmpty(cname)) {
                    cname = DataConfig.getInstance().getOperatorNameByType(ctype);
                }
                // Picks the smallest face value with faceValue >= fee + price, and -1 when none
                // qualifies. Example: price "10" with (30, fee 1), (20, fee 2), (5, fee 0): 30 and
                // 20 qualify, 5 is skipped, so the result is 20.
                long value = -1;
                long lastFaceValue = Long.MAX_VALUE;
                for (FaceValue items : amount) {
                    BigDecimal bigA = new BigDecimal(items.faceValue);
                    BigDecimal bigPrice;
                    if (!TextUtils.isEmpty(price)) {
                        bigPrice = new BigDecimal(price);
                    } else {
                        bigPrice = BigDecimal.ZERO;
                    }

                    BigDecimal bigC = new BigDecimal(items.fee);
                    // compareTo returning -1 means strictly less, so a face value equal to fee
                    // plus price still qualifies.
                    if (bigA.compareTo(bigC.add(bigPrice)) == -1)
                        continue;

                    if (items.faceValue < lastFaceValue) {
                        lastFaceValue = items.faceValue;
                        value = items.faceValue;
                    }
                }

                // Sets the selection only when none exists, so a value from setSelectedValue or an
                // earlier init survives later init calls; a stored -1 also stays, since it is not
                // 0.
                if (selectedValue == 0) {
                    selectedValue = value;
                }
                try {
                    // Each field is decoded once and cached in its tmp_ field; a decode failure is
                    // swallowed, leaving the getter returning null.
                    if (TextUtils.isEmpty(tmp_nolen) && !TextUtils.isEmpty(nolen)) {
                        byte[] tmpBytes = Base64.decode(nolen);
                        if(tmpBytes != null){
                            tmp_nolen = new String(tmpBytes);
                        }
                    }

                    if (TextUtils.isEmpty(tmp_pwdlen) && !TextUtils.isEmpty(pwdlen)) {
                        byte[] tmpBytes = Base64.decode(pwdlen);
                        if(tmpBytes != null){
                            tmp_pwdlen = new String(tmpBytes);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        public String getcName() {
            return cname;
        }

        public String getNolen() {
            return tmp_nolen;
        }

        public String getPwdlen() {
            return tmp_pwdlen;
        }

        public int getcType() {
            return ctype;
        }

        public long getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(long value) {
            selectedValue = value;
        }

        /**
         * Uses the same price-plus-fee filter as init and returns the qualifying face values in
         * amount order; amount must be non-null.
         */
        public long[] getFaceArrayValues(String price) {
            ArrayList<Long> tmpAry = new ArrayList<Long>();

            for (FaceValue element : amount) {
                BigDecimal bigA = new BigDecimal(element.faceValue);
                BigDecimal bigC = new BigDecimal(element.fee);
                BigDecimal bigPrice;
                if (TextUtils.isEmpty(price)) {
                    bigPrice = BigDecimal.ZERO;
                } else {
                    bigPrice = new BigDecimal(price);
                }
                if (bigA.compareTo(bigPrice.add(bigC)) == -1)
                    continue;
                tmpAry.add(element.faceValue);
            }
            long[] tmp = new long[tmpAry.size()];
            for (int i = 0; i < tmpAry.size(); i++) {
                tmp[i] = tmpAry.get(i);
            }
            return tmp;
        }

        /**
         * Returns the first entry whose face value equals the selection; null when amount is null
         * or nothing matches, e.g. a selection of -1.
         */
        public FaceValue getSelectedFaceValue() {
            if (amount == null)
                return null;
            for (FaceValue element : amount)
                if (selectedValue == element.faceValue)
                    return element;
            return null;
        }

        /**
         * Compares net values, faceValue minus fee, and returns 0 when amount is null or no net
         * value is positive.
         */
        public long getMaxFaceValue() {
            long max = 0;
            if (amount == null) {
                return max;
            }
            for (FaceValue item : amount) {
                if (item.faceValue - item.fee > max) {
                    max = item.faceValue - item.fee;
                }
            }
            return max;
        }
    }
}
