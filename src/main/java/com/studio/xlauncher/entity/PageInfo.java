/*
 * Holds the page count of the all-apps grid as a Parcelable. In a Parcel it is one long for the id
 * followed by one int for the count, written and read in that order.
 */
package com.studio.xlauncher.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Page count of the all-apps grid. There is a single row and its key is 0, so a fresh instance
 * already carries id 0 and insertOrReplace overwrites that one row.
 */
public class PageInfo implements Parcelable {

    private Long id = 0L;
    private int count;

    public PageInfo() {
    }

    public PageInfo(Long id, int count) {
        this.id = id;
        this.count = count;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so a parcel written with a null id
     * gives id -1 here rather than null.
     */
    protected PageInfo(Parcel in) {
        id = in.readLong();
        count = in.readInt();
    }

    public static final Creator<PageInfo> CREATOR = new Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            return new PageInfo(in);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "id=" + id +
                ", count=" + count +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A Parcel long cannot be null, so a null id is written as -1.
        if (id == null) {
            parcel.writeLong(-1);
        } else {
            parcel.writeLong(id);
        }
        parcel.writeInt(count);
    }

    /**
     * Refills an existing instance in the same long-then-int order as the Parcel constructor.
     */
    public void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        count = parcel.readInt();
    }
}
