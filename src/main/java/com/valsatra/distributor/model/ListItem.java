/*
 * Base class for list rows, which report their kind through getType as 0 or 1.
 */
package com.valsatra.distributor.model;

public abstract class ListItem {

    public static final int TYPE_DATE = 0;
    public static final int TYPE_GENERAL = 1;

    public abstract int getType();
}
