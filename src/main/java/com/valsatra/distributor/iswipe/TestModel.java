/*
 * Pairs a position number with a title, both public and set by the constructor.
 */
package com.valsatra.distributor.iswipe;

public class TestModel {
    public int position;
    public String title;

    public TestModel(int position, String title) {
        this.position = position;
        this.title = title;
    }
}
