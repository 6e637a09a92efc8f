/*
 * Search view model bound to the safe-channel explore URL; loadSource points the inherited search
 * at a content item's channel id and source.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvilio.kai.corella.models.contents.Content;

import app.api.ContentApi;

public class ContentSourceViewModel extends SearchViewModel {

    public ContentSourceViewModel(@NonNull Application application) {
        super(application, ContentApi.getExploreSafeChannelUrl());
    }

    public void loadSource(Content content) {
        setChannel(content.getChannelId(), content.getSource());
    }
}
