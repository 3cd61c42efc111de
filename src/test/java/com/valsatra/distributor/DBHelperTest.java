/*
 * Checks DBHelper's writers against the Robolectric application's database, which starts empty for
 * each test. One test updates a pharmacy with a partial row and expects the fields left out to
 * survive. The other stores an order and a category product that have no nested lists, then stores
 * cart and approved product lines and applies a push refresh. It expects the refresh to change
 * only the approved line that has an order.
 */
package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;

import com.valsatra.distributor.model.CategoryProductEntity;
import com.valsatra.distributor.model.OrderEntity;
import com.valsatra.distributor.model.PharmacyDetailsEntity;
import com.valsatra.distributor.model.ProductEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void pharmacyUpsertKeepsFieldsThatAreLeftOut() {
        // Robolectric gives each test a fresh application, so this helper sees no rows from other
        // tests.
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        PharmacyDetailsEntity first = new PharmacyDetailsEntity();
        first.PharmacyId = "7";
        first.StoreName = "Care Pharmacy";
        first.Timings = "9:0 AM-9:0 PM";
        first.IsApproved = "false";
        dbHelper.AddUpdatePharmacyDetails(first);

        // Only the id and the approval flag are set, so every other field of the update is null.
        PharmacyDetailsEntity update = new PharmacyDetailsEntity();
        update.PharmacyId = "7";
        update.IsApproved = "true";
        dbHelper.AddUpdatePharmacyDetails(update);

        // getPharmacyDetails takes no id and returns the single stored pharmacy.
        PharmacyDetailsEntity stored = dbHelper.getPharmacyDetails();
        assertEquals("7", stored.PharmacyId);
        assertEquals("Care Pharmacy", stored.StoreName);
        assertEquals("9:0 AM-9:0 PM", stored.Timings);
        assertEquals("true", stored.IsApproved);
    }

    /** Rows whose lists the readers give back as null, and the push refresh of approved lines. */
    @Test
    public void writersKeepRowsWithoutListsAndThePushRefreshLeavesCartLinesAlone() {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        OrderEntity order = new OrderEntity();
        order.OrderId = "501";
        // The order has only an id, so all of its list fields are null.
        dbHelper.AddUpdateOrders(new ArrayList<>(List.of(order)));
        assertEquals("501", dbHelper.getOrders().get(0).OrderId);

        CategoryProductEntity product = new CategoryProductEntity();
        product.ProductId = "61";
        product.Name = "Zinc Tablets";
        dbHelper.AddUpdateCategoryProducts(product);
        assertEquals("Zinc Tablets", dbHelper.getCategoryProductsById("61").Name);

        ProductEntity cart = line("71", "false", "4");
        ProductEntity approved = line("72", "true", "2");
        approved.ProductId = "71";
        approved.IsDelivered = "false";
        ProductEntity approvedWithoutOrder = line("73", "true", "1");
        approvedWithoutOrder.IsDelivered = "false";
        approvedWithoutOrder.OrderId = null;
        dbHelper.AddUpdateProducts(new ArrayList<>(List.of(approvedWithoutOrder, approved, cart)));
        ProductEntity pushed = line("72", "true", "3");
        pushed.ProductId = "71";
        dbHelper.AddUpdateProductsNotification(new ArrayList<>(List.of(pushed)));
        // Looking up product 71 returns the cart line, and its quantity of 4 is untouched by the
        // push.
        assertEquals("4", dbHelper.getProductMainId("71").Quantity);
        assertEquals(List.of("3"), dbHelper.getApprovedOrders().stream().map(p -> p.Quantity).toList());
    }

    /**
     * Every line starts with matching Id and ProductId, both scheme flags false, and OrderId "0".
     */
    private static ProductEntity line(String id, String approved, String quantity) {
        ProductEntity line = new ProductEntity();
        line.Id = id;
        line.ProductId = id;
        line.IsApproved = approved;
        line.IsSchemeApplied = "false";
        line.IsSchemeBenifitedProduct = "false";
        line.Quantity = quantity;
        line.OrderId = "0";
        return line;
    }
}
