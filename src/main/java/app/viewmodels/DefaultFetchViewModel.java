/*
 * Fetches the category lookup and posts whatever response comes back to a live result read through
 * getLiveResult.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import app.api.LookupRequests;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

public class DefaultFetchViewModel extends RequestViewModel {
  protected MediatorLiveData<ViewModelBaseResponse> liveResult = new MediatorLiveData<>();
  protected LookupRequests fetcher = new LookupRequests();

  public DefaultFetchViewModel(@NonNull Application application) {
    super(application);
  }

  public MediatorLiveData<ViewModelBaseResponse> getLiveResult() {
    return liveResult;
  }

  public void loadDefault() {
    sendRequestWithCallback(fetcher.getCategoryLookup(), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        // postValue hands the value to the main thread, so this callback may run on any thread; if
        // several posts land before delivery, observers see only the last.
        liveResult.postValue(response);
      }
    });
  }
}
