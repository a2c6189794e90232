/*
 * Turns a cached resource into the object the caller wants, reading it from its Uri through the
 * ContentResolver. An image type becomes a Drawable, an api type becomes the file's text as one
 * String, and any other case returns the Uri itself. translator chooses the path from
 * RequestInfo.mType. The two private readers open, read and close the stream themselves, and
 * return null when reading fails.
 */
package com.baidu.android.pay.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.baidu.android.pay.cache.IDataTranslator;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *
 * Translate data type from file to object. Include json-> api object bitmap->
 * drawable object
 *
 *
 */
public class DataTranslatorImpl implements IDataTranslator {

    private static final String TAG = DataTranslatorImpl.class.getSimpleName();

    private Drawable getImageData(Context context, Uri uri) {
        InputStream is = null;
        Drawable drawable = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
        // alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // A FileNotFoundException leaves drawable null; any other error leads to one more
            // decode attempt before giving up.
            drawable = new BitmapDrawable(BitmapFactory.decodeStream(is, null, options));
        } catch (FileNotFoundException fe) {
            LogUtil.e(TAG, "file not found error when create Drawable from URI=" + uri, fe);
        } catch (Exception e) {
            LogUtil.e(TAG, "Do retry, after unknow error when create Drawable from URI=" + uri, e);
            try {
                drawable = new BitmapDrawable(BitmapFactory.decodeStream(is, null, options));
            } catch (Exception e1) {
                LogUtil.e(TAG, "Failed. Unknow error when create Drawable from URI=" + uri, e);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return drawable;
    }

    private String getAPIData(Context context, Uri uri) {

        StringBuffer fileContent = new StringBuffer();
        BufferedReader buff = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            buff = new BufferedReader(new InputStreamReader(is));
            String line = "";
            // Lines are joined with no separator, so a file holding the lines { and } yields {};
            // line breaks are dropped.
            while ((line = buff.readLine()) != null) {
                fileContent.append(line);
            }
            // Any read error returns null rather than partial text.
            return fileContent.toString();
        } catch (FileNotFoundException fe) {
            Log.e(TAG, "file not found error when get api data from URI=" + uri, fe);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Translate to JSONObject failed.", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (buff != null) {
                try {
                    buff.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public Object translator(Context ctx, RequestInfo info, Uri uri) {
        // Default return the original uri
        Object returnValue = uri;

        ResType type = null;
        if (info != null) {
            type = info.mType;
        }

        if (null != ctx && type != null && null != uri) {
            switch (type) {
            case image:
                returnValue = getImageData(ctx, uri);
                break;
            case api:
                // This can be null when the file cannot be read, so callers asking for image or
                // api types may get null instead of the Uri.
                returnValue = getAPIData(ctx, uri);
                break;
            default:
                break;
            }
        }
        return returnValue;
    }

}
