/*
 * Holds one ContentApi and one LiveData; loadPlan sends the getProfileIcons request and posts
 * every outcome kind, wrapped in a ViewModelBaseResponse, to planLiveData, which getPlanResponses
 * exposes.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;

public class PlanViewModel extends RequestViewModel {

    protected ContentApi planRequestBuilder;
    protected MediatorLiveData<ViewModelBaseResponse> planLiveData;

    public PlanViewModel(@NonNull Application application) {
        super(application);

        // Both are created once here, so repeated loadPlan calls reuse the same builder and post
        // into the same stream, where the latest result replaces earlier ones.
        planRequestBuilder = new ContentApi();
        planLiveData = new MediatorLiveData<>();
    }

    public void loadPlan() {
        sendRequestWithCallback(planRequestBuilder.getProfileIcons(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                planLiveData.postValue(response);
            }
        });
    }

    public MediatorLiveData<ViewModelBaseResponse> getPlanResponses() {
        return planLiveData;
    }
}
