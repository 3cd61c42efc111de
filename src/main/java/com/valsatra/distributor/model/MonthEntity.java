/*
 * Date parts held as separate strings, plus a dateFinal string.
 */
package com.valsatra.distributor.model;

public class MonthEntity {

    public String date;
    public String month;
    public String year;
    public String dateFinal;
}
