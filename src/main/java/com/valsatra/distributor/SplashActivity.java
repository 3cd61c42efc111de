/*
 * Shows the splash layout with a fade-in animation and, when the animation ends, chooses the next
 * screen from the stored login and onboarding state. setReference inflates the layout into the
 * base activity's container, sets up the preference and database helpers, and attaches the
 * animation listener that does the routing. getCategoryProducts fetches the product list from the
 * server and stores each product and its category links in the local database. It then records the
 * sync timestamp and opens the home screen on the success, non-success and network-error paths.
 */
package com.valsatra.distributor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.valsatra.distributor.model.CategoryProductEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SplashActivity extends Baseactivity {
    Animation spinin;
    private View view;
    private RelativeLayout table;
    /**
     * Two preference wrappers are held, this shared instance and a separately built one in
     * sharedPreferencesActivity; both open the same file, so each sees the other's writes.
     */
    SharedPreferencesActivity preferencesActivity;
    private Gson gson;
    MainActivity mainActivity;
    SharedPreferencesActivity sharedPreferencesActivity;
    private DBHelper dbHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If setup throws before the animation listener is attached, the exception is only printed
        // and no screen change follows.
        try
        {
            setReference();
            setHeader(table);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
    }

    @Override
    public void setReference()
    {
        LayoutInflater myInflater = LayoutInflater.from(this);
        // Inflates into the container view supplied by Baseactivity; the findViewById call below
        // finds the splash layout only after this attaches it.
        view = myInflater.inflate(R.layout.activity_splash, container);
        preferencesActivity = SharedPreferencesActivity.getInstance(this);
        gson = new Gson();
        spinin = AnimationUtils.loadAnimation(this, R.anim.fade_in_welcomesplash);
        // The fade-in runs as a layout animation on the root RelativeLayout, and the routing hangs
        // on the end callback of this same Animation object.
        LayoutAnimationController animation = new LayoutAnimationController(spinin);
        table = (RelativeLayout) findViewById(R.id.Splashlayout);
        mainActivity = new MainActivity();
        dbHelper = new DBHelper(getApplicationContext());
        sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
        table.setLayoutAnimation(animation);
        
       spinin.setAnimationListener(new Animation.AnimationListener() {
           @Override
           public void onAnimationStart(Animation animation) {

           }

           @Override
           public void onAnimationEnd(Animation animation) {
               // isBlank treats the default empty string and whitespace-only ids as no user, which
               // sends the app to the introduction screen.
               if (!StringUtils.isBlank(preferencesActivity.getUserId())){
                   if (preferencesActivity.getHomeScreen()){
                       Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
                       startActivity(intent);
                       // Calling finish() after each startActivity removes the splash from the
                       // back stack, so pressing back does not return to it.
                       finish();
                   }else {
                       // The checks run in onboarding order and the first false flag wins. For
                       // example, with the phone verified and registration done but no address
                       // entered, PickAddressActivity opens even if both licence flags are true.
                       if (!preferencesActivity.isPhoneVerificationCompleted()){
                           Intent intent = new Intent(getApplicationContext(),LogInActivity.class);
                           startActivity(intent);
                           finish();
                       }
                       else if (!preferencesActivity.isRegistrationDetailsEntered()){
                           Intent intent = new Intent(getApplicationContext(),RegistrationDetails.class);
                           startActivity(intent);
                           finish();
                       }
                       else if (!preferencesActivity.isAddressDetailsEntered()){
                           Intent intent = new Intent(getApplicationContext(),PickAddressActivity.class);
                           startActivity(intent);
                           finish();
                       }
                       else if (!preferencesActivity.isUploadLicence()){
                           Intent intent = new Intent(getApplicationContext(),UploadLiscenceActivity.class);
                           startActivity(intent);
                           finish();
                       }
                       else if (!preferencesActivity.isUploadUserLicence()){
                           Intent intent = new Intent(getApplicationContext(),UploadUserLiscenceActivity.class);
                           startActivity(intent);
                           finish();
                       }
                       else{
                           // When all five flags are true, routing ends at the home screen, the
                           // same result as the HomeScreen flag.
                           Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
                           startActivity(intent);
                           finish();
                       }
                   }
               }else {
                   Intent intent = new Intent(getApplicationContext(),IntroductionScreen.class);
                   startActivity(intent);
                   finish();
               }
           }

           @Override
           public void onAnimationRepeat(Animation animation) {

           }
       });
    }

    /**
     * postData must be JSON object text; new JSONObject throws on anything else, and the outer
     * catch prints the error without sending a request.
     */
    public void getCategoryProducts(String postData, final boolean isFromBack) {
        try {
            // The request runs on an IO thread. debounce holds the single response until 300 ms
            // pass or the source completes, distinctUntilChanged drops a consecutive equal
            // response, and observeOn moves the callbacks to the main thread, where the database
            // writes and navigation below run.
            Rx2AndroidNetworking.post("https://api-host.example/api/Product/GetProducts")
                    .addJSONObjectBody(new JSONObject(postData)).addHeaders("Content-Type", "application/json")
                    .build().getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                        @Override
                        public void onNext(JSONObject json) {
                            // A null response does nothing: no database write and no navigation.
                            if (json != null) {
                                try {
                                    //Convert the json response to java bean.
                                    CategoryProductEntity response = gson.fromJson(json.toString(), CategoryProductEntity.class);
                                    //If the response code is success.
                                    if (response.Status.equalsIgnoreCase("Success")) {
                                        //Initiate for loop with the product list size
                                        for (int i = 0; i < response.Response.ProductList.size(); i++) {
                                            //Get the categories assigned to a particular product.
                                            CategoryProductEntity productEntity = response.Response.ProductList.get(i);
                                            //Store a mapping in the database for each category of this product.
                                            for (int j = 0; j < productEntity.CategoryIds.size(); j++) {
                                                //Assign category to a product.
                                                CategoryProductEntity categoryProductEntity = new CategoryProductEntity();
                                                // Writes one mapping row per category id. A product
                                                // with CategoryIds [3, 7] gives rows (3, ProductId)
                                                // and (7, ProductId) before the product itself is
                                                // written.
                                                categoryProductEntity.CategoryId = String.valueOf(productEntity.CategoryIds.get(j));
                                                categoryProductEntity.ProductId = productEntity.ProductId;
                                                //Add product category mapping to db.
                                                dbHelper.addProductCategoryMappingToDb(categoryProductEntity);
                                            }
                                            //Add product to db.
                                            dbHelper.AddUpdateCategoryProducts(productEntity);
                                        }
                                        // The server's LastUpdatedTimeTicks is saved only after
                                        // every product has been written; an exception mid-loop
                                        // jumps to the catch and leaves the previous timestamp in
                                        // place.
                                        sharedPreferencesActivity.setCategoryProductsLastTimeTicks(response.Response.LastUpdatedTimeTicks);

                                        Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        // A non-Success status still opens the home screen,
                                        // without touching the database or the timestamp.
                                        Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (Exception e) {

                                    // Parse and database exceptions are only printed; unlike the
                                    // non-success and error paths, no navigation follows.
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network and HTTP errors also open the home screen, leaving the
                            // database and timestamp unchanged.
                            String errorMessage = e.getMessage();
                            Intent intent = new Intent(getApplicationContext(),HomeScreen.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class CategoryProductsComparator implements Comparator<CategoryProductEntity> {

        @Override
        public int compare(CategoryProductEntity lhs, CategoryProductEntity rhs) {
            // Orders products by the compareTo of their ProductId; a null ProductId on the left
            // side throws a NullPointerException.
            return lhs.ProductId.compareTo(rhs.ProductId);
        }
    }



}
