/*
 * A saved picture-progress row with plain accessors, plus conversion of indices between stored
 * text and a list. Lists are written through ClickUtil.listToString as comma-separated text and
 * read back by getAllIndex, which splits on commas and trims each part.
 */
package com.poly.book.greendao.model;

import android.text.TextUtils;

import com.poly.book.util.ClickUtil;

import java.util.ArrayList;

/**
 * Entity of table "RECORD": the progress of one picture. indices holds the placed piece indexes
 * in the order they were placed, as ClickUtil.listToString writes them.
 */
public class Record {
    private Long id;
    private String uuid;
    private String indices;
    private Long updateTime;
    private String configs;
    private String tag;

    public Record() {
    }

    public Record(Long id, String uuid, String indices, Long updateTime, String configs, String tag) {
        this.id = id;
        this.uuid = uuid;
        this.indices = indices;
        this.updateTime = updateTime;
        this.configs = configs;
        this.tag = tag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getIndices() {
        return indices;
    }

    public void setIndices(String indices) {
        this.indices = indices;
    }

    /**
     * This overload stores a list as text, so [3, 7, 12] becomes "3,7,12". An empty list stores an
     * empty string, which getAllIndex reads back as an empty list.
     */
    public void setIndices(ArrayList<Integer> indices) {
        this.indices = ClickUtil.listToString(indices);
    }

    /**
     * The placed piece indexes, in placing order; empty when none are stored.
     */
    public ArrayList<Integer> getAllIndex() {
        ArrayList<Integer> list = new ArrayList<>();
        // Null or empty text gives an empty list. Trimming makes "3, 7" parse like "3,7". Any part
        // that is not an integer, including the empty part in "3,,7", makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(indices)) {
            for (String index : indices.split(",")) {
                list.add(Integer.parseInt(index.trim()));
            }
        }
        return list;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getConfigs() {
        return configs;
    }

    public void setConfigs(String configs) {
        this.configs = configs;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
