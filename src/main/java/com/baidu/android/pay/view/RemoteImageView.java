package com.baidu.android.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.android.pay.api.ApiRequest;
import com.baidu.android.pay.cache.CacheManager;
import com.baidu.android.pay.cache.OnCacheListener;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.exception.CacheException;

/**
 * ImageView that shows an image from a URL, such as a bank logo, fetched and kept through the
 * CacheManager. Only the latest URL set is shown, so a view reused in a list never shows an older
 * image that arrives late.
 */
public class RemoteImageView extends ImageView implements OnCacheListener {

    private static final int REQUEST_IMAGE = 0;

    private String mUri;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A URL without a scheme is taken relative to the wallet server. An empty URL leaves the image
     * as it is.
     */
    public void setImageURL(String url) {
        if (TextUtils.isEmpty(url)) {
            mUri = null;
            return;
        }
        RequestInfo request = ApiRequest.getImageRequest(url);
        mUri = request.mUri;
        CacheManager.getInstance(getContext()).register(REQUEST_IMAGE, request, this);
    }

    @Override
    public void onCacheSuccess(int requestId, RequestInfo request, Object result) {
        if (result instanceof Drawable && request.mUri.equals(mUri)) {
            setImageDrawable((Drawable) result);
        }
    }

    @Override
    public void onCacheFailed(int requestId, RequestInfo request, CacheException exception) {
    }
}
