/*
 * Serializable, cloneable content item whose kind is read from contentType and whose origin is
 * held in source. Most fields carry @Expose, so a Gson instance that honours that annotation maps
 * them to and from JSON. The activity, blocked, restricted and newFav flags are excluded in both
 * directions and exist only locally. The duration getters turn a missing value into zero, the
 * is-predicates compare contentType without regard to case, and clone builds a new object that
 * shares every reference-typed field with the original.
 */
package com.belvilio.kai.corella.models.contents;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import app.util.FormatUtils;

public class Content implements Serializable, Cloneable {
    @Expose
    private Long ageRangeId;
    @Expose
    private String availabilityStatus;
    @Expose
    private Long categoryId;
    @Expose(deserialize = false, serialize = false)
    private boolean activity;
    @Expose(deserialize = false, serialize = false)
    private boolean blocked;
    @Expose(deserialize = false, serialize = false)
    private boolean restricted;
    @Expose
    private String channelId;
    @Expose
    private String channelImageUrl;
    @Expose
    private String channelTitle;
    @Expose
    private Long countryId;
    @Expose
    private String createTime;
    @Expose
    private String createdBy;
    @Expose
    private String productId;
    @Expose
    private String editTime;
    @Expose
    private String editedBy;
    @Expose
    private String expiryStatus;
    /**
     * Boolean flags like this one stay false when absent from JSON, unlike the boxed Long fields,
     * which stay null.
     */
    @Expose
    private boolean favorite;
    @Expose(deserialize = false, serialize = false)
    private boolean newFav;
    @Expose
    private boolean watched;
    @Expose
    private String query;
    /**
     * May be null after deserialization; getPlayDuration hides that by returning zero.
     */
    @Expose
    private Long playDuration;
    @Expose
    private Long totalDuration;
    @Expose
    private String lastWatchedAt;
    @Expose
    private boolean safe;
    @Expose
    private String contentId;
    @Expose
    private String contentTag;
    @Expose
    private String contentType;
    @Expose
    private String contentUrl;

    public Bonus bonus;

    @Expose
    private String description;
    @Expose
    private ExtraInfo extraInfo;
    @Expose
    private List<String> filterNotes;
    @Expose
    private List<String> imageUrls;
    @Expose
    private String locale;
    @Expose
    private String id;
    @Expose
    private String source;
    @Expose
    private String templateType;
    @Expose
    private String title;
    /**
     * This list, imageUrls and filterNotes are stored and returned as given, and clone shares
     * them, so changing one instance's list changes it for every clone.
     */
    @Expose
    private List<VideoUrl> videoUrls;

    @Expose
    private String originCategory;

    @Expose
    private String originTags;

    /**
     * Set only through setWatchDuration, which takes a primitive long, so once set it cannot be
     * cleared back to null.
     */
    @Expose
    private Long watchDuration;

    public Long getAgeRangeId() {
        return ageRangeId;
    }

    public String getAvailabilityStatus() {
        return availabilityStatus;
    }



    public Long getCategoryId() {
        return categoryId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelImageUrl() {
        return channelImageUrl;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentTag() {
        return contentTag;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDescription() {
        return description;
    }

    public String getEditTime() {
        return editTime;
    }

    public String getEditedBy() {
        return editedBy;
    }

    public String getExpiryStatus() {
        return expiryStatus;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public List<String> getFilterNotes() {
        return filterNotes;
    }

    public String getId() {
        return id;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getLastWatchedAt() {
        return lastWatchedAt;
    }

    public String getLocale() {
        return this.locale;
    }

    public boolean getNewFav() {
        return newFav;
    }

    public String getOriginCategory() {
        return originCategory;
    }

    public String getOriginTags() {
        return originTags;
    }

    public Long getPlayDuration() {
        // Reads the field once into a local and unboxes it: null gives 0 and 1500 gives 1500, so
        // the result is never a null Long.
        Long playDuration = this.playDuration;
        return playDuration == null ? 0l : playDuration.longValue();
    }

    public String getProductId() {
        return productId;
    }

    public String getQuery() {
        return query;
    }

    public String getSource() {
        return source;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getTitle() {
        return title;
    }

    public Long getTotalDuration() {
        // Same null-to-zero rule as getPlayDuration.
        Long totalDuration = this.totalDuration;
        return totalDuration == null ? 0l : totalDuration.longValue();
    }


    public List<VideoUrl> getVideoUrls() {
        return videoUrls;
    }

    public Long getWatchDuration() {
        // Same rule; an unset watch duration reads as 0.
        Long watchDuration = this.watchDuration;
        return watchDuration == null ? 0l : watchDuration.longValue();
    }

    public boolean getWatched() {
        return watched;
    }

    public boolean isActivity() {
        return activity;
    }

    public boolean isArticle() {
        // Each type predicate calls equalsIgnoreCase on its constant, so a null contentType yields
        // false, and "video" and "Video" both satisfy isVideo.
        return "ARTICLE".equalsIgnoreCase(getContentType());
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public boolean isConvo() {
        return "CONVO".equalsIgnoreCase(getContentType());
    }

    public boolean isGame() {
        // A game here means contentType "HTML5GAMES"; ContentSource.isGame instead looks for a
        // substring in a source string.
        return "HTML5GAMES".equalsIgnoreCase(getContentType());
    }

    public boolean isInParentalMode() {
        // True when any one of the three local-only flags is set; for example blocked alone gives
        // true, and all three false gives false.
        return this.activity || this.restricted || this.blocked;
    }

    public boolean isMiniGame() {
        return "MINIGAME".equalsIgnoreCase(getContentType());
    }

    public boolean isRestricted() {
        return this.restricted;
    }

    public boolean isSafe() {
        return this.safe;
    }

    public boolean isSafeChannel() {
        // Checks only contentType "CHANNEL"; the separate safe field is not consulted.
        return "CHANNEL".equalsIgnoreCase(getContentType());
    }

    public boolean isVideo() {
        return "VIDEO".equalsIgnoreCase(getContentType());
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }

    public void setAgeRangeId(Long ageRangeId) {
        this.ageRangeId = ageRangeId;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelImageUrl(String channelImageUrl) {
        this.channelImageUrl = channelImageUrl;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public void setEditedBy(String editedBy) {
        this.editedBy = editedBy;
    }

    public void setExpiryStatus(String expiryStatus) {
        this.expiryStatus = expiryStatus;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFilterNotes(List<String> filterNotes) {
        this.filterNotes = filterNotes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setLastWatchedAt(String lastWatchedAt) {
        this.lastWatchedAt = lastWatchedAt;
    }

    public void setLastWatchedAt(Long time) {
        // Overload for a numeric time: FormatUtils.formatIsoDate turns it into the string that the
        // String overload stores directly. A bare null argument is ambiguous between the two
        // overloads and does not compile, so callers must cast it.
        this.lastWatchedAt = FormatUtils.formatIsoDate(time);
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setNewFav(boolean newFav) {
        this.newFav = newFav;
    }

    public void setOriginCategory(String originCategory) {
        this.originCategory = originCategory;
    }

    public void setOriginTags(String originTags) {
        this.originTags = originTags;
    }

    public void setPlayDuration(Long playDuration) {
        this.playDuration = playDuration;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalDuration(Long totalDuration) {
        this.totalDuration = totalDuration;
    }


    public void setVideoUrls(List<VideoUrl> videoUrls) {
        this.videoUrls = videoUrls;
    }

    public void setWatchDuration(long watchDuration) {
        // Boxes the primitive, so this setter can never store null.
        this.watchDuration = Long.valueOf(watchDuration);
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }


    @Override
    public Content clone() {
    try {
            // A failure here is only logged; the copy below is built by hand whatever happens, so
            // this method does not throw.
            super.clone();
        } catch (Exception e) {
            e.printStackTrace();
    }
        // The copy uses the no-argument constructor and field-by-field assignment. Every field is
        // copied, including the local-only flags and bonus, and lists, extraInfo and bonus are
        // shared rather than duplicated. A field added to the class must also be added here or
        // clones will lose it.
        Content clone = new Content();
        clone.id = this.id;
        clone.source = this.source;
        clone.contentId = this.contentId;
        clone.contentType = this.contentType;
        clone.templateType = this.templateType;
        clone.contentUrl = this.contentUrl;
        clone.imageUrls = this.imageUrls;
        clone.videoUrls = this.videoUrls;
        clone.title = title;
        clone.description = this.description;
        clone.countryId = this.countryId;
        clone.categoryId = this.categoryId;
        clone.ageRangeId = this.ageRangeId;
        clone.favorite = this.favorite;
        clone.watched = this.watched;
        clone.availabilityStatus = this.availabilityStatus;
        clone.expiryStatus = this.expiryStatus;
        clone.createTime = this.createTime;
        clone.createdBy = this.createdBy;
        clone.editTime = this.editTime;
        clone.editedBy = this.editedBy;
        clone.contentTag = this.contentTag;
        clone.extraInfo = this.extraInfo;
        clone.locale = this.locale;
        clone.filterNotes = this.filterNotes;
        clone.query = this.query;
        clone.lastWatchedAt = this.lastWatchedAt;
        clone.playDuration = this.playDuration;
        clone.blocked = this.blocked;
        clone.restricted = this.restricted;
        clone.activity = this.activity;
        clone.newFav = this.newFav;
        clone.watchDuration = this.watchDuration;
        clone.safe = this.safe;
        clone.originCategory = this.originCategory;
        clone.originTags = this.originTags;
        clone.bonus = this.bonus;
        clone.totalDuration = this.totalDuration;
        clone.channelId = this.channelId;
        clone.channelImageUrl = this.channelImageUrl;
        clone.channelTitle = this.channelTitle;
        clone.productId = this.productId;
        return clone;
    }
}
