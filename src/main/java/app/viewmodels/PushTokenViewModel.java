/*
 * Registers or unregisters this device for push messages. Each path first asks Firebase Messaging
 * for the current registration token, which arrives asynchronously. Only then does it send a
 * request carrying the caller's id, the profile id and that token. Both paths post to the same
 * inherited response live data, so an observer must know which of the two it started.
 */
package app.viewmodels;

import app.api.KaiRequestFactory;
import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class PushTokenViewModel extends ApiKeyViewModel {
  public PushTokenViewModel(@NonNull Application application) {
    super(application);
  }

  private void postRegistration(ViewModelBaseResponse response) {
    responseLiveData.postValue(response);
  }

  private void registerToken(String token, String profileId, Task<String> task) {
    // A failed token lookup sends no request and posts an error, so the screen stops its progress.
    if (task.isSuccessful()) {
      // Get new FCM registration token
      String deviceToken = task.getResult();
      new StringBuilder().append("Refreshed token: ").append(deviceToken);
      // The caller's id is the first argument and the FCM token the third; the response is posted
      // unchanged.
      sendRequestWithCallback(new KaiRequestFactory().loginWithCode(token, profileId, deviceToken), res -> postRegistration(res));
    } else {
      postRegistration(new ViewModelBaseResponse(null, new ErrorResponse(), null, null));
    }
  }

  private void postUnregistration(ViewModelBaseResponse response) {
    responseLiveData.postValue(response);
  }

  private void unregisterToken(String token, String profileId, Task<String> task) {
    // As with registration, a failed token task posts an error.
    if (task.isSuccessful()) {
      String deviceToken = task.getResult();
      new StringBuilder().append("Refreshed token: ").append(deviceToken);
      // Unregistering uses verifyLoginCode with the same argument order as registration.
      sendRequestWithCallback(new KaiRequestFactory().verifyLoginCode(token, profileId, deviceToken), res -> postUnregistration(res));
    } else {
      postUnregistration(new ViewModelBaseResponse(null, new ErrorResponse(), null, null));
    }
  }

  public void registerDevice(String deviceId, String profileId) {
    // The listener runs once the token task finishes, whether it succeeded or not, so
    // registerToken always receives a completed task.
    FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> registerToken(deviceId, profileId, task));
  }

  public void unregisterDevice(String deviceId, String profileId) {
    FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> unregisterToken(deviceId, profileId, task));
  }
}
