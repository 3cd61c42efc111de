/*
 * A list row that holds a date string; getType reports TYPE_DATE so lists can tell it apart from
 * other ListItem rows.
 */
package com.valsatra.distributor.Utils;

import com.valsatra.distributor.model.ListItem;

/**
 * Date header row of the running list.
 */
public class DateItem extends ListItem {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getType() {
        return TYPE_DATE;
    }
}
