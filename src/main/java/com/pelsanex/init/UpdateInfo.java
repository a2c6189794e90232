package com.pelsanex.init;

/**
 * All fields are static, so every instance, including each one made in checkAppInfo, shares one
 * set of values.
 */
public class UpdateInfo {
    public static String AppVersion;// 最新版本
    public static int IfMust;// 1:必须更新，0:非必须更新
    public static int ApkSize;// 更新包大小
    public static String DLUrl;// 下载地址
    public static String AfficheInfo;// 通知信息
    public static String updateMessage;// 提示信息

}
