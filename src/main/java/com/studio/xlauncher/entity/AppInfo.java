/*
 * Holds one app entry (package and class names, labels, icon name, list index, a similarity score
 * and an edit flag) and carries it through Android Parcels. writeToParcel, the Parcel constructor
 * and readFromParcel must keep the same field order, because a Parcel is read back by position.
 * Nulls do not survive the round trip: the writer swaps each nullable number or flag for a fixed
 * value, and that value then comes back as an ordinary one. copy overwrites every field from
 * another instance.
 */
package com.studio.xlauncher.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    private Long id;
    private Integer index;
    private String displayName;
    private String label;
    private String packageName;
    private String className;
    private String iconName;
    private Float similarity;
    /**
     * True only for objects made by the no-argument constructor; the full constructor may store
     * null, which writeToParcel sends as 0 and so reads back as false.
     */
    private Boolean isCanEdit = true;

    public AppInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The primitive reads are autoboxed, so id,
     * index, similarity and isCanEdit are never null afterwards, while the strings come back as
     * they were written, null included.
     */
    protected AppInfo(Parcel in) {
        id = in.readLong();
        index = in.readInt();
        displayName = in.readString();
        label = in.readString();
        packageName = in.readString();
        className = in.readString();
        iconName = in.readString();
        similarity = in.readFloat();
        isCanEdit = in.readByte() == 1;
    }

    public AppInfo(Long id, Integer index, String displayName, String label, String packageName, String className, String iconName, Float similarity,Boolean isCanEdit) {
        this.id = id;
        this.index = index;
        this.displayName = displayName;
        this.label = label;
        this.packageName = packageName;
        this.className = className;
        this.iconName = iconName;
        this.similarity = similarity;
        this.isCanEdit = isCanEdit;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIndex() {
        return this.index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getIconName() {
        return this.iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }


    public Float getSimilarity() {
        return this.similarity;
    }

    public void setSimilarity(Float similarity) {
        this.similarity = similarity;
    }

    public Boolean getIsCanEdit() {
        return this.isCanEdit;
    }

    public void setIsCanEdit(Boolean isCanEdit) {
        this.isCanEdit = isCanEdit;
    }


    /**
     * index is left out of this text.
     */
    @Override
    public String toString() {
        return "AppInfo{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                ", label='" + label + '\'' +
                ", packageName='" + packageName + '\'' +
                ", className='" + className + '\'' +
                ", iconName='" + iconName + '\'' +
                ", similarity=" + similarity +
                ", isCanEdit=" + isCanEdit +
                '}';
    }

    /**
     * Android calls this creator when unparcelling; createFromParcel hands off to the Parcel
     * constructor, so both follow the same field order.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null id is written as -1, so the reader sees -1L, not null, and cannot tell it apart
        // from a real id of -1.
        if (id == null) {
            parcel.writeLong(-1);
        } else {
            parcel.writeLong(id);
        }

        // A null index is written as 0, the same value as the first position.
        if (index == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(index);
        }

        parcel.writeString(displayName);
        parcel.writeString(label);
        parcel.writeString(packageName);
        parcel.writeString(className);
        parcel.writeString(iconName);

        // A null similarity is written as 1.0f. For example, an entry with no score comes back
        // with similarity 1.0.
        if (similarity == null) {
            parcel.writeFloat(1.0f);
        } else {
            parcel.writeFloat(similarity);
        }

        // Writes 1 only when the flag is non-null and true; null and false both become 0, and the
        // reader maps 0 to false.
        parcel.writeByte((byte) (isCanEdit != null && isCanEdit ? 1 : 0));
    }

    /**
     * Refills this existing object in place, in the same order as writeToParcel and the Parcel
     * constructor; a field added to one of the three must be added to all of them in the same
     * slot.
     */
    public void readFromParcel(Parcel parcel) {

        id = parcel.readLong();

        index = parcel.readInt();

        displayName = parcel.readString();
        label = parcel.readString();
        packageName = parcel.readString();
        className = parcel.readString();
        iconName = parcel.readString();

        similarity = parcel.readFloat();

        isCanEdit = parcel.readByte() == 1;

    }

    /**
     * Copies every field, index and similarity included, by reference from appInfo. The String and
     * boxed values it copies cannot be changed, so the two objects can share them. appInfo must
     * not be null, because its getters are called directly.
     */
    public void copy(AppInfo appInfo) {
        this.id = appInfo.getId();
        this.index = appInfo.getIndex();
        this.displayName = appInfo.getDisplayName();
        this.label = appInfo.getLabel();
        this.packageName = appInfo.getPackageName();
        this.className = appInfo.getClassName();
        this.iconName = appInfo.getIconName();
        this.similarity = appInfo.getSimilarity();
        this.isCanEdit = appInfo.getIsCanEdit();
    }
}
