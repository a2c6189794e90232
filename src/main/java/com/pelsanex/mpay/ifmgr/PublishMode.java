package com.pelsanex.mpay.ifmgr;

/**
 * 发布模式
 */
public final class PublishMode {
	/** 0：图片从 assets/iapppay 读取，构建信息从 assets 读取；其他值：从 ResourceManager 的资源目录读取 */
	public static final int DEBUG_MODE = 0;
}
