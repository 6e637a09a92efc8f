/*
 * Overrides the inherited updateProfile so it sends the name-and-icon update built by
 * requestBuilder and posts the wrapped outcome to the inherited responseLiveData.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class ChildSettingsViewModel extends MediaViewModel {
    public ChildSettingsViewModel(@NonNull Application application) {
        super(application);

    }

    @Override
    public void updateProfile(Profile profile) {
        // Any of the four outcome kinds is posted, so observers must check which field of the
        // response is non-null.
        sendRequestWithCallback(requestBuilder.updateProfileNameAndIcon(profile), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }
}
