/*
 * Order record whose amounts, ids, quantities and flags are all strings, so callers parse them as
 * needed. Response nests one order, while OrderDetails and OrderList hold further orders. The same
 * type thus models an order, its line items and a reply wrapping them.
 */
package com.valsatra.distributor.model;

import java.util.ArrayList;

public class OrderEntity {
    public String SubTotalPrice;
    public String TotalDiscount;
    public String TotalTax;
    public String DeliveryPrice;
    public String TotalPrice;
    public String DiscountAmount;
    public String OrderId;
    public String Status;
    public String DistributorId;
    public ArrayList<OrderEntity> OrderDetails;
    /**
     * Returns use OrderReturnEntity rather than this type.
     */
    public ArrayList<OrderReturnEntity> ReturnOrders;
    public String Quantity;
    public String PharmacyId;
    public String CreatedDate;
    /**
     * The only primitive field, so it reads 0 when unset rather than null.
     */
    public long LastUpdatedTimeTicks;
    public OrderEntity Response;
    public String DeliveredDate;
    public String Id;
    public String CurrentOrderStatus;
    public String OrderDetailId;
    public ArrayList<OrderEntity> OrderList;
    public String IsDelivered;
    public String IsSchemeApplied;
    public String SchemeAppliedId;
    public String IsCreditOrder;
    public String CreditDays;
    public String UserName;
    public String PharmacyName;
    public String CreditInterest;
    /**
     * Tax entries are kept as TaxModel objects, unlike the string totals above.
     */
    public ArrayList<TaxModel> TaxUsageHistory;
    public String IsSchemeBenifitProduct;
    public String PackagingCharges;
    public String ShippingCharges;
    public String TotalAmountPaid;
    public String PhoneNumber;
    public String ExpectedDeliveryDate;
    public SearchMedicineEntity Product;
}
