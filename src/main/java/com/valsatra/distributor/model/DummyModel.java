package com.valsatra.distributor.model;

/**
 * One row of the navigation drawer. The title is the string resource stringRes; the text
 * argument of the constructor is not used.
 */
public class DummyModel {
    private int id;
    private int stringRes;
    private int iconRes;

    public DummyModel(int id, String text, int stringRes, int iconRes) {
        this.id = id;
        this.stringRes = stringRes;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    /**
     * A string resource id, resolved by the drawer adapter.
     */
    public int getString() {
        return stringRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
