/*
 * Sends item requests through the request factory and posts each response to the inherited
 * response live data, so results from both methods arrive on one stream.
 */
package app.viewmodels;

import app.api.KaiRequestFactory;
import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class MediaViewModel extends ApiKeyViewModel {
  public MediaViewModel(@NonNull Application application) {
    super(application);
  }

  public void loadItem(String itemId) {
    sendRequestWithCallback(new KaiRequestFactory().fetchReference(itemId), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
      }
    });
  }

  public void loadPairedItems(String firstId, String secondId) {
    // The two ids are passed to accountLogin in the order given, first then second.
    sendRequestWithCallback(new KaiRequestFactory().accountLogin(firstId, secondId), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
      }
    });
  }

}
