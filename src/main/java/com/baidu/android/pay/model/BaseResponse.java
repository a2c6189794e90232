package com.baidu.android.pay.model;

import java.io.Serializable;

/**
 * The envelope of every wallet server reply: {"ret":0,"msg":"OK","content":{...}}. Subclasses add
 * their own content field; JsonUtil fills these fields first.
 */
public class BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ret;
    public String msg;
}
