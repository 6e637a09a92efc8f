/*
 * Sends the updateProfileAgeFilter request built from a profile and the active flag, and posts the
 * response into the inherited responseLiveData, where observers receive it on the main thread.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class ProfileStatusViewModel extends MediaViewModel {
    public ProfileStatusViewModel(@NonNull Application application) {
        super(application);
    }

    public void updateProfileStatus(Profile profile, boolean active) {
        sendRequestWithCallback(requestBuilder.updateProfileAgeFilter(profile, active), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }
}
