/*
 * Configures SearchViewModel with the blocked-text list address and adds two request methods, each
 * posting to its own LiveData, so an observer of one stream never sees the other's results.
 * updateChild instead goes through the inherited searchBlocked path and its responseCallback, so
 * its results reach neither of these streams.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;

public class ChildProfileViewModel extends SearchViewModel {

    protected MediatorLiveData<ViewModelBaseResponse> childUpdateLiveData = new MediatorLiveData<>();
    protected MediatorLiveData<ViewModelBaseResponse> childLiveData = new MediatorLiveData<>();

    public ChildProfileViewModel(@NonNull Application application) {
        super(application, ContentApi.getBlockedTextListUrl());
    }

    public MediatorLiveData<ViewModelBaseResponse> getChildLiveData() {
        return childLiveData;
    }

    public MediatorLiveData<ViewModelBaseResponse> getChildUpdateLiveData() {
        return childUpdateLiveData;
    }

    /**
     * Sends queryBlockedTextForProfile for the given id and profile; success, error, precondition
     * and validation outcomes all land in childLiveData.
     */
    public void loadChildByName(String profileId, Profile profile) {
        sendRequestWithCallback(new ContentApi().queryBlockedTextForProfile(profileId, profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                childLiveData.postValue(response);
            }
        });
    }

    /**
     * Posts to childUpdateLiveData, not childLiveData; the request sent is the one getIntervals
     * builds.
     */
    public void saveChild(Profile profile) {
        sendRequestWithCallback(new ContentApi().getIntervals(profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                childUpdateLiveData.postValue(response);
            }
        });
    }

    public void updateChild(Profile profile) {
        searchBlocked(profile, responseCallback);
    }

}
