/*
 * Keeps the app's local SQLite copy of pharmacy, distributor, catalogue, cart, order, return,
 * scheme, credit, notification and chat data, turning model objects into table rows and rows back
 * into models. Methods get a database handle from getWritableDatabase and close it when they
 * finish, rather than keeping one in a field. Writers build a ContentValues from the fields that
 * are set and store nested objects and lists as Gson JSON text. They either try an insert and fall
 * back to an update on conflict, or look the row up first; batch writers run in one transaction
 * with a catch per item. Readers copy each column into a fresh entity and parse the JSON columns
 * back. Many columns hold values other than their names suggest, so any change to a writer's
 * mapping needs the same change in every reader of that table.
 */
package com.valsatra.distributor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatra.distributor.model.CategoryEntitiy;
import com.valsatra.distributor.model.CategoryProductEntity;
import com.valsatra.distributor.model.ChatMessageEntity;
import com.valsatra.distributor.model.CreditModel;
import com.valsatra.distributor.model.DistributorModel;
import com.valsatra.distributor.model.NotificationEntityModel;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.OrderReturnEntity;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.ProductEntity;
import com.valsatra.distributor.model.SchemeEntity;
import com.valsatra.distributor.model.SearchMedicineEntity;
import com.valsatra.distributor.model.TaxModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no fields of its own, so the only state its methods share is the rows they read and write.
 */
public class DBHelper extends DBHandler {

    public DBHelper(Context context) {
        super(context);
    }

    /**
     * Upserts the pharmacy profile into PharmacyKeyDetails. Several fields go under other column
     * names: StoreName to PharmacyName, Timings to PharmacyOpeningTime, DoorNo to DoorNumber,
     * IsApproved to PharmacyApproved, DiscountPercentage to PharmacyDiscount and CreatedOn to
     * PharmacyCreatedDate. getPharmacyDetails maps them back, so the two methods must change
     * together.
     */
    public void AddUpdatePharmacyDetails(PharmacyDetailsEntity pharmacyDetailsEntity) {
        SQLiteDatabase db = super.getWritableDatabase();
        // beginTransactionNonExclusive starts an IMMEDIATE transaction, so other connections can
        // still read while it is open. The insert and the update it may fall back to then commit
        // or roll back as one unit.
        db.beginTransactionNonExclusive();
        try {
            // a failed write is only logged; the transaction is still committed
            try {
                ContentValues cValues = new ContentValues();
                // PhoneNumber and PharmacyId are skipped when blank, so "" or "  " is never
                // written to them. Every other field is skipped only when null, so an empty string
                // does overwrite the stored value.
                if (!StringUtils.isBlank(pharmacyDetailsEntity.PhoneNumber))
                    cValues.put("PhoneNumber", pharmacyDetailsEntity.PhoneNumber);
                if (!StringUtils.isBlank(pharmacyDetailsEntity.PharmacyId))
                    cValues.put("PharmacyId", pharmacyDetailsEntity.PharmacyId);
                if (pharmacyDetailsEntity.Name != null)
                    cValues.put("Name", pharmacyDetailsEntity.Name);
                if (pharmacyDetailsEntity.StoreName != null)
                    cValues.put("PharmacyName", pharmacyDetailsEntity.StoreName);
                if (pharmacyDetailsEntity.Email != null)
                    cValues.put("Email", pharmacyDetailsEntity.Email);
                if (pharmacyDetailsEntity.Image != null)
                    cValues.put("Image", pharmacyDetailsEntity.Image);
                if (pharmacyDetailsEntity.Timings != null)
                    cValues.put("PharmacyOpeningTime", pharmacyDetailsEntity.Timings);
                if (pharmacyDetailsEntity.PharmacyClosingTime != null)
                    cValues.put("PharmacyClosingTime", pharmacyDetailsEntity.PharmacyClosingTime);

                if (pharmacyDetailsEntity.Address != null)
                    cValues.put("Address", pharmacyDetailsEntity.Address);
                if (pharmacyDetailsEntity.LandMark != null)
                    cValues.put("LandMark", pharmacyDetailsEntity.LandMark);
                if (pharmacyDetailsEntity.City != null)
                    cValues.put("City", pharmacyDetailsEntity.City);
                if (pharmacyDetailsEntity.State != null)
                    cValues.put("State", pharmacyDetailsEntity.State);
                if (pharmacyDetailsEntity.Country != null)
                    cValues.put("Country", pharmacyDetailsEntity.Country);
                if (pharmacyDetailsEntity.DoorNo != null)
                    cValues.put("DoorNumber", pharmacyDetailsEntity.DoorNo);
                if (pharmacyDetailsEntity.Pincode != null)
                    cValues.put("Pincode", pharmacyDetailsEntity.Pincode);
                if (pharmacyDetailsEntity.Licence != null)
                    cValues.put("Licence", pharmacyDetailsEntity.Licence);
                if (pharmacyDetailsEntity.IdProof != null)
                    cValues.put("IdProof", pharmacyDetailsEntity.IdProof);
                if (pharmacyDetailsEntity.IsApproved != null)
                    cValues.put("PharmacyApproved", pharmacyDetailsEntity.IsApproved);

                if (pharmacyDetailsEntity.DiscountPercentage != null)
                    cValues.put("PharmacyDiscount", pharmacyDetailsEntity.DiscountPercentage);
                if (pharmacyDetailsEntity.CreatedOn != null)
                    cValues.put("PharmacyCreatedDate", pharmacyDetailsEntity.CreatedOn);

                // Whatever type the four credit fields have, getPharmacyDetails reads them back
                // with getString, so callers always get them back as text.
                if (pharmacyDetailsEntity.EligibleCreditDays != null)
                    cValues.put("PharmacyEligibleCreditDays", pharmacyDetailsEntity.EligibleCreditDays);
                if (pharmacyDetailsEntity.EligibleCreditLimit != null)
                    cValues.put("PharmacyEligibleCreditLimit", pharmacyDetailsEntity.EligibleCreditLimit);
                if (pharmacyDetailsEntity.MonthlyROI != null)
                    cValues.put("PharmacyMonthlyROI", pharmacyDetailsEntity.MonthlyROI);
                if (pharmacyDetailsEntity.AvailableCreditLimit != null)
                    cValues.put("PharmacyAvailableCreditLimit", pharmacyDetailsEntity.AvailableCreditLimit);
                // With CONFLICT_IGNORE a clashing insert is dropped and returns -1 instead of
                // throwing. The same values are then written onto the row found by PharmacyId.
                // Example: saving pharmacy "P1" a second time returns -1 here and becomes an
                // update of row P1. The update changes only the columns present in cValues, so
                // fields left null keep their stored values.
                long id = db.insertWithOnConflict("PharmacyKeyDetails", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                // The where clause binds String.valueOf(PharmacyId). A null id becomes the text
                // "null" and matches only a row stored under that text.
                if (id == -1)
                    db.update("PharmacyKeyDetails", cValues, "PharmacyId= ?",
                            new String[]{String.valueOf(pharmacyDetailsEntity.PharmacyId)});
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran before it and otherwise
            // rolls back. The handle is closed afterwards in the same finally, so it is released
            // on both paths.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Reads the first PharmacyKeyDetails row into a new entity, reversing the column mapping of
     * AddUpdatePharmacyDetails. If the table is empty or the read throws, the entity comes back
     * with every field unset, and the caller cannot tell those two cases apart. It is never null.
     */
    public PharmacyDetailsEntity getPharmacyDetails() {
        PharmacyDetailsEntity pharmacyDetailsEntity = new PharmacyDetailsEntity();
        try {
            SQLiteDatabase database = getWritableDatabase();
            // LIMIT 1 means only one pharmacy row is read; any further rows are ignored.
            Cursor cursorTwo = database.rawQuery("select * from PharmacyKeyDetails LIMIT 1 ", null);
            if (cursorTwo.getCount() > 0) {
                // A fresh cursor starts before the first row, so moveToNext lands on row 0, just
                // as moveToFirst would.
                cursorTwo.moveToNext();
                {
                    // Columns are looked up by name, so their order in the table does not matter.
                    // A misspelled name makes getColumnIndex return -1, getString(-1) then throws,
                    // and the read ends in the catch with the fields filled so far.
                    pharmacyDetailsEntity.PharmacyId = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyId"));
                    pharmacyDetailsEntity.Name = cursorTwo.getString(cursorTwo.getColumnIndex("Name"));
                    pharmacyDetailsEntity.StoreName = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyName"));
                    pharmacyDetailsEntity.PhoneNumber = cursorTwo.getString(cursorTwo.getColumnIndex("PhoneNumber"));
                    pharmacyDetailsEntity.Email = cursorTwo.getString(cursorTwo.getColumnIndex("Email"));
                    pharmacyDetailsEntity.Image = cursorTwo.getString(cursorTwo.getColumnIndex("Image"));
                    pharmacyDetailsEntity.Timings = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyOpeningTime"));
                    pharmacyDetailsEntity.PharmacyClosingTime = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyClosingTime"));
                    pharmacyDetailsEntity.Address = cursorTwo.getString(cursorTwo.getColumnIndex("Address"));
                    pharmacyDetailsEntity.LandMark = cursorTwo.getString(cursorTwo.getColumnIndex("LandMark"));
                    pharmacyDetailsEntity.City = cursorTwo.getString(cursorTwo.getColumnIndex("City"));
                    pharmacyDetailsEntity.State = cursorTwo.getString(cursorTwo.getColumnIndex("State"));
                    pharmacyDetailsEntity.Country = cursorTwo.getString(cursorTwo.getColumnIndex("Country"));
                    pharmacyDetailsEntity.DoorNo = cursorTwo.getString(cursorTwo.getColumnIndex("DoorNumber"));
                    pharmacyDetailsEntity.Pincode = cursorTwo.getString(cursorTwo.getColumnIndex("Pincode"));
                    pharmacyDetailsEntity.Licence = cursorTwo.getString(cursorTwo.getColumnIndex("Licence"));
                    pharmacyDetailsEntity.IdProof = cursorTwo.getString(cursorTwo.getColumnIndex("IdProof"));
                    pharmacyDetailsEntity.IsApproved = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyApproved"));
                    pharmacyDetailsEntity.DiscountPercentage = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyDiscount"));
                    pharmacyDetailsEntity.CreatedOn = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyCreatedDate"));
                    pharmacyDetailsEntity.EligibleCreditLimit = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyEligibleCreditLimit"));
                    pharmacyDetailsEntity.MonthlyROI = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyMonthlyROI"));
                    pharmacyDetailsEntity.EligibleCreditDays = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyEligibleCreditDays"));
                    pharmacyDetailsEntity.AvailableCreditLimit = cursorTwo.getString(cursorTwo.getColumnIndex("PharmacyAvailableCreditLimit"));
                }

            }
            if (cursorTwo != null)
                cursorTwo.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " getTokenFromDB : " + e.getMessage());
        }
        return pharmacyDetailsEntity;
    }

    /**
     * Saves cart or order lines into PharmacyOrders, one row per ProductEntity, in a single
     * transaction. Each item is matched first by its own Id, stored in ChatId, and otherwise by an
     * unapproved row with the same ProductId and scheme flag. A match is updated; anything else is
     * inserted. A failing item is logged and skipped, and the rest of the batch still commits.
     */
    public void AddUpdateProducts(ArrayList<ProductEntity> productEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            // The per-item try limits a bad entity to losing its own row. The outer catch is
            // reached only if the loop itself throws; a null list, for example, fails at the
            // for-each, and the empty transaction is committed.
            for (ProductEntity productEntity : productEntities) {
                try {
                    // A fresh ContentValues per item keeps one entity's fields out of the next
                    // entity's row.
                    ContentValues cValues = new ContentValues();
                    Cursor cursor = null;
                    // Field names differ from column names: Id goes to ChatId, CreatedDate to
                    // ProductDate, IsPrioritize to ProductColor, IsSchemeApplied to
                    // IsSchemeApplies, IsSchemeBenifitedProduct to IsSchemeBenefitProduct and
                    // SchemeAppliedId to SchemeBenefitId. The PharmacyOrders readers further down
                    // map them back.
                    if (!StringUtils.isBlank(productEntity.ProductId))
                        cValues.put("ProductId", productEntity.ProductId);
                    if (!StringUtils.isBlank(productEntity.Id))
                        cValues.put("ChatId", productEntity.Id);
                    if (productEntity.ProductName != null)
                        cValues.put("ProductName", productEntity.ProductName);
                    if (productEntity.CreatedDate != null)
                        cValues.put("ProductDate", productEntity.CreatedDate);

                    if (productEntity.ShortDescription != null)
                        cValues.put("ShortDescription", productEntity.ShortDescription);
                    if (productEntity.IsPrioritize != null)
                        cValues.put("ProductColor", productEntity.IsPrioritize);
                    if (productEntity.IsApproved != null)
                        cValues.put("ProductIsApproved", productEntity.IsApproved);
                    if (productEntity.IsDelivered != null)
                        cValues.put("ProductIsDelivered", productEntity.IsDelivered);
                    if (productEntity.Quantity != null)
                        cValues.put("Quantity", productEntity.Quantity);
                    if (productEntity.Price != null)
                        cValues.put("Price", productEntity.Price);
                    if (productEntity.ApprovedSlot != null)
                        cValues.put("ApprovedSlot", productEntity.ApprovedSlot);

                    if (productEntity.IsSchemeApplied != null)
                        cValues.put("IsSchemeApplies", productEntity.IsSchemeApplied);
                    if (productEntity.IsSchemeBenifitedProduct != null)
                        cValues.put("IsSchemeBenefitProduct", productEntity.IsSchemeBenifitedProduct);
                    if (productEntity.SchemeAppliedId != null)
                        cValues.put("SchemeBenefitId", productEntity.SchemeAppliedId);
                    if (productEntity.OrderId != null)
                        cValues.put("OrderId", productEntity.OrderId);
                    {

                        // Scheme and Product are nested objects saved as JSON text in
                        // ProductValidity and ProductStatus. The readers parse them back with
                        // TypeToken<SchemeEntity> and TypeToken<SearchMedicineEntity>, so the
                        // stored JSON must keep those shapes.
                        if (productEntity.Scheme != null)
                            cValues.put("ProductValidity", new Gson().toJson(productEntity.Scheme));

                        if (productEntity.Product != null)
                            cValues.put("ProductStatus", new Gson().toJson(productEntity.Product));
                    }
                    // A line already stored under its own Id (ChatId) is updated, approved or not.
                    if (!StringUtils.isBlank(productEntity.Id)) {
                        cursor = db.rawQuery("select * from PharmacyOrders where ChatId = ?", new String[]{productEntity.Id});
                        // The cursor is only used for its yes/no answer and is closed before any
                        // write runs.
                        boolean stored = cursor.moveToFirst();
                        cursor.close();
                        if (stored) {
                            db.update("PharmacyOrders", cValues, "ChatId = ?", new String[]{productEntity.Id});
                            // continue skips the ProductId lookup below, so a line already found
                            // by its Id is not matched a second time by product.
                            continue;
                        }
                    }
                    // Otherwise a stored line counts as existing only while ProductIsApproved is
                    // the text 'false' and both its product id and its scheme flag match.
                    String selectQuery = "select * from PharmacyOrders where ProductIsApproved = 'false'"
                            + " AND ProductId = ? AND IsSchemeApplies = ?";
                    // specifyWhere repeats the select's condition with the same two arguments, so
                    // the update reaches exactly the rows the lookup counted.
                    String specifyWhere = "ProductIsApproved = 'false' AND ProductId= ? AND IsSchemeApplies = ?";
                    // String.valueOf turns a null ProductId or IsSchemeApplied into the text
                    // "null", which must then match the stored text for the row to count as found.
                    // Example: ProductId "42" with IsSchemeApplied "true" matches only an
                    // unapproved row that holds "42" and "true".
                    cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productEntity.ProductId),
                            String.valueOf(productEntity.IsSchemeApplied)});
                    // moveToFirst returns false on an empty result, so found is true as soon as
                    // one matching row exists, however many there are.
                    boolean found = cursor.moveToFirst();
                    cursor.close();

                    if (found) {
                        // The update condition is the same as the lookup's, so a scheme's benefit
                        // line and the ordered line of the same product stay apart.
                        db.update("PharmacyOrders", cValues, specifyWhere,
                                new String[]{String.valueOf(productEntity.ProductId), String.valueOf(productEntity.IsSchemeApplied)});
                    } else
                        db.insertOrThrow("PharmacyOrders", null, cValues);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }

            }
            // Runs even when some items failed, because their exceptions were caught inside the
            // loop. The rows of the items that succeeded are therefore committed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Applies product data that arrives with notifications to lines that are already approved in
     * PharmacyOrders. Unlike AddUpdateProducts it never inserts: a product with no approved row is
     * dropped silently. It fills the ShortDescription column from Description rather than from
     * ShortDescription.
     */
    public void AddUpdateProductsNotification(ArrayList<ProductEntity> productEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (ProductEntity productEntity : productEntities) {
                try {
                    // cValues is rebuilt for each entity, so a field that is null on this entity
                    // leaves that column unchanged on the matched rows.
                    ContentValues cValues = new ContentValues();
                    Cursor cursor;
                    if (!StringUtils.isBlank(productEntity.ProductId))
                        cValues.put("ProductId", productEntity.ProductId);
                    if (!StringUtils.isBlank(productEntity.Id))
                        cValues.put("ChatId", productEntity.Id);
                    if (productEntity.ProductName != null)
                        cValues.put("ProductName", productEntity.ProductName);
                    if (productEntity.CreatedDate != null)
                        cValues.put("ProductDate", productEntity.CreatedDate);

                    if (productEntity.Description != null)
                        cValues.put("ShortDescription", productEntity.Description);
                    if (productEntity.IsPrioritize != null)
                        cValues.put("ProductColor", productEntity.IsPrioritize);
                    {

                        if (productEntity.Scheme != null)
                            cValues.put("ProductValidity", new Gson().toJson(productEntity.Scheme));

                    }
                    if (productEntity.IsApproved != null)
                        cValues.put("ProductIsApproved", productEntity.IsApproved);
                    if (productEntity.IsDelivered != null)
                        cValues.put("ProductIsDelivered", productEntity.IsDelivered);
                    if (productEntity.Quantity != null)
                        cValues.put("Quantity", productEntity.Quantity);
                    if (productEntity.Price != null)
                        cValues.put("Price", productEntity.Price);
                    if (productEntity.ApprovedSlot != null)
                        cValues.put("ApprovedSlot", productEntity.ApprovedSlot);

                    if (productEntity.IsSchemeApplied != null)
                        cValues.put("IsSchemeApplies", productEntity.IsSchemeApplied);
                    if (productEntity.IsSchemeBenifitedProduct != null)
                        cValues.put("IsSchemeBenefitProduct", productEntity.IsSchemeBenifitedProduct);
                    if (productEntity.SchemeAppliedId != null)
                        cValues.put("SchemeBenefitId", productEntity.SchemeAppliedId);
                    if (productEntity.OrderId != null)
                        cValues.put("OrderId", productEntity.OrderId);
                    {
                        if (productEntity.Product != null)
                            cValues.put("ProductStatus", new Gson().toJson(productEntity.Product));
                    }
                    // ProductId is the only key besides approval. Unlike AddUpdateProducts,
                    // neither the line's Id nor its scheme flag takes part, so an approved benefit
                    // line and an approved ordered line of the same product receive identical
                    // values.
                    cursor = db.rawQuery("select * from PharmacyOrders where ProductIsApproved = 'true'"
                            + " AND ProductId = ? ", new String[]{String.valueOf(productEntity.ProductId)});
                    // Only whether any row exists matters; the update below reaches all the rows
                    // that match, not just the first one.
                    boolean found = cursor.moveToFirst();
                    cursor.close();

                    if (found) {
                        // Only the approved lines of that product are rewritten; unapproved cart
                        // lines stay as they are.
                        db.update("PharmacyOrders", cValues, "ProductIsApproved = 'true' AND ProductId= ? ",
                                new String[]{String.valueOf(productEntity.ProductId)});

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }
            }
            // Commits whatever updates succeeded. Items that had no approved row simply changed
            // nothing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Upserts order headers into OrdersTable keyed by OrderId. Several columns hold other data
     * than their names suggest: UserName goes to Name, CreatedDate to ProductDate, the
     * OrderDetails list as JSON to ProductIsDelivered, the ReturnOrders list as JSON to
     * PharmacyName, CreditInterest to OrderCreditAmount and IsCreditOrder to OrderISCredit. Every
     * OrdersTable reader below relies on this exact mapping.
     */
    public void AddUpdateOrders(ArrayList<OrderEntity> orderEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (OrderEntity orderEntity : orderEntities) {
                try {
                    ContentValues cValues = new ContentValues();
                    if (!StringUtils.isBlank(orderEntity.OrderId))
                        cValues.put("OrderId", orderEntity.OrderId);
                    if (orderEntity.UserName != null)
                        cValues.put("Name", orderEntity.UserName);
                    if (orderEntity.CreatedDate != null)
                        cValues.put("ProductDate", orderEntity.CreatedDate);
                    if (orderEntity.DeliveredDate != null)
                        cValues.put("DeliveryDate", orderEntity.DeliveredDate);
                    if (orderEntity.CurrentOrderStatus != null)
                        cValues.put("CurrentOrderStatus", orderEntity.CurrentOrderStatus);
                    if (orderEntity.PharmacyId != null)
                        cValues.put("PharmacyId", orderEntity.PharmacyId);
                    // An empty OrderDetails list is not written, so an update keeps whatever
                    // detail JSON the row already holds; an empty list never clears it.
                    if (orderEntity.OrderDetails != null && orderEntity.OrderDetails.size() > 0)
                        cValues.put("ProductIsDelivered", new Gson().toJson(orderEntity.OrderDetails));
                    if (orderEntity.Quantity != null)
                        cValues.put("Quantity", orderEntity.Quantity);
                    if (orderEntity.TotalPrice != null)
                        cValues.put("Price", orderEntity.TotalPrice);
                    if (orderEntity.TotalDiscount != null)
                        cValues.put("Discount", orderEntity.TotalDiscount);
                    if (orderEntity.TotalTax != null)
                        cValues.put("Tax", orderEntity.TotalTax);
                    // A null TaxUsageHistory or ReturnOrders list is left out, like an empty one.
                    if (orderEntity.TaxUsageHistory != null && orderEntity.TaxUsageHistory.size() > 0)
                        cValues.put("TaxList", new Gson().toJson(orderEntity.TaxUsageHistory));
                    if (orderEntity.ReturnOrders != null && orderEntity.ReturnOrders.size() > 0)
                        cValues.put("PharmacyName", new Gson().toJson(orderEntity.ReturnOrders));

                    if (orderEntity.DeliveryPrice != null)
                        cValues.put("DeliveryPrice", orderEntity.DeliveryPrice);
                    if (orderEntity.SubTotalPrice != null)
                        cValues.put("SubTotalPrice", orderEntity.SubTotalPrice);
                    if (orderEntity.IsCreditOrder != null)
                        cValues.put("OrderISCredit", orderEntity.IsCreditOrder);
                    if (orderEntity.CreditDays != null)
                        cValues.put("OrderCreditDays", orderEntity.CreditDays);
                    if (orderEntity.CreditInterest != null)
                        cValues.put("OrderCreditAmount", orderEntity.CreditInterest);
                    if (orderEntity.PackagingCharges != null)
                        cValues.put("PackagingCharges", orderEntity.PackagingCharges);
                    if (orderEntity.ShippingCharges != null)
                        cValues.put("ShippingCharges", orderEntity.ShippingCharges);
                    if (orderEntity.ExpectedDeliveryDate != null)
                        cValues.put("ExpectedDeliveryDate", orderEntity.ExpectedDeliveryDate);
                    if (orderEntity.TotalAmountPaid != null)
                        cValues.put("TotalAmountPaid", orderEntity.TotalAmountPaid);
                    // When the insert clashes on OrderId it becomes an update by OrderId. Because
                    // unset fields are left out of cValues, only the columns this entity carries
                    // change. Example: an entity holding only OrderId and CurrentOrderStatus
                    // updates the status and nothing else.
                    long id = db.insertWithOnConflict("OrdersTable", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                    if (id == -1)
                        db.update("OrdersTable", cValues, "OrderId= ?",
                                new String[]{String.valueOf(orderEntity.OrderId)});
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }
            }
            // Commits the batch once the loop ends; items whose write threw were already logged
            // and are simply missing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Upserts schemes into SchemesTable keyed by Id, stored in ChatId. Columns are reused: Name
     * goes to ProductName, StartDate to ProductDate, EndDate to DeliveryDate, IsActive to
     * ProductIsApproved and SchemeId to OrderId. SchemeBenifits and SchemeProducts are kept as
     * JSON text, and getSchemes reads all of this back.
     */
    public void AddUpdateSchemes(ArrayList<SchemeEntity> schemeEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (SchemeEntity schemeEntity : schemeEntities) {
                try {
                    ContentValues cValues = new ContentValues();
                    if (schemeEntity.Name != null)
                        cValues.put("ProductName", schemeEntity.Name);
                    if (schemeEntity.Id != null)
                        cValues.put("ChatId", schemeEntity.Id);
                    if (schemeEntity.Quantity != null)
                        cValues.put("Quantity", schemeEntity.Quantity);
                    if (schemeEntity.StartDate != null)
                        cValues.put("ProductDate", schemeEntity.StartDate);
                    if (schemeEntity.EndDate != null)
                        cValues.put("DeliveryDate", schemeEntity.EndDate);
                    if (schemeEntity.IsActive != null)
                        cValues.put("ProductIsApproved", schemeEntity.IsActive);
                    if (schemeEntity.SchemeId != null)
                        cValues.put("OrderId", schemeEntity.SchemeId);
                    if (schemeEntity.ProductId != null)
                        cValues.put("ProductId", schemeEntity.ProductId);
                    {
                        // Both lists are dereferenced without a null check. A scheme with a null
                        // list throws here, the per-item catch logs it, and that scheme is not
                        // saved. An empty list leaves its column out, so an update keeps the
                        // stored JSON.
                        if (schemeEntity.SchemeBenifits.size() > 0)
                            cValues.put("SchemeBenefits", new Gson().toJson(schemeEntity.SchemeBenifits));
                        if (schemeEntity.SchemeProducts.size() > 0)
                            cValues.put("SchemeProducts", new Gson().toJson(schemeEntity.SchemeProducts));
                    }

                    // A clash on insert becomes an update keyed by ChatId. A null Id is bound as
                    // the text "null" in that where clause.
                    long id = db.insertWithOnConflict("SchemesTable", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                    if (id == -1)
                        db.update("SchemesTable", cValues, "ChatId= ?", new String[]{String.valueOf(schemeEntity.Id)});
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Reads every SchemesTable row back into SchemeEntity objects, reversing AddUpdateSchemes'
     * column mapping. With isSortedByDate the rows are ordered by DeliveryDate, which holds
     * EndDate, latest first; otherwise they come in the table's default order.
     */
    public ArrayList<SchemeEntity> getSchemes(boolean isSortedByDate) {
        ArrayList<SchemeEntity> orders = new ArrayList<SchemeEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            // The ORDER BY sorts the stored text, so end dates sort in time order only if their
            // text sorts that way, for example year first with zero-padded month and day.
            String ordersQuery = "SELECT * FROM SchemesTable" + (isSortedByDate ? " order by DeliveryDate desc" : "");

            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            // The do/while with a break on moveToNext visits each row once. An empty result skips
            // the loop and returns an empty list.
            if (cOrdersTable.moveToFirst()) {
                do {
                    SchemeEntity order_tab = new SchemeEntity();
                    {
                        // OrderId holds the SchemeId here. The same column name holds an order id
                        // in OrdersTable and PharmacyOrders.
                        order_tab.SchemeId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.Id = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ChatId"));
                        order_tab.Name = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductName"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.StartDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.EndDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryDate"));
                        order_tab.IsActive = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductIsApproved"));
                        order_tab.ProductId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductId"));

                        String benefits = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SchemeBenefits"));
                        Gson g = new Gson();
                        // Both the benefits and the products columns are parsed as lists of
                        // SchemeEntity. A NULL column gives a null string, which Gson turns into a
                        // null list rather than an empty one.
                        Type listType = new TypeToken<ArrayList<SchemeEntity>>() {
                        }.getType();
                        order_tab.SchemeBenifits = g.fromJson(benefits, listType);
                        String Products = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SchemeProducts"));

                        listType = new TypeToken<ArrayList<SchemeEntity>>() {
                        }.getType();
                        order_tab.SchemeProducts = g.fromJson(Products, listType);
                    }

                    orders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleanup comes after the catch, so it also runs when reading a row threw partway through.
        // The list then holds only the rows read before the failure.
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return orders;
    }

    /**
     * Upserts categories into CategoryTable keyed by CategoryId, in one transaction with a catch
     * per item. Id, Name, CreatedOnUtc and Deleted are stored as CategoryId, CategoryName,
     * CategoryCreatedTime and CategoryIsDeleted, which getCategories and getCategoryDetails read
     * back.
     */
    public void AddUpdateCategories(ArrayList<CategoryEntitiy> productEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (CategoryEntitiy categoryEntity : productEntities) {
                try {
                    ContentValues cValues = new ContentValues();
                    // A blank Id is not put into the row. If the insert is then ignored, the
                    // update's where clause uses String.valueOf(Id), which is "null" for a null Id
                    // and "" for an empty one.
                    if (!StringUtils.isBlank(categoryEntity.Id))
                        cValues.put("CategoryId", categoryEntity.Id);
                    if (categoryEntity.Name != null)
                        cValues.put("CategoryName", categoryEntity.Name);
                    if (categoryEntity.CreatedOnUtc != null)
                        cValues.put("CategoryCreatedTime", categoryEntity.CreatedOnUtc);
                    if (categoryEntity.Deleted != null)
                        cValues.put("CategoryIsDeleted", categoryEntity.Deleted);
                    // Example: saving category "5" again, renamed, is ignored as an insert and
                    // then updates CategoryName, and any other fields present, on row 5.
                    long id = db.insertWithOnConflict("CategoryTable", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                    if (id == -1)
                        db.update("CategoryTable", cValues, "CategoryId= ?", new String[]{String.valueOf(categoryEntity.Id)});
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Same shape as AddUpdateCategories and reuses CategoryEntitiy as the carrier, but writes to
     * ManufacturerTable and its Manufacturer columns, keyed by ManufacturerId. getManufacturers
     * returns the rows as CategoryEntitiy objects again.
     */
    public void AddUpdateManufacturers(ArrayList<CategoryEntitiy> productEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (CategoryEntitiy categoryEntity : productEntities) {
                try {
                    ContentValues cValues = new ContentValues();
                    if (!StringUtils.isBlank(categoryEntity.Id))
                        cValues.put("ManufacturerId", categoryEntity.Id);
                    if (categoryEntity.Name != null)
                        cValues.put("ManufacturerName", categoryEntity.Name);
                    if (categoryEntity.CreatedOnUtc != null)
                        cValues.put("ManufacturerCreatedTime", categoryEntity.CreatedOnUtc);
                    if (categoryEntity.Deleted != null)
                        cValues.put("ManufacturerIsDeleted", categoryEntity.Deleted);
                    // On a clash, only the columns present in cValues are overwritten on the row
                    // with this ManufacturerId.
                    long id = db.insertWithOnConflict("ManufacturerTable", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                    if (id == -1)
                        db.update("ManufacturerTable", cValues, "ManufacturerId= ?", new String[]{String.valueOf(categoryEntity.Id)});
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Upserts per-order credit terms into OrderCreditTable keyed by OrderId. OrderTotal is stored
     * in SubTotalPrice, CreditInterest in Price and CreditDays in PharmacyEligibleCreditDays;
     * getOrderCredit reverses this.
     */
    public void AddUpdateCredit(ArrayList<CreditModel> creditEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (CreditModel creditEntity : creditEntities) {
                try {
                    ContentValues cValues = new ContentValues();
                    if (!StringUtils.isBlank(creditEntity.OrderId))
                        cValues.put("OrderId", creditEntity.OrderId);
                    if (creditEntity.OrderTotal != null)
                        cValues.put("SubTotalPrice", creditEntity.OrderTotal);
                    if (creditEntity.CreditInterest != null)
                        cValues.put("Price", creditEntity.CreditInterest);
                    if (creditEntity.CreditDays != null)
                        cValues.put("PharmacyEligibleCreditDays", creditEntity.CreditDays);
                    // Example: saving credit for order "A1" a second time, the insert is ignored
                    // and the update sets SubTotalPrice, Price and PharmacyEligibleCreditDays on
                    // row A1 to whichever new values are non-null.
                    long id = db.insertWithOnConflict("OrderCreditTable", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                    if (id == -1)
                        db.update("OrderCreditTable", cValues, "OrderId= ?", new String[]{String.valueOf(creditEntity.OrderId)});
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the credit terms stored for one order. The loop copies every matching row into the
     * same object, so with several rows the last one read wins. With none, all fields stay unset,
     * and the caller gets a blank CreditModel rather than null.
     */
    public CreditModel getOrderCredit(String orderId) {
        CreditModel order_tab = new CreditModel();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from OrderCreditTable where OrderId = ?";
            // String.valueOf means the bind never receives null, which rawQuery rejects for string
            // arguments. A null orderId is instead searched as the text "null".
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(orderId)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.CreditDays = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyEligibleCreditDays"));
                        order_tab.CreditInterest = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));
                        order_tab.OrderTotal = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));

                    }

                } while (cOrdersTable.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return order_tab;
    }

    /**
     * Returns every CategoryTable row, including those with CategoryIsDeleted set; no filter on
     * Deleted is applied here. Rows come in the table's default order.
     */
    public ArrayList<CategoryEntitiy> getCategories() {
        ArrayList<CategoryEntitiy> orders = new ArrayList<CategoryEntitiy>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from CategoryTable";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    CategoryEntitiy order_tab = new CategoryEntitiy();
                    {
                        order_tab.Id = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryId"));
                        order_tab.Name = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryName"));
                        order_tab.CreatedOnUtc = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryCreatedTime"));
                        order_tab.Deleted = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryIsDeleted"));
                    }
                    // Each row gets its own entity, so unlike the single-row lookups no values
                    // carry over from one row to the next.
                    orders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return orders;
    }

    /**
     * Returns every ManufacturerTable row as a CategoryEntitiy, with the same fields getCategories
     * fills and no filter on the deleted flag.
     */
    public ArrayList<CategoryEntitiy> getManufacturers() {
        ArrayList<CategoryEntitiy> orders = new ArrayList<CategoryEntitiy>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from ManufacturerTable";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    CategoryEntitiy order_tab = new CategoryEntitiy();
                    {
                        order_tab.Id = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ManufacturerId"));
                        order_tab.Name = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ManufacturerName"));
                        order_tab.CreatedOnUtc = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ManufacturerCreatedTime"));
                        order_tab.Deleted = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ManufacturerIsDeleted"));
                    }
                    orders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return orders;
    }


    /**
     * Looks up one category by CategoryId. Only Name, CreatedOnUtc and Deleted are copied, so the
     * result's Id stays unset. An unknown id gives an entity with every field unset rather than
     * null.
     */
    public CategoryEntitiy getCategoryDetails(String id) {
        CategoryEntitiy order_tab = new CategoryEntitiy();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from CategoryTable where CategoryId = ?";
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(id)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    {
                        order_tab.Name = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryName"));
                        order_tab.CreatedOnUtc = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryCreatedTime"));
                        order_tab.Deleted = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryIsDeleted"));

                    }

                } while (cOrdersTable.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return order_tab;
    }

    /**
     * Upserts one catalogue product keyed by ProductId. Unlike the batch writers there is no
     * per-item catch: any failure skips setTransactionSuccessful
     * and rolls the write back. Manufacturer is stored in ShortDescription, ProductType in
     * ProductColor, ShortDescription in CategoryId and IsDeleted in ProductIsApproved.
     */
    public void AddUpdateCategoryProducts(CategoryProductEntity productEntity) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            {
                ContentValues cValues = new ContentValues();
                if (!StringUtils.isBlank(productEntity.ProductId))
                    cValues.put("ProductId", productEntity.ProductId);
                if (productEntity.Name != null)
                    cValues.put("ProductName", productEntity.Name);
                // MaxRetailPrice goes to Price, which getCategoryProducts casts to REAL for its
                // price sorts. SQLite casts text that does not start with a number to 0, so such a
                // product sorts as if it were free.
                if (productEntity.MaxRetailPrice != null)
                    cValues.put("Price", productEntity.MaxRetailPrice);
                if (productEntity.Image != null)
                    cValues.put("ProductImage", productEntity.Image);
                if (productEntity.IsDeleted != null)
                    cValues.put("ProductIsApproved", productEntity.IsDeleted);
                if (productEntity.CreatedOn != null)
                    cValues.put("ProductDate", productEntity.CreatedOn);

                if (productEntity.Manufacturer != null)
                    cValues.put("ShortDescription", productEntity.Manufacturer);

                if (productEntity.ProductType != null)
                    cValues.put("ProductColor", productEntity.ProductType);

                if (productEntity.ShortDescription != null)
                    cValues.put("CategoryId", productEntity.ShortDescription);

                {
                    // A null or empty Schemes list writes nothing, so an update keeps the stored
                    // SchemesCategory JSON.
                    if (productEntity.Schemes != null && productEntity.Schemes.size() > 0)
                        cValues.put("SchemesCategory", new Gson().toJson(productEntity.Schemes));
                }
                if (productEntity.FullDescription != null)
                    cValues.put("CategoryProductFullDescription", productEntity.FullDescription);
                if (productEntity.StockQuantity != null)
                    cValues.put("CategoryProductStockQuantity", productEntity.StockQuantity);
                // A clash on insert becomes an update keyed by ProductId. Because only present
                // fields are in cValues, resending product "7" with just a new MaxRetailPrice
                // changes only Price on row 7.
                long id = db.insertWithOnConflict("CategoryTableProducts", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                    db.update("CategoryTableProducts", cValues, "ProductId= ?",
                            new String[]{String.valueOf(productEntity.ProductId)});
            }
            // Marks the write for commit. If anything above threw, this line is skipped, and
            // endTransaction in the finally rolls the write back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.i(TAG, " AddUpdatePharmacydetails : " + e1.getMessage());
            }
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Lists every catalogue product in the order named by sortType: "AtoZ" by name,
     * "Price(LowtoHigh)" and "Price(HightoLow)" by numeric price, "NewProducts" by ProductDate
     * with the latest first. The names are matched ignoring case. The column mapping mirrors
     * AddUpdateCategoryProducts, and each row's SchemesCategory JSON is parsed into its Schemes
     * list.
     */
    public ArrayList<CategoryProductEntity> getCategoryProducts(String sortType) {
        ArrayList<CategoryProductEntity> orders = new ArrayList<CategoryProductEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = null;
            // A null sortType throws at equalsIgnoreCase; the catch takes it and the list comes
            // back empty. The price sorts cast the text Price to REAL, so "9.5" comes before "10",
            // whereas a plain text sort would put "10" first because '1' sorts before '9'.
            if (sortType.equalsIgnoreCase("AtoZ"))
                ordersQuery = "select * from CategoryTableProducts order by ProductName";
            else if (sortType.equalsIgnoreCase("Price(LowtoHigh)"))
                ordersQuery = "select * from CategoryTableProducts order by CAST(Price AS REAL) ASC";
            else if (sortType.equalsIgnoreCase("Price(HightoLow)"))
                ordersQuery = "select * from CategoryTableProducts order by CAST(Price AS REAL) desc";
            else if (sortType.equalsIgnoreCase("NewProducts"))
                ordersQuery = "select * from CategoryTableProducts order by ProductDate desc";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    CategoryProductEntity order_tab = new CategoryProductEntity();
                    {
                        order_tab.ProductId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductId"));
                        order_tab.Name = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductName"));
                        order_tab.MaxRetailPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));
                        order_tab.Image = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductImage"));
                        order_tab.IsDeleted = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductIsApproved"));
                        order_tab.CreatedOn = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.Manufacturer = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ShortDescription"));
                        order_tab.ProductType = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductColor"));
                        order_tab.ShortDescription = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryId"));
                        order_tab.FullDescription = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryProductFullDescription"));
                        order_tab.StockQuantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryProductStockQuantity"));

                        // A NULL SchemesCategory gives a null Schemes list, not an empty one, so
                        // callers must check for null before iterating.
                        String Products = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SchemesCategory"));
                        Gson g = new Gson();
                        Type listType = new TypeToken<ArrayList<SchemeEntity>>() {
                        }.getType();
                        order_tab.Schemes = g.fromJson(Products, listType);

                    }

                    orders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return orders;
    }

    /**
     * Returns one catalogue product by ProductId with the same mapping as getCategoryProducts,
     * except that Schemes is never read and stays unset. getCategoryProductsDetails is the variant
     * that also parses the schemes. An unknown id gives an entity whose fields are all unset.
     */
    public CategoryProductEntity getCategoryProductsById(String id) {
        CategoryProductEntity order_tab = new CategoryProductEntity();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from CategoryTableProducts where ProductId = ?";
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(id)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    {
                        order_tab.ProductId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductId"));
                        order_tab.Name = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductName"));
                        order_tab.MaxRetailPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));
                        order_tab.Image = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductImage"));
                        order_tab.IsDeleted = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductIsApproved"));
                        order_tab.CreatedOn = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.Manufacturer = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ShortDescription"));
                        order_tab.ProductType = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductColor"));
                        order_tab.ShortDescription = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryId"));
                        order_tab.FullDescription = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryProductFullDescription"));
                        order_tab.StockQuantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CategoryProductStockQuantity"));
                    }

                } while (cOrdersTable.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return order_tab;
    }

    /**
     * Saves order line items into OrdersDetailsTable, matched by Id stored in OrderItemId: updated
     * when found, inserted otherwise. Scheme data sits in unrelated columns: IsSchemeApplied in
     * Name, IsSchemeBenifitProduct in DeliveryDate, SchemeAppliedId in CurrentOrderStatus and
     * DiscountAmount in PharmacyName. getOrdersDetails reads them back from the same columns.
     */
    public void AddUpdateOrdersDetails(ArrayList<OrderEntity> orderEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (OrderEntity orderEntity : orderEntities) {
                try {
                    ContentValues cValues = new ContentValues();
                    if (!StringUtils.isBlank(orderEntity.OrderId))
                        cValues.put("OrderId", orderEntity.OrderId);
                    if (orderEntity.Id != null)
                        cValues.put("OrderItemId", orderEntity.Id);
                    if (orderEntity.IsSchemeApplied != null)
                        cValues.put("Name", orderEntity.IsSchemeApplied);
                    if (orderEntity.CreatedDate != null)
                        cValues.put("ProductDate", orderEntity.CreatedDate);
                    if (orderEntity.IsSchemeBenifitProduct != null)
                        cValues.put("DeliveryDate", orderEntity.IsSchemeBenifitProduct);
                    if (orderEntity.SchemeAppliedId != null)
                        cValues.put("CurrentOrderStatus", orderEntity.SchemeAppliedId);
                    if (orderEntity.PharmacyId != null)
                        cValues.put("PharmacyId", orderEntity.PharmacyId);
                    // Id is written a second time into ProductIsDelivered, and getOrdersDetails
                    // reads Id back from that column, not from OrderItemId.
                    if (orderEntity.Id != null)
                        cValues.put("ProductIsDelivered", orderEntity.Id);
                    if (orderEntity.Quantity != null)
                        cValues.put("Quantity", orderEntity.Quantity);
                    if (orderEntity.TotalPrice != null)
                        cValues.put("Price", orderEntity.TotalPrice);
                    if (orderEntity.TotalDiscount != null)
                        cValues.put("Discount", orderEntity.TotalDiscount);
                    if (orderEntity.TotalTax != null)
                        cValues.put("Tax", orderEntity.TotalTax);
                    if (orderEntity.DeliveryPrice != null)
                        cValues.put("DeliveryPrice", orderEntity.DeliveryPrice);
                    if (orderEntity.SubTotalPrice != null)
                        cValues.put("SubTotalPrice", orderEntity.SubTotalPrice);
                    if (orderEntity.DiscountAmount != null)
                        cValues.put("PharmacyName", orderEntity.DiscountAmount);
                    {
                        if (orderEntity.Product != null)
                            cValues.put("Product", new Gson().toJson(orderEntity.Product));
                    }
                    // The row is looked up before writing, so the choice between update and insert
                    // does not rely on a unique key over OrderItemId. A null Id is searched as the
                    // text "null".
                    String selectQuery = "SELECT * FROM OrdersDetailsTable WHERE OrderItemId = ?";
                    Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderEntity.Id)});
                    boolean found = cursor.moveToFirst();
                    cursor.close();
                    if (found) {
                        db.update("OrdersDetailsTable", cValues, "OrderItemId = ?",
                                new String[]{String.valueOf(orderEntity.Id)});
                    } else
                        db.insertOrThrow("OrdersDetailsTable", null, cValues);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }

            }
            // Commits every item that succeeded; an item that failed leaves no partial row,
            // because its update or insert is a single statement.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Saves returned orders into ReturnOrdersTable. The return's own Id is stored in PharmacyId,
     * ReturnedQuantities in Quantity and the returned Product as JSON in Product. getReturnOrders
     * and getReturnOrdersBetWeenDates read Id back from PharmacyId, while getReturnOrdersById
     * reads that column into PharmacyId.
     */
    public void AddUpdateReturnOrdersDetails(ArrayList<OrderReturnEntity> returnEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (OrderReturnEntity returnEntity : returnEntities) {
                try {
                    ContentValues cValues = new ContentValues();
                    if (!StringUtils.isBlank(returnEntity.OrderId))
                        cValues.put("OrderId", returnEntity.OrderId);
                    // PharmacyId therefore holds the return's Id, not a pharmacy id, and it is
                    // also the key the lookup below uses.
                    if (!StringUtils.isBlank(returnEntity.Id))
                        cValues.put("PharmacyId", returnEntity.Id);
                    if (returnEntity.CreatedDate != null)
                        cValues.put("ProductDate", returnEntity.CreatedDate);
                    if (returnEntity.CurrentOrderStatus != null)
                        cValues.put("CurrentOrderStatus", returnEntity.CurrentOrderStatus);
                    if (returnEntity.ReturnedQuantities != null)
                        cValues.put("Quantity", returnEntity.ReturnedQuantities);
                    if (returnEntity.TotalPrice != null)
                        cValues.put("Price", returnEntity.TotalPrice);
                    if (returnEntity.TotalDiscount != null)
                        cValues.put("Discount", returnEntity.TotalDiscount);
                    if (returnEntity.TotalTax != null)
                        cValues.put("Tax", returnEntity.TotalTax);
                    if (returnEntity.DeliveryPrice != null)
                        cValues.put("DeliveryPrice", returnEntity.DeliveryPrice);
                    if (returnEntity.SubTotalPrice != null)
                        cValues.put("SubTotalPrice", returnEntity.SubTotalPrice);
                    if (returnEntity.PharmacyName != null)
                        cValues.put("PharmacyName", returnEntity.PharmacyName);
                    {

                        if (returnEntity.Product != null)
                            cValues.put("Product", new Gson().toJson(returnEntity.Product));
                    }
                    // The insert's result is not checked. Whether a row was added or the insert
                    // was ignored, the lookup below still runs, and every row whose PharmacyId
                    // equals this Id is then overwritten with the same values.
                    db.insertWithOnConflict("ReturnOrdersTable", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                    String selectQuery = "select * from ReturnOrdersTable where PharmacyId = ?";

                    Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(returnEntity.Id)});
                    int found = cursor.getCount();
                    cursor.close();

                    // found counts rows rather than just testing for one, but any count above zero
                    // leads to the same single update over all of them.
                    if (found > 0) {
                        db.update("ReturnOrdersTable", cValues, "PharmacyId= ?",
                                new String[]{String.valueOf(returnEntity.Id)});

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }
            }
            // Commits after the loop; a return whose write threw was logged inside the loop and is
            // left out.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns every ReturnOrdersTable row, with no filter and no ordering. PharmacyName is read as
     * plain text here, unlike OrdersTable, where a column with that name holds return-order JSON.
     */
    public ArrayList<OrderReturnEntity> getReturnOrders() {
        ArrayList<OrderReturnEntity> orders = new ArrayList<OrderReturnEntity>();

        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;

        try {
            String ordersQuery = "select * from ReturnOrdersTable";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderReturnEntity order_tab = new OrderReturnEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.Id = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyName"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.ReturnedQuantities = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.CurrentOrderStatus = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CurrentOrderStatus"));

                        {
                            String returnProducts = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("Product"));
                            Gson g = new Gson();
                            // Product holds one SearchMedicineEntity as JSON, not a list, matching
                            // what AddUpdateReturnOrdersDetails wrote. A NULL column leaves
                            // Product null.
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            order_tab.Product = g.fromJson(returnProducts, listType);

                        }
                    }

                    orders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return orders;
    }

    /**
     * Returns all return rows for one order. SQLite matches column names ignoring case, so orderId
     * in the where clause refers to the OrderId column. Here the PharmacyId column, which holds
     * the return's Id, goes into the entity's PharmacyId field and Id stays unset, unlike
     * getReturnOrders.
     */
    public ArrayList<OrderReturnEntity> getReturnOrdersById(String orderId) {
        ArrayList<OrderReturnEntity> orders = new ArrayList<OrderReturnEntity>();

        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from ReturnOrdersTable where orderId = ?";
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(orderId)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderReturnEntity order_tab = new OrderReturnEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyName"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));
                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.ReturnedQuantities = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));
                        order_tab.CurrentOrderStatus = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CurrentOrderStatus"));
                        {
                            String returnProducts = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("Product"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            order_tab.Product = g.fromJson(returnProducts, listType);
                        }

                    }

                    orders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return orders;
    }


    /**
     * Records that a product belongs to a category in ProductCategoryMappingTable. It inserts only
     * when the same ProductId/CategoryId pair is not stored yet, so repeated calls leave one row
     * per pair. No transaction is used; the single insert stands alone. Rows written here get no
     * ManufacturerId value.
     */
    public void addProductCategoryMappingToDb(CategoryProductEntity productEntity) {
        SQLiteDatabase db = super.getWritableDatabase();
        ContentValues mCV = new ContentValues();
        Cursor mCursor = null;
        try {
            {
                if (!StringUtils.isBlank(productEntity.ProductId))
                    mCV.put("ProductId", productEntity.ProductId);
                if (!StringUtils.isBlank(productEntity.CategoryId))
                    mCV.put("CategoryId", productEntity.CategoryId);


                String selectQuery = "SELECT * FROM ProductCategoryMappingTable";
                selectQuery = selectQuery + " WHERE ProductId = ? " +
                        " AND CategoryId =?";

                // A blank ProductId or CategoryId is left out of mCV, but the lookup still binds
                // String.valueOf of it. For example, a null CategoryId is searched as "null" while
                // the inserted row gets no CategoryId value.
                mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productEntity.ProductId),
                        String.valueOf(productEntity.CategoryId)});

                // moveToFirst is false on an empty result, so the insert runs only for a new pair.
                // insertOrThrow throws on a constraint failure, and the catch below prints that
                // exception.
                if (!mCursor.moveToFirst()) {
                    db.insertOrThrow("ProductCategoryMappingTable", null, mCV);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCursor.close();
        mCV.clear();
        db.close();
    }

    /**
     * Same as addProductCategoryMappingToDb but for the product's ManufacturerId, written to the
     * same ProductCategoryMappingTable. Rows written here get no CategoryId value. The IS NOT NULL
     * filter in getCategoryIdByProduct keeps rows without a CategoryId out of its result.
     */
    public void addProductManufacturerMappingToDb(CategoryProductEntity productEntity) {
        SQLiteDatabase db = super.getWritableDatabase();
        ContentValues mCV = new ContentValues();
        Cursor mCursor = null;
        try {
            {
                if (!StringUtils.isBlank(productEntity.ProductId))
                    mCV.put("ProductId", productEntity.ProductId);
                if (!StringUtils.isBlank(productEntity.ManufacturerId))
                    mCV.put("ManufacturerId", productEntity.ManufacturerId);

                String selectQuery = "SELECT * FROM ProductCategoryMappingTable";
                selectQuery = selectQuery + " WHERE ProductId = ? " +
                        "AND ManufacturerId=?";

                mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productEntity.ProductId),
                        String.valueOf(productEntity.ManufacturerId)});

                if (!mCursor.moveToFirst()) {
                    db.insertOrThrow("ProductCategoryMappingTable", null, mCV);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCursor.close();
        mCV.clear();
        db.close();
    }

    /**
     * Returns the catalogue products mapped to a category, in mapping-table order. Each mapping
     * row leads to a separate getCategoryProductsDetails lookup, so there is one extra query per
     * product. A mapped id that is missing from CategoryTableProducts still yields an entity, with
     * null fields.
     */
    public List<CategoryProductEntity> getProductListByCategoryId(String categoryId) {
        List<CategoryProductEntity> categoryProductEntityList = new ArrayList<>();
        SQLiteDatabase db = super.getWritableDatabase();
        Gson gson = new Gson();
        Cursor mCursor = null;
        try {
            String selectQuery = "SELECT * FROM ProductCategoryMappingTable WHERE CategoryId = ?";

            mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(categoryId)});

            int ProductOrderCount = mCursor.getCount();
            if (mCursor.moveToFirst()) {
                int i = 0;
                // isAfterLast turns true once moveToNext steps past the last row, which ends the
                // walk.
                while ((!mCursor.isAfterLast())) {

                    CategoryProductEntity category_Product_tab = new CategoryProductEntity();
                    category_Product_tab.ProductId = mCursor.getString(mCursor
                            .getColumnIndex("ProductId"));

                    CategoryProductEntity categoryProductEntity = getCategoryProductsDetails(category_Product_tab.ProductId);
                    // i counts up from 0 with each add, so add(i, ...) always appends, and the
                    // list keeps cursor order.
                    categoryProductEntityList.add(i, categoryProductEntity);

                    i++;
                    mCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mCursor.close();
        db.close();
        return categoryProductEntityList;
    }

    /**
     * Manufacturer counterpart of getProductListByCategoryId. It walks the mapping rows with this
     * ManufacturerId and loads each product through getCategoryProductsDetails, one query per row.
     */
    public List<CategoryProductEntity> getProductListByManufacturerId(String manufacturerId) {
        List<CategoryProductEntity> categoryProductEntityList = new ArrayList<>();
        SQLiteDatabase db = super.getWritableDatabase();
        Gson gson = new Gson();
        Cursor mCursor = null;
        try {
            String selectQuery = "SELECT * FROM ProductCategoryMappingTable WHERE ManufacturerId = ?";

            mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(manufacturerId)});

            int ProductOrderCount = mCursor.getCount();
            if (mCursor.moveToFirst()) {
                int i = 0;
                while ((!mCursor.isAfterLast())) {

                    CategoryProductEntity category_Product_tab = new CategoryProductEntity();
                    category_Product_tab.ProductId = mCursor.getString(mCursor
                            .getColumnIndex("ProductId"));
                    CategoryProductEntity categoryProductEntity = getCategoryProductsDetails(category_Product_tab.ProductId);

                    categoryProductEntityList.add(i, categoryProductEntity);

                    i++;
                    mCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mCursor.close();
        db.close();
        return categoryProductEntityList;
    }

    /**
     * Returns the category ids mapped to one product; there may be several, in table order, and an
     * unmapped product gives an empty list. Rows with no CategoryId are kept out, which includes
     * the manufacturer mappings that share this table.
     */
    public List<String> getCategoryIdByProduct(String productId) {
        List<String> categoryProductEntityList = new ArrayList<>();
        SQLiteDatabase db = super.getWritableDatabase();
        Gson gson = new Gson();
        Cursor mCursor = null;
        try {
            String selectQuery = "SELECT * FROM ProductCategoryMappingTable WHERE ProductId = ? AND CategoryId IS NOT NULL";

            mCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

            int ProductOrderCount = mCursor.getCount();
            if (mCursor.moveToFirst()) {

                while ((!mCursor.isAfterLast())) {

                    String categoryId = mCursor.getString(mCursor
                            .getColumnIndex("CategoryId"));
                    categoryProductEntityList.add(categoryId);
                    mCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mCursor.close();
        db.close();
        return categoryProductEntityList;
    }


    /**
     * Loads one catalogue product together with its Schemes list parsed from SchemesCategory. Both
     * product-list methods above call it once per mapping row. With no matching row it returns an
     * entity whose fields are all unset, never null.
     */
    public CategoryProductEntity getCategoryProductsDetails(String productId) {
        SQLiteDatabase db = super.getWritableDatabase();
        CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
        Cursor cursorTwo = null;

        try {
            String selectQueryTwo = "select * from CategoryTableProducts where ProductId = ?";

            cursorTwo = db.rawQuery(selectQueryTwo, new String[]{String.valueOf(productId)});

            int ProductOrderCount = cursorTwo.getCount();
            // The loop writes every matching row into the same entity, so only the last row's
            // values remain.
            if (cursorTwo.moveToFirst()) {
                do {
                    categoryProductEntity.ProductId = cursorTwo.getString(cursorTwo
                            .getColumnIndex("ProductId"));

                    categoryProductEntity.Name = cursorTwo.getString(cursorTwo
                            .getColumnIndex("ProductName"));

                    categoryProductEntity.MaxRetailPrice = cursorTwo.getString(cursorTwo
                            .getColumnIndex("Price"));

                    categoryProductEntity.Image = cursorTwo.getString(cursorTwo
                            .getColumnIndex("ProductImage"));
                    categoryProductEntity.IsDeleted = cursorTwo.getString(cursorTwo
                            .getColumnIndex("ProductIsApproved"));
                    categoryProductEntity.CreatedOn = cursorTwo.getString(cursorTwo
                            .getColumnIndex("ProductDate"));
                    categoryProductEntity.Manufacturer = cursorTwo.getString(cursorTwo
                            .getColumnIndex("ShortDescription"));
                    categoryProductEntity.ProductType = cursorTwo.getString(cursorTwo
                            .getColumnIndex("ProductColor"));
                    categoryProductEntity.ShortDescription = cursorTwo.getString(cursorTwo
                            .getColumnIndex("CategoryId"));
                    categoryProductEntity.FullDescription = cursorTwo.getString(cursorTwo
                            .getColumnIndex("CategoryProductFullDescription"));
                    categoryProductEntity.StockQuantity = cursorTwo.getString(cursorTwo
                            .getColumnIndex("CategoryProductStockQuantity"));
                    String Products = cursorTwo.getString(cursorTwo
                            .getColumnIndex("SchemesCategory"));
                    Gson g = new Gson();
                    Type listType = new TypeToken<ArrayList<SchemeEntity>>() {
                    }.getType();

                    categoryProductEntity.Schemes = g.fromJson(Products, listType);
                } while (cursorTwo.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        if (cursorTwo != null)
            cursorTwo.close();
        return categoryProductEntity;
    }

    /**
     * Removes cart lines by their Id, stored in ChatId, but only while they are unapproved. An
     * approved line with the same ChatId stays in place, and the caller is not told whether any
     * row was deleted.
     */
    public void deleteProduct(String chatId) {
        try {

            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete("PharmacyOrders", "ChatId= ? AND ProductIsApproved = 'false' ",
                        new String[]{String.valueOf(chatId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether a product already has an unapproved, non-benefit cart line. Finding any row is
     * enough, so a product that has only a benefit line returns false.
     */
    public boolean CheckProductExists(String productId) {
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        boolean available = false;
        try {
            String selectQuery = "select * from PharmacyOrders where ProductIsApproved = 'false' AND ProductId = ?"
                    + " and IsSchemeBenefitProduct = 'false' ";

            cOrdersTable = database.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

            int count = cOrdersTable.getCount();
            // A failed query leaves available false, so an error reads the same as "no line".
            if (cOrdersTable.getCount() > 0)
                available = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return available;
    }

    /**
     * Returns the unapproved cart line of a product, not its benefit line. With several lines the
     * last row read wins; with none, an entity with null fields is returned. ShortDescription is
     * read into Description.
     */
    public ProductEntity getProductMainId(String productId) {
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        ProductEntity cartAllItems = new ProductEntity();
        try {
            String selectQuery = "select * from PharmacyOrders where ProductIsApproved = 'false' AND ProductId = ? AND IsSchemeBenefitProduct = 'false' ";
            cOrdersTable = database.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    cartAllItems.Id = cOrdersTable.getString(cOrdersTable.getColumnIndex("ChatId"));
                    cartAllItems.ProductId = cOrdersTable.getString(cOrdersTable.getColumnIndex("ProductId"));
                    cartAllItems.Quantity = cOrdersTable.getString(cOrdersTable.getColumnIndex("Quantity"));
                    cartAllItems.Price = cOrdersTable.getString(cOrdersTable.getColumnIndex("Price"));
                    cartAllItems.ProductName = cOrdersTable.getString(cOrdersTable.getColumnIndex("ProductName"));
                    cartAllItems.ApprovedSlot = cOrdersTable.getString(cOrdersTable.getColumnIndex("ApprovedSlot"));
                    cartAllItems.CreatedDate = cOrdersTable.getString(cOrdersTable.getColumnIndex("ProductDate"));
                    cartAllItems.Description = cOrdersTable.getString(cOrdersTable.getColumnIndex("ShortDescription"));
                    cartAllItems.IsPrioritize = cOrdersTable.getString(cOrdersTable.getColumnIndex("ProductColor"));
                    cartAllItems.IsDelivered = cOrdersTable.getString(cOrdersTable.getColumnIndex("ProductIsDelivered"));
                    cartAllItems.OrderId = cOrdersTable.getString(cOrdersTable.getColumnIndex("OrderId"));

                    String productString = cOrdersTable.getString(cOrdersTable.getColumnIndex("ProductStatus"));
                    Gson g = new Gson();
                    // ProductStatus and ProductValidity hold the JSON that AddUpdateProducts wrote
                    // for Product and Scheme. A NULL column gives a null object.
                    Type listType = new TypeToken<SearchMedicineEntity>() {}.getType();
                    cartAllItems.Product = g.fromJson(productString, listType);
                    String schemeString = cOrdersTable.getString(cOrdersTable.getColumnIndex("ProductValidity"));
                    listType = new TypeToken<SchemeEntity>() {}.getType();
                    cartAllItems.Scheme = g.fromJson(schemeString, listType);
                } while (cOrdersTable.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return cartAllItems;
    }

    /**
     * Returns the line items of one order from OrdersDetailsTable, undoing AddUpdateOrdersDetails'
     * column reuse: Name back to IsSchemeApplied, DeliveryDate to IsSchemeBenifitProduct,
     * PharmacyName to DiscountAmount and ProductIsDelivered to Id. The rows come in table order;
     * an unknown order gives an empty list.
     */
    public ArrayList<OrderEntity> getOrdersDetails(String orderId) {
        ArrayList<OrderEntity> orders = new ArrayList<OrderEntity>();

        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;

        try {
            String ordersQuery = "select * from OrdersDetailsTable where OrderId = ? ";
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(orderId)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderEntity order_tab = new OrderEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.IsSchemeApplied = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Name"));
                        // For these rows CurrentOrderStatus holds SchemeAppliedId, so the same
                        // text lands in SchemeAppliedId here and in CurrentOrderStatus a few lines
                        // below.
                        order_tab.SchemeAppliedId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CurrentOrderStatus"));
                        order_tab.IsSchemeBenifitProduct = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryDate"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.DiscountAmount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyName"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.Id = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductIsDelivered"));
                        order_tab.CurrentOrderStatus = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CurrentOrderStatus"));
                        {

                            String orderProducts = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("Product"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            order_tab.Product = g.fromJson(orderProducts, listType);
                        }
                    }
                    orders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();
        return orders;
    }

    /**
     * Returns the returns whose ProductDate lies between the two bounds, both inclusive. BETWEEN
     * compares the stored text, so the bounds must use ProductDate's layout. With year-first text,
     * a todate that has no time part leaves out later times on that day, because a longer string
     * sharing the same prefix sorts after it.
     */
    public ArrayList<OrderReturnEntity> getReturnOrdersBetWeenDates(String fromdate, String todate) {
        ArrayList<OrderReturnEntity> myOrders = new ArrayList<OrderReturnEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "SELECT * FROM ReturnOrdersTable WHERE ProductDate BETWEEN ? AND ?";
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(fromdate), String.valueOf(todate)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderReturnEntity order_tab = new OrderReturnEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        // The PharmacyId column holds the return's Id, written by
                        // AddUpdateReturnOrdersDetails, and goes back into Id here.
                        order_tab.Id = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyName"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.ReturnedQuantities = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));
                        order_tab.CurrentOrderStatus = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("CurrentOrderStatus"));
                        {

                            String returnProducts = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("Product"));

                            Gson g = new Gson();
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            order_tab.Product = g.fromJson(returnProducts, listType);
                        }
                    }

                    myOrders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return myOrders;
    }

    /**
     * Returns the order headers whose ProductDate, the order's CreatedDate, lies in the inclusive
     * text range from fromdate to todate, mapped as in getOrders. Swapped bounds return nothing,
     * because BETWEEN needs the lower value first.
     */
    public ArrayList<OrderEntity> getOrdersBetweenDates(String fromdate, String todate) {
        ArrayList<OrderEntity> myOrders = new ArrayList<OrderEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "SELECT * FROM OrdersTable WHERE ProductDate BETWEEN ? AND ?";
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(fromdate), String.valueOf(todate)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderEntity order_tab = new OrderEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.UserName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Name"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveredDate = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("DeliveryDate"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.CurrentOrderStatus = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("CurrentOrderStatus"));

                        order_tab.CreditInterest = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditAmount"));

                        order_tab.CreditDays = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditDays"));
                        order_tab.IsCreditOrder = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderISCredit"));
                        order_tab.PackagingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("PackagingCharges"));
                        order_tab.TotalAmountPaid = cOrdersTable.getString(cOrdersTable.getColumnIndex("TotalAmountPaid"));
                        order_tab.ShippingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("ShippingCharges"));
                        order_tab.ExpectedDeliveryDate = cOrdersTable.getString(cOrdersTable.getColumnIndex("ExpectedDeliveryDate"));
                        // One Gson parses three JSON columns: TaxList into a TaxModel list,
                        // ProductIsDelivered into the OrderDetails list and PharmacyName into the
                        // ReturnOrders list. A column that was never written because its list was
                        // empty at insert comes back as a null list.
                        Gson g = new Gson();
                        String taxHistory = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("TaxList"));
                        Type listType = new TypeToken<ArrayList<TaxModel>>() {
                        }.getType();
                        order_tab.TaxUsageHistory = g.fromJson(taxHistory, listType);

                        {
                            String Products = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("ProductIsDelivered"));
                            listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            order_tab.OrderDetails = g.fromJson(Products, listType);
                        }
                        {
                            String returnOrders = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("PharmacyName"));
                            listType = new TypeToken<ArrayList<OrderReturnEntity>>() {
                            }.getType();
                            order_tab.ReturnOrders = g.fromJson(returnOrders, listType);
                        }

                    }

                    myOrders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return myOrders;
    }

    /**
     * Returns every order header in OrdersTable, with no filter and in table order, reversing the
     * column mapping of AddUpdateOrders, including its three JSON list columns.
     */
    public ArrayList<OrderEntity> getOrders() {
        ArrayList<OrderEntity> myOrders = new ArrayList<OrderEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from OrdersTable";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderEntity order_tab = new OrderEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.UserName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Name"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveredDate = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("DeliveryDate"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.CurrentOrderStatus = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("CurrentOrderStatus"));

                        order_tab.CreditInterest = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditAmount"));

                        order_tab.CreditDays = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditDays"));
                        order_tab.IsCreditOrder = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderISCredit"));
                        order_tab.PackagingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("PackagingCharges"));
                        order_tab.TotalAmountPaid = cOrdersTable.getString(cOrdersTable.getColumnIndex("TotalAmountPaid"));
                        order_tab.ShippingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("ShippingCharges"));
                        order_tab.ExpectedDeliveryDate = cOrdersTable.getString(cOrdersTable.getColumnIndex("ExpectedDeliveryDate"));
                        // TaxList, ProductIsDelivered and PharmacyName are parsed as JSON lists
                        // here. A malformed value throws, the catch ends the whole read, and the
                        // orders gathered so far are returned.
                        Gson g = new Gson();
                        String taxHistory = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("TaxList"));
                        Type listType = new TypeToken<ArrayList<TaxModel>>() {
                        }.getType();
                        order_tab.TaxUsageHistory = g.fromJson(taxHistory, listType);

                        {
                            String Products = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("ProductIsDelivered"));
                            listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            order_tab.OrderDetails = g.fromJson(Products, listType);
                        }
                        {
                            String returnOrders = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("PharmacyName"));
                            listType = new TypeToken<ArrayList<OrderReturnEntity>>() {
                            }.getType();
                            order_tab.ReturnOrders = g.fromJson(returnOrders, listType);
                        }

                    }

                    myOrders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return myOrders;
    }

    /**
     * Looks up one order header by OrderId. With no row the result is a blank OrderEntity, not
     * null; with duplicates, the last row read fills the fields.
     */
    public OrderEntity getOrderById(String Id) {
        OrderEntity order_tab = new OrderEntity();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;
        try {
            String ordersQuery = "select * from OrdersTable where OrderId = ?";
            cOrdersTable = database.rawQuery(ordersQuery, new String[]{String.valueOf(Id)});

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.UserName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Name"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveredDate = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("DeliveryDate"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.CurrentOrderStatus = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("CurrentOrderStatus"));

                        order_tab.CreditInterest = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditAmount"));

                        order_tab.CreditDays = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditDays"));
                        order_tab.IsCreditOrder = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderISCredit"));
                        order_tab.PackagingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("PackagingCharges"));
                        order_tab.TotalAmountPaid = cOrdersTable.getString(cOrdersTable.getColumnIndex("TotalAmountPaid"));
                        order_tab.ShippingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("ShippingCharges"));
                        order_tab.ExpectedDeliveryDate = cOrdersTable.getString(cOrdersTable.getColumnIndex("ExpectedDeliveryDate"));

                        Gson g = new Gson();

                        String taxHistory = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("TaxList"));

                        Type listType = new TypeToken<ArrayList<TaxModel>>() {
                        }.getType();
                        order_tab.TaxUsageHistory = g.fromJson(taxHistory, listType);

                        {
                            String Products = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("ProductIsDelivered"));

                            listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            order_tab.OrderDetails = g.fromJson(Products, listType);
                        }
                        {
                            String returnOrders = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("PharmacyName"));

                            listType = new TypeToken<ArrayList<OrderReturnEntity>>() {
                            }.getType();
                            order_tab.ReturnOrders = g.fromJson(returnOrders, listType);
                        }

                    }

                } while (cOrdersTable.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return order_tab;
    }

    /**
     * Counts the OrdersTable rows by running a full select and taking the cursor's count. It
     * returns 0 if the query fails.
     */
    public int getOrdersCount() {
        int count = 0;
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;

        try {
            String ordersQuery = "select * from OrdersTable";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            count = cOrdersTable.getCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return count;
    }

    /**
     * Returns the orders whose ProductDate text is at or after DATETIME('now', '-7 day'): the last
     * 7×24 hours in UTC, in SQLite's "YYYY-MM-DD HH:MM:SS" layout. The comparison is between
     * texts, so ProductDate values in another layout, such as one with a 'T' separator or a zone
     * suffix, are compared character by character against that string.
     */
    public ArrayList<OrderEntity> getLastSevenDaysOrders() {
        ArrayList<OrderEntity> myOrders = new ArrayList<OrderEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;

        try {
            String ordersQuery = "SELECT * FROM OrdersTable WHERE ProductDate >= DATETIME('now', '-7 day')";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderEntity order_tab = new OrderEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.UserName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Name"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveredDate = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("DeliveryDate"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.CurrentOrderStatus = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("CurrentOrderStatus"));

                        order_tab.CreditInterest = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditAmount"));

                        order_tab.CreditDays = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditDays"));
                        order_tab.IsCreditOrder = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderISCredit"));

                        order_tab.PackagingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("PackagingCharges"));
                        order_tab.TotalAmountPaid = cOrdersTable.getString(cOrdersTable.getColumnIndex("TotalAmountPaid"));
                        order_tab.ShippingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("ShippingCharges"));
                        order_tab.ExpectedDeliveryDate = cOrdersTable.getString(cOrdersTable.getColumnIndex("ExpectedDeliveryDate"));

                        Gson g = new Gson();

                        Type listType = new TypeToken<TaxModel>() {
                        }.getType();
                        String taxHistory = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("TaxList"));

                        listType = new TypeToken<ArrayList<TaxModel>>() {
                        }.getType();
                        // TaxList is parsed as a TaxModel list; only this second TypeToken is used
                        // for it.
                        order_tab.TaxUsageHistory = g.fromJson(taxHistory, listType);

                        {
                            String Products = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("ProductIsDelivered"));

                            listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            order_tab.OrderDetails = g.fromJson(Products, listType);
                        }
                        {
                            String returnOrders = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("PharmacyName"));

                            listType = new TypeToken<ArrayList<OrderReturnEntity>>() {
                            }.getType();
                            order_tab.ReturnOrders = g.fromJson(returnOrders, listType);
                        }

                    }

                    myOrders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return myOrders;
    }

    /**
     * Same as getLastSevenDaysOrders with a 30-day window counted back from the current UTC time,
     * not from the start of a calendar month.
     */
    public ArrayList<OrderEntity> getLastMonthOrders() {
        ArrayList<OrderEntity> myOrders = new ArrayList<OrderEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;

        try {
            String ordersQuery = "SELECT * FROM OrdersTable WHERE ProductDate >= DATETIME('now', '-30 day')";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderEntity order_tab = new OrderEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.UserName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Name"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveredDate = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("DeliveryDate"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.CurrentOrderStatus = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("CurrentOrderStatus"));

                        order_tab.CreditInterest = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditAmount"));

                        order_tab.CreditDays = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditDays"));
                        order_tab.IsCreditOrder = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderISCredit"));
                        order_tab.PackagingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("PackagingCharges"));
                        order_tab.TotalAmountPaid = cOrdersTable.getString(cOrdersTable.getColumnIndex("TotalAmountPaid"));
                        order_tab.ShippingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("ShippingCharges"));
                        order_tab.ExpectedDeliveryDate = cOrdersTable.getString(cOrdersTable.getColumnIndex("ExpectedDeliveryDate"));

                        Gson g = new Gson();

                        Type listType = new TypeToken<TaxModel>() {
                        }.getType();
                        String taxHistory = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("TaxList"));

                        listType = new TypeToken<ArrayList<TaxModel>>() {
                        }.getType();
                        order_tab.TaxUsageHistory = g.fromJson(taxHistory, listType);

                        {
                            String Products = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("ProductIsDelivered"));

                            listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            order_tab.OrderDetails = g.fromJson(Products, listType);
                        }
                        {
                            String returnOrders = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("PharmacyName"));

                            listType = new TypeToken<ArrayList<OrderReturnEntity>>() {
                            }.getType();
                            order_tab.ReturnOrders = g.fromJson(returnOrders, listType);
                        }

                    }

                    myOrders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return myOrders;
    }

    /**
     * Returns the orders created on one calendar day, matching ProductDate's month, year and day
     * separately with strftime. A ProductDate that strftime cannot read gives NULL, which never
     * equals the text, so that row is left out. Month and day are ints concatenated into the SQL
     * rather than bound.
     */
    public ArrayList<OrderEntity> getOrdersByMonth(int month, int year, int day) {
        ArrayList<OrderEntity> myOrders = new ArrayList<OrderEntity>();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cOrdersTable = null;

        try {
            // Month and day are padded to two digits, as strftime prints them: month 3 and day 7
            // become '03' and '07'. Locale.US keeps the digits ASCII. The year goes in as plain
            // decimal, so it matches '%Y' for four-digit years.
            String ordersQuery = "SELECT * FROM OrdersTable WHERE strftime('%m', ProductDate) = '" + String.format(Locale.US, "%02d", month)
                    + "' and strftime('%Y', ProductDate) = '" + year
                    + "' and strftime('%d', ProductDate) = '" + String.format(Locale.US, "%02d", day) + "'";
            cOrdersTable = database.rawQuery(ordersQuery, null);

            int count = cOrdersTable.getCount();
            if (cOrdersTable.moveToFirst()) {
                do {
                    OrderEntity order_tab = new OrderEntity();
                    {
                        order_tab.OrderId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderId"));
                        order_tab.UserName = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Name"));
                        order_tab.CreatedDate = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("ProductDate"));
                        order_tab.PharmacyId = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("PharmacyId"));
                        order_tab.TotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Price"));

                        order_tab.TotalDiscount = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Discount"));
                        order_tab.TotalTax = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Tax"));
                        order_tab.SubTotalPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("SubTotalPrice"));
                        order_tab.Quantity = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("Quantity"));
                        order_tab.DeliveredDate = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("DeliveryDate"));
                        order_tab.DeliveryPrice = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("DeliveryPrice"));

                        order_tab.CurrentOrderStatus = cOrdersTable
                                .getString(cOrdersTable.getColumnIndex("CurrentOrderStatus"));
                        order_tab.CreditInterest = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditAmount"));

                        order_tab.CreditDays = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderCreditDays"));
                        order_tab.IsCreditOrder = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("OrderISCredit"));
                        order_tab.PackagingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("PackagingCharges"));
                        order_tab.TotalAmountPaid = cOrdersTable.getString(cOrdersTable.getColumnIndex("TotalAmountPaid"));
                        order_tab.ShippingCharges = cOrdersTable.getString(cOrdersTable.getColumnIndex("ShippingCharges"));
                        order_tab.ExpectedDeliveryDate = cOrdersTable.getString(cOrdersTable.getColumnIndex("ExpectedDeliveryDate"));
                        Gson g = new Gson();
                        Type listType = new TypeToken<TaxModel>() {
                        }.getType();
                        String taxHistory = cOrdersTable.getString(cOrdersTable
                                .getColumnIndex("TaxList"));
                        listType = new TypeToken<ArrayList<TaxModel>>() {
                        }.getType();
                        order_tab.TaxUsageHistory = g.fromJson(taxHistory, listType);
                        {
                            String Products = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("ProductIsDelivered"));
                            listType = new TypeToken<ArrayList<OrderEntity>>() {
                            }.getType();
                            order_tab.OrderDetails = g.fromJson(Products, listType);
                        }
                        {
                            String returnOrders = cOrdersTable.getString(cOrdersTable
                                    .getColumnIndex("PharmacyName"));
                            listType = new TypeToken<ArrayList<OrderReturnEntity>>() {
                            }.getType();
                            order_tab.ReturnOrders = g.fromJson(returnOrders, listType);
                        }
                    }

                    myOrders.add(order_tab);
                    if (!cOrdersTable.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cOrdersTable != null)
            cOrdersTable.close();

        return myOrders;
    }

    /**
     * Upserts the distributor's details into DistributorDetails keyed by DistributorId. Unlike
     * most writers here, blank strings are skipped as well, so an empty name, number or image
     * never overwrites a stored one. There is no inner catch, so a failure skips
     * setTransactionSuccessful and rolls the write back.
     */
    public void AddUpdateDistributorTable(DistributorModel distributorModel) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            {
                ContentValues cValues = new ContentValues();
                if (!StringUtils.isBlank(distributorModel.DistributorId))
                    cValues.put("DistributorId", distributorModel.DistributorId);
                if (!StringUtils.isBlank(distributorModel.Name))
                    cValues.put("DistributorName", distributorModel.Name);
                if (!StringUtils.isBlank(distributorModel.PhoneNumber))
                    cValues.put("DistributorNumber", distributorModel.PhoneNumber);
                if (!StringUtils.isBlank(distributorModel.Image))
                    cValues.put("DistributorImage", distributorModel.Image);
                // TimeSlots is written whenever it is non-null, so an empty list overwrites the
                // stored slots with "[]". The list columns in the other writers skip empty lists
                // instead.
                if (distributorModel.TimeSlots != null)
                    cValues.put("DistributorTimeSlots", new Gson().toJson(distributorModel.TimeSlots));
                // On a clash, the update keyed by DistributorId changes only the columns present
                // in cValues.
                long id = db.insertWithOnConflict("DistributorDetails", null, cValues, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1)
                    db.update("DistributorDetails", cValues, "DistributorId= ?",
                            new String[]{String.valueOf(distributorModel.DistributorId)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Counts the unapproved PharmacyOrders lines whose ProductDate falls in the given month of any
     * year. strftime('%m') gives two digits, so month must be passed as "03", not "3". Benefit
     * lines are counted too, unlike in getRunningOrders.
     */
    public int getRunningOrdersByMonth(String month) {
        int runningCount = 0;
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cursorTwo = null;

        try {
            String selectQueryTwo = "select * from PharmacyOrders where ProductIsApproved = 'false'"
                    + " and strftime('%m', ProductDate) = ?";

            cursorTwo = database.rawQuery(selectQueryTwo, new String[]{String.valueOf(month)});

            runningCount = cursorTwo.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cursorTwo != null)
            cursorTwo.close();

        return runningCount;
    }

    /**
     * Approved counterpart of getRunningOrdersByMonth, with the same two-digit month rule and no
     * year filter, so the same month of different years is counted together.
     */
    public int getApprovedOrdersByMonth(String month) {
        int orderCount = 0;
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cursorTwo = null;

        try {
            String selectQueryTwo = "select * from PharmacyOrders where ProductIsApproved = 'true'"
                    + " and strftime('%m', ProductDate) = ?";
            cursorTwo = database.rawQuery(selectQueryTwo, new String[]{String.valueOf(month)});
            orderCount = cursorTwo.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cursorTwo != null)
            cursorTwo.close();
        return orderCount;
    }

    /**
     * Returns the unapproved, non-benefit PharmacyOrders lines, the same set CheckProductExists
     * and getProductMainId query, with Product and Scheme parsed from their JSON columns. OrderId
     * is not read here, unlike in getApprovedOrders.
     */
    public ArrayList<ProductEntity> getRunningOrders() {
        ArrayList<ProductEntity> myOrders = new ArrayList<ProductEntity>();

        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cursorTwo = null;

        try {
            // Rows whose IsSchemeBenefitProduct or ProductIsApproved is NULL are left out too,
            // because NULL = 'false' is not true in SQL.
            String selectQueryTwo = "select * from PharmacyOrders where ProductIsApproved = 'false' and "
                    + "IsSchemeBenefitProduct = 'false' ";

            cursorTwo = database.rawQuery(selectQueryTwo, null);

            int ProductOrderCount = cursorTwo.getCount();
            if (cursorTwo.moveToFirst()) {
                do {
                    ProductEntity order_tab = new ProductEntity();
                    {
                        order_tab.ProductId = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductId"));

                        order_tab.ProductName = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductName"));
                        order_tab.ApprovedSlot = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ApprovedSlot"));
                        order_tab.CreatedDate = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductDate"));
                        order_tab.Description = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ShortDescription"));
                        order_tab.IsPrioritize = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductColor"));
                        order_tab.Price = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Price"));
                        order_tab.Quantity = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Quantity"));

                        order_tab.IsDelivered = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductIsDelivered"));
                        order_tab.Id = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ChatId"));
                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductStatus"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            order_tab.Product = g.fromJson(Products, listType);
                        }

                        // The scheme flags are read back under the entity's names: IsSchemeApplies
                        // into IsSchemeApplied, IsSchemeBenefitProduct into
                        // IsSchemeBenifitedProduct and SchemeBenefitId into SchemeAppliedId.
                        order_tab.IsSchemeApplied = cursorTwo.getString(cursorTwo
                                .getColumnIndex("IsSchemeApplies"));
                        order_tab.IsSchemeBenifitedProduct = cursorTwo.getString(cursorTwo
                                .getColumnIndex("IsSchemeBenefitProduct"));
                        order_tab.SchemeAppliedId = cursorTwo.getString(cursorTwo
                                .getColumnIndex("SchemeBenefitId"));
                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductValidity"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SchemeEntity>() {
                            }.getType();
                            order_tab.Scheme = g.fromJson(Products, listType);
                        }
                    }
                    myOrders.add(order_tab);
                    if (!cursorTwo.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cursorTwo != null)
            cursorTwo.close();
        return myOrders;
    }

    /**
     * Returns a single entity. With several matching rows the last one read wins;
     * with none, all fields stay null.
     */
    public ProductEntity getProductBySchemeId(String schemeId) {
        ProductEntity products = new ProductEntity();
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cursorTwo = null;

        try {
            // SchemeBenefitId holds the SchemeAppliedId that AddUpdateProducts stored for each
            // line, so this finds lines tied to that scheme whatever their approval or delivery
            // state.
            String selectQueryTwo = "select * from PharmacyOrders where SchemeBenefitId = ?";

            cursorTwo = database.rawQuery(selectQueryTwo, new String[]{String.valueOf(schemeId)});

            int ProductOrderCount = cursorTwo.getCount();
            if (cursorTwo.moveToFirst()) {
                do {
                    {
                        products.ProductId = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductId"));

                        products.ProductName = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductName"));
                        products.ApprovedSlot = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ApprovedSlot"));
                        products.CreatedDate = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductDate"));
                        products.Description = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ShortDescription"));
                        products.IsPrioritize = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductColor"));
                        products.Price = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Price"));
                        products.Quantity = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Quantity"));

                        products.IsDelivered = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductIsDelivered"));
                        products.Id = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ChatId"));
                        products.OrderId = cursorTwo.getString(cursorTwo
                                .getColumnIndex("OrderId"));
                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductStatus"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            products.Product = g.fromJson(Products, listType);

                        }

                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductValidity"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SchemeEntity>() {
                            }.getType();
                            products.Scheme = g.fromJson(Products, listType);
                        }
                    }
                    // Nothing is added to a list here; each pass overwrites products, which is why
                    // the last row wins.
                    if (!cursorTwo.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cursorTwo != null)
            cursorTwo.close();
        return products;
    }

    /**
     * Returns the lines that are approved and not yet delivered, keeping only those whose OrderId
     * is the text "0". Matching rows with any other OrderId are read and then dropped.
     */
    public ArrayList<ProductEntity> getApprovedOrders() {
        ArrayList<ProductEntity> myOrders = new ArrayList<ProductEntity>();

        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cursorTwo = null;
        try {
            // Both flags are compared with the texts 'true' and 'false', so they must be stored as
            // exactly those lowercase strings for a row to match.
            String selectQueryTwo = "select * from PharmacyOrders where ProductIsApproved = 'true'" +
                    " AND ProductIsDelivered = 'false'";

            cursorTwo = database.rawQuery(selectQueryTwo, null);

            int ProductOrderCount = cursorTwo.getCount();
            if (cursorTwo.moveToFirst()) {
                do {
                    ProductEntity order_tab = new ProductEntity();
                    {
                        order_tab.ProductId = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductId"));

                        order_tab.ProductName = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductName"));
                        order_tab.ApprovedSlot = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ApprovedSlot"));
                        order_tab.CreatedDate = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductDate"));
                        order_tab.Description = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ShortDescription"));
                        order_tab.IsPrioritize = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductColor"));
                        order_tab.Price = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Price"));
                        order_tab.Quantity = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Quantity"));

                        order_tab.IsDelivered = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductIsDelivered"));
                        order_tab.Id = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ChatId"));
                        order_tab.OrderId = cursorTwo.getString(cursorTwo
                                .getColumnIndex("OrderId"));

                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductStatus"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            order_tab.Product = g.fromJson(Products, listType);
                        }
                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductValidity"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SchemeEntity>() {
                            }.getType();
                            order_tab.Scheme = g.fromJson(Products, listType);
                        }
                    }
                    // A line with a null OrderId is skipped.
                    if ("0".equalsIgnoreCase(order_tab.OrderId))
                        myOrders.add(order_tab);
                    if (!cursorTwo.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cursorTwo != null)
            cursorTwo.close();
        return myOrders;
    }

    /**
     * Returns an int count, not products: every PharmacyOrders row, whatever its approval,
     * delivery or scheme state.
     */
    public int getAllProducts() {
        int runningCount = 0;
        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cursorTwo = null;

        try {
            String selectQueryTwo = "select * from PharmacyOrders";
            cursorTwo = database.rawQuery(selectQueryTwo, null);
            runningCount = cursorTwo.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cursorTwo != null)
            cursorTwo.close();

        return runningCount;
    }

    /**
     * Returns every approved line, delivered or not. Unlike getApprovedOrders there is no delivery
     * filter and no OrderId check, and OrderId is not read into the entities.
     */
    public ArrayList<ProductEntity> getAllApprovedProducts() {
        ArrayList<ProductEntity> myOrders = new ArrayList<ProductEntity>();

        SQLiteDatabase database = super.getWritableDatabase();
        Cursor cursorTwo = null;

        try {
            String selectQueryTwo = "select * from PharmacyOrders where ProductIsApproved = 'true'";
            cursorTwo = database.rawQuery(selectQueryTwo, null);

            int ProductOrderCount = cursorTwo.getCount();
            if (cursorTwo.moveToFirst()) {
                do {
                    ProductEntity order_tab = new ProductEntity();
                    {
                        order_tab.ProductId = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductId"));

                        order_tab.ProductName = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductName"));
                        order_tab.ApprovedSlot = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ApprovedSlot"));
                        order_tab.CreatedDate = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductDate"));
                        order_tab.Description = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ShortDescription"));
                        order_tab.IsPrioritize = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductColor"));
                        order_tab.Price = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Price"));
                        order_tab.Quantity = cursorTwo.getString(cursorTwo
                                .getColumnIndex("Quantity"));

                        order_tab.IsDelivered = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ProductIsDelivered"));
                        order_tab.Id = cursorTwo.getString(cursorTwo
                                .getColumnIndex("ChatId"));
                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductStatus"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SearchMedicineEntity>() {
                            }.getType();
                            order_tab.Product = g.fromJson(Products, listType);

                        }
                        {
                            String Products = cursorTwo.getString(cursorTwo
                                    .getColumnIndex("ProductValidity"));
                            Gson g = new Gson();
                            Type listType = new TypeToken<SchemeEntity>() {
                            }.getType();
                            order_tab.Scheme = g.fromJson(Products, listType);
                        }
                    }
                    myOrders.add(order_tab);
                    if (!cursorTwo.moveToNext())
                        break;
                } while (true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        if (cursorTwo != null)
            cursorTwo.close();
        return myOrders;
    }

    /**
     * Reads the first DistributorDetails row, parsing DistributorTimeSlots back from JSON into a
     * list of strings. An empty table yields an entity whose fields are all unset.
     */
    public DistributorModel getDistributorDetails() {
        SQLiteDatabase database = super.getWritableDatabase();
        Gson g = new Gson();
        DistributorModel distributorModel = new DistributorModel();
        try {
            Cursor cursorTwo = database.rawQuery("SELECT * FROM  DistributorDetails", null);

            if (cursorTwo.getCount() > 0) {
                cursorTwo.moveToNext();
                {
                    distributorModel.DistributorId = cursorTwo.getString(cursorTwo.getColumnIndex("DistributorId"));
                    distributorModel.Name = cursorTwo.getString(cursorTwo.getColumnIndex("DistributorName"));
                    Type listType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // A NULL DistributorTimeSlots column leaves TimeSlots null rather than empty.
                    distributorModel.TimeSlots = g.fromJson(cursorTwo.getString(cursorTwo
                            .getColumnIndex("DistributorTimeSlots")), listType);
                    distributorModel.PhoneNumber = cursorTwo.getString(cursorTwo.getColumnIndex("DistributorNumber"));
                    distributorModel.Image = cursorTwo.getString(cursorTwo.getColumnIndex("DistributorImage"));
                }

            }
            if (cursorTwo != null) {
                cursorTwo.close();
            }

            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return distributorModel;
    }

    /**
     * Returns all stored notifications in table order. The NotificationId column is read into the
     * model's ActivityId.
     */
    public List<NotificationEntityModel> getAllNotificationMessages() {
        SQLiteDatabase db = super.getWritableDatabase();
        List<NotificationEntityModel> activityMessagesEntityList = new ArrayList<NotificationEntityModel>();
        Cursor mCursor = null;
        try {
            String selectQuery = "select * from notificationstable";

            mCursor = db.rawQuery(selectQuery, null);

            int MessageCount = mCursor.getCount();
            if (mCursor.moveToFirst()) {
                int i = 0;
                while ((!mCursor.isAfterLast())) {
                    NotificationEntityModel activityMessagesEntity = new NotificationEntityModel();
                    activityMessagesEntity.ActivityId = mCursor.getString(mCursor
                            .getColumnIndex("NotificationId"));
                    activityMessagesEntity.MessageBody = mCursor.getString(mCursor
                            .getColumnIndex("NotificationMessageBody"));
                    activityMessagesEntity.MessageTime = mCursor.getString(mCursor
                            .getColumnIndex("NotificationTime"));
                    activityMessagesEntity.MessageType = mCursor.getString(mCursor
                            .getColumnIndex("NotificationMessageType"));
                    activityMessagesEntityList.add(i, activityMessagesEntity);
                    i++;
                    mCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        if (mCursor != null)
            mCursor.close();
        return activityMessagesEntityList;
    }

    /**
     * Only inserts; there is no update path, so an existing notification is never changed here.
     * db.insert reports a rejected row by returning -1 instead of throwing, and that result is not
     * checked.
     */
    public void AddUpdateNotifications(NotificationEntityModel notification) {

        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            try {
                ContentValues cValues = new ContentValues();
                // A blank ActivityId leaves NotificationId out of the row, while the other fields
                // are skipped only when null.
                if (!StringUtils.isBlank(notification.ActivityId))
                    cValues.put("NotificationId", notification.ActivityId);
                if (notification.MessageBody != null)
                    cValues.put("NotificationMessageBody", notification.MessageBody);
                if (notification.MessageTime != null)
                    cValues.put("NotificationTime", notification.MessageTime);
                if (notification.MessageType != null)
                    cValues.put("NotificationMessageType", notification.MessageType);
                db.insert("notificationstable", null, cValues);

            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }


    }

    /**
     * Upserts a chat header into activitymessages keyed by MessageID, which holds the message's
     * ChatId. Fields are put without null checks, so a null field writes NULL over the stored
     * value on update. ChatDetails is stored as JSON text.
     */
    public void InsertMessages(ChatMessageEntity message) {

        SQLiteDatabase db = super.getWritableDatabase();
        ContentValues mCV = new ContentValues();
        Cursor mCursor = null;
        try {
            mCV.put("MessageTime", message.CreatedOn);
            mCV.put("MessageBody", message.MessageBody);
            mCV.put("Type", message.MessageType);
            mCV.put("MessageID", message.ChatId);
            mCV.put("MessageSenderName", message.UserType);
            mCV.put("ChatDetailsId", message.ChatDetailsId);
            mCV.put("ParentChat", message.ParentChatFeild);

            Gson gson = new Gson();
            {
                String chatDetailsString = gson.toJson(message.ChatDetails);
                mCV.put("ChatDetails", chatDetailsString);
            }

            // The cursor stays open through the update or insert below and is closed only at the
            // end of the method.
            mCursor = db.rawQuery("SELECT * FROM activitymessages WHERE MessageID = ?",
                    new String[]{String.valueOf(message.ChatId)});

            if (mCursor.moveToFirst()) {
                db.update("activitymessages", mCV, "MessageID = ?", new String[]{String.valueOf(message.ChatId)});
            } else {
                db.insertOrThrow("activitymessages", null, mCV);
            }
        } catch (Exception e) {
            Log.e("InsertActivityMessage", e.getMessage());
        }
        mCV.clear();
        db.close();

        mCursor.close();
    }

    /**
     * Upserts the individual messages of chats into chatDetails in one transaction, keyed by
     * ChatDetailsId. MessageID holds the parent chat's ChatId, which GetChatMessages filters on.
     * Each item is looked up first and updated if found, otherwise inserted with conflicts
     * ignored.
     */
    public void InsertChatDetails(ArrayList<ChatMessageEntity> messageEntities) {
        SQLiteDatabase db = super.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (ChatMessageEntity message : messageEntities) {
                try {
                    ContentValues mCV = new ContentValues();
                    Cursor mCursor = null;

                    mCV.put("MessageTime", message.CreatedOn);
                    mCV.put("MessageBody", message.MessageBody);
                    mCV.put("Type", message.MessageType);
                    mCV.put("MessageID", message.ChatId);
                    mCV.put("MessageSenderName", message.UserType);
                    mCV.put("ChatDetailsId", message.ChatDetailsId);
                    mCV.put("ParentChat", message.ParentChatFeild);


                    {
                        // The count cursor is closed before writing, so at most one cursor is open
                        // per item.
                        String selectQueryTwo = "select * from chatDetails where ChatDetailsId = ?";
                        mCursor = db.rawQuery(selectQueryTwo, new String[]{String.valueOf(message.ChatDetailsId)});
                        int found = mCursor.getCount();
                        mCursor.close();
                        // An update writes every column in mCV, including NULLs from unset fields,
                        // because nothing here skips null values.
                        if (found > 0) {
                            db.update("chatDetails", mCV, "ChatDetailsId= ?",
                                    new String[]{String.valueOf(message.ChatDetailsId)});
                        } else {
                            db.insertWithOnConflict("chatDetails", null, mCV, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " AddUpdatePharmacydetails : " + e.getMessage());
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Returns the chatDetails rows of the given chat (stored under MessageID) in table order.
     */
    public ArrayList<ChatMessageEntity> GetChatMessages(String chatId) {
        SQLiteDatabase db = super.getWritableDatabase();
        ArrayList<ChatMessageEntity> messageEntities = new ArrayList<>();
        Cursor mCursor = null;
        String selectQueryTwo = "select * from chatDetails where MessageID = ?";
        try {

            mCursor = db.rawQuery(selectQueryTwo, new String[]{chatId});

            final int messageCount = mCursor.getCount();
            if (mCursor.moveToFirst()) {
                while ((!mCursor.isAfterLast())) {
                    ChatMessageEntity message = new ChatMessageEntity();
                    // ChatId is set from the argument, not read from the row; the query guarantees
                    // the row's MessageID equals it. A null chatId is passed straight to the bind,
                    // which rejects it, and the catch returns the empty list.
                    message.ChatId = chatId;
                    message.MessageBody = mCursor.getString(mCursor.getColumnIndex("MessageBody"));
                    message.UserType = mCursor.getString(mCursor.getColumnIndex("MessageSenderName"));
                    message.CreatedOn = mCursor.getString(mCursor.getColumnIndex("MessageTime"));
                    message.MessageType = mCursor.getString(mCursor.getColumnIndex("Type"));
                    message.MediaPath = mCursor.getString(mCursor.getColumnIndex("MediaPath"));
                    message.ChatDetailsId = mCursor.getString(mCursor.getColumnIndex("ChatDetailsId"));
                    message.ParentChatFeild = mCursor.getString(mCursor.getColumnIndex("ParentChat"));
                    messageEntities.add(message);
                    mCursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        if (mCursor != null)
            mCursor.close();
        return messageEntities;
    }

    /**
     * Unlike InsertMessages, which keys activitymessages by MessageID, this lookup matches the
     * ChatDetailsId column.
     */
    public ChatMessageEntity GetMessages(String chatId) {
        SQLiteDatabase db = super.getWritableDatabase();
        ChatMessageEntity activityMessagesEntity = new ChatMessageEntity();
        Gson gson = new Gson();
        Cursor mCursor = null;
        String selectQueryTwo = "select * from activitymessages where ChatDetailsId=?";
        try {
            // the row is only looked up; the returned entity stays empty
            mCursor = db.rawQuery(selectQueryTwo, new String[]{String.valueOf(chatId)});
            mCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        if (mCursor != null)
            mCursor.close();
        return activityMessagesEntity;
    }

    /**
     * Tells whether any chatDetails row has this ChatDetailsId, the same key InsertChatDetails
     * matches on. A failing query returns false after closing what it opened, so false means
     * either absent or unreadable.
     */
    public boolean chatExist(String chatDetailsId) {
        SQLiteDatabase db = super.getWritableDatabase();
        ChatMessageEntity activityMessagesEntity = new ChatMessageEntity();
        Gson gson = new Gson();
        Cursor mCursor = null;
        String selectQueryTwo = "select * from chatDetails where ChatDetailsId=?";
        int messageCount;
        try {
            mCursor = db.rawQuery(selectQueryTwo, new String[]{String.valueOf(chatDetailsId)});
            messageCount = mCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            if (mCursor != null)
                mCursor.close();
            return false;

        }
        db.close();
        mCursor.close();
        return messageCount > 0;
    }

}
