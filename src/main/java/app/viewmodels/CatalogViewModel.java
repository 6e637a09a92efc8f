/*
 * Sends catalogue requests built by its own ContentApi and posts every response, whatever the
 * request, into the single results LiveData that getResults exposes.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;

public class CatalogViewModel extends RequestViewModel{
    private ContentApi repository = new ContentApi();
    /**
     * Shared by all three fetch methods. It is protected, so subclasses can post into it too, and
     * no sources are added to the mediator here.
     */
    protected MediatorLiveData<ViewModelBaseResponse> results = new MediatorLiveData<>();
    public CatalogViewModel(@NonNull Application application) {
        super(application);
    }

    public void fetchItems() {
        sendRequestWithCallback(repository.getAllCertificates(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                results.postValue(response);
            }
        });
    }

    public void fetchFeatured() {
        sendRequestWithCallback(repository.getRewardCurrentStatus(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                results.postValue(response);
            }
        });
    }

    /**
     * Sends the addToFavorites request for the given content; its reply arrives on results like
     * the others, so observers see it mixed with fetchItems and fetchFeatured replies.
     */
    public void fetchRelated(Content content) {
        sendRequestWithCallback(repository.addToFavorites(content), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                results.postValue(response);
            }
        });
    }
    public MediatorLiveData<ViewModelBaseResponse> getResults() {
        return results;
    }
}
