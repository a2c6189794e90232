/*
 * Contract for objects that serialize themselves to a JSON string.
 */
package com.pelsanex.pay.mobile.message.jsoninterface;

import org.json.JSONException;

/**
 * @Description 使Java类的对象可以自序列化生成Json数据对象
 */
public interface JsonStringable {

    public String toJson() throws JSONException;

}
