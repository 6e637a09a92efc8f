/*
 * Moderates content items and reports outcomes through live data and a UI-thread event bus. A
 * moderation response that is not clean sets the alert to the checked content id. Any other result
 * marks the content safe and posts a SAFE status event. A map of processed ids lets callers skip
 * content already handled. currentContentId is overwritten by each moderation call and ties
 * non-moderation results to the latest request.
 */
package app.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.ErrorCodes;
import com.belvilio.android.framework.servicewrappers.models.ErrorResponse;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.responses.LiveVideoModerationResponse;
import com.belvilio.kai.events.ContentStatusEvent;

import app.api.ContentApi;

import java.util.HashMap;

public class ContentModerationViewModel2 extends RequestViewModel {
  private MutableLiveData<Boolean> safeStatus;
  private MutableLiveData<String> moderationAlert = new MutableLiveData<>();
  /**
   * Used as a set: each key maps to itself, so marking an id twice still leaves one entry.
   */
  private HashMap<String, String> processedIds;
  private String currentContentId;

  public ContentModerationViewModel2(@NonNull Application application) {
    super(application);
    // The alert starts as an empty string, so the first value observers see names no content.
    moderationAlert.setValue("");
    safeStatus = new MutableLiveData<>();
    processedIds = new HashMap<>();
  }

  @Override
  public void broadcastError(ErrorResponse error) {
    // Errors whose message matches the core exception code, ignoring case, are dropped
    // unbroadcast; the error must be non-null because its message is read directly.
    if (error.message != null && error.message.equalsIgnoreCase(ErrorCodes.CP_CORE_EXCEPTION)) {
      return;
    }
    super.broadcastError(error);
  }

  @Override
  public void onResult(Object data) {
    if (data instanceof LiveVideoModerationResponse) {
      LiveVideoModerationResponse videoResult = (LiveVideoModerationResponse)data;
      handleModerationResponse(videoResult);
    } else {
      // Any result that is not a moderation response counts as safe, and the event carries
      // whichever id the latest moderateContent or moderateIfNew call stored.
      safeStatus.setValue(true);
      ContentStatusEvent event = new ContentStatusEvent();
      event.setAction(ContentStatusEvent.VideoStatusAction.SAFE);
      event.setRestricted(true);
      event.setContentId(this.currentContentId);
      BusProvider.getInstance().postToUIThread(event);
    }
  }

  public void clearProcessed() {
    if (processedIds != null) {
      processedIds.clear();
    }
  }

  public HashMap<String, String> getProcessedIds() {
    return processedIds;
  }

  public LiveData<String> getModerationAlert() {
    return moderationAlert;
  }

  public MutableLiveData<Boolean> getSafeStatus() {
    return safeStatus;
  }

  public void markProcessed(String contentId) {
    processedIds.put(contentId, contentId);
  }

  public void moderateContent(Content currentContent) {
    this.currentContentId = currentContent.getContentId();
    // Only notes containing the exact, case-sensitive text BLOCKED lead to an unblock request;
    // every other item, including one with null notes, gets a live safety check.
    if (currentContent.getFilterNotes() != null && currentContent.getFilterNotes().contains("BLOCKED")) {
      sendRequest(new ContentApi().unblockContent(currentContent));
    } else {
      sendRequest(new ContentApi().checkLiveContentSafety(currentContent));
    }
  }

  public void moderateIfNew(Content currentContent) {
    // The map is only read here, never written, so the same content is checked again on each call
    // until markProcessed records its id.
    if (!processedIds.containsKey(currentContent.getContentId())) {
      this.currentContentId = currentContent.getContentId();
      // The response does not say which content it belongs to, so the checked id is stamped on.
      sendRequestWithCallback(new ContentApi().checkLiveVideoModeration(currentContent), response -> {
        if (response.response != null) {
          ((LiveVideoModerationResponse) response.response).setContentId(currentContent.getContentId());
          onResult(response.response);
        } else if (response.errorResponse != null) {
          broadcastError(response.errorResponse);
        }
      });
    }
  }

  public void handleModerationResponse(LiveVideoModerationResponse responseData) {
    // Only unclean results raise an alert, carrying the id of the content that was checked.
    if (!responseData.isClean()) {
      new StringBuilder().append("view model onResponse setting value ").append(responseData.getContentId());
      moderationAlert.setValue(responseData.getContentId());
    }
  }

}
