package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

/**
 * Loads one user into the inherited response live data.
 */
public class UserViewModel extends ApiKeyViewModel {

  public UserViewModel(@NonNull Application application) {
    super(application);
  }

  public void loadUser(String userId) {
    sendRequestWithCallback(RequestFactory.userRequest(userId), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
      }
    });
  }
}
