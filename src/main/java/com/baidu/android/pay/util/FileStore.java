package com.baidu.android.pay.util;

import android.content.Context;

import com.baidu.android.pay.model.HistroyUser;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the accounts that signed in on this device, in a private file of the app.
 */
public class FileStore {

    private static final String USER_FILE = "ebpay_histroy_user";

    private static FileStore sInstance;

    private FileStore() {
    }

    public static synchronized FileStore getInstance() {
        if (sInstance == null) {
            sInstance = new FileStore();
        }
        return sInstance;
    }

    /**
     * The stored accounts, the latest sign-in first; empty when none are stored.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<HistroyUser> loadUser(Context context) {
        List<HistroyUser> users = new ArrayList<HistroyUser>();
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(USER_FILE));
            users.addAll((List<HistroyUser>) in.readObject());
        } catch (Exception e) {
            // Nothing stored yet, or unreadable: start with no history.
        } finally {
            IOUtils.closeQuietly(in);
        }
        Collections.sort(users, new Comparator<HistroyUser>() {
            @Override
            public int compare(HistroyUser lhs, HistroyUser rhs) {
                return lhs.timesap < rhs.timesap ? 1 : (lhs.timesap > rhs.timesap ? -1 : 0);
            }
        });
        return users;
    }

    /**
     * Stores the accounts in place of those stored before; a null list changes nothing.
     */
    public synchronized void saveUser(List<HistroyUser> users, Context context) {
        if (users == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(USER_FILE, Context.MODE_PRIVATE));
            out.writeObject(new ArrayList<HistroyUser>(users));
        } catch (Exception e) {
            LogUtil.e("PaySdk", "saveUser", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
