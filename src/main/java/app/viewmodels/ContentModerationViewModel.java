/*
 * Runs content-moderation requests through one ContentApi instance and exposes their outcomes in
 * different ways. checkContent uses sendRequest, so its success goes to onResult and its errors to
 * broadcastError rather than to any LiveData here, while loadVideo and moderateContent wrap each
 * outcome and post it to their own streams. moderateContent stamps the content id onto the reply
 * so observers of the shared moderation stream can match each result to the content that produced
 * it.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.responses.LiveVideoModerationResponse;
import com.belvilio.kai.ui.viewmodels.responses.ViewModelBaseResponse;

import app.api.ContentApi;

public class ContentModerationViewModel extends RequestViewModel {


    protected ContentApi moderationRepository;
    protected MediatorLiveData<FlaggedResponse> moderationStatusLiveData;
    protected MediatorLiveData<ViewModelBaseResponse> moderationLiveData;
    private MediatorLiveData<ViewModelBaseResponse> videoLiveData;

    public ContentModerationViewModel(@NonNull Application application) {
        super(application);

        moderationRepository = new ContentApi();
        moderationStatusLiveData = new MediatorLiveData<>();
        moderationLiveData = new MediatorLiveData<>();
        videoLiveData = new MediatorLiveData<>();
    }

    public MediatorLiveData<ViewModelBaseResponse> getModerationLiveData() {
        return moderationLiveData;
    }

    public MediatorLiveData<FlaggedResponse> getContentLiveData() {
        return moderationStatusLiveData;
    }

    public void checkContent(Content content) {
        // The marker test is a case-sensitive substring match, so notes such as "BLOCKED by
        // parent" go to unblockContent while "blocked" or null notes go to checkLiveContentSafety.
        if (content.getFilterNotes() != null && content.getFilterNotes().contains("BLOCKED")) {
            sendRequest(moderationRepository.unblockContent(content));
        } else {
            sendRequest(moderationRepository.checkLiveContentSafety(content));
        }
    }

    /**
     * Returns the same videoLiveData instance on every call, so earlier observers also receive
     * later videos' results; the request pairs the id with the fixed source "youtube".
     */
    public LiveData<ViewModelBaseResponse> loadVideo(String videoId) {
        sendRequestWithCallback(moderationRepository.fetchContentDetailsList(videoId, "youtube"),
                new ResponseCallback() {
                    @Override
                    public void onResponse(ViewModelBaseResponse response) {
                        videoLiveData.postValue(response);
                    }
                });

        return videoLiveData;
    }

    public void moderateContent(Content content) {
        sendRequestWithCallback(moderationRepository.checkLiveVideoModeration(content),
                new ResponseCallback() {
                    @Override
                    public void onResponse(ViewModelBaseResponse response) {
                        // Only a successful reply is touched, and it must be a
                        // LiveVideoModerationResponse or the cast throws. Error, precondition and
                        // validation outcomes are posted unchanged.
                        if (response.response != null) {
                            LiveVideoModerationResponse moderationResponse = (LiveVideoModerationResponse) response.response;
                            moderationResponse.setContentId(content.getContentId());

                            response.response = moderationResponse;
                        }

                        moderationLiveData.postValue(response);
                    }
                });
    }

    /**
     * Non-static inner class, so it can only be created through a ContentModerationViewModel
     * instance; it copies the four result slots of the given response and adds the two flags.
     */
    public class FlaggedResponse extends ViewModelBaseResponse {
        public boolean flagged;
        public boolean blocked;

        public FlaggedResponse(ViewModelBaseResponse baseResponse, boolean videoFlagged, boolean videoBlocked) {
            super(baseResponse.response, baseResponse.errorResponse, baseResponse.validationErrors, baseResponse.preConditionResponse);

            this.flagged = videoFlagged;
            this.blocked = videoBlocked;
        }
    }
}
