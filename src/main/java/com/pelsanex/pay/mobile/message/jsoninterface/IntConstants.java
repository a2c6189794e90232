/*
 * Request command codes are paired with response codes for the message protocol; for instance
 * RSP_0201 is 0x0201 + RESPONSE_FLAG = 0x8201. Interface fields are implicitly public static final
 * compile-time constants, so a class implementing this interface can use them without
 * qualification.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

/**
 * @Description 定义公用变量枚举：请求命令字及对应的应答命令字(应答为请求加上0x8000)
 */
public interface IntConstants {

	int REQ_0201 = 0x0201;
	int RESPONSE_FLAG = 0x8000;
	int RSP_0301 = 0x8301;
	int REQ_0112 = 0x0112;
	int RSP_0112 = 0x8112;
	int REQ_0211 = 0x0211;
	int RSP_0211 = 0x8211;
	int REQ_0212 = 0x0212;
	int RSP_0212 = 0x8212;
	int REQ_0017 = 0x0017;
	int RSP_0017 = 0x8017;
	int REQ_0111 = 0x0111;
	int RSP_0111 = 0x8111;
	int REQ_0225 = 0x0225;
	int RSP_0225 = 0x8225;
	int REQ_0226 = 0x0226;
	int RSP_0226 = 0x8226;
	int REQ_0215 = 0x0215;
	int RSP_0215 = 0x8215;
	int REQ_0223 = 0x0223;
	int RSP_0223 = 0x8223;
	int REQ_0401 = 0x0401;
	int RSP_0401 = 0x8401;
	int REQ_0402 = 0x0402;
	int RSP_0402 = 0x8402;
	int REQ_0403 = 0x0403;
	int RSP_0403 = 0x8403;
	int REQ_0001 = 0x0001;
	int RSP_0001 = 0x8001;
	int REQ_0002 = 0x0002;
	int RSP_0002 = 0x8002;
	int REQ_0006 = 0x0006;
	int RSP_0006 = 0x8006;
	int REQ_0007 = 0x0007;
	int RSP_0007 = 0x8007;
	int REQ_0008 = 0x0008;
	int RSP_0008 = 0x8008;
	int REQ_0011 = 0x0011;
	int RSP_0011 = 0x8011;
	int REQ_0102 = 0x0102;
	int RSP_0102 = 0x8102;
	int REQ_0103 = 0x0103;
	int RSP_0103 = 0x8103;
	int REQ_0106 = 0x0106;
	int RSP_0106 = 0x8106;
	int RSP_0201 = 0x8201;
	int REQ_0204 = 0x0204;
	int RSP_0204 = 0x8204;
	int REQ_0208 = 0x0208;
	int RSP_0208 = 0x8208;
	/**
	 * REQ_0208_ALT and RSP_0208_ALT hold the same values as REQ_0208 and RSP_0208, so a comparison
	 * against either name matches the same messages.
	 */
	int REQ_0208_ALT = 0x0208;
	int RSP_0208_ALT = 0x8208;
	int REQ_0301 = 0x0301;
	int REQ_0404 = 0x0404;
	int RSP_0404 = 0x8404;

}
