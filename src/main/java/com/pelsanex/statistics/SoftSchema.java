/*
 * Describes one app by name, package, version and type, and writes it to JSON under lowercase
 * keys. With org.json, a null string field leaves its key out.
 */
package com.pelsanex.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftSchema {
    public String appName;
    public String pkgName;
    public String version;
    public int appType;

    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appname", this.appName);
        json.put("pkgname", this.pkgName);
        json.put("version", this.version);
        json.put("apptype", this.appType);
        return json;
    }
}
