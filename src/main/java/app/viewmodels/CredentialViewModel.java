/*
 * Adds a sign-up request whose wrapped outcome is posted to the inherited responseLiveData, the
 * stream the inherited request methods also use.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class CredentialViewModel extends MediaViewModel {

    public CredentialViewModel(@NonNull Application application) {
        super(application);

    }

    /**
     * email and password go to signUp in that order.
     */
    public void saveCredentials(String email, String password) {
        sendRequestWithCallback(requestBuilder.signUp(email, password), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }
}
