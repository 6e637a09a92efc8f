/*
 * Wraps the inherited paging search with the default channel URL as its endpoint, and separately
 * fetches one channel's content detail into a live result of its own, read through getLiveResult.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;

public class ChannelSearchViewModel extends SearchViewModel {
  protected MediatorLiveData<ViewModelBaseResponse> liveResult = new MediatorLiveData<>();
  ContentApi contentApi = new ContentApi();

  public ChannelSearchViewModel(@NonNull Application application) {
    super(application, ContentApi.getDefaultChannelUrl());
  }

  private void postResult(ViewModelBaseResponse response) {
    liveResult.postValue(response);
  }

  public void searchChannel(String channelId, Profile profile) {
    // The detail response goes only to liveResult and not through the search callback, so it never
    // changes the paging params.
    sendRequestWithCallback(contentApi.getContentDetail(channelId, profile), res -> postResult(res));
  }

  public MediatorLiveData<ViewModelBaseResponse> getLiveResult() {
    return liveResult;
  }

  public void refreshSearch() {
    // Reuses whatever callback the last search stored; with no query, search keeps the current
    // params, so this fetches the next page when pagination params exist.
    refresh(responseCallback);
  }
}
