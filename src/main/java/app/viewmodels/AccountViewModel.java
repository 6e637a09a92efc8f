/*
 * Account requests on top of ApiKeyViewModel: each public method builds a request with the
 * inherited requestBuilder, sends it through sendRequestWithCallback and posts whatever comes back
 * into the shared responseLiveData. Every call feeds that one LiveData, so observers tell results
 * apart by the response contents, not by which method was called.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class AccountViewModel extends ApiKeyViewModel {

    public AccountViewModel(@NonNull Application application) {
        super(application);
    }

    public void fetchByToken(String token) {
        sendRequestWithCallback(requestBuilder.fetchReference(token), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                // postValue hands the value over to the main thread, so this works whichever
                // thread runs the callback; two posts landing before the main thread runs deliver
                // only the later one.
                responseLiveData.postValue(response);
            }
        });
    }


    public void fetchAccount() {
        sendRequestWithCallback(requestBuilder.getUserDetails(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }


    public void fetchByEmail(String email) {
        sendRequestWithCallback(requestBuilder.updateName(email), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    public void deleteAccount() {
        sendRequestWithCallback(requestBuilder.deleteAccount(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }

    /**
     * Sends the same getUserDetails request as fetchAccount.
     */
    public void fetchLatest() {
        sendRequestWithCallback(requestBuilder.getUserDetails(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                responseLiveData.postValue(response);
            }
        });
    }
}
