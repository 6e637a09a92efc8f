/*
 * Flattened view of a Corella reply that turns the raw action string into a CorellaActionType and
 * copies the reply, utterance, emotion, context and an animation id. Two factories do the same
 * mapping, one from the deprecated CorellaResultBean and one from a ContentResponse. Both read the
 * Corella response and, for search-type actions, the query from the content storage's search
 * params.
 */
package com.belvilio.kai.corella.models;

import com.belvilio.kai.corella.models.dialogues.CorellaActionType;
import com.belvilio.kai.corella.responses.ContentResponse;

import java.util.Locale;

public class CorellaResult {
    private CorellaActionType action;
    private String emoId;
    private String reply;
    /**
     * Holds the dialog id for most actions, but for ONE_LINERS it holds the numeric action joined
     * to the dialog id with an underscore.
     */
    private String animationId;
    private String userUtterance;
    private String query;
    private String context;

    static String TAG = "CorellaResult";

    public CorellaActionType getAction() {
        return action;
    }

    public String getAnimationId() {
        return animationId;
    }

    public String getContext() {
        return context;
    }

    public String getEmoId() {
        return emoId;
    }

    public String getQuery() {
        return query;
    }

    public String getReply() {
        return reply;
    }

    public String getUserUtterance() {
        return userUtterance;
    }

    /**
     * Both the bean and its Corella response must be non-null, since both are dereferenced without
     * checks.
     */
    public static CorellaResult fromCorellaResultBean(CorellaResultBean contentResponse){
        CorellaResult result = new CorellaResult();

        CorellaResponse response = contentResponse.getCorellaResponse();

        try {
            // Upper-cases with Locale.ROOT so the enum lookup does not depend on the device
            // locale; a value that is not an enum constant, or a null action, lands in the catch.
            result.action = CorellaActionType.valueOf(response.getAction().toUpperCase(Locale.ROOT));
        }catch(Exception e){
            e.printStackTrace();

            try{
                // Fallback for numeric actions: "42" with dialog id "d7" gives ONE_LINERS and
                // animation id "42_d7"; "250" or "-3" gives NO_ACTION, and a non-number or null
                // action also gives NO_ACTION.
                int animationId = Integer.parseInt(response.getAction().toUpperCase());
                if (animationId>=0&&animationId<250){
                    result.action = CorellaActionType.ONE_LINERS;
                    result.animationId = animationId +"_"+response.getDialogId();
                }else {
                    result.action = CorellaActionType.NO_ACTION;
                }
            }catch (Exception e2){
                result.action= CorellaActionType.NO_ACTION;
            }
        }

        new StringBuilder().append(result.action).append("");
        result.userUtterance = response.getUserUtterance();
        result.reply = response.getReply();
        // Skipped for ONE_LINERS so the composite id built in the catch is not overwritten by the
        // bare dialog id.
        if(result.getAction() != CorellaActionType.ONE_LINERS) {
            result.animationId = response.getDialogId();
        }
        result.emoId = response.getEmo();
        // Only these actions need a query. For them the content storage and its search params must
        // be present, otherwise this chain throws NullPointerException.
        if (result.action == CorellaActionType.FIND_CONTENT
                || result.action == CorellaActionType.FIND_ANSWER
                || result.action == CorellaActionType.AMBIGUOUS_CONTENT) {
            result.query = contentResponse.getContentStorage().getSearchParams().getQuery();
        }
        result.context = response.getContext();
        return result;
    }

    /**
     * Same mapping as fromCorellaResultBean, except that AMBIGUOUS_CONTENT is not in the query
     * check below, so its query stays null here.
     */
    public static CorellaResult fromContentRespomse(ContentResponse contentResponse){
        CorellaResult result = new CorellaResult();

        CorellaResponse response = contentResponse.getCorellaResponse();

        try {
            result.action = CorellaActionType.valueOf(response.getAction().toUpperCase(Locale.ROOT));
        }catch(Exception e){
            e.printStackTrace();

            try{
                int animationId = Integer.parseInt(response.getAction().toUpperCase());
                if (animationId>=0&&animationId<250){
                    result.action = CorellaActionType.ONE_LINERS;
                    result.animationId = animationId +"_"+response.getDialogId();
                }else {
                    result.action = CorellaActionType.NO_ACTION;
                }
            }catch (Exception e2){
                result.action= CorellaActionType.NO_ACTION;
            }
        }

        new StringBuilder().append(result.action).append("");
        result.userUtterance = response.getUserUtterance();
        result.reply = response.getReply();
        if(result.getAction() != CorellaActionType.ONE_LINERS) {
            result.animationId = response.getDialogId();
        }
        result.emoId = response.getEmo();
        if (result.action == CorellaActionType.FIND_CONTENT
                || result.action == CorellaActionType.FIND_ANSWER) {
            result.query = contentResponse.getContentStorage().getSearchParams().getQuery();
        }
        result.context = response.getContext();
        return result;
    }

    public void setAction(CorellaActionType action) {
        this.action = action;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setEmoId(String emoId) {
        this.emoId = emoId;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setUserUtterance(String userUtterance) {
        this.userUtterance = userUtterance;
    }


}
