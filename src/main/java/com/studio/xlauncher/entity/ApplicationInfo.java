/*
 * Describes an app placed in the launcher: its package, class, label, page, position and a type
 * code, plus an optional id. Sorting with compareTo orders entries by position. equals and
 * hashCode instead identify an app by package, class and label, so two entries on different pages
 * or positions can still be equal. The Parcel constructor, writeToParcel and readFromParcel share
 * one field order so the object can pass through Android Parcels.
 */
package com.studio.xlauncher.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class ApplicationInfo implements Comparable<ApplicationInfo>, Parcelable {

    /**
     * Reads in the order writeToParcel writes; an id written from null arrives as -1L, not null.
     */
    protected ApplicationInfo(Parcel in) {
        id = in.readLong();
        appPackageName = in.readString();
        className = in.readString();
        label = in.readString();
        appPage = in.readInt();
        appPosition = in.readInt();
        appType = in.readInt();
    }

    /**
     * Used by Android to rebuild single objects and arrays when unparcelling; it hands off to the
     * Parcel constructor.
     */
    public static final Creator<ApplicationInfo> CREATOR = new Creator<ApplicationInfo>() {
        @Override
        public ApplicationInfo createFromParcel(Parcel in) {
            return new ApplicationInfo(in);
        }

        @Override
        public ApplicationInfo[] newArray(int size) {
            return new ApplicationInfo[size];
        }
    };

    /**
     * Only id is boxed and can be null; appPage, appPosition and appType are primitives and stay 0
     * when the no-argument constructor is used.
     */
    private Long id;
    private String appPackageName;
    private String className;
    private String label;
    private int appPage;
    private int appPosition;
    private int appType;

    public ApplicationInfo(Long id, String appPackageName, String className, String label, int appPage, int appPosition, int appType) {
        this.id = id;
        this.appPackageName = appPackageName;
        this.className = className;
        this.label = label;
        this.appPage = appPage;
        this.appPosition = appPosition;
        this.appType = appType;
    }

    public ApplicationInfo() {
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAppPosition(int appPosition) {
        this.appPosition = appPosition;
    }

    public String getAppPackageName() {
        return this.appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public int getAppPage() {
        return this.appPage;
    }

    public void setAppPage(int appPage) {
        this.appPage = appPage;
    }

    public int getAppPosition() {
        return this.appPosition;
    }

    public int getAppType() {
        return this.appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * Ignores id, appPage, appPosition and appType. appPackageName and className must be non-null
     * on this object because they are dereferenced directly; label may be null on either side and
     * counts as equal only when both are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ApplicationInfo that = (ApplicationInfo) o;

        if (!appPackageName.equals(that.appPackageName))
            return false;
        if (!className.equals(that.className))
            return false;
        return label != null ? label.equals(that.label) : that.label == null;

    }

    @Override
    public int hashCode() {
        // Folds the same three fields that equals compares, using the usual multiply-by-31 steps,
        // so equal objects get equal hashes; a null label adds 0.
        int result = appPackageName.hashCode();
        result = 31 * result + className.hashCode();
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ApplicationInfo{" +
                "id=" + id +
                ", appPackageName='" + appPackageName + '\'' +
                ", appPage=" + appPage +
                ", appPosition=" + appPosition +
                ", appType=" + appType +
                '}';
    }

    /**
     * Orders by appPosition alone, ascending; Integer.compare avoids the overflow that subtracting
     * two positions could cause. Two entries at the same position compare as 0 even when equals
     * says they differ, and page is not considered at all.
     */
    @Override
    public int compareTo(@NonNull ApplicationInfo appInfo) {
        return Integer.compare(this.getAppPosition(), appInfo.getAppPosition());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null id is written as -1, so it reads back as -1L instead of null.
        if (id == null) {
            parcel.writeLong(-1);
        } else {
            parcel.writeLong(id);
        }
        parcel.writeString(appPackageName);
        parcel.writeString(className);
        parcel.writeString(label);
        parcel.writeInt(appPage);
        parcel.writeInt(appPosition);
        parcel.writeInt(appType);
    }

    /**
     * Refills this object in place, in the order writeToParcel uses; keep the two in step when
     * adding fields.
     */
    public void readFromParcel(Parcel parcel) {

        id = parcel.readLong();
        appPackageName = parcel.readString();
        className = parcel.readString();
        label = parcel.readString();
        appPage = parcel.readInt();
        appPosition = parcel.readInt();
        appType = parcel.readInt();

    }
}
