package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * An account name that signed in on this device, kept by FileStore for the login screens.
 */
public class HistroyUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String user;
    /** When it last signed in, in milliseconds. */
    public long timesap;
}
