/*
 * Holds one category: its name, uuid, image, count, timestamp, item list and localized names. As a
 * Parcelable it can be passed between Android components, and its items and localization are
 * packed through their own creators.
 */
package com.poly.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoriesInfo implements Parcelable {

    public String Name;
    public String CategoryUuid;
    public String Image;
    public int Counts;
    public int Timestamp;
    public ArrayList<ItemInfo> List;
    public LocalizationInfo Localization;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misreads every later field.
     */
    protected CategoriesInfo(Parcel in) {
        Name = in.readString();
        CategoryUuid = in.readString();
        Image = in.readString();
        Counts = in.readInt();
        Timestamp = in.readInt();
        // The item list and the localization are rebuilt through ItemInfo.CREATOR and through
        // LocalizationInfo's class loader.
        List = in.createTypedArrayList(ItemInfo.CREATOR);
        Localization = in.readParcelable(LocalizationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(CategoryUuid);
        dest.writeString(Image);
        dest.writeInt(Counts);
        dest.writeInt(Timestamp);
        dest.writeTypedList(List);
        dest.writeParcelable(Localization, flags);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<CategoriesInfo> CREATOR = new Creator<CategoriesInfo>() {
        @Override
        public CategoriesInfo createFromParcel(Parcel in) {
            return new CategoriesInfo(in);
        }

        @Override
        public CategoriesInfo[] newArray(int size) {
            return new CategoriesInfo[size];
        }
    };

}
