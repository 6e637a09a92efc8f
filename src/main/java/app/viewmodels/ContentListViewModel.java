/*
 * Sends subscription-related requests built by one KaiRequestFactory and splits their outcomes
 * over two LiveData streams: the current-subscription lookup goes to listLiveData, while the plan
 * list, validity check and purchase all share resultLiveData. Observers of resultLiveData
 * therefore see the latest of three request kinds and must identify each by its response contents.
 * The fields are private, so subclasses reach the streams only through the getters.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.KaiRequestFactory;

public class ContentListViewModel extends RequestViewModel {

    private KaiRequestFactory requestBuilder;
    private MediatorLiveData<ViewModelBaseResponse> resultLiveData;
    private MediatorLiveData<ViewModelBaseResponse> listLiveData;

    public ContentListViewModel(@NonNull Application application) {
        super(application);

        requestBuilder = new KaiRequestFactory();
        listLiveData = new MediatorLiveData<>();
        resultLiveData = new MediatorLiveData<>();
    }

    /**
     * Sends the listSubscriptionPlans request and posts the outcome to resultLiveData.
     */
    public void loadContentDefault() {
        sendRequestWithCallback(requestBuilder.listSubscriptionPlans(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                resultLiveData.postValue(response);
            }
        });
    }

    public MediatorLiveData<ViewModelBaseResponse> getListLiveData() {
        return listLiveData;
    }

    public void loadContentByName(String plan) {
        sendRequestWithCallback(requestBuilder.checkSubscriptionValidity(plan), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                resultLiveData.postValue(response);
            }
        });
    }

    public MediatorLiveData<ViewModelBaseResponse> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * The only method that feeds listLiveData.
     */
    public void loadContentList() {
        sendRequestWithCallback(requestBuilder.getCurrentSubscription(), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                listLiveData.postValue(response);
            }
        });
    }

    /**
     * The three strings go to purchaseSubscription in the same order; the outcome shares
     * resultLiveData with the plan list and validity check.
     */
    public void loadContentByFilters(String store, String key, String text) {
        sendRequestWithCallback(requestBuilder.purchaseSubscription(store, key, text), new ResponseCallback() {
            @Override
            public void onResponse(ViewModelBaseResponse response) {
                resultLiveData.postValue(response);
            }
        });
    }
}
