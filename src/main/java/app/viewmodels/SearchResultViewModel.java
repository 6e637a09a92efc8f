/*
 * Runs a conversational search whose state carries over between calls: each request is built from
 * the query plus the search params and response kept from the previous successful reply, and each
 * success replaces both. Every outcome is posted to searchLiveData; some successful replies are
 * also logged through KaiUserStatIntentService while filterEnabled is set.
 */
package app.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.CorellaResponse;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.services.KaiUserStatIntentService;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.CorellaConversation;

public class SearchResultViewModel extends RequestViewModel {
    /**
     * Starts as empty params and a null response, so the first query is sent without prior
     * context.
     */
    private SearchParams searchParams = new SearchParams();
    private CorellaResponse searchResponse;
    protected CorellaConversation searchRepository;
    protected MediatorLiveData<ViewModelBaseResponse> searchLiveData;

    public SearchResultViewModel(@NonNull Application application) {
        super(application);

        searchLiveData = new MediatorLiveData<>();
        searchRepository = CorellaConversation.getInstance();
    }

    public MediatorLiveData<ViewModelBaseResponse> getSearchLiveData() {
        return searchLiveData;
    }

    /**
     * The request captures the current state when built, so two overlapping queries both start
     * from the same prior reply.
     */
    public void searchContent(String query) {
        sendRequestWithCallback(searchRepository.buildSearchRequest(query, searchParams, searchResponse),
                new ResponseCallback() {
                    @Override
                    public void onResponse(ViewModelBaseResponse response) {
                        if (response.response != null) {
                            CorellaResultBean conversationBean = (CorellaResultBean) response.response;
                            searchResponse = conversationBean.getCorellaResponse();
                            searchParams = conversationBean.getContentStorage().getSearchParams();
                            // Logs only a non-empty reply whose action is neither find_content nor
                            // find_answer, compared ignoring case; for example action "greeting"
                            // with reply "Hi" is logged, while "FIND_ANSWER" is not. getAction
                            // must be non-null here.
                            if (filterEnabled && (conversationBean.getCorellaResponse() != null)
                                    && (!conversationBean.getCorellaResponse().getAction().equalsIgnoreCase("find_content")
                                    && !conversationBean.getCorellaResponse().getAction().equalsIgnoreCase("find_answer")) &&
                                    !TextUtils.isEmpty(conversationBean.getCorellaResponse().getReply())) {
                                KaiUserStatIntentService.startLogSpeechToText(getApplication(),
                                        System.currentTimeMillis(),
                                        conversationBean.getCorellaResponse().getReply(), true);
                            }
                        }

                        searchLiveData.postValue(response);
                    }
                });
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /**
     * Declared after the methods but initialized at construction, so logging is on until
     * setFilterEnabled(false).
     */
    private boolean filterEnabled = true;

}
