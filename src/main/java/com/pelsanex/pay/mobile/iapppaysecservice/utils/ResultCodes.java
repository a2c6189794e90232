/*
 * Holds the integer result codes shared across the payment service as compile-time constants, each
 * name's suffix equal to its value. The values fall into bands: 0 for success, 1 to 15, 100 to
 * 116, 200 to 216 together with 219, 220 and 223, 300 to 312, and 996 to 999 plus 9999. Every
 * value is distinct, so a switch or equality test can match a code without ambiguity. Because
 * these are static final ints they are inlined into the classes that use them, so a changed value
 * takes effect only after those classes are recompiled.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

public class ResultCodes {
	public final static int SUCCESS = 0;
	public final static int CODE_1 = 1;
	public final static int CODE_2 = 2;
	public final static int CODE_3 = 3;
	public final static int CODE_4 = 4;
	public final static int CODE_5 = 5;
	public final static int CODE_6 = 6;
	public final static int CODE_7 = 7;
	public final static int CODE_8 = 8;
	public final static int CODE_9 = 9;
	public final static int CODE_10 = 10;
	public final static int CODE_11 = 11;
	public final static int CODE_12 = 12;
	public final static int CODE_13 = 13;
	public final static int CODE_14 = 14;
	public final static int CODE_15 = 15;

	/**
	 * The 100 band continues at 110 to 116 further down, so the full run is 100 through 116 with
	 * no gaps.
	 */
	public final static int CODE_100 = 100;
	public final static int CODE_101 = 101;
	public final static int CODE_102 = 102;
	public final static int CODE_103 = 103;
	public final static int CODE_104 = 104;
	public final static int CODE_105 = 105;
	public final static int CODE_106 = 106;
	public final static int CODE_107 = 107;
	public final static int CODE_108 = 108;
	public final static int CODE_109 = 109;

	public final static int CODE_220 = 220;

	public final static int CODE_300 = 300;
	public final static int CODE_301 = 301;
	public final static int CODE_302 = 302;
	public final static int CODE_303 = 303;
	public final static int CODE_304 = 304;
	public final static int CODE_305 = 305;
	public final static int CODE_306 = 306;
	public final static int CODE_307 = 307;
	public final static int CODE_308 = 308;
	public final static int CODE_309 = 309;
	public final static int CODE_310 = 310;
	public final static int CODE_311 = 311;
	public final static int CODE_312 = 312;
	/**
	 * 9999 sits here out of numeric order; the 996 to 999 group is declared separately below it.
	 */
	public final static int CODE_9999 = 9999;

	public final static int CODE_996 = 996;
	public final static int CODE_997 = 997;
	public final static int CODE_998 = 998;
	public final static int CODE_999 = 999;

	public final static int CODE_110 = 110;
	public final static int CODE_111 = 111;

	public final static int CODE_112 = 112;
	public final static int CODE_113 = 113;
	public final static int CODE_114 = 114;
	public final static int CODE_115 = 115;
	public final static int CODE_116 = 116;

	public final static int CODE_200 = 200;
	public final static int CODE_201 = 201;
	public final static int CODE_202 = 202;
	public final static int CODE_203 = 203;
	public final static int CODE_204 = 204;
	/**
	 * 223 is declared among the 200s out of numeric order, and 217, 218, 221 and 222 have no
	 * constant at all.
	 */
	public final static int CODE_223 = 223;
	public final static int CODE_205 = 205;
	public final static int CODE_206 = 206;
	public final static int CODE_207 = 207;
	public final static int CODE_208 = 208;
	public final static int CODE_209 = 209;
	public final static int CODE_210 = 210;
	public final static int CODE_211 = 211;
	public final static int CODE_212 = 212;
	public final static int CODE_213 = 213;
	public final static int CODE_214 = 214;
	public final static int CODE_215 = 215;
	public final static int CODE_216 = 216;

	public final static int CODE_219 = 219;

}
