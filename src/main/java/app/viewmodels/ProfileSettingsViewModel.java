/*
 * Each of the four methods builds its request with the inherited requestBuilder and wraps any
 * outcome kind into a ViewModelBaseResponse through sendRequestWithCallback. Because they share
 * one stream, a password submission, a recovery, a reference fetch and a login cannot be told
 * apart by arrival alone, and postValue can let a later result replace an earlier one before
 * observers read it.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

/**
 * Adds four more request methods to SessionViewModel; each posts its result to the same inherited
 * response stream.
 */
public class ProfileSettingsViewModel extends SessionViewModel {
    public ProfileSettingsViewModel(@NonNull Application application) {
        super(application);

    }

    /**
     * Sends submitPassword with the value.
     */
    public void loadSettingsByValue(String value) {
        sendRequestWithCallback(requestBuilder.submitPassword(value), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    /**
     * Sends recoverPassword with the name.
     */
    public void loadSettingsByName(String name) {
        sendRequestWithCallback(requestBuilder.recoverPassword(name), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    /**
     * Sends fetchReference with the id.
     */
    public void loadSettingsById(String id) {
        sendRequestWithCallback(requestBuilder.fetchReference(id), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    /**
     * Sends loginWithPassword with key first and value second.
     */
    public void saveSetting(String key, String value) {
        sendRequestWithCallback(requestBuilder.loginWithPassword(key, value), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }
}
