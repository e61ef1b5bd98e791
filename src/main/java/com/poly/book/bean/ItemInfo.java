/*
 * Holds one item's name, uuid, type and new flag. It is carried as a Parcelable, including inside
 * the item list of CategoriesInfo.
 */
package com.poly.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfo implements Parcelable {

    public String Name;
    public String Uuid;
    public String Type;
    public boolean New;

    /**
     * Public no-argument constructor; fields start as null and false.
     */
    public ItemInfo() {

    }

    protected ItemInfo(Parcel in) {
        Name = in.readString();
        Uuid = in.readString();
        Type = in.readString();
        // New is written as a byte, 1 for true and 0 for false, so any nonzero byte reads back as
        // true.
        New = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(Uuid);
        dest.writeString(Type);
        dest.writeByte((byte) (New ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
        @Override
        public ItemInfo createFromParcel(Parcel in) {
            return new ItemInfo(in);
        }

        @Override
        public ItemInfo[] newArray(int size) {
            return new ItemInfo[size];
        }
    };
}
