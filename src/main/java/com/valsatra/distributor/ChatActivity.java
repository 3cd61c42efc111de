/*
 * Runs a pharmacy-side chat screen: it shows messages cached by DBHelper, fetches newer ones from
 * the server, and sends typed text, reply cards and uploaded files through a bound SignalRService.
 * setReference, called from onCreate, inflates the layout, binds the service, loads the cached
 * list into a ChatAdapter and, when online, starts a fetch whose reply is written to the store
 * before the list is reloaded from it. A reply card about a product, scheme or order can arrive as
 * intent extras; message_type tracks it until it is sent or dismissed. Attachments pass from the
 * camera, gallery or document picker to onActivityResult, then UpLoadImage, then SendChat once the
 * upload returns a URL. Static chatActivity and isScreenVisible expose the resumed instance, and
 * addAdminMessage moves incoming messages onto the UI thread, skipping those already stored.
 */
package com.valsatra.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.Utils.FileUtils;
import com.valsatra.distributor.Utils.ImageUtil;
import com.valsatra.distributor.adapter.ChatAdapter;
import com.valsatra.distributor.model.ChatMessageEntity;
import com.valsatra.distributor.model.ChatparentEntity;
import com.valsatra.distributor.model.ImageUpLoadModel;
import com.valsatra.distributor.model.PharmacyDetailsEntity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Extends Baseactivity: the chat layout is inflated into the inherited container, and
 * setBgRoundGradient and setHeader are inherited helpers used to style buttons and the attach
 * dialog.
 */
public class ChatActivity extends Baseactivity {

    private View view;
    /**
     * sendPluslayout and AddImagelayout are toggled as a pair. Send shows while the box has text
     * or a reply card is attached, and attach shows otherwise.
     */
    RelativeLayout toolbar_layout, back_layout, sendPluslayout, AddImagelayout;
    ChatAdapter adapter;
    /**
     * Set on each onResume and never cleared here, so it keeps pointing at the last resumed
     * instance after onPause or onDestroy.
     */
    public static ChatActivity chatActivity;
    EditText chatbox;
    RecyclerView messages_view;
    DBHelper dbHelper;
    SharedPreferencesActivity sharedPreferencesActivity;
    LinearLayout left_reply_medicine_layout, running_list_parent_layout, scheme_parent_layout, order_parent_layout;
    TextView scheme_name_tv, scheme_primary_tv, scheme_benefit_tv, order_text_tv, title;
    RobotoTextView medicine_name, cost_tv, quantity_tv;
    TextView date_fixed;
    ImageView cross_image;
    /**
     * Reply card data read from the intent extras in setReference. message_type selects the card
     * kind (Product, Scheme or Order, compared ignoring case) and is nulled when the card is sent
     * or dismissed, while the other fields keep their values.
     */
    String text_message, medicine_quantity, medicine_price, medicine_priority, medicine_type, medicine_image, message_type,
            scheme_name, scheme_primary_product, scheme_benefit_product, OrderId;
    ImageView priority_image, icon;
    /**
     * Set in onServiceConnected and used by sendMessage only while mBound is true.
     */
    private SignalRService mService;
    private boolean mBound = false;
    PharmacyDetailsEntity pharmacyDetailsEntity;
    /**
     * The list shown on screen. It is filled from DBHelper in setReference and refilled after each
     * successful fetch, and scrollMyListViewToBottom takes its last position from it.
     */
    ArrayList<ChatMessageEntity> chatMessageEntities;
    /**
     * True when the cache held no messages at start-up, so the first fetch builds the adapter anew
     * instead of notifying the existing one.
     */
    boolean firstTime = false;
    public static boolean isScreenVisible;
    ProgressDialog progressDialog, progressDialog_image;
    Gson gson;

    /**
     * Absolute path of the file made by createImageFile. It lives only in memory, so after the
     * screen is rebuilt it is null and the camera result falls back to the saved currentImageUri.
     */
    private String mCurrentPhotoPath = null;
    private String imagePath;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to decide
     * which kind flag UpLoadImage gets.
     */
    public static int SELECT_FILE_CAMERA = 1;
    public static int SELECT_FILE_GALLERY = 2;
    public static int PICK_PDF_REQUEST = 3;
    public static int PICK_WORD_REQUEST = 4;
    private Uri filePath;
    MainActivity mainActivity;
    private boolean isSDPresent;
    Uri currentImageUri;
    Uri selectedImageUri;
    private int intuserGuid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A camera result that arrives after the screen was made anew finds its photo by the
            // URI that openCamera saved.
            currentImageUri = Uri.parse(getSharedPreferences(AppConstant.MyPREFERENCES, Context.MODE_PRIVATE).getString("currentImageUri", ""));
        }


        // gson and the list must exist before setReference, which replaces the list with cached
        // messages and may call GetChatDetails, which uses gson at once. The gradients come after
        // it because setReference is where the two buttons are found.
        gson = new Gson();
        chatMessageEntities = new ArrayList<ChatMessageEntity>();
        setReference();
        setBgRoundGradient(sendPluslayout);
        setBgRoundGradient(AddImagelayout);


    }

    @Override
    public void setReference() {
        // Every view below is looked up inside this inflated tree, so the lookups must follow the
        // inflate.
        view = LayoutInflater.from(this).inflate(R.layout.activity_chat, container);

        try {
            toolbar_layout = (RelativeLayout) view.findViewById(R.id.toolbar_layout);
            back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
            sendPluslayout = (RelativeLayout) view.findViewById(R.id.sendPluslayout);
            chatbox = (EditText) view.findViewById(R.id.chatbox);
            messages_view = (RecyclerView) view.findViewById(R.id.messages_view);
            title = (TextView) view.findViewById(R.id.title);

            medicine_name = (RobotoTextView) view.findViewById(R.id.medicine_name);
            quantity_tv = (RobotoTextView) view.findViewById(R.id.quantity_tv);
            date_fixed = (RobotoTextView) view.findViewById(R.id.date_fixed);
            cost_tv = (RobotoTextView) view.findViewById(R.id.cost_tv);
            priority_image = (ImageView) view.findViewById(R.id.priority_image);
            icon = (ImageView) view.findViewById(R.id.icon);
            cross_image = (ImageView) view.findViewById(R.id.cross_image);
            AddImagelayout = (RelativeLayout) view.findViewById(R.id.AddImagelayout);

            left_reply_medicine_layout = (LinearLayout) view.findViewById(R.id.left_reply_medicine_layout);
            running_list_parent_layout = (LinearLayout) view.findViewById(R.id.running_list_parent_layout);
            scheme_parent_layout = (LinearLayout) view.findViewById(R.id.scheme_parent_layout);
            order_parent_layout = (LinearLayout) view.findViewById(R.id.order_parent_layout);
            scheme_name_tv = (TextView) view.findViewById(R.id.scheme_name_tv);
            scheme_primary_tv = (TextView) view.findViewById(R.id.scheme_primary_tv);
            scheme_benefit_tv = (TextView) view.findViewById(R.id.scheme_benefit_tv);
            order_text_tv = (TextView) view.findViewById(R.id.order_text_tv);

            // The binding completes later in mConnection. BIND_AUTO_CREATE creates the service if
            // it is not running, and onDestroy unbinds.
            Intent intent = new Intent();
            intent.setClass(this, SignalRService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);


            dbHelper = new DBHelper(getApplicationContext());
            sharedPreferencesActivity = new SharedPreferencesActivity(getApplicationContext());
            // The stored pharmacy row supplies the PharmacyId sent with the fetch request further
            // down.
            pharmacyDetailsEntity = dbHelper.getPharmacyDetails();

            title.setText("Chat");
            mainActivity = new MainActivity();
            progressDialog = new ProgressDialog(ChatActivity.this);
           progressDialog_image = new ProgressDialog(ChatActivity.this);
            progressDialog.setMessage("Loading..");
            progressDialog_image.setMessage("Sending..");

            date_fixed.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= 23) {
            messages_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View recyclerView, int i, int i1, int i2, int i3) {
                }


                private int mLastFirstVisibleItem;


            });
    }

        // Switches the two buttons on every edit: one character shows send, and an empty box shows
        // attach. With a reply card attached, deleting all the text still brings attach back, even
        // though the card would let an empty box be sent.
        chatbox.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                sendPluslayout.setVisibility(View.VISIBLE);
                AddImagelayout.setVisibility(View.GONE);


            } else {
                sendPluslayout.setVisibility(View.GONE);
                AddImagelayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    });

        sendPluslayout.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The connection check comes first. A blank or whitespace-only box then gets a toast
            // instead of a message, because isBlank treats whitespace as empty.
            if (mainActivity.isInternetConnected(getApplicationContext())) {
                if (!StringUtils.isBlank(chatbox.getText().toString())) {
                    // Timestamp of the local copy; StringDateComparator later sorts on this
                    // CreatedOn value.
                    String current_date = MainActivity.getCurrentTimeUTC();

                    System.out.println("current date.." + current_date);

                    // A non-blank message_type means a reply card is attached. The typed text is
                    // sent with the card's data serialized into ParentChatFeild. The card and its
                    // message_type are cleared on send, so the next message is plain.
                    if (!StringUtils.isBlank(message_type)) {
                        String chatparentEntity = "";
                        ChatparentEntity chatparentEntity1 = new ChatparentEntity();
                        // Only the fields of the chosen card kind are filled. For Product the
                        // card's Name is the medicine name from the extras, not the typed text.
                        if (message_type.equalsIgnoreCase("Product")) {
                            chatparentEntity1.IsPriority = medicine_priority;
                            chatparentEntity1.Name = text_message;
                            chatparentEntity1.Type = message_type;
                            chatparentEntity1.ProductType = medicine_type;
                            chatparentEntity1.Image = medicine_image;
                            chatparentEntity1.Price = medicine_price;
                            chatparentEntity1.Quantity = medicine_quantity;


                        } else if (message_type.equalsIgnoreCase("Scheme")) {

                            chatparentEntity1.SchemeName = scheme_name;
                            chatparentEntity1.SchemeBenefitProduct = scheme_benefit_product;
                            chatparentEntity1.SchemePrimaryProduct = scheme_primary_product;
                            chatparentEntity1.Type = message_type;
                        } else if (message_type.equalsIgnoreCase("Order")) {
                            chatparentEntity1.OrderId = OrderId;
                            chatparentEntity1.Type = message_type;
                        }
                        // The card travels as a JSON string inside ParentChatFeild, not as a
                        // nested object.
                        chatparentEntity = gson.toJson(chatparentEntity1);

                        ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                        chatMessageEntity.ChatId = String.valueOf(sharedPreferencesActivity.getChatId());
                        // MessageType is Product for every card kind. The real kind (Product,
                        // Scheme or Order) is carried in the parent's Type.
                        chatMessageEntity.MessageType = "Product";
                        chatMessageEntity.MessageBody = chatbox.getText().toString();
                        chatMessageEntity.UserType = "Pharmacy";
                        chatMessageEntity.CreatedOn = current_date;
                        chatMessageEntity.ParentChatFeild = chatparentEntity;
                        chatMessageEntity.isFrom = true;
                        chatMessageEntity.DeviceId = sharedPreferencesActivity.getDeviceId();

                        // The message is added to the adapter and the box is cleared before
                        // sendMessage runs, so it appears on screen whether or not the hub
                        // delivers it.
                        adapter.addA(chatMessageEntity);
                        scrollMyListViewToBottom();
                        chatbox.getText().clear();
                        left_reply_medicine_layout.setVisibility(View.GONE);
                        message_type = null;

                        SendChat(chatMessageEntity, false);
                    } else {


                        ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                        chatMessageEntity.ChatId = String.valueOf(sharedPreferencesActivity.getChatId());
                        chatMessageEntity.MessageType = "Text";
                        chatMessageEntity.MessageBody = chatbox.getText().toString();
                        chatMessageEntity.UserType = "Pharmacy";
                        chatMessageEntity.CreatedOn = current_date;
                        chatMessageEntity.isFrom = true;
                        chatMessageEntity.DeviceId = sharedPreferencesActivity.getDeviceId();
                        adapter.addA(chatMessageEntity);
                        scrollMyListViewToBottom();
                        chatbox.getText().clear();
                        SendChat(chatMessageEntity, false);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please enter text", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
            }
        }
    });

        back_layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    });

        // Cached messages for the stored chat id are shown at once. The fetch below can replace
        // them with a fresher copy from the store.
        chatMessageEntities = dbHelper.GetChatMessages(String.valueOf(sharedPreferencesActivity.getChatId()));

        setAdapter(chatMessageEntities);
        // Scrolls again 100 ms later, after the first layout pass of the new adapter has had time
        // to run.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            scrollMyListViewToBottom();
        }
    }, 100);

        // With no connection only the cache is shown and no fetch is started.
        if (mainActivity.isInternetConnected(getApplicationContext())) {
        if (chatMessageEntities.size() <= 0) {
            firstTime = true;
        }

        ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
        chatMessageEntity.PharmacyId = pharmacyDetailsEntity.PharmacyId;
        chatMessageEntity.DistributorId = AppConstant.DISTRIBUTOR_ID;
        // The ticks saved by the last successful fetch go with the request, and a Success reply
        // overwrites them in GetChatDetails.
        chatMessageEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getChatLastTimeTicks();
        GetChatDetails(chatMessageEntity, firstTime);

    }

        AddImagelayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    });

        try {
        // Each extra is null when absent. A blank message_type means no card, and the other values
        // are then never shown.
        text_message = getIntent().getStringExtra("text_message");
        medicine_quantity = getIntent().getStringExtra("medicine_quantity");
        medicine_price = getIntent().getStringExtra("medicine_price");
        medicine_priority = getIntent().getStringExtra("medicine_priority");
        medicine_type = getIntent().getStringExtra("medicine_type");
        medicine_image = getIntent().getStringExtra("medicine_image");
        message_type = getIntent().getStringExtra("message_type");
        scheme_benefit_product = getIntent().getStringExtra("scheme_benefit_product");
        scheme_name = getIntent().getStringExtra("scheme_name");
        scheme_primary_product = getIntent().getStringExtra("scheme_primary_product");
        OrderId = getIntent().getStringExtra("OrderId");

        if (!StringUtils.isBlank(message_type)) {
            if (message_type.equalsIgnoreCase("Product")) {
                running_list_parent_layout.setVisibility(View.VISIBLE);
                scheme_parent_layout.setVisibility(View.GONE);
                order_parent_layout.setVisibility(View.GONE);

                medicine_name.setText("" + text_message);
                // The price is shown after the stored currency text. A missing quantity hides its
                // view instead of showing null.
                cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + medicine_price);
                if (!StringUtils.isBlank(medicine_quantity)) {
                    quantity_tv.setText(medicine_quantity + " (Qty)");
                } else {
                    quantity_tv.setVisibility(View.GONE);
                }
                if (!StringUtils.isBlank(medicine_priority)) {
                    // The priority marker shows only for the text true in any case, such as True
                    // or TRUE. Any other value, or none, hides it.
                    if (medicine_priority.equalsIgnoreCase("true")) {
                        priority_image.setVisibility(View.VISIBLE);
                    } else {
                        priority_image.setVisibility(View.GONE);
                    }
                } else {
                    priority_image.setVisibility(View.GONE);
                }
                // An image URL wins and falls back to the pill icon if loading fails. Without one
                // the type decides: Capsule and Syrup match whole words ignoring case, while Balm
                // is a case-sensitive substring. Pain Balm Gel gives ic_balm, pain balm gives
                // ic_injection, and a blank type gives ic_pill.
                if (StringUtils.isBlank(medicine_image)) {
                    if (!StringUtils.isBlank(medicine_type)) {
                        if (medicine_type.equalsIgnoreCase("Capsule")) {
                            icon.setImageResource(R.drawable.ic_pill);
                        } else if (medicine_type.equalsIgnoreCase("Syrup")) {
                            icon.setImageResource(R.drawable.ic_syrup);
                        } else if (medicine_type.contains("Balm")) {
                            icon.setImageResource(R.drawable.ic_balm);
                        } else {
                            icon.setImageResource(R.drawable.ic_injection);
                        }
                    } else {
                        icon.setImageResource(R.drawable.ic_pill);
                    }
                } else {
                    Picasso.with(getApplicationContext()).load(medicine_image).error(R.drawable.ic_pill).into(icon);
                }
            } else if (message_type.equalsIgnoreCase("Scheme")) {
                running_list_parent_layout.setVisibility(View.GONE);
                order_parent_layout.setVisibility(View.GONE);
                scheme_parent_layout.setVisibility(View.VISIBLE);
                scheme_name_tv.setText("" + scheme_name);
                scheme_benefit_tv.setText("" + scheme_benefit_product);
                scheme_primary_tv.setText("" + scheme_primary_product);
            } else if (message_type.equalsIgnoreCase("Order")) {
                running_list_parent_layout.setVisibility(View.GONE);
                scheme_parent_layout.setVisibility(View.GONE);
                order_parent_layout.setVisibility(View.VISIBLE);
                // An Order card shows a fixed status question with the order number appended, and
                // that number is what goes into OrderId when sent.
                order_text_tv.setText("May i know the status of Order No : " + OrderId);

            }
            // A card alone is enough to send, so send shows even while the box is empty.
            sendPluslayout.setVisibility(View.VISIBLE);
            AddImagelayout.setVisibility(View.GONE);
            left_reply_medicine_layout.setVisibility(View.VISIBLE);

        }

        cross_image.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Dismissing the card clears message_type, so the next send is plain text and back
            // goes to the home screen. The buttons then follow the box's text as the watcher does.
            message_type = null;
            left_reply_medicine_layout.setVisibility(View.GONE);

            if (chatbox.length() > 0) {
                sendPluslayout.setVisibility(View.VISIBLE);
                AddImagelayout.setVisibility(View.GONE);
            } else {
                sendPluslayout.setVisibility(View.GONE);
                AddImagelayout.setVisibility(View.VISIBLE);
            }
        }
    });


    } catch (
    Exception e)

    {
        e.printStackTrace();
    }

} catch(
    Exception e)

    {
        e.printStackTrace();
    }
}

private void scrollMyListViewToBottom() {
        // Posting runs the scroll after the current UI work, such as a pending layout. The
        // position comes from the field list, not the adapter: 12 messages scroll to position 11.
        messages_view.post(new Runnable() {
@Override
public void run() {
        // Select the last row so it will scroll into view...
        messages_view.scrollToPosition(chatMessageEntities.size() - 1);
        }
    });
        }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
case android.R.id.home:
        onBackPressed();
        return true;
default:
        return super.onOptionsItemSelected(item);
        }
        }


/**
 * Asks the server for the chat's details since the saved ticks. A Success reply saves the new
 * ticks and chat id, stores the messages, and reloads the shown list from the store. isfirstTime
 * decides whether the adapter is rebuilt or notified.
 */
public void GetChatDetails(ChatMessageEntity chatMessageEntity, boolean isfirstTime) {

        // The request body is the entity serialized by Gson, so only the fields set by the caller
        // (PharmacyId, DistributorId, LastUpdatedTimeTicks) carry values.
        String loginstr = gson.toJson(chatMessageEntity);
        try {
        // The request runs on the io scheduler and its single response is handled on the main
        // thread. debounce can hold that one item back for up to 300 ms.
        Rx2AndroidNetworking.post("https://chat-backend.example/api/GetChatDetails")
        .addJSONObjectBody(new JSONObject(loginstr))
        .addHeaders("Content-Type", "application/json")
        .build()
        .getJSONObjectObservable()
        .subscribeOn(Schedulers.io())
        .debounce(300, TimeUnit.MILLISECONDS)
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<JSONObject>() {
@Override
public void onSubscribe(Disposable d) {
        }

@Override
public void onNext(JSONObject response) {
        if (response != null) {
        try {
        ChatMessageEntity chatMessageEntity = gson.fromJson(response.toString(), ChatMessageEntity.class);
        // Only a Success status touches prefs and the store. Any other status, like an exception
        // here, only dismisses progressDialog.
        if (chatMessageEntity.Status.equalsIgnoreCase("Success")) {
        sharedPreferencesActivity.setChatLastTimeTicks(chatMessageEntity.Response.LastUpdatedTimeTicks);
        // parseInt throws on a non-numeric ChatId. The catch below then only dismisses the dialog,
        // and the new ticks have already been saved.
        sharedPreferencesActivity.setChatId(Integer.parseInt(chatMessageEntity.Response.ChatId));
        dbHelper.InsertMessages(chatMessageEntity.Response);
        dbHelper.InsertChatDetails(chatMessageEntity.Response.ChatDetails);
        // The shown list is refilled from the store that InsertChatDetails has just updated, so a
        // message stored already (e.g. pushed while the chat was closed) shows once.
        chatMessageEntities.clear();
        chatMessageEntities.addAll(dbHelper.GetChatMessages(String.valueOf(sharedPreferencesActivity.getChatId())));
        // Sorted by CreatedOn here. setAdapter sorts again when it rebuilds, so both paths show
        // the same order.
        Collections.sort(chatMessageEntities, new StringDateComparator());
        // With an empty cache the adapter is rebuilt. Otherwise it is notified.
        if (isfirstTime) {
        setAdapter(chatMessageEntities);
        } else {
        adapter.notifyDataSetChanged();
        }

        }

        if (progressDialog != null) {
        progressDialog.dismiss();
        }
        } catch (Exception e) {
        e.printStackTrace();
        if (progressDialog != null) {
        progressDialog.dismiss();
        }
        }
        }
        }

@Override
public void onError(Throwable e) {
        // Any network or parse failure in the stream ends up here with a generic toast. The cached
        // list stays as it was.
        String s = e.getMessage();
        Toast.makeText(ChatActivity.this, "Sorry something went wrong", Toast.LENGTH_SHORT).show();
        if (progressDialog != null) {
        progressDialog.dismiss();
        }
        }

@Override
public void onComplete() {
        }
        });
        } catch (Exception e) {
        e.printStackTrace();
        }

        }

/**
 * Sorts the given list by CreatedOn in place, builds a new ChatAdapter over it and attaches a
 * vertical LinearLayoutManager. Each call replaces the previous adapter, and the field adapter
 * then points to the new one.
 */
public void setAdapter(final ArrayList<ChatMessageEntity> chatMessageEntities) {
        try {

        Collections.sort(chatMessageEntities, new StringDateComparator());
        adapter = new ChatAdapter(ChatActivity.this, chatMessageEntities);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
@Override
public void onChanged() {
        super.onChanged();
        }
        });
        // Tells the RecyclerView that adapter changes do not alter its own size, so it need not
        // re-measure itself on each insert.
        messages_view.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChatActivity.this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        messages_view.setLayoutManager(linearLayoutManager);

        messages_view.setAdapter(adapter);

        scrollMyListViewToBottom();
        } catch (Exception e) {
        e.printStackTrace();
        }


        }


/**
 * Typed messages, reply cards and uploaded files all reach the hub through this method and
 * sendMessage.
 */
public void SendChat(final ChatMessageEntity chatMessageEntity, final boolean isUpdate) {

        sendMessage(chatMessageEntity);

        gson.toJson(chatMessageEntity);
        }


/**
 * Orders messages by CreatedOn, parsed to the millisecond. The pattern has no zone, so both sides
 * are read in the default zone alike. A value that fails to parse makes the pair compare equal,
 * and because Collections.sort is stable those two keep their list order.
 */
class StringDateComparator implements Comparator<ChatMessageEntity> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    public int compare(ChatMessageEntity lhs, ChatMessageEntity rhs) {
        int compare = 0;
        try {
            compare = dateFormat.parse(lhs.CreatedOn).compareTo(dateFormat.parse(rhs.CreatedOn));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return compare;
    }


}


@Override
public void onBackPressed() {


        // Opened without a card, back goes to HomeScreen and closes this screen. With a card still
        // attached it only finishes, returning to the screen that sent the card. After a card is
        // sent or dismissed, message_type is null and the first case applies.
        if(StringUtils.isBlank(message_type)) {
        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
        startActivity(intent);
        finish();
        }else{
        finish();
        }
        }

@Override
protected void onResume() {
        super.onResume();
        // Publishes this instance and its visibility through static fields. onPause clears only
        // the flag.
        chatActivity = this;
        isScreenVisible = true;
        }

@Override
protected void onPause() {
        super.onPause();
        isScreenVisible = false;
        }

/**
 * Adds a pushed message on the UI thread, so it may be called from any thread. The message is
 * stored and appended unless chatExist already knows its ChatDetailsId, which stops a message that
 * arrives twice from showing twice.
 */
public void addAdminMessage(final ChatMessageEntity chatMessageEntity) {
        try {
        runOnUiThread(new Runnable() {

@Override
public void run() {
        if (dbHelper.chatExist(chatMessageEntity.ChatDetailsId)) {

        } else {
        // This local list shadows the field. When no adapter exists yet it becomes the new
        // adapter's list, while scrollMyListViewToBottom still uses the field's size.
        ArrayList<ChatMessageEntity> chatMessageEntities = new ArrayList<>();
        chatMessageEntities.add(chatMessageEntity);
        dbHelper.InsertChatDetails(chatMessageEntities);
        if (adapter != null) {
        adapter.addA(chatMessageEntity);

        } else {
        setAdapter(chatMessageEntities);
        }
        scrollMyListViewToBottom();
        }
        }
        });
        } catch (IllegalStateException e) {
        e.printStackTrace();
        } catch (Exception e) {
        e.printStackTrace();
        }

        }

/**
 * Shows a title-less chooser with four actions: camera, gallery, PDF and spreadsheet. Each one
 * dismisses the dialog after starting its picker, and the result returns through onActivityResult
 * under the matching request code.
 */
public void showDialog(){
        final Dialog dialog;
        dialog = new Dialog(ChatActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gallery_camera);
        LinearLayout cameraLayout = (LinearLayout)dialog.findViewById(R.id.cameraLayout);
        LinearLayout galleryLayout = (LinearLayout)dialog.findViewById(R.id.galleryLayout);
        LinearLayout pdfLayout = (LinearLayout)dialog.findViewById(R.id.pdfLayout);
        LinearLayout excelLayout = (LinearLayout)dialog.findViewById(R.id.excelLayout);
        RobotoTextView tvuploadPrescription = (RobotoTextView)dialog.findViewById(R.id.tv_uploadPrescription);
        RobotoTextView tvcamera = (RobotoTextView)dialog.findViewById(R.id.tv_camera);
        ImageView header = (ImageView)dialog.findViewById(R.id.dialog_universal_info_image);
        RelativeLayout cameraimage2 = (RelativeLayout)dialog.findViewById(R.id.camera_image2);
        RelativeLayout cameraimage = (RelativeLayout)dialog.findViewById(R.id.camera_image);
        RelativeLayout pdfImage = (RelativeLayout)dialog.findViewById(R.id.pdf_image);
        RelativeLayout excelImage = (RelativeLayout)dialog.findViewById(R.id.excel_image);

        setHeader(header);
        setBgRoundGradient(cameraimage2);
        setBgRoundGradient(cameraimage);
        setBgRoundGradient(pdfImage);
        setBgRoundGradient(excelImage);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        openCamera(ChatActivity.this);
        dialog.dismiss();
        }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        openGallery(ChatActivity.this);
        dialog.dismiss();
        }
        });

        pdfLayout.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        try{
        Intent intent = new Intent();
        intent.setType("application/pdf");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Pdf"), PICK_PDF_REQUEST);
        }catch (Exception e){
        e.printStackTrace();
        }
        dialog.dismiss();
        }
        });
        excelLayout.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        try{
        final String[] mimeTypes = {"application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        };

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        intent.setType((mimeTypes.length == 1) ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 0) {
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        } else {
        String mimeTypesStr = "";
        for (String mimeType : mimeTypes) {
        mimeTypesStr += mimeType + "|";
        }
        intent.setType(mimeTypesStr.substring(0,mimeTypesStr.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent,"ChooseFile"), PICK_WORD_REQUEST);

        }catch (Exception e){
        e.printStackTrace();
        }


        dialog.dismiss();
        }
        });

        dialog.show();


        }

public void openGallery(Activity activity) {
        // The gallery is offered only while external storage is mounted. A chooser that fails to
        // start is ignored.
        isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try{
        activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getString(R.string.selectImageToUpload)),
        SELECT_FILE_GALLERY);
        }catch (Exception e){
        String s = e.getMessage();
        }
        } else {
        Toast.makeText(ChatActivity.this, "Please turn off USB storage or insert your SD card and try again",
        Toast.LENGTH_SHORT).show();
        }
        }


@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
public void openCamera(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        // An empty builder installs a VM policy with no checks, so passing a file URI to the
        // camera in EXTRA_OUTPUT does not trip the file-URI exposure check on newer Android
        // versions.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        }
        isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {


        try {
        // commit writes the URI synchronously before the camera starts, so onCreate can read it
        // back if the screen is rebuilt while the camera is open.
        currentImageUri = createImageFile();
        SharedPreferences sharedpreferences = activity.getSharedPreferences(AppConstant.MyPREFERENCES,
        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("currentImageUri", String.valueOf(currentImageUri));
        editor.commit();
        } catch (Exception e) {
        e.printStackTrace();
        }
        // The camera starts only when a target URI exists, and it writes the photo there rather
        // than returning it in the result intent.
        if (currentImageUri != null) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
        activity.startActivityForResult(intent, SELECT_FILE_CAMERA);
        }
        }
        } else {
        Toast.makeText(ChatActivity.this, "Please turn off USB storage or insert your SD card and try again",
        Toast.LENGTH_SHORT).show();
        }
        }


    private Uri createImageFile() throws IOException {
            // The 14-digit second-precision stamp is a prefix. createTempFile adds a unique number
            // and the .jpg suffix, so two shots in the same second still get different files.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
            String imageFileName = timeStamp;
            // Pictures is tried first and DCIM second. The chosen path is kept in
            // mCurrentPhotoPath for onActivityResult.
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File image = null;
            if (storageDir.exists())
                image = File.createTempFile(imageFileName, ".jpg", storageDir);
            else {
                storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (storageDir.exists())
                    image = File.createTempFile(imageFileName, ".jpg" , storageDir);
            }
            mCurrentPhotoPath = image.getAbsolutePath();
            return Uri.fromFile(image);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            super.onActivityResult(requestCode, resultCode, data);
            // Only RESULT_OK is handled, so a cancelled pick does nothing. Each branch resolves a
            // file path and calls UpLoadImage with one kind flag set. Any exception, including a
            // null data intent, shows an internal-error toast.
            if (resultCode == RESULT_OK) {
                if (requestCode == SELECT_FILE_GALLERY) {
                    try {
                        selectedImageUri = data.getData();
                        imagePath = getRealPathFromURI(selectedImageUri);
                        // When no path could be resolved, the URI string minus its first seven
                        // characters is used as the path.
                        if (imagePath.equalsIgnoreCase("")) {
                            imagePath = selectedImageUri.toString().substring(7, selectedImageUri.toString().length());
                        }
                        UpLoadImage(imagePath,true,false,false);
                    } catch (Exception e) {
                        Toast.makeText(ChatActivity.this, "Internal error", Toast.LENGTH_LONG).show();
                    }
                } else if (requestCode == SELECT_FILE_CAMERA) {
                    try {
                        // The camera branch ignores data and uses the file it created. Before a
                        // rebuild that is mCurrentPhotoPath; after one it is the path of the URI
                        // restored in onCreate.
                        if (mCurrentPhotoPath == null) {
                            imagePath = currentImageUri.getPath();
                        } else {
                            imagePath = mCurrentPhotoPath;
                        }
                        UpLoadImage(imagePath,true,false,false);
                    } catch (Exception e) {
                        Toast.makeText(ChatActivity.this, "Internal error", Toast.LENGTH_LONG).show();
                    }
                }else  if (requestCode == PICK_PDF_REQUEST) {

                    try {
                        filePath = data.getData();
                        String file_path = FileUtils.getRealPath(getApplicationContext(), filePath);
                        UpLoadImage(file_path,false,false,true);
                    }catch (Exception e){
                        Toast.makeText(ChatActivity.this, "Internal error", Toast.LENGTH_LONG).show();
                    }

                }
               else  if (requestCode == PICK_WORD_REQUEST) {

                    try {
                        filePath = data.getData();
                        String file_path = FileUtils.getRealPath(getApplicationContext(), filePath);
                        // PICK_WORD_REQUEST comes from the spreadsheet picker, so its file is
                        // uploaded with isExcel set.
                        UpLoadImage(file_path,false,true,false);
                    }catch (Exception e){
                        Toast.makeText(ChatActivity.this, "Internal error", Toast.LENGTH_LONG).show();
                    }

                }

            }
        }

            /**
             * A null cursor means the URI is used as a plain path. Otherwise the DATA column of
             * the first row is read and the cursor is closed; where it is empty, the content is
             * read through FileUtils.
             */
            private String getRealPathFromURI(Uri contentUri) throws IOException {
                Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
                if (cursor == null) {
                    return contentUri.getPath();
                } else {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String path = cursor.getString(idx);
                    cursor.close();
                    return path != null ? path : FileUtils.getPath(this, contentUri);
                }
            }

    /**
     * Uploads one file as multipart and, on a Success reply, turns the returned URL into a chat
     * message sent through SendChat. The flags are checked in order (image, Excel, PDF), so the
     * first true one sets MessageType.
     */
    public void UpLoadImage(String filePath,boolean isImage,boolean isExcel,boolean isPDF){
        try{
            // Only images are compressed first, and the compressed file's path replaces the
            // original one for the upload.
            if(isImage){
                filePath = ImageUtil.compressImageFilePath(filePath);
            }

            String finalFilePath = filePath;
            File file = new File(finalFilePath);
            Rx2AndroidNetworking.upload("https://chat-backend.example/api/MediaUpload")
                    .addMultipartFile("file",file)

                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ImageUpLoadModel imageUpLoadModel = gson.fromJson(response.toString(), ImageUpLoadModel.class);
                                // A non-Success status adds nothing and shows no toast. An
                                // exception, such as a null Status or Response, shows the error
                                // toast.
                                if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {
                                    String current_date = MainActivity.getCurrentTimeUTC();

                                    System.out.println("current date.." + current_date);
                                    String Url = imageUpLoadModel.Response.URL;
                                    ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                                    chatMessageEntity.ChatId = String.valueOf(sharedPreferencesActivity.getChatId());
                                    if(isImage) {
                                        chatMessageEntity.MessageType = "Image";
                                    }else if(isExcel){
                                        chatMessageEntity.MessageType = "Excel";

                                    }else if(isPDF){
                                        chatMessageEntity.MessageType = "PDF";
                                    }
                                    // The message body is the server's URL for the file, not its
                                    // local path.
                                    chatMessageEntity.MessageBody = Url;
                                    chatMessageEntity.UserType = "Pharmacy";
                                    chatMessageEntity.isFrom = true;
                                    chatMessageEntity.CreatedOn = current_date;
                                    chatMessageEntity.DeviceId = sharedPreferencesActivity.getDeviceId();
                                    adapter.addA(chatMessageEntity);
                                    scrollMyListViewToBottom();
                                    // Setting the same adapter again makes the RecyclerView drop
                                    // its views and bind every row anew.
                                    messages_view.setAdapter(adapter);
                                    // The chat box is cleared as for a typed message, so text
                                    // typed during the upload is removed.
                                    chatbox.getText().clear();

                                    if (progressDialog_image != null) {
                                        progressDialog_image.dismiss();
                                    }
                                    SendChat(chatMessageEntity,true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog_image != null) {
                                    progressDialog_image.dismiss();
                                }
                                Toast.makeText(ChatActivity.this, "Sorry, something went wrong..", Toast.LENGTH_SHORT).show();
                            }


                        }


                        @Override
                        public void onError(ANError error) {
                            if (progressDialog_image != null) {
                                progressDialog_image.dismiss();
                            }
                            Toast.makeText(ChatActivity.this, "Sorry, something went wrong..", Toast.LENGTH_SHORT).show();
                            System.out.println("" + error);

                        }

                    });
        }catch (Exception e){
            e.printStackTrace();
        }

            }

@Override
protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy.");
        // Unbind from the service
        if (mBound) {
        unbindService(mConnection);
        mBound = false;
        }
        }

@Override
protected void onStop() {
        System.out.println("onStop.");
        super.onStop();
        }

/**
 * Holds the bound SignalRService for sendMessage. mBound tracks whether the binding is live.
 */
private final ServiceConnection mConnection = new ServiceConnection() {
@Override
public void onServiceConnected(ComponentName className,
        IBinder service) {
        // Bound to the service: cast the IBinder and get the SignalRService instance
        SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
        mService = binder.getService();
        mBound = true;
        }

@Override
public void onServiceDisconnected(ComponentName arg0) {
        // Android calls this when the service's process goes away, not on unbindService.
        // sendMessage then does nothing until the binding returns.
        mBound = false;
        }
        };


/**
 * Sending needs a live binding and a connected hub. Otherwise a toast is shown and the hub is
 * connected again, but this message is not queued or resent. When unbound, nothing happens at all.
 */
public void sendMessage(ChatMessageEntity chatMessageEntity) {
        if (mBound) {

        // mHubConnection is a static field of SignalRService, read directly here rather than
        // through mService.
        if (SignalRService.mHubConnection != null && SignalRService.mHubConnection.isConnected()) {
        mService.sendMessage(chatMessageEntity);

        } else {
        Toast.makeText(getApplicationContext(), "Socket not connected", Toast.LENGTH_SHORT).show();
        SignalRService.mHubConnection.connect();
        }
        }
        }
        }
