package com.pelsanex.pay.mobile.iapppaysecservice.res2jar;

/**
 * 代码生成界面的控件 id 表，由 ResourceLoader.getId 按字段名反射读取；各值唯一且非 0。
 */
public class Id_List {

	public static int titlebar = 0x00c10001;
	public static int t_title = 0x00c10002;
	public static int tv_msg = 0x00c10003;
	public static int rb_tip = 0x00c10004;
	public static int btn_sure = 0x00c10005;
	public static int dlg_tv = 0x00c10006;
	public static int dlg_cancel = 0x00c10007;
	public static int dlg_sure = 0x00c10008;
}
