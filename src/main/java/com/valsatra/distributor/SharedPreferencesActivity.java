/*
 * Persists the user's profile fields, onboarding progress flags, per-feed sync timestamps and
 * cached slider images as key/value pairs in one private SharedPreferences file, named by a string
 * resource. Each setter opens an editor, writes a single key and calls apply(). apply() updates
 * the in-memory map at once and writes to disk in the background, so a getter called right after
 * sees the new value. Each getter returns a fixed default when its key was never written; most use
 * an empty string, false or 0. Callers can share the cached instance from getInstance or build
 * their own, and both read and write the same named file.
 */
package com.valsatra.distributor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatra.distributor.model.Sliders;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Wrapper around one SharedPreferences file with no other state, so every value lives under the
 * string keys below and survives app restarts until it is overwritten.
 */
public class SharedPreferencesActivity
{
    SharedPreferences sharedPreferences;
    /**
     * Resolves the file name from the shared_prefs string resource and opens it in MODE_PRIVATE.
     * Android returns the same SharedPreferences object for the same name within a process, so
     * separate instances see each other's writes.
     */
    public SharedPreferencesActivity(Context context)
    {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs), Context.MODE_PRIVATE);
    }

    private static final String TAG = "SharedPreferences";

    /**
     * Lazily created shared instance, built from the Context passed on the first getInstance call;
     * later calls return it and ignore their argument.
     */
    public static SharedPreferencesActivity instance;

    public static SharedPreferencesActivity getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesActivity(context);
        }
        return instance;
    }


    public void setImagePath(String imagePath){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("imagePathSave",imagePath);
        editor.apply();
    }

    public String getImagePath(){
        return sharedPreferences.getString("imagePathSave","");
    }
    public void setCurrency(String currency){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("currency",currency);
        editor.apply();
    }

    public String getCurrency(){
        // When no currency has been stored, this returns the rupee sign instead of an empty
        // string.
        return sharedPreferences.getString("currency","₹");
    }

    /**
     * The splash screen reads the onboarding flags in this order: phone verification,
     * registration, address, licence, user licence. The first flag that is false decides which
     * step opens next.
     */
    public void PhoneVerificationCompleted(boolean isVerificationCompleted){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isVerifyNumber",isVerificationCompleted);
        editor.apply();
    }

    public boolean isPhoneVerificationCompleted(){
        return sharedPreferences.getBoolean("isVerifyNumber",false);
    }

    public void RegistrationDetailsEntered(boolean isRecitastionCompleted){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isRegistration",isRecitastionCompleted);
        editor.apply();
    }

    public boolean isRegistrationDetailsEntered(){
        return sharedPreferences.getBoolean("isRegistration",false);
    }

    public void AddressDetailsEntered(boolean isAddressCompleted){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isAddress",isAddressCompleted);
        editor.apply();
    }

    public boolean isAddressDetailsEntered(){
        return sharedPreferences.getBoolean("isAddress",false);
    }

    public void SetIsApproved(boolean IsApproved){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsApproved",IsApproved);
        editor.apply();
    }

    public boolean IsApproved(){
        return sharedPreferences.getBoolean("IsApproved",false);
    }

    public void UploadLicence(boolean isUploadLicence){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("UploadLicence",isUploadLicence);
        editor.apply();
    }

    public boolean isUploadLicence(){
        return sharedPreferences.getBoolean("UploadLicence",false);
    }

    public void UploadUserLicence(boolean isUploadUserLicence){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("UploadUserLicence",isUploadUserLicence);
        editor.apply();
    }

    public boolean isUploadUserLicence(){
        return sharedPreferences.getBoolean("UploadUserLicence",false);
    }

    public void setNickName(String NickName){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NickName",NickName);
        editor.apply();
    }
    public String getNickname(){
        return sharedPreferences.getString("NickName","");
    }

    public void setSurname(String surname){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SurName",surname);
        editor.apply();
    }
    public String getSurname(){
        return sharedPreferences.getString("SurName","");
    }

    public void setid_number(String id_number){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("id_number",id_number);
        editor.apply();
    }
    public String getid_number(){
        return sharedPreferences.getString("id_number","");
    }

    public void setbuilding_name(String buildingName){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("building_name",buildingName);
        editor.apply();
    }
    public String getbuilding_name(){
        return sharedPreferences.getString("building_name","");
    }

    /**
     * The splash screen checks UserId first, and a blank id sends the user to the introduction
     * screen.
     */
    public void setUserId(String UserId){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserId",UserId);
        editor.apply();
    }
    public void setPhoneNumber(String phone_number){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phone_number",phone_number);
        editor.apply();
    }
    public String getPhoneNumber(){
        return sharedPreferences.getString("phone_number","");
    }
    public void setAvailableCreditLimit(String AvailableCreditLimit){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("AvailableCreditLimit",AvailableCreditLimit);
        editor.apply();
    }
    public String getAvailableCreditLimit(){
        return sharedPreferences.getString("AvailableCreditLimit","");
    }
    public String getUserId(){
        return sharedPreferences.getString("UserId","");
    }
    /**
     * When this flag is true, the splash screen skips every onboarding check and opens the home
     * screen directly.
     */
    public void setHomeScreen(boolean Isfromscreen){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HomeScreen",Isfromscreen);
        editor.apply();
    }

    public boolean getHomeScreen(){
        return sharedPreferences.getBoolean("HomeScreen",false);
    }

    public void setDistributorPhoneNumber(String Distributor_phone_number){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Distributor_phone_number",Distributor_phone_number);
        editor.apply();
    }
    public String getDistributorPhoneNumber(){
        return sharedPreferences.getString("Distributor_phone_number","");
    }

    /**
     * The value is stored under the key GroupLastTimeTicks rather than a Products key;
     * getProductsLastTimeTicks reads the same key, so the two must change together.
     */
    public void setProductsLastTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("GroupLastTimeTicks",LastTimeTicks);
        editor.apply();
    }

    public long getProductsLastTimeTicks(){
        // Returns 0 until a timestamp has been stored.
        return sharedPreferences.getLong("GroupLastTimeTicks",0);
    }

    public void setOrdersLastTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("OrdersLastTimeTicks",LastTimeTicks);
        editor.apply();
    }

    public long getOrdersLastTimeTicks(){
        return sharedPreferences.getLong("OrdersLastTimeTicks",0);
    }

    /**
     * The paired reader is getSchemesOrdersLastTimeTicks, which reads this same
     * SchemesLastTimeTicks key.
     */
    public void setSchemesLastTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("SchemesLastTimeTicks",LastTimeTicks);
        editor.apply();
    }

    public long getSchemesOrdersLastTimeTicks(){
        return sharedPreferences.getLong("SchemesLastTimeTicks",0);
    }
    public void setReturnOrdersLastTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("ReturnOrdersLastTimeTicks",LastTimeTicks);
        editor.apply();
    }

    public long getReturnOrdersLastTimeTicks(){
        return sharedPreferences.getLong("ReturnOrdersLastTimeTicks",0);
    }
    
    /**
     * The catalogue and chat timestamps use the keys CatalogueTimeTicks and ChatTimeTicks, without
     * the Last that appears in the method names.
     */
    public long getCatalogueLastTimeTicks(){
        return sharedPreferences.getLong("CatalogueTimeTicks",0);
    }

    public void setCatalogueLastTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("CatalogueTimeTicks",LastTimeTicks);
        editor.apply();
    }
    /**
     * Serialises the whole list to one JSON string with Gson and stores it under sliderImages,
     * replacing any earlier list. A null list is written as the JSON text null.
     */
    public void setSliderImages(ArrayList<Sliders> sliderEntities) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(sliderEntities);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sliderImages", jsonText);
        editor.apply();
    }

    /**
     * Reverses setSliderImages. The anonymous TypeToken subclass captures ArrayList<Sliders>, so
     * Gson builds Sliders elements rather than generic maps.
     */
    public  ArrayList<Sliders> getsliderImages(){
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Sliders>>(){}.getType();
        // When nothing has been stored, the empty default makes fromJson return null, so callers
        // get null rather than an empty list.
        String sliderData = sharedPreferences.getString("sliderImages", "");
        ArrayList<Sliders> sliderImages  = gson.fromJson(sliderData, type);
        return sliderImages;
    }

    public long getChatLastTimeTicks(){
        return sharedPreferences.getLong("ChatTimeTicks",0);
    }

    public void setChatLastTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("ChatTimeTicks",LastTimeTicks);
        editor.apply();
    }

    /**
     * Returns 0 when no chat id has been stored.
     */
    public int getChatId(){
        return sharedPreferences.getInt("ChatId",0);
    }

    public void setChatId(int chatId){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("ChatId",chatId);
        editor.apply();
    }
    public void setDeviceId(String deviceId){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceID",deviceId);
        editor.apply();
    }
    public String getDeviceId(){
        return sharedPreferences.getString("deviceID","");
    }
    public long getCategoryProductsLastTimeTicks(){
        return sharedPreferences.getLong("CategoryProductsLastTimeTicks",0);
    }

    public void setCategoryProductsLastTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("CategoryProductsLastTimeTicks",LastTimeTicks);
        editor.apply();
    }

    public long getCategoriesLastTimeTicks(){
        return sharedPreferences.getLong("CategoriesTimeTicks",0);
    }

    /**
     * The setter name drops Last, but the key matches the one getCategoriesLastTimeTicks reads.
     */
    public void setCategoriesTimeTicks(long LastTimeTicks){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("CategoriesTimeTicks",LastTimeTicks);
        editor.apply();
    }

    /**
     * Month and date values are kept as strings: setMonth pairs with getMonthName, and
     * setMonthNumber pairs with getMonthNumber.
     */
    public void setMonth(String monthName){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("monthname",monthName);
        editor.apply();
    }
    public String getMonthName(){
        return sharedPreferences.getString("monthname","");
    }
    public void setMonthNumber(String monthNumber){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("monthnumber",monthNumber);
        editor.apply();
    }
    public String getDateName(){
        return sharedPreferences.getString("DateName","");
    }
    /**
     * Writes the date under the DateName key, the same key getDateName reads.
     */
    public void seDateNumber(String dateNumber){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DateName",dateNumber);
        editor.apply();
    }
    public String getMonthNumber(){
        // Unlike the other string getters, this one defaults to null, so callers must check for
        // null before using the month number.
        return sharedPreferences.getString("monthnumber",null);
    }

}
