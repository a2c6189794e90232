/*
 * Inflates the aipay_one_key_pay layout, found by name through Res, with no parent, and returns it
 * for the caller to attach.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.pay.res.Res;

public class OneKeyPayView {
	@SuppressLint("InlinedApi")
	public static View getView(Activity context){
		return LayoutInflater.from(context).inflate(

				Res.layout(context, "aipay_one_key_pay"), null);
	}
}
