package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import app.api.ContentApi;

/**
 * Search view model bound to the explore URL.
 */
public class TokenViewModel extends SearchViewModel {

    public TokenViewModel(@NonNull Application application) {
        super(application, ContentApi.getExploreAsyncUrl());
    }

    /**
     * Routes the token through searchQuery using the shared responseCallback.
     */
    public void updateToken(String token) {
        searchQuery(token, responseCallback);
    }
}
