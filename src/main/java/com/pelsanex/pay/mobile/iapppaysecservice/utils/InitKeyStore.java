/*
 * A single shared instance holds the key sequence number and the server and client key strings,
 * and stores them as one Base64-encoded JSON object. loadFromStorage reads the cache first and
 * falls back to the SD card only when the cache is empty and a card is present. saveToStorage
 * writes to the cache and then calls ToolUtils.cleanFlagFromSDCard. init resets fields in memory
 * only, and clean removes the stored copies, so a full reset needs both, in the order
 * InitKeyTool.clearKeyData uses.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import android.content.Context;
import android.text.TextUtils;

import it.sauronsoftware.base64.Base64;

import org.json.JSONObject;

public class InitKeyStore {

    /**
     * JSON field names in the stored object; renaming one leaves that field unreadable in data
     * saved earlier.
     */
    private static final String KEY_SEQ = "key_seq";
    private static final String DEVICE_DC = "device_dc";
    private static final String SERV_PUBLIC_KEY = "serv_publickey";
    private static final String SERV_MODULUS_KEY = "serv_modulekey";
    private static final String CLIENT_PRIVATE_KEY = "client_privatekey";
    private static final String CLIENT_MODULUS_KEY = "client_modulekey";

    private static InitKeyStore instance = null;
    private String ServPublicKey;
    private String clientPrivateKey;

    private String clientModulusKey;
    private String servModulusKey;
    /**
     * -1 means no sequence: saveToStorage leaves it out, and InitKeyTool and PrefsHelper treat it
     * as having no local key.
     */
    private int keySeq = -1;


    /**
     * The method is synchronized, so two threads cannot each create an instance.
     */
    public static synchronized InitKeyStore getInstance() {
        if (instance == null) {
            instance = new InitKeyStore();
        }

        return instance;
    }

    private InitKeyStore() {
    }

    /**
     * Reset on each loadFromStorage. Before the first load it is true, so clean and saveToStorage
     * touch the SD card even without a check.
     */
    private boolean useSdCard = true;

    /**
     * Leaves the stored copies in place until clean runs.
     */
    public void init() {
        keySeq = -1;
        ServPublicKey = null;
        servModulusKey = null;

        clientPrivateKey = null;
        clientModulusKey = null;
    }

    public void loadFromStorage(Context context) {

        useSdCard = ToolUtils.hasSDcard();
        String jsObjStr = ToolUtils.readEbpayFromCache(context);
        if (TextUtils.isEmpty(jsObjStr) && useSdCard) {
            jsObjStr = ToolUtils.readUserFlagFromSdCard();
        }

        // An empty source discards any values that were set earlier through the setters.
        if (jsObjStr == null || jsObjStr.equals("")) {
            init();
            return;
        }

        // A field that is missing or null in the JSON keeps its current value, so loading over a
        // filled store merges the two. A parse error partway through keeps the fields that were
        // already read.
        try {

            String deJsObjStr = Base64.decode(jsObjStr);
            JSONObject jsonobj;
            jsonobj = new JSONObject(deJsObjStr);
            if (!jsonobj.isNull(KEY_SEQ)) {
                keySeq = jsonobj.getInt(KEY_SEQ);
            }
            if (!jsonobj.isNull(SERV_PUBLIC_KEY)) {
                ServPublicKey = jsonobj.getString(SERV_PUBLIC_KEY);
            }
            if (!jsonobj.isNull(SERV_MODULUS_KEY)) {
                servModulusKey = jsonobj.getString(SERV_MODULUS_KEY);
            }
            if (!jsonobj.isNull(CLIENT_PRIVATE_KEY)) {
                clientPrivateKey = jsonobj.getString(CLIENT_PRIVATE_KEY);
            }
            if (!jsonobj.isNull(CLIENT_MODULUS_KEY)) {
                clientModulusKey = jsonobj.getString(CLIENT_MODULUS_KEY);
            }
        } catch (Exception e) {
            Logger.error("InitKeyHelper", "parseJson()", e.toString());
        }
    }

    public void clean(Context context) {
        if (useSdCard) {
            ToolUtils.cleanFlagFromSDCard();
        }
        ToolUtils.cleanEbpayFromCache(context);
    }

    public void saveToStorage(Context context) {
        try {
            JSONObject saveObj = new JSONObject();
            // Both -1 and empty keys are left out, so after a later load those fields keep
            // whatever they hold at that time.
            if (keySeq > -1) {
                saveObj.put(KEY_SEQ, keySeq);
            }
            if (!TextUtils.isEmpty(ServPublicKey)) {
                saveObj.put(SERV_PUBLIC_KEY, ServPublicKey);
            }
            if (!TextUtils.isEmpty(servModulusKey)) {
                saveObj.put(SERV_MODULUS_KEY, servModulusKey);
            }

            if (!TextUtils.isEmpty(clientPrivateKey)) {
                saveObj.put(CLIENT_PRIVATE_KEY, clientPrivateKey);
            }
            if (!TextUtils.isEmpty(clientModulusKey)) {
                saveObj.put(CLIENT_MODULUS_KEY, clientModulusKey);
            }
            if (saveObj.toString() != null) {
                String str = Base64.encode(saveObj.toString());
                ToolUtils.writeEbpayToCache(str, context);
                // Once the cache has been written, the SD card entry is cleared, so later loads
                // find the data in the cache.
                if (useSdCard) {
                    ToolUtils.cleanFlagFromSDCard();
                }
            }
        } catch (Exception e) {
            Logger.error("InitKeyHelper", "save()", e.toString());
        }
    }

    public int getKeySeq() {
        return keySeq;
    }

    public void setKeySeq(int keySeq) {
        this.keySeq = keySeq;
    }

    public String getServPublicKey() {
        return ServPublicKey;
    }

    public void setServPublicKey(String servPublicKey) {
        this.ServPublicKey = servPublicKey;
    }


    public String getServModulusKey() {
        return servModulusKey;
    }

    public void setServModulusKey(String servModuleKey) {
        this.servModulusKey = servModuleKey;
    }

    public String getClientPrivateKey() {
        return clientPrivateKey;
    }

    public void setClientPrivateKey(String clientPrivateKey) {
        this.clientPrivateKey = clientPrivateKey;
    }


    public String getClientModulusKey() {
        return clientModulusKey;
    }

    public void setClientModulusKey(String clientModuleKey) {
        this.clientModulusKey = clientModuleKey;
    }


}
