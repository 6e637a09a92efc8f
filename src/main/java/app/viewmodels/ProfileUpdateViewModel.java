/*
 * Extends ApiKeyViewModel with one request, clearSearchHistory for a profile id, whose outcome is
 * posted to the inherited responseLiveData alongside the parent's profile and account results.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class ProfileUpdateViewModel extends ApiKeyViewModel {
    public ProfileUpdateViewModel(@NonNull Application application) {
        super(application);


    }

    public void loadProfileById(long profileId) {
        sendRequestWithCallback(requestBuilder.clearSearchHistory(profileId), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }
}
