/*
 * Collects the device and client properties sent when requesting a session ID and turns them into
 * a JSON array of name/value pairs. Callers fill the public fields, directly or through the
 * setters, and then call getJsonArray. That method emits one object per field that holds a value
 * and counts the entries in number. getNumber and getParamNumber report that count, so they mean
 * something only after getJsonArray has run.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonArrayProvider;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取SessionID请求中ParamList属性
 */

public class BegSessionParamList implements JsonArrayProvider, Serializable {

    private static final long serialVersionUID = -2615469572367161017L;

    /**
     * Defaults to "2", so unless a caller clears it, the array from getJsonArray starts with an
     * OSType entry.
     */
    public String OSType = "2";

    /**
     * The string fields default to "" rather than null; getJsonArray treats both alike and leaves
     * such a field out.
     */
    public String OSVersion = "";

    public String IMSI = "";

    public String SMSC = "";

    public String CPID = "";

    public String ProjectID = "";

    public String StoreProjectID = "";

    public String AppType = "";

    public String ChipType = "";

    public String Pixel = "";

    public String IsTouchScreen = "";

    public String RunTimeEnv = "";

    public String MiddleWare = "";

    public String WapVersion = "";

    public String SimCardNum = "";

    /**
     * Has no explicit default, so it starts at 0.0, which getJsonArray treats as unset; unlike the
     * string fields it is sent as a JSON number.
     */
    public double RamSize;

    public String ClientVersion = "";
    
    public String TerminalType = "";
    
    public String Resolution = "";
    
    public String Model = "";
    
    public String IMEI = "";

    public String AndroidID = "";
    
    public String MacID = "";

    /**
     * Entry counter that getJsonArray only ever increases and never resets; it is private but not
     * transient, so it is serialized with the object.
     */
    private int number;

    public String getOSType() {
        return OSType;
    }

    /**
     * Passing null or "" drops the only field filled by default, so a fresh instance with OSType
     * cleared yields an empty array.
     */
    public void setOSType(String oSType) {
        OSType = oSType;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String oSVersion) {
        OSVersion = oSVersion;
    }

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String iMSI) {
        IMSI = iMSI;
    }

    public String getSMSC() {
        return SMSC;
    }

    public void setSMSC(String sMSC) {
        SMSC = sMSC;
    }

    public String getCPID() {
        return CPID;
    }

    public void setCPID(String cPID) {
        CPID = cPID;
    }

    public String getProjectID() {
        return ProjectID;
    }

    public void setProjectID(String projectID) {
        ProjectID = projectID;
    }

    public String getStoreProjectID() {
        return StoreProjectID;
    }

    public void setStoreProjectID(String storeProjectID) {
        StoreProjectID = storeProjectID;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public String getChipType() {
        return ChipType;
    }

    public void setChipType(String chipType) {
        ChipType = chipType;
    }

    public String getPixel() {
        return Pixel;
    }

    public void setPixel(String pixel) {
        Pixel = pixel;
    }

    public String getIsTouchScreen() {
        return IsTouchScreen;
    }

    public void setIsTouchScreen(String isTouchScreen) {
        IsTouchScreen = isTouchScreen;
    }

    public String getRunTimeEnv() {
        return RunTimeEnv;
    }

    public void setRunTimeEnv(String runTimeEnv) {
        RunTimeEnv = runTimeEnv;
    }

    public String getMiddleWare() {
        return MiddleWare;
    }

    public void setMiddleWare(String middleWare) {
        MiddleWare = middleWare;
    }

    public String getWapVersion() {
        return WapVersion;
    }

    public void setWapVersion(String wapVersion) {
        WapVersion = wapVersion;
    }

    public String getSimCardNum() {
        return SimCardNum;
    }

    public void setSimCardNum(String simCardNum) {
        SimCardNum = simCardNum;
    }

    public double getRamSize() {
        return RamSize;
    }

    /**
     * A value of 0 keeps RamSize out of the array.
     */
    public void setRamSize(double ramSize) {
        RamSize = ramSize;
    }

    public String getClientVersion() {
        return ClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        ClientVersion = clientVersion;
    }

    public String getTerminalType() {
        return TerminalType;
    }

    public void setTerminalType(String terminalType) {
        TerminalType = terminalType;
    }

    public String getResolution() {
        return Resolution;
    }

    public void setResolution(String resolution) {
        Resolution = resolution;
    }

    /**
     * Returns the entry count left by getJsonArray, which is 0 before any call.
     */
    public int getNumber() {
        return number;
    }

    /**
     * Lets a caller reset the counter, since getJsonArray only adds to it.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    public String getAndroidID() {
        return AndroidID;
    }

    public void setAndroidID(String androidID) {
        AndroidID = androidID;
    }

    public String getMacID() {
        return MacID;
    }

    public void setMacID(String macID) {
        MacID = macID;
    }

    /**
     * Reads the same counter as getNumber.
     */
    public int getParamNumber() {
        return number;
    }

    /**
     * Builds the parameter list in field declaration order. For each field with a value it appends
     * an object whose ParamName is the field's name and whose ParamValue is its value, then adds
     * one to number. The counter is the only state the method changes.
     */
    @Override
    public JSONArray getJsonArray() throws JSONException {
        // Nothing is cached: each call builds a new array from the current field values.
        JSONArray jsonArray = new JSONArray();
        // Each branch assigns a new JSONObject before filling it, so no two entries share an
        // object.
        JSONObject jsonObject;

        // Both null and "" skip the field, but a string of spaces is not empty and is sent as it
        // is.
        if (OSType != null && !"".equals(OSType)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "OSType");
            jsonObject.put("ParamValue", OSType);
            jsonArray.put(jsonObject);
            // number grows once per appended entry, so after one call on a fresh instance it
            // equals jsonArray.length().
            number++;
        }

        if (OSVersion != null && !"".equals(OSVersion)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "OSVersion");
            jsonObject.put("ParamValue", OSVersion);
            jsonArray.put(jsonObject);
            number++;
        }

        if (IMSI != null && !"".equals(IMSI)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "IMSI");
            jsonObject.put("ParamValue", IMSI);
            jsonArray.put(jsonObject);
            number++;
        }

        if (SMSC != null && !"".equals(SMSC)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "SMSC");
            jsonObject.put("ParamValue", SMSC);
            jsonArray.put(jsonObject);
            number++;
        }

        if (CPID != null && !"".equals(CPID)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "CPID");
            jsonObject.put("ParamValue", CPID);
            jsonArray.put(jsonObject);
            number++;
        }

        if (ProjectID != null && !"".equals(ProjectID)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "ProjectID");
            jsonObject.put("ParamValue", ProjectID);
            jsonArray.put(jsonObject);
            number++;
        }

        if (StoreProjectID != null && !"".equals(StoreProjectID)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "StoreProjectID");
            jsonObject.put("ParamValue", StoreProjectID);
            jsonArray.put(jsonObject);
            number++;
        }

        if (AppType != null && !"".equals(AppType)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "AppType");
            jsonObject.put("ParamValue", AppType);
            jsonArray.put(jsonObject);
            number++;
        }

        if (ChipType != null && !"".equals(ChipType)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "ChipType");
            jsonObject.put("ParamValue", ChipType);
            jsonArray.put(jsonObject);
            number++;
        }

        if (Pixel != null && !"".equals(Pixel)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "Pixel");
            jsonObject.put("ParamValue", Pixel);
            jsonArray.put(jsonObject);
            number++;
        }

        if (IsTouchScreen != null && !"".equals(IsTouchScreen)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "IsTouchScreen");
            jsonObject.put("ParamValue", IsTouchScreen);
            jsonArray.put(jsonObject);
            number++;
        }

        if (RunTimeEnv != null && !"".equals(RunTimeEnv)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "RunTimeEnv");
            jsonObject.put("ParamValue", RunTimeEnv);
            jsonArray.put(jsonObject);
            number++;
        }

        if (MiddleWare != null && !"".equals(MiddleWare)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "MiddleWare");
            jsonObject.put("ParamValue", MiddleWare);
            jsonArray.put(jsonObject);
            number++;
        }

        if (WapVersion != null && !"".equals(WapVersion)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "WapVersion");
            jsonObject.put("ParamValue", WapVersion);
            jsonArray.put(jsonObject);
            number++;
        }

        if (SimCardNum != null && !"".equals(SimCardNum)) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "SimCardNum");
            jsonObject.put("ParamValue", SimCardNum);
            jsonArray.put(jsonObject);
            number++;
        }

        // Both 0.0 and -0.0 compare equal to 0 and are skipped. A NaN or infinite RamSize passes
        // this check and then makes put throw JSONException.
        if (RamSize != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "RamSize");
            // Goes through put(String, double), so the value is a JSON number, not a string like
            // every other entry.
            jsonObject.put("ParamValue", RamSize);
            jsonArray.put(jsonObject);
            number++;
        }
        
        // TextUtils.isEmpty is true for null and for length 0, which makes this check equivalent
        // to the null-or-"" tests above.
        if(!TextUtils.isEmpty(ClientVersion)){
        	jsonObject = new JSONObject();
            jsonObject.put("ParamName", "ClientVersion");
            jsonObject.put("ParamValue", ClientVersion);
            jsonArray.put(jsonObject);
            number++;
        }
        
        if(!TextUtils.isEmpty(TerminalType)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "TerminalType");
            jsonObject.put("ParamValue", TerminalType);
            jsonArray.put(jsonObject);
            number++;
        }
        
        if(!TextUtils.isEmpty(Resolution)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "Resolution");
            jsonObject.put("ParamValue", Resolution);
            jsonArray.put(jsonObject);
            number++;
        }
        
        if(!TextUtils.isEmpty(Model)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "Model");
            jsonObject.put("ParamValue", Model);
            jsonArray.put(jsonObject);
            number++;
        }
        
        if(!TextUtils.isEmpty(IMEI)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "IMEI");
            jsonObject.put("ParamValue", IMEI);
            jsonArray.put(jsonObject);
            number++;
        }
        
        if(!TextUtils.isEmpty(AndroidID)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "AndroidID");
            jsonObject.put("ParamValue", AndroidID);
            jsonArray.put(jsonObject);
            number++;
        }
        
        if(!TextUtils.isEmpty(MacID)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "MacID");
            jsonObject.put("ParamValue", MacID);
            jsonArray.put(jsonObject);
            number++;
        }
        
        // Example: for a fresh instance with only IMEI set, the result holds two objects, OSType
        // "2" and then IMEI, and number ends at 2; a second call returns an equal array and raises
        // number to 4.
        return jsonArray;
    }

}
