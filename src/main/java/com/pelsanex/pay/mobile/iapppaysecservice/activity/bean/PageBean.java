/*
 * Holds one page: its view, an optional title, and an id that defaults to -1.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.bean;

import android.view.View;

public class PageBean {
	
	public int id;
	public View view;
	public String title;
	
	public PageBean(View pv) {
		this.id = -1;
		this.view = pv;
	}
	
	public PageBean() {
		this.id = -1;
	}
}
