/*
 * Holds a banner's name, description, target, localized images and type.
 */
package com.poly.book.bean;

public class BannerInfo {
    public String Name;
    public String Description;
    public TargetInfo Target;
    public BannerUuid Localization;
    public String ImageUuid;
    public String Type;
}
