/*
 * Credit terms for one order, all held as strings; Response here is a plain string.
 */
package com.valsatra.distributor.model;

public class CreditModel {
    public String Response;
    public String CreditDays;
    public String CreditInterest;
    public String DistributorId;
    public String PharmacyId;
    public String OrderId;
    public String Status;
    public String OrderTotal;
}
