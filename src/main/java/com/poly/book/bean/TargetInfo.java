/*
 * Holds the category uuid and name that a banner points to.
 */
package com.poly.book.bean;

public class TargetInfo {

    public String CategoryUuid;
    public String Name;
}
