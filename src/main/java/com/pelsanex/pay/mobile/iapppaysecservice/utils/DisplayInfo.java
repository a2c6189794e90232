package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕显示参数（密度与字体缩放），取自当前界面。
 */
public class DisplayInfo {

	public float density;
	public float fontScale;

	private DisplayInfo(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		density = metrics.density;
		fontScale = metrics.scaledDensity;
	}

	public static DisplayInfo getInstance(Activity activity) {
		return new DisplayInfo(activity);
	}
}
