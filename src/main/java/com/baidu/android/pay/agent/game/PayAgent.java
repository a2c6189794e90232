/*
 * Game-side pay entry point; logout gets the Account for the given context, passing null as the
 * second argument, and calls its logout.
 */
package com.baidu.android.pay.agent.game;

import android.content.Context;

import com.baidu.android.pay.util.Account;

public class PayAgent {

	public void login() {
		
		
		
		
	}
	
	/*
	 * 注销账户。退出当前账户
	 */
	public void logout(Context context) {
		Account account = Account.getInstance(context, null);
		account.logout();
		
	}
	
	
}
