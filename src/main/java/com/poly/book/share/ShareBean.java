package com.poly.book.share;

import com.poly.book.ShareActivity;

/**
 * One cell of the share grid: what a tap does, its label and its icon's drawable id.
 */
public class ShareBean {
    private ShareActivity.ShareType actionType;
    private String name;
    private int id;

    public ShareActivity.ShareType getActionType() {
        return actionType;
    }

    public void setActionType(ShareActivity.ShareType actionType) {
        this.actionType = actionType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
