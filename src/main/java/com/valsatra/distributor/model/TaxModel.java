/*
 * Plain holder for a tax's name, value and percentage, all kept as strings.
 */
package com.valsatra.distributor.model;

public class TaxModel {


    public String TaxName;

    public String TaxValue;

    public String TaxPercentage;
}
