/*
 * Stand-in for the OAuth sign-in client's dialog error (a sign-in page that fails to load). The
 * stand-in's dialog loads no page, so nothing raises it.
 */
package com.pelsanex.openid.baidu;

public class BaiduDialogError extends Exception {
}
