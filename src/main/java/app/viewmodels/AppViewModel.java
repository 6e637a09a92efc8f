package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

/**
 * Adds profile creation to SessionViewModel; the new profile comes on the shared response stream.
 */
public class AppViewModel extends SessionViewModel {
    public AppViewModel(@NonNull Application application) {
        super(application);
    }

    public void createProfile() {
        sendRequestWithCallback(requestBuilder.createDefaultProfile(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }
}
