/*
 * Sends three requests built by FeedbackApi and posts each response to one shared live result. All
 * three share liveResult, so observers cannot tell from the live data alone which call a response
 * answers. A response posted shortly after another may replace it before delivery.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.requests.FeedbackRequest;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.FeedbackApi;

public class FeedbackViewModel extends RequestViewModel {
  protected MediatorLiveData<ViewModelBaseResponse> liveResult = new MediatorLiveData<>();
  protected FeedbackApi feedbackRequests = new FeedbackApi();

  public FeedbackViewModel(@NonNull Application application) {
    super(application);
  }

  public MediatorLiveData<ViewModelBaseResponse> getLiveResult() {
    return liveResult;
  }

  public void loadTypes() {
    sendRequestWithCallback(feedbackRequests.getExploreMessages(), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
          liveResult.postValue(response);

      }
    });
  }

  public void submitFeedback(FeedbackRequest messagesPage) {
    sendRequestWithCallback(feedbackRequests.getExploreMessagesPage(messagesPage), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        liveResult.postValue(response);
      }
    });
  }

  public void loadFeedback(String exploreTags) {
    // The tag string goes to postMessage as given, with no check for null or empty input here.
    sendRequestWithCallback(feedbackRequests.postMessage(exploreTags), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        liveResult.postValue(response);
      }
    });
  }
}
