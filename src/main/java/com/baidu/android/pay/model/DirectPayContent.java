package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The direct-pay order: the pay modes offered, the paying user and the order details. Travels
 * between the pay screens as the extra "extra_direct_pay_content".
 */
public class DirectPayContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public DirectPayPay pay;
    public User user;
    public More more;

    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        public Account account;
        /** 1 when the pay password has been set. */
        public int is_repaired;
        /** "1" when the user is signed in. */
        public String is_login;
        public String login_name;
        public int no_password_pay_status;
        public String true_name;
        public int certificate_type;
        public String certificate_code;
    }

    public static class Account implements Serializable {
        private static final long serialVersionUID = 1L;

        /** Usable balance, in fen. */
        public String can_amount;
    }

    public static class More implements Serializable {
        private static final long serialVersionUID = 1L;

        public Seller seller;
        public Trans[] trans;
    }

    public static class Seller implements Serializable {
        private static final long serialVersionUID = 1L;

        public String seller_display_name;
    }

    public static class Trans implements Serializable {
        private static final long serialVersionUID = 1L;

        public String goods_name;
        public String order_no;
    }
}
