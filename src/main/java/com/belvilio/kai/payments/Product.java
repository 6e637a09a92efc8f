/*
 * Holds one store product as plain public fields and lets Android parcel it. The constructor that
 * takes a Parcel rebuilds the object from the same field order that writeToParcel writes, and
 * CREATOR exposes that constructor to the framework.
 */
package com.belvilio.kai.payments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Store-neutral product as the store lists it; price is in currency units, e.g. 4.99. Parcelable,
 * so a plan page gets its product through its arguments.
 */
public class Product implements Parcelable {
    public enum ProductType {
        SUBSCRIPTION, IN_APP
    }

    public String id;
    public String description;
    public String title;
    public double price;
    public String currency;
    public ProductType type;

    public Product(String id, String description, String title, double price, String currency, ProductType type) {
        this.id = id;
        this.description = description;
        this.title = title;
        this.price = price;
        this.currency = currency;
        this.type = type;
    }

    /**
     * Reads must follow writeToParcel exactly (id, description, title, price, currency, type
     * ordinal); moving or adding a field on one side only shifts every value after it.
     */
    protected Product(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readString(),
                ProductType.values()[in.readInt()]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeDouble(price);
        dest.writeString(currency);
        // The type goes out as its ordinal, so type must be non-null here, and reordering the enum
        // constants changes what a parcel decodes to.
        dest.writeInt(type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
