/*
 * Loading the feed sends the request built by the factory's logout method and posts its response
 * unchanged to the inherited response live data.
 */
package app.viewmodels;

import app.api.KaiRequestFactory;
import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class FeedViewModel extends ApiKeyViewModel {
  public FeedViewModel(@NonNull Application application) {
    super(application);
  }

  public void loadFeed() {
    sendRequestWithCallback(new KaiRequestFactory().logout(), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
      }
    });
  }
}
