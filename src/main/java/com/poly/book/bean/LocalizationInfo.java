/*
 * Holds one name in eleven locales. Gson fills it from JSON, and as a Parcelable it travels inside
 * CategoriesInfo, where it is read and written as a plain sequence of strings.
 */
package com.poly.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalizationInfo implements Parcelable {
    /**
     * Gson maps the hyphenated JSON keys to these fields, because a hyphen cannot appear in a Java
     * identifier.
     */
    @SerializedName("Name_zh-Hans")
    public String Name_zhHans;
    @SerializedName("Name_zh-Hant")
    public String Name_zhHant;
    public String Name_ru;
    public String Name_fr;
    public String Name_es;
    public String Name_de;
    public String Name_en;
    public String Name_ja;
    public String Name_ko;
    public String Name_in;
    public String Name_pt;

    /**
     * Reads the eleven strings in the same order writeToParcel writes them, so a new locale must
     * go in the same position in both methods or later names shift into the wrong fields.
     */
    protected LocalizationInfo(Parcel in) {
        Name_zhHans = in.readString();
        Name_zhHant = in.readString();
        Name_ru = in.readString();
        Name_fr = in.readString();
        Name_es = in.readString();
        Name_de = in.readString();
        Name_en = in.readString();
        Name_ja = in.readString();
        Name_ko = in.readString();
        Name_in = in.readString();
        Name_pt = in.readString();
    }

    public static final Creator<LocalizationInfo> CREATOR = new Creator<LocalizationInfo>() {
        @Override
        public LocalizationInfo createFromParcel(Parcel in) {
            return new LocalizationInfo(in);
        }

        @Override
        public LocalizationInfo[] newArray(int size) {
            return new LocalizationInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Name_zhHans);
        parcel.writeString(Name_zhHant);
        parcel.writeString(Name_ru);
        parcel.writeString(Name_fr);
        parcel.writeString(Name_es);
        parcel.writeString(Name_de);
        parcel.writeString(Name_en);
        parcel.writeString(Name_ja);
        parcel.writeString(Name_ko);
        parcel.writeString(Name_in);
        parcel.writeString(Name_pt);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
