/*
 * Runs paged content searches for a profile and keeps SearchParams between calls, so each request
 * after the first asks for the next page. Until a response supplies pagination params, requests go
 * to the fixed endpoint. After that they go to the base URL plus the page URL. Each response
 * replaces searchParams before the active callback runs; the default callback posts a
 * FlaggedResponse telling observers whether to append and whether paging has ended.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.android.framework.http.IHttpRequest;
import com.belvilio.kai.corella.models.contents.PaginationDirection;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.corella.models.profiles.Profile;
import com.belvilio.kai.corella.responses.ContentResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;

import java.util.Collections;
import java.util.Locale;

public class SearchViewModel extends ContentModerationViewModel {
  protected boolean newQuery;
  protected SearchParams searchParams;
  protected String query = "";
  private String endpoint;

  protected ResponseCallback responseCallback = new ResponseCallback() {
    @Override
    public void onResponse(ViewModelBaseResponse response) {
      // This runs after the page loader has stored the response's params. The end counts as
      // reached only when pagination params exist but hold no next token, so a response without
      // pagination reads as not ended.
      boolean endReached = searchParams.getPaginationParams() != null && searchParams.getPaginationParams().getNextPageToken() == null;
      // A repeated query posts true to append the page; a changed query posts false so the list is
      // replaced.
      moderationStatusLiveData.postValue(new FlaggedResponse(response, !newQuery, endReached));
    }
  };

  public SearchViewModel(@NonNull Application application, String endpoint) {
    super(application);
    this.endpoint = endpoint;
  }

  private void loadBlockedPage(Profile profile) {
    sendRequestWithCallback(buildRequest(profile), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        if (response.response != null) {
          ContentResponse contentResponse = (ContentResponse) response.response;
          searchParams = contentResponse.getBlockedTextStorage().getSearchParams();
        }
        if (responseCallback != null) {
          responseCallback.onResponse(response);
        }
      }
    });
  }

  private void loadContentPage(Profile profile) {
    sendRequestWithCallback(buildRequest(profile), new ResponseCallback() {
      @Override
      public void onResponse(ViewModelBaseResponse response) {
        if (response.response != null) {
          ContentResponse contentResponse = (ContentResponse) response.response;
          // Params come from the content storage here and from the blocked storage in
          // loadBlockedPage. They are stored before the callback runs, so hasNextPage and
          // endReached see the new page.
          searchParams = contentResponse.getContentStorage().getSearchParams();
        }
        if (responseCallback != null) {
          responseCallback.onResponse(response);
        }
      }
    });

  }

  private IHttpRequest buildRequest(Profile profile) {
    // searchParams must be non-null here; search and setChannel create it when it is missing.
    if (searchParams.getPaginationParams() != null) {
      searchParams.setPaginationDirection(PaginationDirection.next);
      return new ContentApi().searchForProfile(ContentApi.getBaseUrl() + searchParams.getPaginationParams().getUrl(), searchParams, profile);
    }
    return new ContentApi().searchForProfile(endpoint, searchParams, profile);
  }

  public void searchBlocked(Profile profile, ResponseCallback responseCallback) {
    search(null, profile, responseCallback, true);
  }

  public void searchContent(Profile profile, ResponseCallback responseCallback) {
    search(null, profile, responseCallback, false);
  }

  public void search(String query, Profile profile, ResponseCallback responseCallback, boolean searchBlocked) {
    if (responseCallback != null) {
      // A null callback keeps the one stored earlier, so later calls reuse it.
      this.responseCallback = responseCallback;
    }
    if (query != null && query.trim().length() > 0) {
      // Trimmed and compared ignoring case: after "Cats", the query " cats " is not new and
      // fetches the next page, while "dogs" resets paging.
      if (!query.trim().equalsIgnoreCase(this.query.trim())) {
        resetParams();
        this.newQuery = true;
      } else {
        this.newQuery = false;
      }
      this.query = query;
      this.searchParams.setQuery(query);
    } else if (searchParams == null) {
      this.newQuery = false;
      resetParams();
    }
    if (searchBlocked) {
      loadBlockedPage(profile);
    } else {
      loadContentPage(profile);
    }
  }

  public void searchQuery(String query, ResponseCallback callback) {
    search(query, null, callback, false);
  }

  public void refresh(ResponseCallback callback) {
    search(null, null, callback, false);
  }

  public void setChannel(String channelId, String source) {
    if (searchParams == null) {
      resetParams();
    }
    searchParams.setChannelId(channelId);
    searchParams.setSource(source);
    loadContentPage(null);
  }

  public boolean hasNextPage() {
    return searchParams != null && searchParams.getPaginationParams() != null && searchParams.getPaginationParams().getNextPageToken() != null;
  }

  protected void resetParams() {
    searchParams = new SearchParams();
    searchParams.setRegionCode(Locale.getDefault().getCountry());
    // The region is the default locale's country code, which can be an empty string, and
    // singletonList makes the domain list immutable.
    searchParams.setSearchDomains(Collections.singletonList("all"));
  }

  public void clear() {
    query = "";
    // The callback and newQuery are left as they are; the next search rebuilds the params because
    // searchParams is null.
    searchParams = null;
  }
}
