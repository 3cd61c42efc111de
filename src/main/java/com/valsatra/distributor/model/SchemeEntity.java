/*
 * Scheme record that nests itself through Response and three lists, and links to a ProductEntity.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class SchemeEntity {
    public String Quantity;
    /**
     * A float total and, with LastUpdatedTimeTicks, the only numeric field; both read 0 when
     * unset.
     */
    public float SumPrice;
    public SchemeEntity Response;
    public ArrayList<SchemeEntity> Schemes;
    public ArrayList<SchemeEntity> SchemeProducts;
    public String PharmacyId;
    public String Status;
    public String StartDate;
    public String Name;
    public String DistributorId;
    public String Id;
    public ProductEntity Product;
    public String ProductId;
    public String EndDate;
    public ArrayList<SchemeEntity> SchemeBenifits;
    public long LastUpdatedTimeTicks;
    public String SchemeId;
    public String IsActive;
}
