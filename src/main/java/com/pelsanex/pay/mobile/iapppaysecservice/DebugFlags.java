package com.pelsanex.pay.mobile.iapppaysecservice;

/**
 * 存放调试开关变量
 *
 *
 */
public final class DebugFlags {
	/** 调试日志开关 */
	public static final boolean DEBUG = false;
}
