/*
 * Common base for the statistics messages: each subclass carries msgtype and terminalid and turns
 * itself into a JSONObject through getJSONObject, with the MSGTYPE constants naming five message
 * kinds.
 */
package com.pelsanex.statistics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 统计数据基类 */
 public abstract class BaseInfo implements Serializable {

	/** 基类结构变量 */
	public int msgtype;
	public String terminalid;

	private static final long serialVersionUID = 3778360160222352420L;

	// 消息种类标识
	public final static int MSGTYPE_TERMIAL_HARD = 0x00;
	public final static int MSGTYPE_TERMIAL_SOFT = 0x01;
	public final static int MSGTYPE_APP = 0x02;
	public final static int MSGTYPE_TRANS = 0x03;
	public final static int MSGTYPE_EVENT = 0x04;

	/**
	 * Package-private, so only classes in this package can override or call it.
	 */
	abstract JSONObject getJSONObject() throws JSONException;

}
