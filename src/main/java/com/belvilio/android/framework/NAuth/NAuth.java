/*
 * Persists the current user's authentication data through the shared NAuthPreference store: tokens
 * and accounts are converted to JSON with Gson on write and parsed on read, while cookies, device
 * id and state pass straight through. getInstance gives one process-wide object, and init must run
 * with a Context before any other call.
 */
package com.belvilio.android.framework.NAuth;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashSet;

/**
 * Class for CRUD operation on authentication and authorization related metadata. This includes any information
 * related to a specific instance of user.
 */
public class NAuth {
    static String TAG = "NAuth";
    
    private Context ctx = null;
    private NAuthPreference prefs = null;
    
    private static NAuth instance = null;
    
    private NAuth() {
        
    }
    
    public static NAuth getInstance() {
        if (instance == null) {
            instance = new NAuth();
        }
        
        return instance;
    }

    public void init(Context ctx) {
        this.ctx = ctx;
        this.prefs = NAuthPreference.getInstance();

        this.prefs.init(this.ctx);
    }
    
    public void setToken(AuthToken token) {
        Gson gson = new Gson();
        String tokenStr = gson.toJson(token);
        this.prefs.setToken(tokenStr);
    }
    
    /**
     * Gson returns null for empty input, so with no token stored, or after clearToken, this yields
     * null; only malformed JSON falls back to a default token.
     */
    public AuthToken getToken() {
        AuthToken token = new AuthToken();
        
        try {
            Gson gson = new Gson();
            token = gson.fromJson(this.prefs.getToken(), AuthToken.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            token = new AuthToken();
        } finally {
            return token;
        }
    }
    
    /**
     * Checks the raw stored string, so it turns false after clearToken or clear.
     */
    public boolean isTokenAvailable() {
        return !this.prefs.getToken().isEmpty();
    }
    
    /**
     * A null account is stored as an empty string, which getUserDetails then reads back as null.
     */
    public void setUserDetails(UserAccount account) {
        Gson gson = new Gson();
        if (account == null) {
            this.prefs.setUserDetails("");
        } else {
            String userDetails = gson.toJson(account);
            this.prefs.setUserDetails(userDetails);
        }
    }
    
    public UserAccount getUserDetails() {
        UserAccount account = new UserAccount();
        
        try {
            Gson gson = new Gson();
            account = gson.fromJson(this.prefs.getUserDetails(), UserAccount.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            account = new UserAccount();
        } finally {
            return account;
        }
    }

    public void putCookie(HashSet<String> cookies) {
        this.prefs.putCookie(cookies);
    }

    @Deprecated
    public HashSet<String> getCookie() {
        return this.prefs.getCookie();
    }

    public void clearCookie() {
        this.prefs.clearCookie();
    }
    
    public void setDeviceId(String deviceId) {
        new StringBuilder().append("Setting device Id ").append(deviceId);
        
        this.prefs.setDeviceId(deviceId);
    }
    
    /**
     * The id is generated on first request and written back, so later calls reuse it until clear
     * wipes the store; if generation throws, null is returned and nothing is saved.
     */
    public String getDeviceId() {
        String devId = this.prefs.getDeviceId();
        if (devId == null) {
            try {
                devId = (new DeviceEnum()).generateUUID(this.ctx);
                this.prefs.setDeviceId(devId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        
        return devId;
    }
    
    public void setState(String state) {
        this.prefs.setState(state);
    }
    
    public String getState() {
        return this.prefs.getState();
    }
    
    /**
     * Removes every key in the store, including the device id, so the next getDeviceId generates a
     * new one.
     */
    public void clear() {
        this.prefs.clear();
    }

    public void clearToken() {
        this.prefs.setToken("");
    }
}
