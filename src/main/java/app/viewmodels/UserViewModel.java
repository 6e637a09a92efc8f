package app.viewmodels;

import app.api.KaiRequestFactory;
import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

/**
 * Loads one user, or checks a password, into the inherited response live data.
 */
public class UserViewModel extends ApiKeyViewModel {

  public UserViewModel(@NonNull Application application) {
    super(application);
  }

  /**
   * Checks the parent's password; the CheckCredentialsResponse comes on the shared response stream.
   */
  public void checkPassword(String password) {
    sendRequestWithCallback(requestBuilder.checkCredentials(password), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
      }
    });
  }

  public void loadUser(String userId) {
    sendRequestWithCallback(new KaiRequestFactory().checkCredentials(userId), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
      }
    });
  }
}
