/*
 * Feeds a chat ListView. It keeps Message objects in the order they were added and, for each row,
 * inflates one of nine layouts. The layout depends on whether the current user sent the message
 * and on its message type, and the row is then filled and given tap actions. Each row first turns
 * the message's createOn timestamp into an hh:mm a label, then branches on sender and type.
 * Messages sent by the current user that carry a parent string are decoded with Gson into a
 * ChatparentEntity and shown as a product, scheme or order card. All rows share the adapter's
 * Gson, currency lookup and MainActivity instance, and the position field remembers the last row
 * rendered, which getDate reads.
 */
package com.valsatra.distributor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.model.ChatparentEntity;
import com.valsatra.distributor.model.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class MessageAdapter extends BaseAdapter {
    /**
     * Used here only to read the currency text that prefixes product prices in parent cards.
     */
    private SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Backing list for the ListView; rows are indexed by their place in this list, so row i always
     * renders messages.get(i).
     */
    List<Message> messages = new ArrayList<Message>();
    /**
     * One Gson instance reused for every row to decode parent strings into ChatparentEntity.
     */
    Gson gson = new Gson();
    Context context;
    /**
     * MainActivity instance built by the constructor and used in this class only to call
     * setBadgeColor on message bubbles.
     */
    MainActivity mainActivity;
    /**
     * Index of the row most recently passed to getView, not a selected or scrolled-to row.
     */
    int position;

    /**
     * The context is kept for inflating layouts, starting view intents, building dialogs and
     * WebViews, and for Glide and Picasso loads, so it must stay valid while rows are shown.
     */
    public MessageAdapter(Context context) {
        this.context = context;
        mainActivity = new MainActivity();
        sharedPreferencesActivity = new SharedPreferencesActivity(context);
    }

    /**
     * Appends to the end with no duplicate check, so adding the same message twice shows it in two
     * rows.
     */
    public void add(Message message) {
        this.messages.add(message);
        notifyDataSetChanged(); // to render the list we need to notify
    }
    public void removeProgress(){
        MessageViewHolder holder = new MessageViewHolder();
    }
    /**
     * Returns the live backing list rather than a copy; changes made through it do not call
     * notifyDataSetChanged, so the caller must do that for the ListView to redraw.
     */
    public List<Message> getMessages() {
        return this.messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Reflects whichever row getView rendered last; because the ListView may render rows in any
     * order, this can differ from the newest message.
     */
    public int getPosition() {
        return position;
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as the id; since add only appends, an existing row keeps the same
        // id as new messages arrive.
        return i;
    }

    /**
     * Reads createOn of the last rendered row; for example, if getView was last called for row 4,
     * this returns messages.get(4).getCreateOn(). Throws IndexOutOfBoundsException if called
     * before any row is rendered while the list is empty.
     */
    public String getDate() {
        return messages.get(position).getCreateOn();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MessageViewHolder holder = new MessageViewHolder();
        LayoutInflater messageInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Declared final so the click listeners created below can capture this message and open
        // its text as a link when tapped.
        final Message message = messages.get(i);
        position = i;
        //there can be only two layout
        //mine or client/participant(they are their)
        String time = null;
        // Builds the hh:mm a time label; any exception in either branch is caught and leaves time
        // null, which the later time + "" concatenation renders as the text null.
        try {
            // When isFrom is true, createOn is parsed in the device's default zone and printed
            // unchanged; for example, a clock part of 14:05:00.000 gives 02:05 PM.
            if (message.getisFrom()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                SimpleDateFormat sdfOut = new SimpleDateFormat("hh:mm a");
                Date date = sdf.parse(message.getCreateOn());
                time = sdfOut.format(date);
            } else {
                // Otherwise createOn is treated as UTC; for example, 14:05:00.000 UTC shows as
                // 07:35 PM on a device whose zone is five hours thirty minutes ahead.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date serverDate = null;
                try {
                    // If this parse fails, serverDate stays null and the format call below throws,
                    // which the outer catch handles, leaving time null.
                    serverDate = sdf.parse(message.getCreateOn());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Switching the same formatter to the device zone before formatting rewrites the
                // UTC instant as local wall-clock text; parsing that text back in the same zone
                // yields the same instant, so the output format prints local time.
                sdf.setTimeZone(TimeZone.getDefault());
                String formattedDateString = sdf.format(serverDate);
                try {
                    serverDate = sdf.parse(formattedDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdfOuts = new SimpleDateFormat("hh:mm a");
                time = sdfOuts.format(serverDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent messages use the my_ layouts and received ones the their_ layouts. Within each side
        // the message type is checked first, so an Image, PDF or Excel message never shows a
        // parent card even if it has a parent string. getMessageType must not be null, because
        // equalsIgnoreCase is called on it.
        if (message.isBelongsToCurrentUser()) {

            if (message.getMessageType().equalsIgnoreCase("Image")) {
                view = messageInflater.inflate(R.layout.my_message_image, null);
                holder.my_imageView = (ImageView) view.findViewById(R.id.message_image);
                holder.progress_loading = (ProgressBar) view.findViewById(R.id.progress_loading);
                holder.retry_icon = (ImageView) view.findViewById(R.id.retry_icon);
                holder.message_date = (TextView) view.findViewById(R.id.message_date);
                holder.image_layout = (RelativeLayout) view.findViewById(R.id.image_layout);
                view.setTag(holder);
                holder.message_date.setText(time + "");
                // The message text is used as the image URL; a bundled loading drawable acts as
                // the thumbnail while it loads, and no_image_available replaces it if the load
                // fails.
                Glide.with(context).load(message.getText())
                        .thumbnail(Glide.with(context).load(R.drawable.loading_neww))
                        .fitCenter().crossFade().error(R.drawable.no_image_available)
                        .into(holder.my_imageView);
                // setBadgeColor is applied to the bubble only on API level 21 and above; on older
                // devices the layout keeps its own background.
                if (Build.VERSION.SDK_INT >= 21) {
                    mainActivity.setBadgeColor(context, holder.image_layout);
                }
                // For image rows only the value 3 changes the views, hiding the loading spinner
                // and showing the retry icon; values 1 and 2 leave the layout's default
                // visibility.
                if (message.ProgressBarValue() == 1) {



                } else if (message.ProgressBarValue() == 2) {


                } else if (message.ProgressBarValue() == 3) {
                    holder.progress_loading.setVisibility(view.GONE);
                    holder.retry_icon.setVisibility(view.VISIBLE);

                }

                // Tapping the bubble opens a full-screen, untitled dialog that reloads the same
                // image URL with Glide; tapping back_layout inside it dismisses it.
                holder.image_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            final Dialog dialog = new Dialog(context,
                                    android.R.style.Theme_Light);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.chat_image_popup);
                            RelativeLayout back_layout = (RelativeLayout) dialog.findViewById(R.id.back_layout);
                            ImageView doctor_image = (ImageView) dialog.findViewById(R.id.imageView);
                            back_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            Glide.with(context).load(message.getText())
                                    .thumbnail(Glide.with(context).load(R.drawable.loading_new))
                                    .fitCenter().crossFade().into(doctor_image);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (message.getMessageType().equalsIgnoreCase("PDF")) {
                view = messageInflater.inflate(R.layout.my_message_pdf, null);
                holder.my_imageView = (ImageView) view.findViewById(R.id.my_pdf_webview);
                holder.pdf_layout = (LinearLayout) view.findViewById(R.id.pdf_layout);
                holder.download_pdf = (ImageView) view.findViewById(R.id.download_pdf);
                holder.my_pdf_date = (TextView) view.findViewById(R.id.my_pdf_date);
                view.setTag(holder);
                holder.my_pdf_date.setText(time + "");
                if (Build.VERSION.SDK_INT >= 21) {
                    mainActivity.setBadgeColor(context, holder.pdf_layout);
                }
                // ACTION_VIEW on the parsed message text hands the link to whichever app handles
                // it; if none exists, startActivity throws ActivityNotFoundException, which the
                // catch absorbs.
                holder.download_pdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getText()));
                            context.startActivity(defaultBrowser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the bubble shows the file inside an online document viewer, in a
                // JavaScript-enabled WebView hosted by a full-screen untitled dialog.
                holder.pdf_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The viewer URL is built by concatenation with the encoded message
                            // text.
                            WebView mWebView1 = new WebView(context); // create webview object
                            // enable javascript
                            mWebView1.getSettings().setJavaScriptEnabled(true);
                            // Uri.encode keeps the file link intact as the viewer's url parameter;
                            // for example, a link ending in ?id=7&v=2 is sent as
                            // %3Fid%3D7%26v%3D2, so its own query is not split into the viewer's
                            // parameters.
                            mWebView1.loadUrl("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(message.getText()));
                            Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(mWebView1);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (message.getMessageType().equalsIgnoreCase("Excel")) {
                // The Excel layout reuses the PDF view IDs and holder fields, so it gets the same
                // date label, badge and download behaviour as the PDF row.
                view = messageInflater.inflate(R.layout.my_message_excel, null);
                holder.my_imageView = (ImageView) view.findViewById(R.id.my_pdf_webview);
                holder.pdf_layout = (LinearLayout) view.findViewById(R.id.pdf_layout);
                holder.download_pdf = (ImageView) view.findViewById(R.id.download_pdf);
                holder.my_pdf_date = (TextView) view.findViewById(R.id.my_pdf_date);
                view.setTag(holder);
                holder.my_pdf_date.setText(time + "");
                if (Build.VERSION.SDK_INT >= 21) {
                    mainActivity.setBadgeColor(context, holder.pdf_layout);
                }
                // Opens the spreadsheet link through ACTION_VIEW in the same way as the PDF
                // download icon.
                holder.download_pdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getText()));
                            context.startActivity(defaultBrowser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.pdf_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            WebView mWebView1 = new WebView(context); // create webview object
                            // enable javascript
                            mWebView1.getSettings().setJavaScriptEnabled(true);
                            mWebView1.loadUrl("http://docs.google.com/gview?embedded=true&url=" + message.getText());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            else if(!StringUtils.isBlank(message.getParentString())) {
                // Reached only for sent messages whose type is none of Image, PDF or Excel and
                // whose parent string is not blank; the body text, date and spinner are set before
                // JSON decoding, so they show even if decoding fails.
                view = messageInflater.inflate(R.layout.my_message_parent, null);
                holder.medicine_name = (TextView) view.findViewById(R.id.medicine_name);
                holder.messageBody = (TextView) view.findViewById(R.id.message_body);
                holder.cost_tv = (TextView) view.findViewById(R.id.cost_tv);
                holder.quantity_tv = (TextView) view.findViewById(R.id.quantity_tv);
                holder.progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
                holder.priority_image = (ImageView) view.findViewById(R.id.priority_image);
                holder.medicine_image = (ImageView) view.findViewById(R.id.icon);
                holder.text_layout = (LinearLayout) view.findViewById(R.id.text_layout);
                holder.scheme_name_tv = (TextView) view.findViewById(R.id.scheme_name_tv);
                holder.order_info_tv = (TextView) view.findViewById(R.id.order_info_tv);
                holder.scheme_benefit_tv = (TextView) view.findViewById(R.id.scheme_benefit_tv);
                holder.scheme_primary_tv = (TextView) view.findViewById(R.id.scheme_primary_tv);
                holder.running_list_layout = (RelativeLayout) view.findViewById(R.id.running_list_layout);
                holder.scheme_parent_layout = (LinearLayout) view.findViewById(R.id.scheme_parent_layout);
                holder.order_parent_layout = (LinearLayout) view.findViewById(R.id.order_parent_layout);
                holder.message_date = (TextView) view.findViewById(R.id.message_date);
                view.setTag(holder);
                holder.messageBody.setText(message.getText());
                holder.message_date.setText(time + "");
                if (Build.VERSION.SDK_INT >= 21) {
                    mainActivity.setBadgeColor(context, holder.text_layout);
                }
                // For text rows, value 1 shows the sending spinner and any other value hides it.
                if (message.ProgressBarValue() == 1) {
                    holder.progress_bar.setVisibility(view.VISIBLE);
                } else {
                    holder.progress_bar.setVisibility(view.GONE);

                }
                try {
                    // Malformed JSON makes Gson throw, and a null result makes the Type check
                    // throw; both are caught below, leaving the card sections at their layout
                    // defaults.
                    ChatparentEntity chatparentEntity = gson.fromJson(message.getParentString(), ChatparentEntity.class);
                    {
                        // A blank Type falls back to the product card further down. A non-blank
                        // Type other than Product, Scheme or Order changes no section visibility,
                        // so the layout's defaults stay in place.
                        if (!StringUtils.isBlank(chatparentEntity.Type)) {
                            if (chatparentEntity.Type.equalsIgnoreCase("Product")) {
                                // Exactly one of the three card sections is made visible so that a
                                // product, scheme or order card never overlaps another.
                                holder.running_list_layout.setVisibility(View.VISIBLE);
                                holder.scheme_parent_layout.setVisibility(View.GONE);
                                holder.order_parent_layout.setVisibility(View.GONE);
                                holder.medicine_name.setText(chatparentEntity.Name + "");
                                // The price is prefixed with the stored currency and a space; for
                                // example, currency text C and Price 45 give C 45.
                                holder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + chatparentEntity.Price);
                                // A non-blank quantity of 3 shows as 3(Qty); a blank one hides the
                                // field entirely.
                                if (!StringUtils.isBlank(chatparentEntity.Quantity)) {
                                    holder.quantity_tv.setText(chatparentEntity.Quantity + "(Qty)");
                                } else {
                                    holder.quantity_tv.setVisibility(View.GONE);
                                }
                                // The priority marker appears only when IsPriority is the text
                                // true in any letter case; a blank or any other value hides it.
                                if (!StringUtils.isBlank(chatparentEntity.IsPriority)) {
                                    if (chatparentEntity.IsPriority.equalsIgnoreCase("true")) {
                                        holder.priority_image.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.priority_image.setVisibility(View.GONE);

                                    }
                                } else {
                                    holder.priority_image.setVisibility(View.GONE);

                                }
                                // ProductType chooses a bundled icon: Capsule and Syrup match in
                                // any letter case, Balm matches anywhere in the text but only with
                                // this exact capitalisation, and every other non-blank type gets
                                // the injection icon.
                                if (!StringUtils.isBlank(chatparentEntity.ProductType)) {

                                    if (chatparentEntity.ProductType.equalsIgnoreCase("Capsule")) {
                                        holder.medicine_image.setImageResource(R.drawable.ic_pill);
                                    } else if (chatparentEntity.ProductType.equalsIgnoreCase("Syrup")) {
                                        holder.medicine_image.setImageResource(R.drawable.ic_syrup);
                                    } else if (chatparentEntity.ProductType.contains("Balm")) {
                                        holder.medicine_image.setImageResource(R.drawable.ic_balm);
                                    } else {
                                        holder.medicine_image.setImageResource(R.drawable.ic_injection);
                                    }

                                } else {
                                    // With no ProductType, the Image URL is loaded with Picasso,
                                    // and the pill icon is used when the URL is blank or fails to
                                    // load.
                                    if (StringUtils.isBlank(chatparentEntity.Image)) {
                                        holder.medicine_image.setImageResource(R.drawable.ic_pill);
                                    } else {
                                        Picasso.with(context).load(chatparentEntity.Image).error(R.drawable.ic_pill).into(holder.medicine_image);
                                    }
                                }
                            } else if (chatparentEntity.Type.equalsIgnoreCase("Scheme")) {
                                holder.running_list_layout.setVisibility(View.GONE);
                                holder.order_parent_layout.setVisibility(View.GONE);

                                holder.scheme_parent_layout.setVisibility(View.VISIBLE);
                                // Each scheme field is concatenated with an empty string so it
                                // shows as text; a missing field shows as null.
                                holder.scheme_name_tv.setText(chatparentEntity.SchemeName + "");
                                holder.scheme_primary_tv.setText(chatparentEntity.SchemePrimaryProduct + "");
                                holder.scheme_benefit_tv.setText(chatparentEntity.SchemeBenefitProduct + "");

                            } else if (chatparentEntity.Type.equalsIgnoreCase("Order")) {
                                holder.running_list_layout.setVisibility(View.GONE);
                                holder.order_parent_layout.setVisibility(View.VISIBLE);
                                holder.scheme_parent_layout.setVisibility(View.GONE);
                                // The order card shows a fixed question with the id appended; for
                                // example, OrderId 57 gives May i know the status of Order No :
                                // 57.
                                holder.order_info_tv.setText("May i know the status of Order No : " + chatparentEntity.OrderId);

                            }
                        } else {
                            // Same product-card filling as the Product branch, applied when Type
                            // is blank.
                            holder.running_list_layout.setVisibility(View.VISIBLE);
                            holder.scheme_parent_layout.setVisibility(View.GONE);
                            holder.order_parent_layout.setVisibility(View.GONE);
                            holder.medicine_name.setText(chatparentEntity.Name + "");
                            holder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + chatparentEntity.Price);
                            if (!StringUtils.isBlank(chatparentEntity.Quantity)) {
                                holder.quantity_tv.setText(chatparentEntity.Quantity + "(Qty)");
                            } else {
                                holder.quantity_tv.setVisibility(View.GONE);
                            }
                            if (!StringUtils.isBlank(chatparentEntity.IsPriority)) {
                                if (chatparentEntity.IsPriority.equalsIgnoreCase("true")) {
                                    holder.priority_image.setVisibility(View.VISIBLE);
                                } else {
                                    holder.priority_image.setVisibility(View.GONE);

                                }
                            } else {
                                holder.priority_image.setVisibility(View.GONE);

                            }
                            if (!StringUtils.isBlank(chatparentEntity.ProductType)) {

                                if (chatparentEntity.ProductType.equalsIgnoreCase("Capsule")) {
                                    holder.medicine_image.setImageResource(R.drawable.ic_pill);
                                } else if (chatparentEntity.ProductType.equalsIgnoreCase("Syrup")) {
                                    holder.medicine_image.setImageResource(R.drawable.ic_syrup);
                                } else if (chatparentEntity.ProductType.contains("Balm")) {
                                    holder.medicine_image.setImageResource(R.drawable.ic_balm);
                                } else {
                                    holder.medicine_image.setImageResource(R.drawable.ic_injection);
                                }

                            } else {
                                if (StringUtils.isBlank(chatparentEntity.Image)) {
                                    holder.medicine_image.setImageResource(R.drawable.ic_pill);
                                } else {
                                    Picasso.with(context).load(chatparentEntity.Image).error(R.drawable.ic_pill).into(holder.medicine_image);
                                }
                            }
                        }

                    }



                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            else {
                // Plain text fallback for sent messages, used when the type is not Image, PDF or
                // Excel and there is no parent string.
                view = messageInflater.inflate(R.layout.my_message, null);
                holder.messageBody = (TextView) view.findViewById(R.id.message_body);
                holder.message_date = (TextView) view.findViewById(R.id.message_date);
                holder.progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
                holder.text_layout = (LinearLayout) view.findViewById(R.id.text_layout);
                view.setTag(holder);
                holder.messageBody.setText(message.getText());
                holder.message_date.setText(time + "");
                if (Build.VERSION.SDK_INT >= 21) {
                    mainActivity.setBadgeColor(context, holder.text_layout);
                }
                if (message.ProgressBarValue() == 1) {
                    holder.progress_bar.setVisibility(view.VISIBLE);
                } else {
                    holder.progress_bar.setVisibility(view.GONE);

                }

            }

        } else {
            // Received rows also show the sender's name and a coloured avatar taken from
            // message.getData(), so getData must not be null for these rows.
            if (message.getMessageType().equalsIgnoreCase("Image")) {
                view = messageInflater.inflate(R.layout.their_message_image, null);
                holder.avatar = view.findViewById(R.id.avatar);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.message_date = (TextView) view.findViewById(R.id.message_date);
                holder.my_imageView = (ImageView) view.findViewById(R.id.message_image);
                view.setTag(holder);
                holder.message_date.setText(time + "");
                holder.name.setText(message.getData().getName());
                // The avatar's background must be a GradientDrawable for this cast to succeed;
                // only its fill colour is changed.
                GradientDrawable gradientDrawable = (GradientDrawable) holder.avatar.getBackground();
                // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB or
                // #AARRGGBB.
                int color = Color.parseColor(message.getData().getColor());
                gradientDrawable.setColor(color);
                // Received images load with Picasso and show the loading drawable as a placeholder
                // until the image arrives.
                Picasso.with(context).load(message.getText()).placeholder(R.drawable.loading_new).into(holder.my_imageView);
                // Here the tap listener is on the image itself, not on a surrounding layout as in
                // the sent-image row; the popup behaves the same way.
                holder.my_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            final Dialog dialog = new Dialog(context,
                                    android.R.style.Theme_Light);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.chat_image_popup);
                            RelativeLayout back_layout = (RelativeLayout) dialog.findViewById(R.id.back_layout);
                            ImageView doctor_image = (ImageView) dialog.findViewById(R.id.imageView);
                            back_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            Glide.with(context).load(message.getText())
                                    .thumbnail(Glide.with(context).load(R.drawable.loading_new))
                                    .fitCenter().crossFade().into(doctor_image);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (message.getMessageType().equalsIgnoreCase("PDF")) {
                // Received PDFs use the sender_ view IDs, and no badge colour or progress state is
                // applied to them.
                view = messageInflater.inflate(R.layout.their_message_pdf, null);
                holder.avatar = view.findViewById(R.id.avatar);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.message_date = (TextView) view.findViewById(R.id.message_date);
                holder.my_imageView = (ImageView) view.findViewById(R.id.sender_pdf_webview);
                holder.download_pdf = (ImageView) view.findViewById(R.id.sender_download_pdf);
                view.setTag(holder);
                holder.message_date.setText(time + "");
                holder.name.setText(message.getData().getName());
                GradientDrawable gradientDrawable = (GradientDrawable) holder.avatar.getBackground();
                int color = Color.parseColor(message.getData().getColor());
                gradientDrawable.setColor(color);
                holder.download_pdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getText()));
                            context.startActivity(defaultBrowser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Loads the viewer URL with the raw, unencoded message text appended.
                holder.my_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            WebView mWebView1 = new WebView(context); // create webview object
                            // enable javascript
                            mWebView1.getSettings().setJavaScriptEnabled(true);
                            mWebView1.loadUrl("http://docs.google.com/gview?embedded=true&url=" + message.getText());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else if (message.getMessageType().equalsIgnoreCase("Excel")) {
                // The received Excel row reuses the received PDF view IDs and behaviour.
                view = messageInflater.inflate(R.layout.their_message_excel, null);
                holder.avatar = view.findViewById(R.id.avatar);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.message_date = (TextView) view.findViewById(R.id.message_date);
                holder.my_imageView = (ImageView) view.findViewById(R.id.sender_pdf_webview);
                holder.download_pdf = (ImageView) view.findViewById(R.id.sender_download_pdf);
                view.setTag(holder);
                holder.message_date.setText(time + "");
                holder.name.setText(message.getData().getName());
                GradientDrawable gradientDrawable = (GradientDrawable) holder.avatar.getBackground();
                int color = Color.parseColor(message.getData().getColor());
                gradientDrawable.setColor(color);
                holder.download_pdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent defaultBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getText()));
                            context.startActivity(defaultBrowser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.my_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            WebView mWebView1 = new WebView(context); // create webview object
                            // enable javascript
                            mWebView1.getSettings().setJavaScriptEnabled(true);
                            mWebView1.loadUrl("http://docs.google.com/gview?embedded=true&url=" + message.getText());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                // Plain text row for received messages of any other type; parent strings are not
                // checked on this side.
                view = messageInflater.inflate(R.layout.their_message, null);
                holder.avatar = view.findViewById(R.id.avatar);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.message_date = (TextView) view.findViewById(R.id.message_date);
                holder.messageBody = (TextView) view.findViewById(R.id.message_body);
                view.setTag(holder);
                holder.message_date.setText(time + "");
                holder.name.setText(message.getData().getName());
                holder.messageBody.setText(message.getText());
                GradientDrawable gradientDrawable = (GradientDrawable) holder.avatar.getBackground();
                int color = Color.parseColor(message.getData().getColor());
                gradientDrawable.setColor(color);
            }

        }
        // The returned view is whichever of the nine layouts was inflated above.
        return view;
    }
}
