package com.baidu.android.pay.model;

/**
 * The result of the bind page of DuokuDialog, read from its &lt;client&gt; block.
 */
public class DuokuModle {

    public String error_code;
    public String error_description;
    public String display_name;
    public String bduid;
    public String bduss;
    public String os_uid;
    public String access_token;
    public String refresh_token;
    public String expires_in;
}
