/*
 * Tracks one voice conversation session and the content played during it, through a single
 * instance created on first use. sendUtterance builds a JSON POST from the session fields (token,
 * reference, previous question and answer, context, region), runs it synchronously, and copies
 * token, context, reference, audio and emotion from a successful reply back into those fields for
 * the next turn. startContent opens a session and starts a watch timer. reset cancels the running
 * request, reports the watched content through intent services and bus events when the content
 * flag is false, and returns the session fields to their start values. playEmotionMedia,
 * handleConvoEnd and showHappyReaction read this state to drive the conversation screen, and act
 * only while the session is active.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.android.framework.events.BusProvider;
import com.belvilio.android.framework.http.PostType;
import com.belvilio.android.framework.http.RequestMethod;
import com.belvilio.android.framework.http.SynchronousHttpRequest;
import com.belvilio.kai.corella.exceptions.CorellaServiceException;
import com.belvilio.kai.corella.models.CorellaResponse;
import com.belvilio.kai.corella.models.CorellaResultBean;
import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.SearchParams;
import com.belvilio.kai.events.ContentStatusEvent;
import com.belvilio.kai.game.GameConvoScreen;
import com.belvilio.kai.services.KaiContentActionIntentService;
import com.belvilio.kai.services.KaiUserStatIntentService;

import app.log.Logger;
import app.util.ContentUrlResolver;
import app.util.FormatUtils;
import app.util.WatchTimer;

import java.util.HashMap;
import java.util.Locale;

public class CorellaConversation {

    private Logger log = Logger.forClass(CorellaConversation.class);

    private static CorellaConversation instance;

    /**
     * utteranceUrl is concatenated from baseUrl once, when the instance is built, so changing
     * baseUrl afterwards does not change where requests go.
     */
    private String baseUrl = "https://backend.example/pub";

    private String utteranceUrl = baseUrl + "/api/common/utterance-tracer/v3";

    /**
     * Holds the last request that sendUtterance started, so that reset() can cancel it; nothing
     * clears it after the request completes.
     */
    private SynchronousHttpRequest<CorellaResultBean> currentRequest;

    /**
     * reportWatched needs this to start the intent services, so setContext must be called before
     * any content that reset() will report.
     */
    private Context context;

    /**
     * startContent creates and starts it, pauseTimer or reportWatched stops it, and reset() drops
     * it; it is null outside a content session.
     */
    private WatchTimer watchTimer;

    // conversation variables
    private String prevQuestion = null;

    private String prevAnswer = null;

    /**
     * Both context fields start as the literal "None", which handleConvoEnd treats as having no
     * open context; sendUtterance shifts currentContext into previousContext on each reply.
     */
    private String previousContext = "None";

    private String currentContext = "None";

    /**
     * Taken from the first successful reply only, then reused on every later utterance until
     * reset() clears it.
     */
    private String corellaToken = null;

    private String reference = null;

    private String audio = null;

    private boolean convoActive = false;

    private String emotion = "";

    private Content currentContent;

    /**
     * Epoch milliseconds from System.currentTimeMillis(), taken in startContent; reportWatched
     * stores it as the content's last-watched time.
     */
    private long startTime;

    /**
     * startContent sets this and reset() does not clear it, so the check in reset() sees the flag
     * of the content started last.
     */
    private boolean contentFlag;

    public Content getContent() {
        return currentContent;
    }

    private CorellaConversation() {
    }

    public static CorellaConversation getInstance() {
        if(instance == null) instance = new CorellaConversation();
        return instance;
    }

    /**
     * Returns true only when an image or video reference resolves to a URL that is handed to the
     * game interactor. It returns false when the session is inactive, the split gives null, the
     * resolver gives null, or the type is neither image nor video. Example: "image=abc" resolves
     * "abc" and shows it, while "sound=abc" falls to default, clears the media and returns false.
     */
    public boolean playEmotionMedia(CorellaResultBean corellaResultBean) {
        log.debug("UNITY_CONVO","perv context:: "+corellaResultBean.getCorellaResponse().getPreviousContext());

        if (this.isConvoActive()) {
            // the emotion field has the form "<media type>=<reference>"
            String[] parts = FormatUtils.split(corellaResultBean.getCorellaResponse().getEmo(),"=");

            if(parts != null) {
                // A split with fewer than two parts switches on the empty string, so parts[1] is
                // never read when no reference exists.
                switch (parts.length > 1 ? parts[0] : "") {
                    case "image":
                        String contentUrlImage = ContentUrlResolver.resolve(parts[1]);
                        if (contentUrlImage != null) {
                            GameConvoScreen.getInstance().getGameInteractor().ConvoShowImage(contentUrlImage);
                            return true;
                        }
                        // An unresolved reference breaks out without calling ConvoNoMedia, so the
                        // screen keeps whatever it showed before.
                        break;
                    case "video":
                        String contentUrlVideo = ContentUrlResolver.resolve(parts[1]);
                        if (contentUrlVideo != null) {
                            GameConvoScreen.getInstance().getGameInteractor().ConvoPlayVideo(contentUrlVideo);
                            return true;
                        }
                        break;
                    default:
                        GameConvoScreen.getInstance().getGameInteractor().ConvoNoMedia();
                }
            }
        }

        return false;
    }

    /**
     * Ends the session: cancels the running request, reports the current content when the content
     * flag is false, then restores the session fields and drops the watch timer.
     */
    public void reset() {

        if(currentRequest != null) {
            this.currentRequest.cancel();
        }

        // This must run before currentContent and watchTimer are cleared below, because
        // reportWatched reads both of them.
        if(!this.isContentSet()) {
            reportWatched(this.currentContent);
        }

        currentContext = "None";
        previousContext = "None";

        prevQuestion = null;
        prevAnswer = null;

        corellaToken = null;
        reference = null;

        audio = null;

        convoActive = false;

        currentContent = null;

        emotion = "";

        startTime = 0;

        watchTimer = null;

    }

    /**
     * Stops the timer but keeps it, so a later reportWatched still reads its seconds; outside a
     * content session it does nothing.
     */
    public void pauseTimer() {

        if(watchTimer != null) {
            watchTimer.stop();
        }

    }

    /**
     * Stamps the start time and the watched seconds onto the content, starts the watch-log and
     * favorite intent services, and posts a WATCHED event to the UI thread. A FAVORITE event
     * follows when the favorite state changed. Null content returns at once and the timer is left
     * running.
     */
    private void reportWatched(Content content) {

        if(content == null) return;

        content.setLastWatchedAt(startTime);

        watchTimer.stop();

        content.setWatchDuration(watchTimer.getWatchSeconds());

        KaiUserStatIntentService.startLogContentWatch(context, startTime, content);

        KaiContentActionIntentService.enqueueFavoriteWithFlag(context, content, true);

        //------BROADCASTING VIDEO STATUS-----//
        ContentStatusEvent contentStatusEvent = new ContentStatusEvent();
        contentStatusEvent.setAction(ContentStatusEvent.VideoStatusAction.WATCHED);
        contentStatusEvent.setVisible(true);
        contentStatusEvent.setContentId(content.getContentId());
        contentStatusEvent.setBookmarked(content.getNewFav());
        contentStatusEvent.setSubtitle(content.getTitle());
        contentStatusEvent.setTags(content.getImageUrls());

        // The event gets a category only when the image list is non-empty, and then it uses the
        // first URL.
        if(content.getImageUrls() != null && content.getImageUrls().size() > 0){
            contentStatusEvent.setCategory(content.getImageUrls().get(0));
        }
        contentStatusEvent.setTitle(content.getSource());
        contentStatusEvent.setLessonId(content.getChannelId());
        contentStatusEvent.setLessonTitle(content.getChannelTitle());
        contentStatusEvent.setUserId(content.getChannelImageUrl());
        contentStatusEvent.setLabel(content.getContentUrl());
        contentStatusEvent.setImageUrl(content.getContentType());
        contentStatusEvent.setRestricted(content.isSafe());
        contentStatusEvent.setExtraInfo(content.getExtraInfo());
        contentStatusEvent.setSourceUrl(content.getContentTag());
        contentStatusEvent.setMediaType(content.getTemplateType());
        try {
            contentStatusEvent.setDuration(0L);
            contentStatusEvent.setTimestamp(0L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusProvider.getInstance().postToUIThread(contentStatusEvent);

        // startContent copies getFavorite into newFav, so this second event is posted only when
        // newFav changed during viewing. Its field mapping repeats the one for the WATCHED event,
        // so keep the two in step when editing either.
        if (content.getFavorite() != content.getNewFav()) {
            ContentStatusEvent contentStatusEvent1 = new ContentStatusEvent();
            contentStatusEvent1.setAction(ContentStatusEvent.VideoStatusAction.FAVORITE);
            contentStatusEvent1.setContentId(content.getContentId());
            contentStatusEvent1.setBookmarked(content.getNewFav());
            contentStatusEvent1.setSubtitle(content.getTitle());
            contentStatusEvent1.setTags(content.getImageUrls());

            if(content.getImageUrls() != null && content.getImageUrls().size() > 0){
                contentStatusEvent1.setCategory(content.getImageUrls().get(0));
            }
            contentStatusEvent1.setTitle(content.getSource());
            contentStatusEvent1.setImageUrl(content.getContentType());
            contentStatusEvent1.setLessonId(content.getChannelId());
            contentStatusEvent1.setLessonTitle(content.getChannelTitle());
            contentStatusEvent1.setUserId(content.getChannelImageUrl());
            contentStatusEvent1.setLabel(content.getContentUrl());
            contentStatusEvent1.setRestricted(content.isSafe());
            contentStatusEvent1.setExtraInfo(content.getExtraInfo());
            contentStatusEvent1.setSourceUrl(content.getContentTag());
            contentStatusEvent1.setMediaType(content.getTemplateType());
            try {
                contentStatusEvent1.setDuration(0L);
                contentStatusEvent1.setTimestamp(0L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BusProvider.getInstance().postToUIThread(contentStatusEvent1);
        }
    }

    /**
     * Null or whitespace-only session values are left out of the body, and the token is sent only
     * once a reply has supplied it.
     */
    private SynchronousHttpRequest<CorellaResultBean> buildUtteranceRequest(String userUtterance) {
        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("userUtterance", userUtterance);

        if (corellaToken != null)
            jsonParams.put("corellaToken", corellaToken);

        if (reference != null && !reference.trim().equals(""))
            jsonParams.put("reference", reference);

        log.debug("IMPLIED_REF","Sending U: "+userUtterance);
        log.debug("IMPLIED_REF","Sending Q: "+this.prevQuestion);
        log.debug("IMPLIED_REF","Sending A: "+this.prevAnswer);

        if (prevQuestion != null&& !prevQuestion.trim().equals(""))
            jsonParams.put("prevQuestion", prevQuestion);

        if (prevAnswer != null && !prevAnswer.trim().equals(""))
            jsonParams.put("prevAnswer", prevAnswer);

        // The value sent under previousContext is currentContext, the context the last reply
        // returned; the guard tests previousContext, which is "None" rather than empty after
        // reset.
        if (previousContext != null && !previousContext.trim().equals(""))
            jsonParams.put("previousContext", currentContext);

        // A default locale without a country, such as plain "en", gives "" and so sends no
        // regionCode.
        if(!Locale.getDefault().getCountry().isEmpty()){
            jsonParams.put("regionCode",Locale.getDefault().getCountry());
        }

        SynchronousHttpRequest<CorellaResultBean> request = new SynchronousHttpRequest<>(RequestMethod.POST, utteranceUrl, CorellaResultBean.class, jsonParams);
        request.setPostType(PostType.JSON);
        return request;
    }

    /**
     * Builds the same POST from state the caller supplies instead of the session fields. It
     * neither executes the request nor stores it in currentRequest, so reset() cannot cancel it.
     * TextUtils.isEmpty drops only null and zero-length strings, so whitespace-only values are
     * still sent here.
     */
    public SynchronousHttpRequest<CorellaResultBean> buildSearchRequest(String userUtterance, SearchParams searchParams, CorellaResponse latestResponse) {

        HashMap<String, Object> jsonParams = new HashMap<>();

        jsonParams.put("userUtterance", userUtterance);

        if(latestResponse != null) {
            
            if(!TextUtils.isEmpty(latestResponse.getCorellaToken())) {
                jsonParams.put("corellaToken", latestResponse.getCorellaToken());
            }

            if(!TextUtils.isEmpty(latestResponse.getReference())) {
                jsonParams.put("reference", latestResponse.getReference());
            }

            if(!TextUtils.isEmpty(latestResponse.getPreviousContext())) {
                jsonParams.put("previousContext", latestResponse.getPreviousContext());
            }
        }

        if(searchParams != null) {

            if(!TextUtils.isEmpty(searchParams.getPrevQuestion())) {
                jsonParams.put("prevQuestion", searchParams.getPrevQuestion());
            }

            if(!TextUtils.isEmpty(searchParams.getPrevAnswer())) {
                jsonParams.put("prevAnswer", searchParams.getPrevAnswer());
            }
        }

        if(!Locale.getDefault().getCountry().isEmpty()){
            jsonParams.put("regionCode",Locale.getDefault().getCountry());
        }

        SynchronousHttpRequest<CorellaResultBean> request = new SynchronousHttpRequest<>(RequestMethod.POST, utteranceUrl, CorellaResultBean.class, jsonParams);

        request.setPostType(PostType.JSON);
        return request;
    }

    public String getAudio() {
        return audio;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getPrevAnswer() {
        return prevAnswer;
    }

    public String getPrevQuestion() {
        return prevQuestion;
    }

    public boolean isContentSet() { return contentFlag; }

    public boolean isConvoActive() { return convoActive; }

    /**
     * Blocks on the calling thread until the request completes. On success, previousContext takes
     * the old currentContext: "None" followed by a reply context of "X" gives previousContext
     * "None" and currentContext "X". On failure the session fields keep their values and the error
     * code is thrown in a CorellaServiceException.
     */
    public CorellaResultBean sendUtterance(String utterance) throws CorellaServiceException {

        currentRequest = buildUtteranceRequest(utterance);

        currentRequest.execute();

        if (currentRequest.isSuccessful()) {
            CorellaResultBean corellaResultBean;
            CorellaResponse corellaResponse;
            corellaResultBean = currentRequest.getResponse();
            corellaResponse = corellaResultBean.getCorellaResponse();

            if(corellaToken == null) {
                corellaToken = corellaResponse.getCorellaToken();
            }

            previousContext = currentContext;

            currentContext = corellaResponse.getPreviousContext();

            reference = corellaResponse.getReference();

            audio = corellaResponse.getAudio();

            emotion = corellaResponse.getEmo();

            return corellaResultBean;
        }

        throw new CorellaServiceException(currentRequest.getErrorResponse().errorCode);
    }

    public void setConvoActive(boolean convoActive) {
        this.convoActive = convoActive;
    }

    /**
     * Clears only currentContext; previousContext keeps its value until the next reply shifts
     * "None" into it.
     */
    public void resetContext() {
        currentContext = "None";
    }

    public void clearEmotion() { emotion = ""; }

    /**
     * reset() runs first because it zeroes startTime and drops watchTimer; starting the timer
     * before it would wipe the new timing. Null content is accepted and still activates the
     * session.
     */
    public void startContent(Content content, boolean appContentFlag) {
        getInstance().reset();
        startTime = System.currentTimeMillis();
        watchTimer = new WatchTimer();
        watchTimer.start();
        currentContent = content;
        if(currentContent != null) {
            currentContent.setNewFav(currentContent.getFavorite());
        }
        contentFlag = appContentFlag;
        convoActive = true;
    }

    public void setPrevQuestion(String prevQuestion) {
        this.prevQuestion = prevQuestion;
    }

    public void setPrevAnswer(String prevAnswer) {
        this.prevAnswer = prevAnswer;
    }

    /**
     * While active, a context other than "None" (compared ignoring case) triggers the talk-button
     * handler again, and "None" returns from the content instead.
     */
    public void handleConvoEnd() {
        if (this.convoActive) {
            if(!currentContext.equalsIgnoreCase("None")){
                GameConvoScreen.getInstance().onTalkButtonClick();
            }else{
                GameConvoScreen.getInstance().returnFromContent();
            }
        }
    }

    /**
     * While active, clears the emotion, hides the progress indicator and, when the last reply
     * carried audio, requests the "happy" animation for that audio.
     */
    public void showHappyReaction() {
        if (this.convoActive) {
            clearEmotion();
            GameConvoScreen.getInstance().hideConvoProgress();
            if (getAudio() != null) {
                    GameConvoScreen.getInstance().getSpeechOutput().fetchAnimation(
                            CorellaConversation.getInstance().getAudio(),
                            "happy");
            }
        }
    }
}
