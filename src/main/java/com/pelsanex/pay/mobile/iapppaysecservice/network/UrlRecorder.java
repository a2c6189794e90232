package com.pelsanex.pay.mobile.iapppaysecservice.network;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

/**
 * 记录网关请求的地址：保存最近一次请求的 URL 并写入日志。
 */
public class UrlRecorder {

	private static String lastUrl;

	public static void record(String url) {
		lastUrl = url;
		Logger.log("UrlRecorder", "record()", "request url: " + url);
	}

	public static String getLastUrl() {
		return lastUrl;
	}
}
