/*
 * Holds a result message, a success flag and an update file string.
 */
package com.poly.book.bean;

public class UpdateInfo {

    public String ResultMessage;
    public boolean isSuccess;
    public String UpdateFile;

}
