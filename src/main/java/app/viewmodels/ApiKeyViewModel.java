/*
 * Sends profile and account requests through the inherited dispatcher and posts each outcome onto
 * one shared LiveData, except the key-version check, which updates stored preferences instead.
 * Because updateProfile, loadProfiles, deleteProfile and loadPerson all post to responseLiveData,
 * an observer sees only the latest outcome and must tell requests apart by what the response
 * holds. postValue hands values to the main thread, so two results arriving before it runs leave
 * only the last one visible.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.ApiKeysResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;
import app.api.KaiRequestFactory;
import app.util.RemoteConfigManager;

public class ApiKeyViewModel extends RequestViewModel {

    /**
     * Created once per view model and reused by every request method here and in subclasses.
     */
    protected KaiRequestFactory requestBuilder;
    protected MediatorLiveData<ViewModelBaseResponse> responseLiveData;

    public ApiKeyViewModel(@NonNull Application application) {
        super(application);

        requestBuilder = new KaiRequestFactory();
        responseLiveData = new MediatorLiveData<>();
    }


    public void updateProfile(Profile profile) {
        sendRequestWithCallback(requestBuilder.updateProfileNameAndIcon(profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    public MediatorLiveData<ViewModelBaseResponse> getResponses() {
        return responseLiveData;
    }

    /**
     * The reply is not posted to any LiveData; handleKeyResponse consumes it inside the callback.
     */
    public void checkKeyVersion() {
        sendRequestWithCallback(new ContentApi().getApiKeys(), response -> handleKeyResponse(response));
    }



    public void loadProfiles() {
        sendRequestWithCallback(requestBuilder.listProfiles(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    public void deleteProfile(long keyId) {
        sendRequestWithCallback(requestBuilder.deleteProfile(keyId), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    public void loadPerson() {
        sendRequestWithCallback(requestBuilder.getUserDetails(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    /**
     * Compares the server's key version with the stored fetch version. For example, with stored 3
     * and reply 4, fetch(true, 3, key, null) runs and then the key and version 4 are saved, so the
     * next check with version 4 takes the else branch and calls fetch(false, 4, key, null). A
     * non-null response must be an ApiKeysResponse or the cast throws.
     */
    private void handleKeyResponse(ViewModelBaseResponse response) {
        if (response.response != null) {
            ApiKeysResponse apiKeyResponse = (ApiKeysResponse) response.response;

            if (apiKeyResponse.getVersion() !=
                    diManager.getPreferences().getApiKeyFetchVersion()) {
                // The stored version is read before setApiKeyFetchVersion below, so fetch receives
                // the previous version, not the new one.
                new RemoteConfigManager().fetch(true,
                        diManager.getPreferences().getApiKeyFetchVersion(), apiKeyResponse.getKey(), null);

                diManager.getPreferences().setSpeechApiKey(apiKeyResponse.getKey());
                diManager.getPreferences().setApiKeyFetchVersion(apiKeyResponse.getVersion());
            } else {
                new RemoteConfigManager().fetch(false,
                        diManager.getPreferences().getApiKeyFetchVersion(), apiKeyResponse.getKey(), null);
            }

        } else if (response.errorResponse != null) {
            String errorCode = response.errorResponse.errorCode;
        }
    }
}
