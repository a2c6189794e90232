/*
 * Stand-in for the OAuth sign-in client's request error.
 */
package com.pelsanex.openid.baidu;

public class BaiduException extends Exception {

    public BaiduException(String message) {
        super(message);
    }
}
