package com.valsatra.distributor;

import static org.junit.Assert.assertEquals;

import com.valsatra.distributor.model.PharmacyDetailsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void pharmacyUpsertKeepsFieldsThatAreLeftOut() {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        PharmacyDetailsEntity first = new PharmacyDetailsEntity();
        first.PharmacyId = "7";
        first.StoreName = "Care Pharmacy";
        first.Timings = "9:0 AM-9:0 PM";
        first.IsApproved = "false";
        dbHelper.AddUpdatePharmacyDetails(first);

        PharmacyDetailsEntity update = new PharmacyDetailsEntity();
        update.PharmacyId = "7";
        update.IsApproved = "true";
        dbHelper.AddUpdatePharmacyDetails(update);

        PharmacyDetailsEntity stored = dbHelper.getPharmacyDetails();
        assertEquals("7", stored.PharmacyId);
        assertEquals("Care Pharmacy", stored.StoreName);
        assertEquals("9:0 AM-9:0 PM", stored.Timings);
        assertEquals("true", stored.IsApproved);
    }
}
