/*
 * Return record used at several levels. Response nests one instance, while ReturnOrderItems,
 * ReturnOrderList and ProductDetail each hold lists of the same type.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class OrderReturnEntity {
    public ArrayList<OrderReturnEntity> ReturnOrderItems;
    public String IsApproved;
    public String OrderId;
    public String OrderDetailId;
    public String TotalTax;
    public String TotalDiscount;
    public String DistributorId;
    public String PharmacyId;
    public String SubTotalPrice;
    public String CreatedDate;
    public String Status;
    public String DiscountAmount;
    public SearchMedicineEntity Product;
    public String CurrentOrderStatus;
    public String Quantity;
    public String PharmacyName;
    public String DeliveryPrice;
    public String Id;
    public String TotalPrice;
    public OrderReturnEntity Response;
    public String ProductId;
    /**
     * A primitive long, so it reads 0 when unset. Every other non-collection field is a string or
     * an object reference and reads null instead.
     */
    public long LastUpdatedTimeTicks;
    public String ReturnedQuantities;
    public String AppliedTax;
    public String AppliedDiscount;
    public String TotalQuantities;
    public String ProductPrice;
    public ArrayList<OrderReturnEntity> ReturnOrderList;
    public ArrayList<OrderReturnEntity> ProductDetail;
}
