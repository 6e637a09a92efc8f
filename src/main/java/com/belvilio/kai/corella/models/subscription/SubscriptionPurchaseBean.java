/*
 * Records one subscription purchase as a plain bean with a getter and a setter per field. The time
 * fields are primitive longs, so an unset value reads as 0 rather than null, and the class does
 * not fix their unit. status and the other strings are free text with no checked set of values,
 * and they stay null until set. The class runs no checks, such as expireDate coming after
 * purchaseDate.
 */
package com.belvilio.kai.corella.models.subscription;

public class SubscriptionPurchaseBean {

    private long createTime;
    private long editTime;
    private long expireDate;
    private long id;
    private long kmUserId;
    private String platform;
    /**
     * This field is an int, while SubscriptionProductBean holds profileCount as a long. Copying a
     * value from that class into this one needs a narrowing cast.
     */
    private int profileCount;
    private long purchaseDate;
    private String purchaseId;
    private String status;
    private String subscriptionId;
    private String subscriptionPeriod;

    public long getCreateTime() {
        return createTime;
    }

    public long getEditTime() {
        return editTime;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public long getId() {
        return id;
    }

    public long getKmUserId() {
        return kmUserId;
    }

    public String getPlatform() {
        return platform;
    }

    public int getProfileCount() {
        return profileCount;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKmUserId(long kmUserId) {
        this.kmUserId = kmUserId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProfileCount(int profileCount) {
        this.profileCount = profileCount;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }
}
