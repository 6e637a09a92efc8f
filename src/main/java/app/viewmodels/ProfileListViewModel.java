/*
 * Each method sends a time-tracker request (start, stop or current status) and posts its outcome
 * to the single profileLiveData stream. Four methods use the TimeTrackerApi created in the
 * constructor, while loadProfilesFor and loadProfiles build a fresh one per call. Since every
 * method shares one stream, an observer sees only the latest outcome and must tell start, stop and
 * status replies apart by their contents.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.TimeTrackerApi;

public class ProfileListViewModel extends RequestViewModel {

    /**
     * Protected so subclasses can observe or post to the same stream.
     */
    protected MediatorLiveData<ViewModelBaseResponse> profileLiveData;
    private TimeTrackerApi profileRepository;

    public ProfileListViewModel(@NonNull Application application) {
        super(application);
        profileRepository = new TimeTrackerApi();
        profileLiveData = new MediatorLiveData<>();
    }

    /**
     * Sends startClock; the outcome replaces whatever profileLiveData last held.
     */
    public void loadDefaultProfiles() {
        sendRequestWithCallback(profileRepository.startClock(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                profileLiveData.postValue(response);
            }
        });
    }

    /**
     * Sends stopTrackerForProfile for the given profile.
     */
    public void loadProfileDetails(Profile profile) {
        sendRequestWithCallback(profileRepository.stopTrackerForProfile(profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                profileLiveData.postValue(response);
            }
        });
    }

    /**
     * Sends stopClock with the id.
     */
    public void loadProfileById(long id) {
        sendRequestWithCallback(profileRepository.stopClock(id), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                profileLiveData.postValue(response);
            }
        });
    }

    /**
     * Builds a new TimeTrackerApi for this call instead of reusing profileRepository; the status
     * for the given profile is posted to the shared stream.
     */
    public void loadProfilesFor(Profile profile) {
        sendRequestWithCallback(new TimeTrackerApi().getCurrentStatusForProfile(profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                profileLiveData.postValue(response);
            }
        });
    }

    public MediatorLiveData<ViewModelBaseResponse> getProfileLiveData() {
        return profileLiveData;
    }

    public void loadProfiles() {
        sendRequestWithCallback(new TimeTrackerApi().getCurrentStatus(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                profileLiveData.postValue(response);
            }
        });
    }

    /**
     * Sends startTracker with both the id and the profile.
     */
    public void loadProfileByIdAndProfile(long id, Profile profile) {
        sendRequestWithCallback(profileRepository.startTracker(id, profile),
                new ResponseCallback() {
                    @Override
                    public void onResponse(ViewModelBaseResponse response) {
                        profileLiveData.postValue(response);
                    }
                });
    }

    // Pending requests are not cancelled when this view model is cleared.
    @Override
    protected void onCleared() {}
}
