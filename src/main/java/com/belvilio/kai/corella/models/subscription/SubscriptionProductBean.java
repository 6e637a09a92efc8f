/*
 * Describes one purchasable subscription product and can travel between Android components as a
 * Parcelable. writeToParcel writes the eight fields in a fixed order. The protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Because of this
 * pairing, any field added, removed or reordered must change both methods in step. currency starts
 * as "USD", and toString prints every field for logging.
 */
package com.belvilio.kai.corella.models.subscription;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionProductBean implements Parcelable {


    private String description;

    private long id;

    private String platform;
    private double price;
    private String productId;
    private long profileCount;
    private String subscriptionPeriod;


    /**
     * With this no-arg constructor, the numeric fields start at 0, the strings start as null, and
     * currency is "USD".
     */
    public SubscriptionProductBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public long getProfileCount() {
        return profileCount;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProfileCount(long profileCount) {
        this.profileCount = profileCount;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    /**
     * Objects made with the no-arg constructor keep "USD" until setCurrency is called. The Parcel
     * constructor overwrites the value with whatever was written, which can be null.
     */
    private String currency = "USD";

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "SubscriptionProductBean{" +
                "description='" + description + '\'' +
                ", id=" + id +
                ", platform='" + platform + '\'' +
                ", price=" + price +
                ", productId='" + productId + '\'' +
                ", profileCount=" + profileCount +
                ", subscriptionPeriod='" + subscriptionPeriod + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. A Parcel has no
     * field names, so swapping two writes of the same type silently exchanges their values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(description);
        parcel.writeLong(id);
        parcel.writeString(platform);
        parcel.writeDouble(price);
        parcel.writeString(productId);
        parcel.writeLong(profileCount);
        parcel.writeString(subscriptionPeriod);
        parcel.writeString(currency);
    }

    /**
     * Android locates this static field by the name CREATOR to rebuild objects and arrays from a
     * Parcel. Renaming it or making it non-public breaks unparcelling.
     */
    public static final Parcelable.Creator<SubscriptionProductBean> CREATOR = new Parcelable.Creator<SubscriptionProductBean>() {
        public SubscriptionProductBean createFromParcel(Parcel in) {
            return new SubscriptionProductBean(in);
        }

        public SubscriptionProductBean[] newArray(int size) {
            return new SubscriptionProductBean[size];
        }
    };

    /**
     * Runs after the field initializers, so the "USD" default is replaced by the parcelled
     * currency.
     */
    protected SubscriptionProductBean(Parcel in) {
        description = in.readString();
        id = in.readLong();
        platform = in.readString();
        price = in.readDouble();
        productId = in.readString();
        profileCount = in.readLong();
        subscriptionPeriod = in.readString();
        currency = in.readString();
    }
}
