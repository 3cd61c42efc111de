/*
 * Binds a RecyclerView of chat messages. getItemViewType picks one of nine row kinds from the
 * sender and the message type, and onCreateViewHolder inflates that kind's layout.
 * onBindViewHolder then fills whichever views that layout has and wires up the image preview, file
 * opening or quoted-item card. ChatHolder looks up every possible view id, so binding checks views
 * for null rather than checking the row kind.
 */
package com.valsatra.distributor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.model.ChatMessageEntity;
import com.valsatra.distributor.model.ChatparentEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat rows of ChatActivity. UserType "Pharmacy" is the user's own side, anything else the
 * distributor's. The row layout follows MessageType (Image, PDF, Excel, otherwise text); an own
 * text message with a ParentChatFeild also shows the quoted product, scheme or order card.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

    /**
     * Own-side kinds are 0 to 4. The other side uses the same kinds plus 10, so getItemViewType
     * only adds an offset. MY_PARENT has no other-side twin.
     */
    private static final int MY_TEXT = 0, MY_IMAGE = 1, MY_PDF = 2, MY_EXCEL = 3, MY_PARENT = 4;
    private static final int THEIR_TEXT = 10, THEIR_IMAGE = 11, THEIR_PDF = 12, THEIR_EXCEL = 13;

    Context context;
    /**
     * The caller's own list: addA appends to it, so the caller's size stays in step.
     */
    ArrayList<ChatMessageEntity> chatMessageEntities;
    /**
     * Used only for setBadgeColor on the message bubble.
     */
    MainActivity mainActivity;
    SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Parses the ParentChatFeild JSON in showParent.
     */
    Gson gson = new Gson();

    public ChatAdapter(Context context, ArrayList<ChatMessageEntity> chatMessageEntities) {
        this.context = context;
        this.chatMessageEntities = chatMessageEntities;
        mainActivity = new MainActivity();
        sharedPreferencesActivity = new SharedPreferencesActivity(context);
    }

    public void addA(ChatMessageEntity chatMessageEntity) {
        chatMessageEntities.add(chatMessageEntity);
        // add appends, so the new item is always the last index. If the size is 5 after adding,
        // position 4 is notified.
        notifyItemInserted(chatMessageEntities.size() - 1);
    }

    @Override
    public int getItemCount() {
        return chatMessageEntities.size();
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessageEntity message = chatMessageEntities.get(position);
        // A null MessageType falls through to a text row.
        String type = message.MessageType == null ? "" : message.MessageType;
        // A null or non-"Pharmacy" UserType counts as the other side, giving offset 10.
        int offset = "Pharmacy".equalsIgnoreCase(message.UserType) ? 0 : 10;
        if (type.equalsIgnoreCase("Image")) {
            return offset + MY_IMAGE;
        } else if (type.equalsIgnoreCase("PDF")) {
            return offset + MY_PDF;
        } else if (type.equalsIgnoreCase("Excel")) {
            return offset + MY_EXCEL;
        } else if (offset == 0 && !StringUtils.isBlank(message.ParentChatFeild)) {
            return MY_PARENT;
        }
        return offset + MY_TEXT;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case MY_IMAGE: layout = R.layout.my_message_image; break;
            case MY_PDF: layout = R.layout.my_message_pdf; break;
            case MY_EXCEL: layout = R.layout.my_message_excel; break;
            case MY_PARENT: layout = R.layout.my_message_parent; break;
            case MY_TEXT: layout = R.layout.my_message; break;
            case THEIR_IMAGE: layout = R.layout.their_message_image; break;
            case THEIR_PDF: layout = R.layout.their_message_pdf; break;
            case THEIR_EXCEL: layout = R.layout.their_message_excel; break;
            // Covers THEIR_TEXT and any unexpected code.
            default: layout = R.layout.their_message; break;
        }
        // Inflating with the parent but without attaching lets the parent supply layout params;
        // RecyclerView attaches the view itself.
        return new ChatHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        final ChatMessageEntity message = chatMessageEntities.get(position);
        // The time is formatted once and written to whichever date view the layout has.
        String time = getTime(message);
        if (holder.message_date != null) {
            holder.message_date.setText(time);
        }
        if (holder.my_pdf_date != null) {
            holder.my_pdf_date.setText(time);
        }
        if (holder.name != null) {
            holder.name.setText(message.UserType);
        }
        if (holder.messageBody != null) {
            holder.messageBody.setText(message.MessageBody);
        }
        // Progress and retry views are hidden on every bind, so a reused holder does not show a
        // previous row's state.
        if (holder.progress_bar != null) {
            holder.progress_bar.setVisibility(View.GONE);
        }
        if (holder.progress_loading != null) {
            holder.progress_loading.setVisibility(View.GONE);
        }
        if (holder.retry_icon != null) {
            holder.retry_icon.setVisibility(View.GONE);
        }
        // The first bubble found among the text, image and pdf layouts is tinted, on API 21 and
        // above only.
        View bubble = holder.text_layout != null ? holder.text_layout
                : holder.image_layout != null ? holder.image_layout : holder.pdf_layout;
        if (bubble != null && Build.VERSION.SDK_INT >= 21) {
            mainActivity.setBadgeColor(context, bubble);
        }

        // Opens MessageBody as a URI with ACTION_VIEW. Failures, such as no app being able to
        // handle it, are caught and printed.
        View.OnClickListener openFile = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.MessageBody)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        int viewType = getItemViewType(position);
        if (viewType == MY_IMAGE || viewType == THEIR_IMAGE) {
            // Shows the loading drawable as a thumbnail until the image arrives, and the no-image
            // drawable if loading fails.
            Glide.with(context).load(message.MessageBody)
                    .thumbnail(Glide.with(context).load(R.drawable.loading_neww))
                    .fitCenter().crossFade().error(R.drawable.no_image_available)
                    .into(holder.my_imageView);
            holder.my_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImage(message.MessageBody);
                }
            });
        } else if (holder.download_pdf != null) {
            holder.download_pdf.setOnClickListener(openFile);
            holder.my_imageView.setOnClickListener(openFile);
        } else if (viewType == MY_PARENT) {
            showParent(holder, message.ParentChatFeild);
        }
    }

    /**
     * Server and own timestamps are UTC (yyyy-MM-ddTHH:mm:ss, any fraction after it is ignored);
     * shown as hh:mm a in the device zone.
     */
    private String getTime(ChatMessageEntity message) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            // Parsed as UTC and formatted in the device's zone, so 14:30 UTC shows as 08:00 PM in
            // a UTC+5:30 zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(message.CreatedOn);
            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            // A null or unparsable CreatedOn leaves the row without a time.
            return "";
        }
    }

    private void showImage(String url) {
        try {
            // A full-screen light dialog; tapping back_layout dismisses it.
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Light);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.chat_image_popup);
            RelativeLayout back_layout = (RelativeLayout) dialog.findViewById(R.id.back_layout);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            Glide.with(context).load(url)
                    .thumbnail(Glide.with(context).load(R.drawable.loading_new))
                    .fitCenter().crossFade().into(imageView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showParent(ChatHolder holder, String parent) {
        // All three cards are hidden first, so a reused holder shows only the card that matches
        // this message.
        holder.running_list_layout.setVisibility(View.GONE);
        holder.scheme_parent_layout.setVisibility(View.GONE);
        holder.order_parent_layout.setVisibility(View.GONE);
        ChatparentEntity chatparentEntity;
        try {
            // Malformed JSON returns with every card hidden.
            chatparentEntity = gson.fromJson(parent, ChatparentEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Gson returns null for empty input.
        if (chatparentEntity == null) {
            return;
        }
        // Type selects the card: "Scheme", then "Order", and anything else shows the product card.
        if ("Scheme".equalsIgnoreCase(chatparentEntity.Type)) {
            holder.scheme_parent_layout.setVisibility(View.VISIBLE);
            holder.scheme_name_tv.setText(chatparentEntity.SchemeName + "");
            holder.scheme_primary_tv.setText(chatparentEntity.SchemePrimaryProduct + "");
            holder.scheme_benefit_tv.setText(chatparentEntity.SchemeBenefitProduct + "");
        } else if ("Order".equalsIgnoreCase(chatparentEntity.Type)) {
            holder.order_parent_layout.setVisibility(View.VISIBLE);
            holder.order_info_tv.setText("May i know the status of Order No : " + chatparentEntity.OrderId);
        } else {
            holder.running_list_layout.setVisibility(View.VISIBLE);
            holder.medicine_name.setText(chatparentEntity.Name + "");
            // The price is prefixed with the currency kept in shared preferences.
            holder.cost_tv.setText(sharedPreferencesActivity.getCurrency() + " " + chatparentEntity.Price);
            if (!StringUtils.isBlank(chatparentEntity.Quantity)) {
                holder.quantity_tv.setVisibility(View.VISIBLE);
                holder.quantity_tv.setText(chatparentEntity.Quantity + "(Qty)");
            } else {
                holder.quantity_tv.setVisibility(View.GONE);
            }
            // The priority icon shows only when IsPriority equals "true", ignoring case.
            holder.priority_image.setVisibility("true".equalsIgnoreCase(chatparentEntity.IsPriority) ? View.VISIBLE : View.GONE);
            String productType = chatparentEntity.ProductType;
            // A product type picks a built-in icon. The "Balm" match is a case-sensitive substring
            // check, and unknown types get the injection icon. With no type, a non-blank Image URL
            // is loaded through Picasso, falling back to the pill icon.
            if (!StringUtils.isBlank(productType)) {
                if (productType.equalsIgnoreCase("Capsule")) {
                    holder.medicine_image.setImageResource(R.drawable.ic_pill);
                } else if (productType.equalsIgnoreCase("Syrup")) {
                    holder.medicine_image.setImageResource(R.drawable.ic_syrup);
                } else if (productType.contains("Balm")) {
                    holder.medicine_image.setImageResource(R.drawable.ic_balm);
                } else {
                    holder.medicine_image.setImageResource(R.drawable.ic_injection);
                }
            } else if (StringUtils.isBlank(chatparentEntity.Image)) {
                holder.medicine_image.setImageResource(R.drawable.ic_pill);
            } else {
                Picasso.with(context).load(chatparentEntity.Image).error(R.drawable.ic_pill).into(holder.medicine_image);
            }
        }
    }

    /**
     * The views of whichever layout was inflated, by MessageAdapter's ids; the others stay null.
     */
    static class ChatHolder extends RecyclerView.ViewHolder {
        TextView name, messageBody, message_date, my_pdf_date;
        TextView medicine_name, cost_tv, quantity_tv, order_info_tv, scheme_primary_tv, scheme_benefit_tv, scheme_name_tv;
        ImageView my_imageView, download_pdf, retry_icon, medicine_image, priority_image;
        ProgressBar progress_bar, progress_loading;
        LinearLayout pdf_layout, text_layout, order_parent_layout, scheme_parent_layout;
        RelativeLayout image_layout, running_list_layout;

        /**
         * my_imageView and download_pdf each try several ids, so image rows and both sides' file
         * rows fill the same fields.
         */
        ChatHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            messageBody = (TextView) view.findViewById(R.id.message_body);
            message_date = (TextView) view.findViewById(R.id.message_date);
            my_pdf_date = (TextView) view.findViewById(R.id.my_pdf_date);
            medicine_name = (TextView) view.findViewById(R.id.medicine_name);
            cost_tv = (TextView) view.findViewById(R.id.cost_tv);
            quantity_tv = (TextView) view.findViewById(R.id.quantity_tv);
            order_info_tv = (TextView) view.findViewById(R.id.order_info_tv);
            scheme_primary_tv = (TextView) view.findViewById(R.id.scheme_primary_tv);
            scheme_benefit_tv = (TextView) view.findViewById(R.id.scheme_benefit_tv);
            scheme_name_tv = (TextView) view.findViewById(R.id.scheme_name_tv);
            my_imageView = (ImageView) view.findViewById(R.id.message_image);
            if (my_imageView == null) {
                my_imageView = (ImageView) view.findViewById(R.id.my_pdf_webview);
            }
            if (my_imageView == null) {
                my_imageView = (ImageView) view.findViewById(R.id.sender_pdf_webview);
            }
            download_pdf = (ImageView) view.findViewById(R.id.download_pdf);
            if (download_pdf == null) {
                download_pdf = (ImageView) view.findViewById(R.id.sender_download_pdf);
            }
            retry_icon = (ImageView) view.findViewById(R.id.retry_icon);
            medicine_image = (ImageView) view.findViewById(R.id.icon);
            priority_image = (ImageView) view.findViewById(R.id.priority_image);
            progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progress_loading = (ProgressBar) view.findViewById(R.id.progress_loading);
            pdf_layout = (LinearLayout) view.findViewById(R.id.pdf_layout);
            text_layout = (LinearLayout) view.findViewById(R.id.text_layout);
            order_parent_layout = (LinearLayout) view.findViewById(R.id.order_parent_layout);
            scheme_parent_layout = (LinearLayout) view.findViewById(R.id.scheme_parent_layout);
            image_layout = (RelativeLayout) view.findViewById(R.id.image_layout);
            running_list_layout = (RelativeLayout) view.findViewById(R.id.running_list_layout);
        }
    }
}
