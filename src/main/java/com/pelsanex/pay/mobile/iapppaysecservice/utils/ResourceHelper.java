/*
 * Looks up strings, drawables and resource ids for the payment UI by name through the
 * application-wide context, with values from the loaded config or from files in app storage taking
 * priority over packaged resources. It also has two display-metric helpers.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.plat.MyApplication;

import java.io.File;

public class ResourceHelper {

	public static int getResId(String id) {
		Context context = MyApplication.getInstance().getContext();
		return ResourceLoader.getInstance(context).getId(id);
	}

	protected static String buildMessage(String msg) {
		// Index 0 is this method, 1 its direct caller and 2 the caller's caller, so the prefix
		// names the method that called the helper calling buildMessage, giving a message like
		// "a.B.c(): msg".
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName() + "(): "
				+ msg;
	}

	// search config params first, then res
	public static String getString(String id) {
		String txt = "";
		txt = UiConfigStore.getInstance().getString(id);
		// An empty or null config value, including one for a key absent from the config, falls
		// back to the packaged resource string.
		if (TextUtils.isEmpty(txt)) {
			txt = getResString(id);
		}
		return txt;
	}

	public static String getResString(String id) {
		Context context = MyApplication.getInstance().getContext();
		return ResourceLoader.getInstance(context).getString(id);
	}

	// search from files first, then res
	public static Drawable getDrawable(String resName) {
		Drawable draw = null;
		Context context = MyApplication.getInstance().getContext();
		String path = MyApplication.getInstance().getContext().getFilesDir()
				.getAbsolutePath()
				+ "/" + resName + ".png";
		File file = new File(path);
		// Drawable.createFromPath returns null if the file cannot be decoded, which also lets the
		// packaged PNG take over below.
		if (file.exists()) {
			draw = Drawable.createFromPath(path);
		}
		if (null == draw) {
			draw = ResourceLoader.getInstance(context).loadPngDrawable(resName);
		}
		return draw;
	}

	// type 7 is searched from files and res, the others from res
	public static Drawable getPayTypeDrawable(Activity activity, int payType) {
		Drawable drawable = null;
		// Only pay type 7 gets the file-first lookup under its own prefixed name; every other type
		// is read from resources as "pay_type_" plus the number, for example "pay_type_3".
		if (payType == 7) {
			drawable = getDrawable("appchina_pay_type_" + payType);
			return drawable;
		} else {
			drawable = ResourceLoader.getInstance(activity).getDrawable(
					"pay_type_" + payType);
		}
		return drawable;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// widthPixels follows the current orientation.
		return dm.widthPixels;
	}

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		// The cast truncates: 10 dp at density 1.5 gives 15 px, but 3 dp gives 4.5 and so 4 px.
		int px = (int) (dp * density);
		return px;
	}
}
