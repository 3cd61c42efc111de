/*
 * Holds app-wide constants: a server base URL, string keys for item, tax and discount types,
 * runtime permission groups, and integer request codes for picking or cropping images. Most fields
 * are public static but not final, so any code can reassign them at run time.
 */
package com.valsatra.distributor;

import android.Manifest;

public class AppConstant {
    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Not final, so "1" is only a starting value that any code can overwrite.
     */
    public static String DISTRIBUTOR_ID = "1";

      public static final String SITE_URL = "https://app-backend.example/api/";

    public static final String TYPE_CATEGORY = "CategoryType";
    public static final String TYPE_SUB_CATEGORY = "SubCategoryType";
    public static final String TYPE_BRAND = "BrandType";
    public static final String TYPE_DEPARTMENT = "DepartmentType";

    //Permissions For Camera
    public static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] PERMISSIONS_CAMERA_SINGLE = {Manifest.permission.CAMERA};
    public static String[] PERMISSIONS_GALLERY_SINGLE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] PERMISSIONS_GALLERY_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] PERMISSIONS_GPS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static String[] PERMISSIONS_CONTACTS = {Manifest.permission.READ_CONTACTS};

    /**
     * Camera is 1, gallery is 2 and crop is 3, so a result callback can tell the three requests
     * apart.
     */
    public static int SELECT_FILE_GALLERY = 2;
    public static int SELECT_FILE_CAMERA = 1;

    public static int PIC_CROP = 3;

    public static String MyPREFERENCES = "";

    public static String PreviousSreen = "PreviousScreen";

    public static String SellJson = "SellJson";

    public static String CustomerId = "id";

    /**
     * Holds the same "TaxType" string as TYPE_TAX below.
     */
    public static String TAX = "TaxType";

    //Tax Type
    public static String TYPE_TAX = "TaxType";
    public static String TYPE_DISCOUNT = "DiscountType";

    public static String Percentage = "Percentage";
    public static String Rupees = "Rupees";

}
