package com.baidu.android.pay.model;

import android.content.Context;

import java.io.Serializable;

/**
 * Reply of the cashdesk request: what the signed-in wallet user can pay with. version is the
 * etag of this content; a reply whose version equals the etag sent means the cached copy is
 * still current.
 */
public class CashdeskResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String version;
    public Content content;

    public static class Content implements Serializable {
        private static final long serialVersionUID = 1L;

        public Pay pay;
        public User user;
        /** The pay type this content was loaded for; set locally, not part of the reply. */
        private int payType;

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public int getPayType() {
            return payType;
        }
    }

    public static class Pay implements Serializable {
        private static final long serialVersionUID = 1L;

        public Balance balance;
        public EasyPay easypay;
        public NoBankMode nobanksms;
    }

    public static class Balance implements Serializable {
        private static final long serialVersionUID = 1L;

        /** In fen. */
        public String balance_amount;
        /** "0" and "2" mean the balance cannot be used. */
        public String balance_pay_status;
    }

    public static class EasyPay implements Serializable {
        private static final long serialVersionUID = 1L;

        public BondCard[] bind_card_arr;
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        /** "1" when the user is signed in. */
        public String is_login;
        /** 1 when the pay password has been set. */
        public int is_repaired;
        public int is_semi_account;
        public int no_password_pay_status;
        /** Up to this amount no pay password is asked; a decimal string. */
        public String no_password_pay_amount;
        public String display_name;
        public String true_name;
        public int certificate_type;
        public String certificate_code;
    }

    public static class BondCard implements Serializable {
        private static final long serialVersionUID = 1L;

        /** 1 credit card, 2 debit card. */
        public int card_type;
        public String account_no;
        public String bank_name;
        public String bank_url;
        public String mobile;
        public String true_name;
    }

    /**
     * SMS payment: per operator, the face values that can be charged.
     */
    public static class NoBankMode implements Serializable {
        private static final long serialVersionUID = 1L;

        public Operator[] display;

        /**
         * The operator of the SIM card, one of the NoBankMode.OPERATOR_* values of the direct-pay
         * model.
         */
        public static int getSystemOperator(Context context) {
            return com.baidu.android.pay.model.NoBankMode.getSystemOperator(context);
        }

        public static class Operator implements Serializable {
            private static final long serialVersionUID = 1L;

            public int ctype;
            public FaceValue[] amount;
        }

        public static class FaceValue implements Serializable {
            private static final long serialVersionUID = 1L;

            /** Face value, in fen. */
            public long a;
            /** Fee taken from it, in fen. */
            public long c;
        }
    }
}
