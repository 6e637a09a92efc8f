/*
 * Extends SearchViewModel with a second result stream. refresh uses the watchlist URL given to the
 * superclass, while fetchLearningPath requests the recommended-feeds URL and posts its result to
 * responseLiveData.
 */
package app.learning;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;
import app.viewmodels.SearchViewModel;

public class LearningPathViewModel extends SearchViewModel {

    protected MediatorLiveData<ViewModelBaseResponse> responseLiveData = new MediatorLiveData<>();

    public LearningPathViewModel(@NonNull Application application) {
        super(application, ContentApi.getWatchlistListUrl());
    }

    /**
     * postValue lets the callback run off the main thread; observers still receive the value on
     * the main thread.
     */
    private void postResponse(ViewModelBaseResponse response) {
        responseLiveData.postValue(response);
    }

    public void refresh() {
        super.refresh(responseCallback);
    }

    public MediatorLiveData<ViewModelBaseResponse> getResponseLiveData() {
        return responseLiveData;
    }

    public void fetchLearningPath(){
        sendRequestWithCallback(moderationRepository.search(ContentApi.getRecommendedFeedsUrl(), null), this::postResponse);
    }
}
