/*
 * Search view model bound to the explore-video URL; fetchWithKey runs the inherited searchQuery
 * with the key and the inherited responseCallback.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import app.api.ContentApi;

public class ConfigViewModel extends SearchViewModel {

    public ConfigViewModel(@NonNull Application application) {
        super(application, ContentApi.getExploreVideoAsyncUrl());
    }

    public void fetchWithKey(String key) {
        searchQuery(key, responseCallback);
    }

}
