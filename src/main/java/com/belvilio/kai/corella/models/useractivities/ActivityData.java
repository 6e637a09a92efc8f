/*
 * Holds one user activity record: its type, a question and answer pair, a description of the
 * content involved, a product id, two free-form values, search parameters and a watch duration,
 * all reached through plain getters and setters. getContentModelFromActivityData copies the
 * content-related fields into a new Content, so the record can be handled like other content.
 * value2 is kept as text: the setter stores its string form and the getter returns an empty string
 * in place of null.
 */
package com.belvilio.kai.corella.models.useractivities;

import com.belvilio.kai.corella.models.contents.Content;
import com.belvilio.kai.corella.models.contents.ExtraInfo;
import com.belvilio.kai.corella.models.contents.SearchParams;

import java.util.Arrays;

public class ActivityData {
    private String type;
    private String question;
    private String answer;
    private String contentSource;
    private String contentId;
    private String contentTitle;
    private String contentDescription;
    private String thumbnail;
    private String contentUrl;
    private ExtraInfo extraInfo;
    private String productId;
    private Object value;
    private Object value2;
    private SearchParams searchParams;
    private Long watchDuration;

    public String getAnswer() {
        return answer;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Builds a fresh Content on each call, so later setter calls on this record do not change it.
     * The thumbnail becomes a fixed-size one-element list, which holds null when no thumbnail is
     * set. productId is turned into text by string concatenation, so a null id becomes the four
     * letters null. type becomes the content type; question, answer, the two values, searchParams
     * and watchDuration are not carried over.
     */
    public Content getContentModelFromActivityData() {
        Content content = new Content();
        content.setSource(contentSource);
        content.setContentId(contentId);
        content.setTitle(contentTitle);
        content.setDescription(contentDescription);
        content.setImageUrls(Arrays.asList(thumbnail));
        content.setContentUrl(contentUrl);
        content.setId(productId + "");
        content.setContentType(type);
        content.setExtraInfo(extraInfo);
        return content;
    }

    public String getContentSource() {
        return contentSource;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public String getProductId() {
        return productId;
    }

    public String getQuestion() {
        return question;
    }

    public SearchParams getSearchParams() {
        return searchParams;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Callers get an empty string instead of null, so the result can be printed or concatenated
     * directly.
     */
    public Object getValue2() {
        return value2 == null ? "" : value2;
    }

    public Long getWatchDuration() {
        return watchDuration;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentSource(String contentSource) {
        this.contentSource = contentSource;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSearchParams(SearchParams searchParams) {
        this.searchParams = searchParams;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Stores the argument's toString(), so the field always holds a String; for example, an
     * Integer 42 is stored as "42".
     */
    public void setValue2(Object value2) {
        this.value2 = value2.toString();
    }

    public void setWatchDuration(Long watchDuration) {
        this.watchDuration = watchDuration;
    }
}
