/*
 * Interface whose implementers report a float action width through getActionWidth.
 */
package com.valsatra.distributor.iswipe;

public interface Extension {

    float getActionWidth();

}
