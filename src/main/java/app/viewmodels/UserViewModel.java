/*
 * Each call sends one request, built by the factory's checkCredentials from the user id alone, and
 * posts the response unchanged, so observers read its success or error fields themselves.
 */
package app.viewmodels;

import app.api.KaiRequestFactory;
import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

/**
 * Checks the parent's password into the inherited response live data.
 */
public class UserViewModel extends ApiKeyViewModel {

  public UserViewModel(@NonNull Application application) {
    super(application);
  }

  public void checkPassword(String userId) {
    sendRequestWithCallback(new KaiRequestFactory().checkCredentials(userId), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
      }
    });
  }
}
