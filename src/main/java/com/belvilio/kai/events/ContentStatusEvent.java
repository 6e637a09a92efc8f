/*
 * Mutable carrier for one content item's display data and status flags, plus a VideoStatusAction
 * saying what happened to it. Callers fill it through setters. clone builds a second event by
 * passing this one's fields through the same setters, so scalar fields end up independent while
 * the tags list and the ExtraInfo object are shared.
 */
package com.belvilio.kai.events;

import com.belvilio.kai.corella.models.contents.ExtraInfo;

import java.util.List;

public class ContentStatusEvent {
    /**
     * Every string starts null. Among them only contentId has a getter in this class; the others
     * can only be written here.
     */
    private String contentId, thumbnailUrl,title, category ,subtitle,
            videoUrl, imageUrl, lessonId, lessonTitle, userId, sourceUrl;
    private VideoStatusAction action;
    /**
     * These are boxed, so getTimestamp and getDuration return null until set, and unboxing that
     * null into a long throws NullPointerException.
     */
    private Long timestamp, duration;
    /**
     * A new event is unbookmarked, not completed and visible until a setter changes it.
     */
    private boolean bookmarked = false,
                    completed = false,
                    visible = true;
    private String label;
    private ExtraInfo extraInfo;
    private List<String> tags;
    /**
     * Unlike visible, restricted has no initializer and starts false.
     */
    private boolean restricted;
    private String mediaType;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Copies every field except lessonId, lessonTitle and userId, which stay null in the copy.
     * tags and extraInfo are copied by reference, so editing the list through one event changes
     * what the other sees.
     */
    @Override
    public ContentStatusEvent clone(){
        ContentStatusEvent event = new ContentStatusEvent();
        event.setAction(action);
        event.setBookmarked(bookmarked);
        event.setCompleted(completed);
        event.setVisible(visible);
        event.setContentId(contentId);
        event.setTitle(title);
        event.setCategory(category);
        event.setThumbnailUrl(thumbnailUrl);
        event.setVideoUrl(videoUrl);
        event.setSubtitle(subtitle);
        event.setImageUrl(imageUrl);
        event.setTimestamp(timestamp);
        event.setDuration(duration);
        event.setLabel(label);
        event.setExtraInfo(extraInfo);
        event.setRestricted(restricted);
        event.setSourceUrl(sourceUrl);
        event.setMediaType(mediaType);
        event.setTags(tags);
        return event;
    }

    public VideoStatusAction getAction() {
        return action;
    }

    public String getContentId() {
        return contentId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getDuration() {
        return duration;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setAction(VideoStatusAction action) {
        this.action = action;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaType(String mediaType)  {
        this.mediaType = mediaType;
    }

    /**
     * The kind of status change the event reports, read back through getAction.
     */
    public enum VideoStatusAction {
        FAVORITE,
        WATCHED,
        BLOCKED,
        SAFE,
        UNSAFE
    }
}
