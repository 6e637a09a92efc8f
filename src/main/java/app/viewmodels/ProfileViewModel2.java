/*
 * Configures SearchViewModel with the blocked-content list address; updateProfile runs the
 * inherited searchContent with the inherited responseCallback for the given profile.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.corella.models.profiles.Profile;

import app.api.ContentApi;

public class ProfileViewModel2 extends SearchViewModel {

    public ProfileViewModel2(@NonNull Application application) {
        super(application, ContentApi.getBlockedContentListUrl());
    }

    public void updateProfile(Profile profile) {
        searchContent(profile, responseCallback);
    }
}
