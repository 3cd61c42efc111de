/*
 * Product line record. Response nests one instance, ProductDetail and RunningList hold lists of
 * the same type, Scheme and BenefitProduct point to SchemeEntity, and Product points to
 * SearchMedicineEntity.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class ProductEntity {
    public String Status;
    public String IsDelivered;
    public String SchemeName;
    public String PharmacyId;
    public String CreatedDate;
    public String DistributorId;
    public String IsApproved;
    public String OrderId;
    public String Price;
    public String Quantity;
    /**
     * A boolean, while IsSchemeBenifitedProduct below is a string; the two are separate fields,
     * each set on its own.
     */
    public boolean IsSchemeBenifitProduct;
    public String Description;
    public ProductEntity Response;
    /**
     * A primitive long, so it reads 0 when unset; the other scalar fields read null.
     */
    public long LastUpdatedTimeTicks;
    public String IsPrioritize;
    public ArrayList<ProductEntity> ProductDetail;
    public String ApprovedQuantity;
    public ArrayList<ProductEntity> RunningList;
    public SchemeEntity Scheme;
    public SchemeEntity BenefitProduct;
    public String Id;
    public String ProductType;
    public String IsSchemeBenifitedProduct;
    public String Name;
    public String SchemeId;
    public SearchMedicineEntity Product;
    public String ProductStatus;
    public String Image;
    public String ApprovedSlot;
    public String IsSchemeApplied;
    public String MaxRetailPrice;
    public String ProductName;
    public String ProductId;
    public String Slot;
    public String SchemeAppliedId;
    public String ShortDescription;
    public String SchemeExpDate;
    public String ProductValidity;
    public String ProductColor;

}
