/*
 * Product record made up mostly of string fields. Response nests one product and ProductList holds
 * many, so the same type serves as both an item and a container.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class CategoryProductEntity {
    public String ProductId;
    public String Name;
    public String Price;
    public String MaxRetailPrice;
    public String Image;
    public String DistributorId;
    public String CreatedOn;
    public String StockQuantity;
    public String Status;
    public String ShortDescription;
    public String FullDescription;
    public String Manufacturer;
    public String ManufacturerId;
    public String ProductType;
    public String CategoryId;
    /**
     * A primitive long, so it reads 0 when unset, unlike the string fields that read null.
     */
    public long LastUpdatedTimeTicks;
    public String IsDeleted;
    public CategoryProductEntity Response;
    public ArrayList<CategoryProductEntity> ProductList;
    /**
     * Id lists are held as boxed Integers, unlike the string ids above.
     */
    public ArrayList<Integer> ManufacturerIds;
    public String Limit;
    public ArrayList<SchemeEntity> Schemes;
    public ArrayList<Integer> CategoryIds;


}
