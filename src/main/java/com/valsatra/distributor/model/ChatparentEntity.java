/*
 * Flat string record holding product, price, quantity, scheme and order details, with no nested
 * objects or numbers.
 */
package com.valsatra.distributor.model;

public class ChatparentEntity {
    public String ProductType;
    public String IsPriority;
    public String Name;
    public String Image;
    public String Price;
    public String Quantity;
    public String SchemeBenefitProduct;
    public String SchemePrimaryProduct;
    public String SchemeName;
    public String OrderId;
    public String Type;
}
