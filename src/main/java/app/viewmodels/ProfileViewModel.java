/*
 * Profile requests through its own ContentApi: each public method sends one request and posts the
 * response into profileResult, the only output, which observers read through getProfileResult. The
 * three methods share that LiveData, so a response does not say which call produced it, and
 * overlapping calls may collapse into the last posted value.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.requests.ActivityLogRequest;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;

public class ProfileViewModel extends RequestViewModel {
    protected MediatorLiveData<ViewModelBaseResponse> profileResult = new MediatorLiveData<ViewModelBaseResponse>();
    protected ContentApi repository = new ContentApi();

    public ProfileViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Sends queryBlockedTextForProfile with both the id and the profile object; the id is passed
     * separately rather than read from the profile.
     */
    public void updateProfile(String profileId, Profile profile) {
        sendRequestWithCallback(repository.queryBlockedTextForProfile(profileId, profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                profileResult.postValue(response);
            }
        });
    }

    /**
     * Sends the getIntervals request for the profile; the reply lands on profileResult.
     */
    public void saveProfile(Profile profile) {
        sendRequestWithCallback(repository.getIntervals(profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                profileResult.postValue(response);
            }
        });
    }

    public void logActivity(final Profile profile, ActivityLogRequest request) {
        sendRequestWithCallback(repository.getUserActivities(profile, request), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
               profileResult.postValue(response);
            }
        });
    }

    public MediatorLiveData<ViewModelBaseResponse> getProfileResult() {
        return profileResult;
    }
}
