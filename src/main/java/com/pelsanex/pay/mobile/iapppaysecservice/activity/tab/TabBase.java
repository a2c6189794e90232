/*
 * Base for tabs that show one page at a time in a container and keep earlier pages on a stack.
 * Subclasses push pages and implement show() to redraw currentPage.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.bean.PageBean;

import java.util.Stack;

public abstract class TabBase {

	public Activity hostActivity;
	public ViewGroup container;
	public PageBean currentPage;
	
	public Stack<PageBean> pageStack = new Stack<PageBean>();
	
	public TabBase(Activity parentActivity, ViewGroup container) {
		this.hostActivity = parentActivity;
		this.container = container;
	}
	
	public abstract void show();
	
	public boolean popPage() {
		if (pageStack.isEmpty()) {
			return false;
		}
		currentPage = pageStack.pop();
		show();
		return true;
	}
	
	/**
	 * Pops every saved page so the bottom one, the root, becomes current. With an empty stack,
	 * currentPage is left as is.
	 */
	public void resetToRoot() {
		while(!pageStack.isEmpty()) {
			currentPage = pageStack.pop();
		}
		show();
	}
	
	/**
	 * Needs a non-empty stack, since Stack.pop throws EmptyStackException otherwise.
	 */
	public void back() {
		currentPage = pageStack.pop();
		show();
	}
	
	public Activity getActivity() {
		return hostActivity;
	}
}
