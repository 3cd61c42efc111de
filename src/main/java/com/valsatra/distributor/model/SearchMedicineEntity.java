/*
 * Search result record of string fields. Its Response holds a list of the same type, so one
 * instance can wrap many results.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class SearchMedicineEntity {
    public String Id;
    public String DistributorId;
    public String Manufacturer;
    public String Price;
    public String Tag;
    public String Image;
    public String ProductType;
    public ArrayList<SearchMedicineEntity> Response;
    public String StockQuantity;
    public String MaxRetailPrice;
    public String ParentCategory;
    public String PharmacyId;
    public String FullDescription;
    public String Name;
    public String ProductName;
    public String ModifiedOn;
    public String ShortDescription;
    public String APIFor;
    /**
     * Kept apart from Id and Name above, so each pair is read and set separately.
     */
    public String ProductId;
}
