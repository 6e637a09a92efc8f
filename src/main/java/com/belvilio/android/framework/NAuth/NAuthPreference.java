/*
 * Wraps one private SharedPreferences file behind a singleton, with getters and setters for the
 * token, user details, state, device id and cookies. init must be called before any accessor,
 * because it creates the SharedPreferences and the single Editor that every setter reuses, and
 * each setter applies its change at once. Cookies are kept as one pipe-joined string rather than a
 * string set.
 */
package com.belvilio.android.framework.NAuth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

class NAuthPreference {
    private static NAuthPreference instance = null;

    private final String PREF_NAME = "NAUTH_PREFS";
    private final String TOKEN_KEY = "NAUTH_TOKEN_KEY";
    private final String USER_DETAILS_KEY = "NAUTH_USER_DETAILS_KEY";
    private final String STATE_KEY = "CURRENT_STATE";
    private final String KEY_DEVICE_ID = "key_dev_id";
    private final String KEY_COOKIE = "key_cookie";

    private Context ctx = null;
    private SharedPreferences sp = null;
    private SharedPreferences.Editor spEditor = null;

    // Private constructor
    private NAuthPreference() {
    }

    public static NAuthPreference getInstance() {
        if (instance == null) {
            instance = new NAuthPreference();
        }

        return instance;
    }

    /**
     * Joins the set with '|' in the set's iteration order, e.g. {a=1, b=2} may give "a=1|b=2"; a
     * null set gives null and an empty set gives an empty string.
     */
    private String getString(Set<String> stringSet) {
        if (stringSet == null) {
            return null;
        }

        String[] stringArray = stringSet.toArray(new String[0]);
        StringBuilder ss = new StringBuilder();

        int count = 0;

        for (String item : stringArray) {
            if (count > 0) ss.append("|");
            ss.append(item);
            count++;
        }

        return ss.toString();
    }

    /**
     * Splits on a literal pipe (escaped for the regex), so the round trip with getString holds
     * only for items without '|'; an empty string yields a set with one empty item.
     */
    private Set<String> getStringSet(String str) {
        if (str == null) {
            return null;
        }

        Set<String> set = new HashSet<String>();
        for (String item : str.split("\\|")) {
            set.add(item);
        }

        return set;
    }
    
    public void init(Context context) {
        this.ctx = context;
        this.sp = this.ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.spEditor = this.sp.edit();
    }

    /**
     * Get token from preference.
     * 
     * @return token
     */
    public String getToken() {
        return this.sp.getString(TOKEN_KEY, "");
    }
    
    public void setToken(String token) {
        this.spEditor.putString(TOKEN_KEY, token).apply();
    }
    
    public String getUserDetails() {
        return this.sp.getString(USER_DETAILS_KEY, "");
    }
    
    public void setUserDetails(String userDetails) {
        this.spEditor.putString(USER_DETAILS_KEY, userDetails).apply();
    }

    public void putCookie(HashSet<String> cookies) {
        spEditor.putString(KEY_COOKIE, getString(cookies)).apply();
    }

    /**
     * The cast holds because getStringSet builds a HashSet; with no cookie stored this returns
     * null.
     */
    @Deprecated
    public HashSet<String> getCookie() {
        String c = this.sp.getString(KEY_COOKIE, null);
        return (HashSet<String>) getStringSet(c);
    }

    /**
     * Storing null through the Editor removes the key, so getCookie returns null afterwards.
     */
    public void clearCookie() {
        spEditor.putString(KEY_COOKIE, null).apply();
    }
    
    /**
     * Get device id.
     */
    public String getDeviceId() {
        return this.sp.getString(KEY_DEVICE_ID, null);
    }
    
    public void setDeviceId(String id) {
        this.spEditor.putString(KEY_DEVICE_ID, id).apply();
    }
    
    public void setState(String state) {
        this.spEditor.putString(STATE_KEY, state).apply();
    }
    
    public String getState() {
        return this.sp.getString(STATE_KEY, "");
    }
    
    public void clear() {
        this.spEditor.clear().apply();
    }
}
