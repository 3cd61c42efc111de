package com.valsatra.distributor.model;

/**
 * Sender of a chat message: the name shown above its bubble and its avatar colour, a
 * "#RRGGBB" text for Color.parseColor.
 */
public class MemberData {
    private String name;
    private String color;

    public MemberData(String name, String color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
