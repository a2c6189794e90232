/*
 * Loads the payment UI's images, strings and IDs through one process-wide instance, built from the
 * first Context passed to getInstance. Images come either from the bundled "iapppay" assets folder
 * or from ResourceManager, depending on a publish-mode flag; nine-patch images are read from files
 * ending ".9.png". Strings, string arrays and IDs are read by reflection from public static fields
 * of the String_List and Id_List classes, named by the caller. A failed lookup is logged and gives
 * null, an empty string or 0 rather than throwing.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.pelsanex.mpay.ifmgr.PublishMode;
import com.pelsanex.pay.mobile.iapppaysecservice.ui.ResourceManager;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

public class ResourceLoader {

	private Context context;
	private String baseDir = "";
	private static ResourceLoader instance;
	private static final String ASSET_DIR = "iapppay";
	private static final String SUFFIX = ".png";

	private ResourceLoader(Context context) {
		this.context = context;
		baseDir = context.getFilesDir().getAbsolutePath() + File.separator
				+ ASSET_DIR + File.separator;
	}

	/**
	 * Once the instance exists, later calls ignore their Context argument.
	 */
	public synchronized static ResourceLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceLoader(context);
		}
		return instance;
	}
	/**
	 * DEBUG_MODE 为 0 时从 assets/iapppay 读取 png 图片，否则通过 ResourceManager 加载。
	 */
	public Drawable getDrawable(String name) {
		Drawable draw = null;
		try {
			if (PublishMode.DEBUG_MODE == 0) {
				draw = getInstance(context).loadPngDrawable(name);
			} else {
				draw = ResourceManager.getInstance(context).loadDrawable(name);
			}
		} catch (Exception e) {
			Logger.e("not found drawable " + name);
		}
		return draw;
	}

	/**
	 * 将所有的.9.png图单独处理。
	 */
	public Drawable getNinePatchDrawable(String name) {
		Drawable draw = null;
		try {
			if (PublishMode.DEBUG_MODE == 0) {
				draw = getInstance(context).loadNinePatchDrawable(name);
			} else {
				draw = ResourceManager.getInstance(context).loadDrawable(name);
			}
		} catch (Exception e) {
			Logger.e("not found drawable " + name);
		}
		return draw;
	}

	public Drawable loadNinePatchDrawable(String name) {
		Drawable drawable = null;
		try {
			InputStream ins = context.getAssets().open(
					ASSET_DIR + "/" + name + ".9" + SUFFIX);
			Bitmap bitmap = BitmapFactory.decodeStream(ins);
			// If the asset cannot be decoded, bitmap is null, and the resulting exception is
			// logged, leaving a null drawable.
			byte[] chunk = bitmap.getNinePatchChunk();
			drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		return drawable;
	}

	public Drawable loadPngDrawable(String name) {
		Drawable drawable = null;
		try {
			InputStream ins = context.getAssets().open(
					ASSET_DIR + "/" + name + SUFFIX);
			drawable = Drawable.createFromStream(ins, name);
			ins.close();
		} catch (Exception e) {
			Logger.e(e.toString());
		}
		return drawable;
	}

	public String[] getStringArray(String name) {
		String[] ret = null;
		try {
			Class<?> localClass = Class
					.forName("com.pelsanex.pay.mobile.iapppaysecservice.res2jar.String_List");
			Field localField = localClass.getField(name);
			// For a static field the object passed to get is ignored, so the field name serves
			// only as a placeholder argument.
			ret = (String[]) localField.get(localField.getName());
		} catch (Exception e) {
			Logger.e("not fount string: " + name);
		}
		return ret;
	}

	public String getString(String name, Object... vals) {
		String ret = "";
		try {
			Class<?> localClass = Class
					.forName("com.pelsanex.pay.mobile.iapppaysecservice.res2jar.String_List");
			Field localField = localClass.getField(name);
			ret = localField.get(localField.getName()).toString();
			// 替换%num$s 为具体数据
			if (vals != null && vals.length > 0) {
				String exp;
				int i = 1;
				int total = vals.length;
				while (ret.matches("(\n|.)*%\\d\\$s(\n|.)*") && i <= total) {
					exp = "%" + i++ + "\\$s";
					ret = ret.replaceFirst(exp, vals[i - 2].toString());
				}
			}
		} catch (Exception e) {
			Logger.e("not fount string: " + name);
			ret = "";
		}
		return ret;
	}

	public int getId(String name) {
		int ret = 0;
		try {
			Class<?> localClass = Class
					.forName("com.pelsanex.pay.mobile.iapppaysecservice.res2jar.Id_List");
			Field localField = localClass.getField(name);
			// The field's value is read through its string form, so it must print as an integer;
			// otherwise the parse fails and 0 is returned.
			ret = Integer.parseInt(localField.get(localField.getName())
					.toString());
		} catch (Exception e) {
			Logger.e("not fount id: " + name);
		}
		return ret;
	}
}
