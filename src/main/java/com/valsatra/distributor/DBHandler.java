/*
 * Defines the SQLite schema for the app's local store and opens it through SQLiteOpenHelper. The
 * constructor stores a Context in a static field. The platform then calls onCreate on a fresh
 * database, which runs the fifteen CREATE TABLE strings built by the queryTo methods, or calls
 * onUpgrade when the stored version is lower than DATABASE_VERSION. The table and column name
 * constants are exposed to other classes through public and protected fields. logOut drops and
 * recreates the order details table, wipes two preference files and opens the login screen; it
 * reads the static Context, so a DBHandler must be constructed before it runs.
 */
package com.valsatra.distributor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no database handle of its own; SQLiteOpenHelper opens the file lazily, and onCreate or
 * onUpgrade runs during the first call that opens it.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Ends with a space so a table name can be appended directly, e.g. SELECT_ALL + TABLE_ORDERS
     * gives "select * from OrdersTable".
     */
    public static final String SELECT_ALL = "select * from ";

    // Database Version
    private static final int DATABASE_VERSION = 9;


    // Database Name
    private static final String DATABASE_NAME = "ValsatraDistributorDB";

    // Table names
    public static final String TABLE_PHARMACY_DETAILS = "PharmacyKeyDetails";
    /**
     * Name of the table built by queryToProducts, which declares no primary key, so one ProductId
     * may appear in many rows, for instance once per OrderId.
     */
    public static final String TABLE_PRODUCTS = "PharmacyOrders";
    public static final String TABLE_DISTRIBUTOR = "DistributorDetails";
    public static final String TABLE_ORDERS = "OrdersTable";
    public static final String TABLE_ORDERS_DETAILS = "OrdersDetailsTable";
    public static final String TABLE_NOTIFICATIONS = "notificationstable";
    public static final String TABLE_ACTIVITY_MESSAGES = "activitymessages";
    public static final String TABLE_CHAT_DETAILS = "chatDetails";
    public static final String TABLE_CATEGORIES = "CategoryTable";
    public static final String TABLE_CATEGORY_PRODUCTS = "CategoryTableProducts";
    public static final String TABLE_PRODUCT_CATEGORY_MAPPING = "ProductCategoryMappingTable";
    public static final String TABLE_ORDER_CREDIT = "OrderCreditTable";
    public static final String TABLE_RETURN_ORDERS = "ReturnOrdersTable";
    public static final String TABLE_SCHEMES = "SchemesTable";
    public static final String TABLE_MANUFACTURERS = "ManufacturerTable";


    // Column names
    protected static final String KEY_ID = "ChatId"; // Primary Key
    /**
     * Primary key of PharmacyKeyDetails and, under the same name, of ReturnOrdersTable; in
     * OrdersTable and OrdersDetailsTable it is a plain column that may repeat.
     */
    protected static final String KEY_PHARMACY_ID = "PharmacyId"; // Primary Key
    protected static final String KEY_CHAT_DETAILS_ID = "ChatDetailsId";
    protected static final String KEY_ORDER_ID = "OrderId"; // Primary Key
    /**
     * Primary key only in CategoryTableProducts; PharmacyOrders declares it not null but not
     * unique, and the mapping and schemes tables hold it as a plain column.
     */
    protected static final String KEY_PRODUCT_ID = "ProductId"; // Primary Key
    protected static final String KEY_ORDER_ITEM_ID = "OrderItemId"; // Primary Key
    protected static final String KEY_DISTRIBUTOR_ID = "DistributorId"; // Primary Key
    protected static final String KEY_CATEGORY_ID = "CategoryId"; // Primary Key
    protected static final String KEY_MANUFACTURER_ID = "ManufacturerId"; // Primary Key
    protected static final String KEY_PHONE_NUMBER = "PhoneNumber";
    protected static final String KEY_OWNER_NAME = "Name";// PharmacyOwnerName
    protected static final String KEY_PHARMACY_NAME = "PharmacyName";
    protected static final String KEY_OWNER_EMAILID = "Email";
    protected static final String KEY_DISTRIBUTOR_NAME = "DistributorName";
    protected static final String KEY_CATEGORY_NAME = "CategoryName";
    protected static final String KEY_DISTRIBUTOR_NUMBER = "DistributorNumber";
    protected static final String KEY_OPENING_TIME = "PharmacyOpeningTime";
    protected static final String KEY_CLOSING_TIME = "PharmacyClosingTime";
    protected static final String KEY_ADDRESS = "Address";
    protected static final String KEY_LANDMARK = "LandMark";
    protected static final String KEY_CITY = "City";
    protected static final String KEY_STATE = "State";
    protected static final String KEY_COUNTRY = "Country";
    protected static final String KEY_PRODUCT_NAME = "ProductName";
    protected static final String KEY_DOOR_NUMBER = "DoorNumber";
    protected static final String KEY_PIN_CODE = "Pincode";
    protected static final String KEY_PRODUCT_DESCRIPTION = "ShortDescription";
    protected static final String KEY_PRODUCT_COLOR = "ProductColor";
    protected static final String KEY_PRODUCT_VALIDITY= "ProductValidity";
    protected static final String KEY_PRODUCT_STATUS = "ProductStatus";
    protected static final String KEY_PRODUCT_COST= "Price";
    protected static final String KEY_PRODUCT_TAX= "Tax";
    protected static final String KEY_PRODUCT_DISCOUNT= "Discount";
    protected static final String KEY_PRODUCT_SUB_TOTAL= "SubTotalPrice";
    protected static final String KEY_PRODUCT_QUANTITY= "Quantity";
    protected static final String KEY_PRODUCT_DATE = "ProductDate";
    protected static final String KEY_DELIVERED_DATE = "DeliveryDate";
    protected static final String KEY_ISAPPROVED= "ProductIsApproved";
    protected static final String KEY_IS_DELIVERED= "ProductIsDelivered";
    protected static final String KEY_APPROVED_SLOT= "ApprovedSlot";
    protected static final String KEY_PHARMACY_APPROVED= "PharmacyApproved";
    protected static final String KEY_OPTION1_VALUE = "Option1Value";
    protected static final String KEY_OPTION1_NAME = "Option1Name";
    protected static final String KEY_PRODUCT_DELIVERY_PRICE = "DeliveryPrice";
    protected static final String KEY_CATEGORY_FULL_DESCRIPTION = "CategoryProductFullDescription";
    protected static final String KEY_MANUFACTURER_FULL_DESCRIPTION = "ManufacturerProductFullDescription";
    protected static final String KEY_CATEGORY_STOCK_QUANTITY = "CategoryProductStockQuantity";
    protected static final String KEY_MANUFACTURER_STOCK_QUANTITY = "ManufacturerProductStockQuantity";

    protected static final String KEY_NOTIFICATION_ID= "NotificationId";
    protected static final String KEY_CHAT_PARENT_CHAT= "ParentChat";
    protected static final String KEY_NOTIFICATION_TIME= "NotificationTime";
    protected static final String KEY_NOTIFICATION_TITLE = "NotificationTitle";
    protected static final String KEY_NOTIFICATION_MESSAGEBODY = "NotificationMessageBody";
    protected static final String KEY_NOTIFICATION_MESSAGE_TYPE = "NotificationMessageType";

    protected static final String KEY_DISTRIBUTOR_IMAGE= "DistributorImage";
    protected static final String KEY_IMAGE= "Image";
    protected static final String KEY_SCHEMES = "SchemesCategory";
    protected static final String KEY_SCHEME_PRODUCTS = "SchemeProducts";
    protected static final String KEY_SCHEME_BENEFITS = "SchemeBenefits";
    protected static final String KEY_PRODUCT = "Product";
    protected static final String KEY_PRODUCT_IMAGE = "ProductImage";
    protected static final String KEY_DISTRIBUTOR_TIME_SLOTS= "DistributorTimeSlots";


    protected static final String KEY_PHARMACY_LICSENCE= "Licence";
    protected static final String KEY_USER_LICSENCE= "IdProof";
    protected static final String KEY_PHARMACY_DISCOUNT= "PharmacyDiscount";

    protected static final String KEY_MESSAGE_ID= "MessageID";
    protected static final String KEY_MESSAGE_BODY= "MessageBody";
    protected static final String KEY_MESSAGE_TIME= "MessageTime";
    /**
     * Declared INTEGER in both chat tables; every other column in this schema is TEXT, so prices,
     * taxes and quantities are stored as strings and compare as strings in SQL, e.g. "10" sorts
     * before "9".
     */
    protected static final String KEY_IS_SYSTEM_GENERATED= "SystemGenerated";
    protected static final String KEY_MESSAGE_TYPE= "Type";
    protected static final String KEY_MESSAGE_SENDER_NAME= "MessageSenderName";
    protected static final String KEY_MEDIA_PATH= "MediaPath";
    protected static final String KEY_CHAT_ITEM_POSITION= "ChatItemPosition";
    protected static final String KEY_MEDIA_UPLOAD_STATUS= "MediaUploadStatus";
    protected static final String KEY_CHAT_DETAILS= "ChatDetails";

    protected static final String KEY_PHARMACY_CREATED_DATE= "PharmacyCreatedDate";

    protected static final String KEY_PRODUCT_TAX_LIST= "TaxList";
    protected static final String KEY_ORDER_STATUS_ID= "CurrentOrderStatus";

    protected static final String KEY_ORDER_IS_CREDIT= "OrderISCredit";
    protected static final String KEY_ORDER_CREDIT_DAYS= "OrderCreditDays";
    protected static final String KEY_ORDER_CREDIT_AMOUNT= "OrderCreditAmount";
    protected static final String KEY_ORDER_ESTIMATED_DELIVERY_DATE= "ExpectedDeliveryDate";
    protected static final String KEY_ORDER_PACKAGE_CHARGE= "PackagingCharges";
    protected static final String KEY_ORDER_SHIPPING_CHARGE= "ShippingCharges";
    protected static final String KEY_ORDER_TOTAL_CREDIT_PAID= "TotalAmountPaid";
    protected static final String KEY_PHARMACY_CREDIT_LIMIT= "PharmacyEligibleCreditLimit";
    protected static final String KEY_PHARMACY_MONTH_ROI= "PharmacyMonthlyROI";
    protected static final String KEY_PHARMACY_CREDIT_AVAIL_LIMIT= "PharmacyAvailableCreditLimit";
    protected static final String KEY_PHARMACY_CREDIT_DAYS= "PharmacyEligibleCreditDays";

    protected static final String KEY_IS_SCHEME_APPLIED= "IsSchemeApplies";
    protected static final String KEY_IS_SCHEME_BENEFIT_PRODUCT= "IsSchemeBenefitProduct";
    protected static final String KEY_IS_SCHEME_BENEFIT_ID= "SchemeBenefitId";

    protected static final String KEY_CATEGORY_IS_DELETED= "CategoryIsDeleted";
    protected static final String KEY_MANUFACTURER_IS_DELETED= "ManufacturerIsDeleted";
    protected static final String KEY_CATEGORY_CREATED_TIME= "CategoryCreatedTime";
    protected static final String KEY_MANUFACTURER_CREATED_TIME= "ManufacturerCreatedTime";
    protected static final String KEY_MANUFACTURER_NAME= "ManufacturerName";


    public static String TAG = "DBHandler";
    /**
     * Static, so every DBHandler shares it and the most recent constructor call decides which
     * Context logOut and onUpgrade use; it stays null until a DBHandler is built.
     */
    protected static Context con;

    /**
     * The version passed here is the one the platform compares with the version stored in the file
     * to choose onCreate or onUpgrade; a null CursorFactory selects the default cursors.
     */
    public DBHandler(Context con) {
        super(con, DATABASE_NAME, null, DATABASE_VERSION);
        this.con = con;
    }

    /**
     * Runs only when the database file has no version yet, such as on first install or after app
     * data is cleared. Existing installs get a new table only through onUpgrade, so a new table
     * must be added in both places. No table declares a foreign key, so the order of these
     * statements carries no dependency.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(queryToPharmacyKeyDetails());
        db.execSQL(queryToProducts());
        db.execSQL(queryToDistributor());
        db.execSQL(queryToOrders());
        db.execSQL(queryToOrdersDetails());
        db.execSQL(queryToNotifications());
        db.execSQL(queryToChatMessage());
        db.execSQL(queryToChatDetails());
        db.execSQL(queryToCategoryTable());
        db.execSQL(queryToCategoryProducts());
        db.execSQL(queryToAddMappingTable());
        db.execSQL(queryToAddCredit());
        db.execSQL(queryToRetunOrders());
        db.execSQL(queryToSchemes());
        db.execSQL(queryToManufacturerTable());
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading to version 8 recreates the order details table and logs the user out
        if(oldVersion < 8){
            // SQLiteOpenHelper runs onUpgrade inside a transaction, so the drop and recreate
            // commit together with the version change.
            logOut(db);
        }
        // Version 9 keys the return orders table on the returned item, and fetches them anew.
        if (oldVersion < 9) {
            // Dropping first keeps the CREATE on the next line from failing with table already
            // exists; any return rows already stored are discarded.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RETURN_ORDERS);
            db.execSQL(queryToRetunOrders());
            // Runs after the recreate for every upgrade from below 9. For example, 7 to 9 runs the
            // logOut branch and then this one, while 8 to 9 runs only this branch.
            new SharedPreferencesActivity(con).setReturnOrdersLastTimeTicks(0);
        }
    }

    /**
     * Static, so code without a DBHandler instance can call it with an open, writable database.
     * Because it reads the static con, a DBHandler must already have been constructed.
     */
    public static void logOut(SQLiteDatabase db){
        try {
            // The drop discards every stored order item; the immediate recreate means later
            // queries on OrdersDetailsTable still find an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS_DETAILS);
            db.execSQL(queryToOrdersDetails());
            // clear followed by commit removes every key in the file and writes synchronously, so
            // the preferences are empty before the login screen starts.
            SharedPreferences.Editor appPrefsEditor = con.getSharedPreferences(AppConstant.MyPREFERENCES, Context.MODE_PRIVATE).edit();
            appPrefsEditor.clear();
            appPrefsEditor.commit();

            // The second file's name is read from the shared_prefs string resource rather than
            // from AppConstant; it is cleared and committed the same way.
            SharedPreferences.Editor sharedPreferencesEditor = con.getSharedPreferences(con.getResources().getString(R.string.shared_prefs), Context.MODE_PRIVATE).edit();
            sharedPreferencesEditor.clear();
            sharedPreferencesEditor.commit();
            // FLAG_ACTIVITY_NEW_TASK is needed when con is not an Activity. CLEAR_TASK removes the
            // activities already in that task so Back cannot return to them, and TASK_ON_HOME puts
            // the home screen behind the new task.
            Intent intent = new Intent(con, LogInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            con.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private and instance-bound, unlike most builders here, so within this class only onCreate
     * uses it. The table has no primary key, so repeated inserts for one OrderId are all kept.
     */
    private String queryToAddCredit() {
        return "CREATE TABLE " + TABLE_ORDER_CREDIT + "("
                + KEY_ORDER_ID + " TEXT  ,"
                + KEY_PRODUCT_DATE + " TEXT  ,"
                + KEY_PRODUCT_SUB_TOTAL + " TEXT  ,"
                + KEY_PRODUCT_COST + " TEXT  ,"
                + KEY_PHARMACY_CREDIT_DAYS + " TEXT  "
                + ")";
    }
    /**
     * No key or uniqueness constraint, so one ProductId can map to several manufacturer and
     * category pairs, and an identical row inserted twice is stored twice.
     */
    private String queryToAddMappingTable() {
        return "CREATE TABLE " + TABLE_PRODUCT_CATEGORY_MAPPING + "("
                + KEY_PRODUCT_ID + " TEXT  ,"
                + KEY_MANUFACTURER_ID + " TEXT  ,"
                + KEY_CATEGORY_ID + " TEXT  "
                + ")";
    }

    /**
     * ProductId is the primary key, so each row holds a single CategoryId, and inserting an
     * existing ProductId violates the key unless the caller replaces the row.
     */
    public static String queryToCategoryProducts() {
        return "CREATE TABLE " + TABLE_CATEGORY_PRODUCTS + "("
                + KEY_PRODUCT_ID + " TEXT PRIMARY KEY not null,"
                + KEY_PRODUCT_NAME + " TEXT , "
                + KEY_PRODUCT_COST + " TEXT , "
                + KEY_PRODUCT_QUANTITY + " TEXT , "
                + KEY_PRODUCT_DESCRIPTION
                + " TEXT , " + KEY_PRODUCT_COLOR + " TEXT , " + KEY_PRODUCT_DATE
                + " TEXT , " + KEY_ISAPPROVED + " TEXT , " + KEY_CATEGORY_ID + " TEXT , "
                + KEY_SCHEMES + " TEXT , "+KEY_CATEGORY_FULL_DESCRIPTION + " TEXT , "+KEY_CATEGORY_STOCK_QUANTITY + " TEXT , "+KEY_PRODUCT_IMAGE + " TEXT"
                + ")";
    }
    /**
     * One row per CategoryId; the deleted flag and the created time are plain TEXT columns like
     * the rest.
     */
    public static String queryToCategoryTable() {
        return "CREATE TABLE " + TABLE_CATEGORIES + "("
                + KEY_CATEGORY_ID + " TEXT PRIMARY KEY not null,"
                + KEY_CATEGORY_NAME + " TEXT , "
                + KEY_CATEGORY_IS_DELETED + " TEXT , "
                + KEY_CATEGORY_CREATED_TIME + " TEXT"
                + ")";
    }
    /**
     * Has the same fourteen columns as activitymessages in a different order, led by
     * ChatDetailsId. There is no primary key, so identical messages are not merged on insert.
     */
    public static String queryToChatDetails() {
        return "CREATE TABLE " + TABLE_CHAT_DETAILS + "("
                + KEY_CHAT_DETAILS_ID + " TEXT ,"
                + KEY_MESSAGE_TIME + " TEXT ,"
                + KEY_MESSAGE_ID + " TEXT ,"
                + KEY_MESSAGE_BODY + " TEXT ,"
                + KEY_IS_SYSTEM_GENERATED+" INTEGER ,"
                + KEY_MESSAGE_TYPE+ " TEXT,"
                + KEY_MESSAGE_SENDER_NAME+" TEXT,"
                + KEY_MEDIA_PATH+" TEXT,"
                + KEY_MEDIA_UPLOAD_STATUS+" TEXT,"
                + KEY_CHAT_ITEM_POSITION+" TEXT,"
                + KEY_OPTION1_NAME+" TEXT,"
                + KEY_CHAT_PARENT_CHAT+" TEXT,"
                + KEY_CHAT_DETAILS +" TEXT,"
                + KEY_OPTION1_VALUE+" TEXT"
                +")";
    }

    /**
     * MessageID is not declared unique, so storing the same message twice keeps two rows; any
     * de-duplication has to be done by the code that inserts.
     */
    public static String queryToChatMessage() {
        return "CREATE TABLE " + TABLE_ACTIVITY_MESSAGES + "("
                + KEY_MESSAGE_ID + " TEXT ,"
                + KEY_MESSAGE_TIME + " TEXT ,"
                + KEY_MESSAGE_BODY + " TEXT ,"
                + KEY_IS_SYSTEM_GENERATED+" INTEGER ,"
                + KEY_MESSAGE_TYPE+ " TEXT,"
                + KEY_MESSAGE_SENDER_NAME+" TEXT,"
                + KEY_MEDIA_PATH+" TEXT,"
                + KEY_CHAT_PARENT_CHAT+" TEXT,"
                + KEY_MEDIA_UPLOAD_STATUS+" TEXT,"
                + KEY_CHAT_ITEM_POSITION+" TEXT,"
                + KEY_OPTION1_NAME+" TEXT,"
                + KEY_CHAT_DETAILS_ID+" TEXT,"
                + KEY_CHAT_DETAILS +" TEXT,"
                + KEY_OPTION1_VALUE+" TEXT"
                +")";
    }


    /**
     * One row per DistributorId; the time slots are held in a single TEXT column, so several slots
     * must share one string.
     */
    public static String queryToDistributor() {
        return "CREATE TABLE " + TABLE_DISTRIBUTOR + "("
                + KEY_DISTRIBUTOR_ID + " TEXT PRIMARY KEY not null,"
                + KEY_DISTRIBUTOR_NAME + " TEXT , "
                + KEY_DISTRIBUTOR_NUMBER + " TEXT , "
                + KEY_DISTRIBUTOR_IMAGE + " TEXT , "
                + KEY_DISTRIBUTOR_TIME_SLOTS + " TEXT"
                + ")";
    }
    /**
     * Same shape as the category table, column for column, but keyed by ManufacturerId.
     */
    public static String queryToManufacturerTable() {
        return "CREATE TABLE " + TABLE_MANUFACTURERS + "("
                + KEY_MANUFACTURER_ID + " TEXT PRIMARY KEY not null,"
                + KEY_MANUFACTURER_NAME + " TEXT , "
                + KEY_MANUFACTURER_IS_DELETED + " TEXT , "
                + KEY_MANUFACTURER_CREATED_TIME + " TEXT"
                + ")";
    }

    /**
     * NotificationId is neither a key nor not null, so rows without an id are accepted and
     * repeated ids are kept.
     */
    public static String queryToNotifications() {
        return "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + KEY_NOTIFICATION_ID + " TEXT,"
                + KEY_NOTIFICATION_TIME + " TEXT , "
                + KEY_NOTIFICATION_TITLE + " TEXT , "
                + KEY_NOTIFICATION_MESSAGEBODY + " TEXT , "
                + KEY_NOTIFICATION_MESSAGE_TYPE + " TEXT"
                + ")";
    }
    /**
     * One row per order, keyed by OrderId. Money fields such as SubTotalPrice, Price, Tax, the
     * charges and the credit amount are TEXT, so code reading them must parse them before doing
     * arithmetic.
     */
    public static String queryToOrders() {
        return "CREATE TABLE " + TABLE_ORDERS + "("
                + KEY_ORDER_ID + " TEXT PRIMARY KEY not null,"
                + KEY_PRODUCT_SUB_TOTAL + " TEXT , "
                + KEY_PRODUCT_DELIVERY_PRICE + " TEXT , "
                + KEY_PRODUCT_COST + " TEXT , "
                + KEY_PRODUCT_TAX + " TEXT , "
                + KEY_ORDER_PACKAGE_CHARGE + " TEXT , "
                + KEY_ORDER_SHIPPING_CHARGE + " TEXT , "
                + KEY_ORDER_TOTAL_CREDIT_PAID + " TEXT , "
                + KEY_ORDER_ESTIMATED_DELIVERY_DATE + " TEXT , "
                + KEY_PRODUCT_DISCOUNT + " TEXT , "
                + KEY_OWNER_NAME + " TEXT , "
                + KEY_PHARMACY_NAME + " TEXT , "
                + KEY_PRODUCT_DATE + " TEXT , "
                + KEY_IS_DELIVERED + " TEXT , "
                + KEY_PHARMACY_ID +" TEXT , "
                + KEY_DELIVERED_DATE +" TEXT , "
                + KEY_PRODUCT_TAX_LIST + " TEXT , "
                + KEY_ORDER_STATUS_ID + " TEXT , "
                +KEY_ORDER_IS_CREDIT+" TEXT , "
                + KEY_ORDER_CREDIT_DAYS + " TEXT , "
                + KEY_ORDER_CREDIT_AMOUNT + " TEXT , "
                + KEY_PRODUCT_QUANTITY + " TEXT"
                + ")";
    }
    /**
     * Keyed by OrderItemId, so the items of one order are separate rows sharing an OrderId. logOut
     * rebuilds the table from this string, so a column added here reaches existing installs only
     * when that rebuild runs.
     */
    public static String queryToOrdersDetails() {
        return "CREATE TABLE " + TABLE_ORDERS_DETAILS + "("
                + KEY_ORDER_ITEM_ID + " TEXT PRIMARY KEY not null,"
                + KEY_ORDER_ID + " TEXT , "
                + KEY_PRODUCT_SUB_TOTAL + " TEXT , "
                + KEY_PRODUCT_DELIVERY_PRICE + " TEXT , "
                + KEY_PRODUCT_COST + " TEXT , "
                + KEY_PRODUCT_TAX + " TEXT , "
                + KEY_PRODUCT_DISCOUNT + " TEXT , "
                + KEY_OWNER_NAME + " TEXT , "
                + KEY_PHARMACY_NAME + " TEXT , "
                + KEY_PRODUCT_DATE + " TEXT , "
                + KEY_IS_DELIVERED + " TEXT , "
                + KEY_PHARMACY_ID +" TEXT , "
                + KEY_DELIVERED_DATE +" TEXT , "
                + KEY_PRODUCT + " TEXT , "
                +KEY_ORDER_STATUS_ID + " TEXT , "
                + KEY_PRODUCT_QUANTITY + " TEXT"
                + ")";
    }
    /**
     * One row per PharmacyId, holding profile, address, licence and credit-limit fields, all as
     * TEXT.
     */
    public static String queryToPharmacyKeyDetails() {
        return "CREATE TABLE " + TABLE_PHARMACY_DETAILS + "("
                + KEY_PHARMACY_ID + " TEXT PRIMARY KEY not null,"
                + KEY_PHONE_NUMBER + " TEXT , "
                + KEY_OWNER_NAME + " TEXT , "
                + KEY_PHARMACY_NAME + " TEXT , "
                + KEY_OWNER_EMAILID + " TEXT , "
                + KEY_IMAGE+" TEXT , "
                + KEY_OPENING_TIME + " TEXT , "
                + KEY_CLOSING_TIME + " TEXT , "
                + KEY_ADDRESS + " TEXT , "
                + KEY_LANDMARK + " TEXT , "
                + KEY_CITY + " TEXT , "
                + KEY_STATE + " TEXT , "
                + KEY_COUNTRY + " TEXT , "
                +KEY_DOOR_NUMBER+" TEXT , "
                + KEY_PIN_CODE + " TEXT , "
                + KEY_PHARMACY_LICSENCE + " TEXT , "
                + KEY_PHARMACY_APPROVED + " TEXT , "
                + KEY_PHARMACY_DISCOUNT + " TEXT , "
                + KEY_PHARMACY_CREATED_DATE + " TEXT , "
                +KEY_PHARMACY_CREDIT_LIMIT+" TEXT , "
                + KEY_PHARMACY_MONTH_ROI + " TEXT , "
                + KEY_PHARMACY_CREDIT_AVAIL_LIMIT + " TEXT , "
                + KEY_PHARMACY_CREDIT_DAYS + " TEXT , "
                + KEY_USER_LICSENCE + " TEXT"
                + ")";
    }
    /**
     * ProductId is the only column declared not null; ChatId and OrderId are optional plain
     * columns.
     */
    public static String queryToProducts() {
        return "CREATE TABLE " + TABLE_PRODUCTS + "("
                + KEY_PRODUCT_ID + " TEXT not null,"
                + KEY_PRODUCT_NAME + " TEXT , "
                + KEY_ID + " TEXT , "
                + KEY_ORDER_ID + " TEXT , "
                + KEY_PRODUCT_DATE + " TEXT , "
                + KEY_PRODUCT_DESCRIPTION + " TEXT , "
                + KEY_PRODUCT_COLOR + " TEXT , "
                + KEY_PRODUCT_VALIDITY+" TEXT , "
                + KEY_ISAPPROVED+" TEXT , "
                + KEY_APPROVED_SLOT+" TEXT , "
                + KEY_IS_DELIVERED+" TEXT , "
                + KEY_PRODUCT_QUANTITY+" TEXT , "
                + KEY_PRODUCT_COST+" TEXT , "
                + KEY_IS_SCHEME_APPLIED+" TEXT , "
                + KEY_IS_SCHEME_BENEFIT_PRODUCT+" TEXT , "
                + KEY_IS_SCHEME_BENEFIT_ID+" TEXT , "
                + KEY_PRODUCT_STATUS+" TEXT"
                + ")";
    }

    /**
     * Same columns as OrdersDetailsTable without OrderItemId. OrderId must be non-null but may
     * repeat, so items "r1" and "r2" of one order both fit, while a second "r1" conflicts.
     * onUpgrade also builds the table from this string.
     */
    public static String queryToRetunOrders() {
        // Keyed by the returned item's Id (in PharmacyId), so the items of one order coexist.
        return "CREATE TABLE " + TABLE_RETURN_ORDERS + "("
                + KEY_ORDER_ID + " TEXT not null,"
                + KEY_PRODUCT_SUB_TOTAL + " TEXT , "
                + KEY_PRODUCT_DELIVERY_PRICE + " TEXT , "
                + KEY_PRODUCT_COST + " TEXT , "
                + KEY_PRODUCT_TAX + " TEXT , "
                + KEY_PRODUCT_DISCOUNT + " TEXT , "
                + KEY_OWNER_NAME + " TEXT , "
                + KEY_PHARMACY_NAME + " TEXT , "
                + KEY_PRODUCT_DATE + " TEXT , "
                + KEY_IS_DELIVERED + " TEXT , "
                + KEY_PHARMACY_ID +" TEXT PRIMARY KEY not null, "
                + KEY_DELIVERED_DATE +" TEXT , "
                + KEY_PRODUCT+ " TEXT , "
                + KEY_ORDER_STATUS_ID+ " TEXT , "
                + KEY_PRODUCT_QUANTITY + " TEXT"
                + ")";
    }
    /**
     * Keyed by the ChatId column. SchemeBenefits, Product and SchemeProducts are single TEXT
     * columns, so each row stores any group of values in one string.
     */
    public static String queryToSchemes() {
        return "CREATE TABLE " + TABLE_SCHEMES + "("
                + KEY_ID + " TEXT PRIMARY KEY not null,"
                + KEY_PRODUCT_NAME + " TEXT , "
                + KEY_PRODUCT_QUANTITY + " TEXT , "
                + KEY_PRODUCT_DATE + " TEXT , "
                + KEY_DELIVERED_DATE + " TEXT , "
                + KEY_ISAPPROVED + " TEXT , "
                + KEY_ORDER_ID + " TEXT , "
                + KEY_PRODUCT_ID + " TEXT , "
                +KEY_SCHEME_BENEFITS + " TEXT , "
                +KEY_PRODUCT + " TEXT , "
                +KEY_SCHEME_PRODUCTS + " TEXT"
                + ")";
    }
}
