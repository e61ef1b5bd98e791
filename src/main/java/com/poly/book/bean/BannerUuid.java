/*
 * Holds banner image uuids for eight locales; Gson reads the zh-Hans key into a renamed field,
 * because a hyphen cannot appear in a Java name.
 */
package com.poly.book.bean;

import com.google.gson.annotations.SerializedName;

public class BannerUuid {

    @SerializedName("ImageUuid_zh-Hans")
    public String ImageUuid_zhHans;
    public String ImageUuid_es;
    public String ImageUuid_fr;
    public String ImageUuid_ru;
    public String ImageUuid_pt;
    public String ImageUuid_de;
    public String ImageUuid_jp;
    public String ImageUuid_en;

}
