/*
 * Finds UI resources outside the normal compiled resource path. findResId resolves view ids
 * through ResourceLoader and other types by reflection on the app's generated R inner classes.
 * readTextResource and loadDrawable read files from an app-private image folder, except that
 * loadDrawable takes PNGs from ResourceLoader when DEBUG_MODE is 0. getInstance keeps one shared
 * instance bound to the first context it receives.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.pelsanex.mpay.ifmgr.PublishMode;
import com.pelsanex.pay.mobile.iapppaysecservice.res2jar.ResourceLoader;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.Logger;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.ToolUtils;

import java.io.File;
import java.lang.reflect.Field;

public class ResourceManager {

	public static final String RES_ZIP_DIR_NAME = "CyouResZip";
	public static final String RES_IMAGE_DIR_NAME = "ResourceImage";
	public static final String PNG_EXTENSION = ".png";
	public static final String ZIP_EXTENSION = ".zip";
	public static final String PATH_SEPARATOR = "/";
	public static final String PAYMENT_DEX_JAR_NAME = "Mlong_dex.jar";
	public static final String USED_ES_LIB_NAME = "libusedes.so";
	public static final String PAY_MANAGER_CLASS_NAME = "com.mlong.v5game.service.manager.PayManager";

	/**
	 * Created on the first getInstance call; contexts passed in later calls are ignored.
	 */
	private static ResourceManager instance;
	private Context context;

	

	/**
	 * 获取该类的实例对象。
	 */
	public static synchronized ResourceManager getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceManager(context);
		}
		return instance;
	}

	/**
	 * Returns the external storage root with the RES_ZIP_DIR_NAME folder appended, with no
	 * trailing separator.
	 */
	public String getResZipDir() {
		StringBuffer sb = new StringBuffer(Environment
				.getExternalStorageDirectory().getAbsolutePath());
		sb.append(PATH_SEPARATOR).append(RES_ZIP_DIR_NAME);
		return sb.toString();
	}

	public ResourceManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取图片的目录，目录不存在时返回空字符串
	 */
	public String getImageDir() {
		StringBuilder sb = new StringBuilder();
		
		File destDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator + "iapppay_image" + File.separator);

		String destDirName = context.getFilesDir().getAbsolutePath()
				+ File.separator + "iapppay" + File.separator
				+ "SDK";

		// If the SDK folder under the app's files directory exists, its path is returned with a
		// trailing separator, so callers can append a file name directly; otherwise the result is
		// an empty string.
		File finalDir = new File(destDirName);
		if (finalDir.exists()) {
			sb.append(destDirName);
			sb.append(File.separator);
		} else {
			Logger.e("!!!!图片路径不存在");
		}
		return sb.toString();
	}

	public static int findResId(Context context, String uiType, String idName) {
		int id = 0;
		// An "id" type goes through ResourceLoader; any other type, for example "drawable", is
		// read from the static field idName of the class <package>.R$drawable.
		if ("id".equals(uiType)) {
			id = ResourceLoader.getInstance(context).getId(idName);
		} else {
			try {
				Class localClass = Class.forName(context.getPackageName()
						+ ".R$" + uiType);
				Field localField = localClass.getField(idName);
				// For a static field, Field.get ignores its argument; the boxed int is turned into
				// a string and parsed back.
				id = Integer.parseInt(localField.get(localField.getName())
						.toString());
			} catch (Exception localException) {
				// Any failure, such as a missing class or field, is logged and 0 is returned,
				// which is not a valid resource id.
				Logger.logMethod("UiUtils", "findIdByResName()", "uiType: " + uiType
						+ " idName: " + idName);
				Logger.logMethod("UiUtils", "findIdByResName()",
						localException.toString());
			}
		}
		return id;
	}

	public String readTextResource(String resourceName) {
		StringBuilder sb = new StringBuilder();
		sb.append(getImageDir()).append(resourceName);
		File text = new File(sb.toString());
		// A missing file gives an empty string, not null.
		if (text.exists()) {
			return ToolUtils.readFileText(text);
		} else {
			Log.e("@@@@@@@@@@@@", resourceName + "is not found!!");
		}
		return "";
	}

	public Drawable loadDrawable(String resourceName) {
		Drawable imgDrawable = null;
		// When DEBUG_MODE is 0 the PNG comes from ResourceLoader; any other value reads
		// <imageDir><name>.png from disk, for example "logo" becomes .../SDK/logo.png, and returns
		// null if that file is absent.
		if (PublishMode.DEBUG_MODE == 0) {
			imgDrawable = ResourceLoader.getInstance(context).loadPngDrawable(
					resourceName);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(getImageDir()).append(resourceName).append(PNG_EXTENSION);
			Log.e("@@@@@@@@@@@@", resourceName);
			File image = new File(sb.toString());
			if (image.exists()) {
				imgDrawable = Drawable.createFromPath(sb.toString());
			} else {
				Log.e("@@@@@@@@@@@@", resourceName + "is not found!!");
			}
		}

		return imgDrawable;
	}

	

	
}
