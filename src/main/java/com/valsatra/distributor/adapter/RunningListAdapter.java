/*
 * Binds a mixed list of date headers and product entries into a RecyclerView, where each entry's
 * type code picks the row layout and holder. For product rows it fills name, price, quantity and
 * icon, shows scheme benefit details and a priority marker, and tints the row by the hours since
 * the entry was created. It also wires swipe actions that call back into
 * RunningListFragment.runningListActivity to delete or update an item, or that open ChatActivity.
 * The previousScreen string given at construction switches the whole adapter: for "Approved", rows
 * use the plain holder, show no scheme, priority or date header, and a tap only shows details.
 */
package com.valsatra.distributor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.valsatra.distributor.ChatActivity;
import com.valsatra.distributor.DBHelper;
import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;
import com.valsatra.distributor.SharedPreferencesActivity;
import com.valsatra.distributor.Ui.RobotoTextView;
import com.valsatra.distributor.Utils.DateItem;
import com.valsatra.distributor.fragments.RunningListFragment;
import com.valsatra.distributor.iswipe.Extension;
import com.valsatra.distributor.model.GeneralItem;
import com.valsatra.distributor.model.ListItem;
import com.valsatra.distributor.model.ProductEntity;
import com.valsatra.distributor.model.SearchMedicineEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class RunningListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created with new instead of being supplied by the framework; this adapter uses it only for
     * its setTextColor helper.
     */
    MainActivity mainActivity;
    private SharedPreferencesActivity sharedPreferencesActivity;
    Activity activity;
    /**
     * Holds the caller's own list object, so clear() and addAll() change that list too; item
     * count, view types and binding all read from it.
     */
    List<ListItem> MedicineEntityList = new ArrayList<>();
    /**
     * Separate copy of the entries taken at construction; later clear() or addAll() calls do not
     * change it.
     */
    List<ListItem> arraylist = new ArrayList<ListItem>();
    /**
     * Compared case-insensitively with "Approved" when creating and binding rows, so it must not
     * be null.
     */
    String previousScreen;

    public static final int ITEM_TYPE_RECYCLER_WIDTH = 1000;
    public static final int ITEM_TYPE_ACTION_WIDTH = 1001;
    public static final int ITEM_TYPE_ACTION_WIDTH_NO_SPRING = 1002;


    public RunningListAdapter(Activity medicineCategoryListing, List<ListItem> medicineEntityList,  String previousScreen) {
        this.MedicineEntityList = medicineEntityList;
        this.activity = medicineCategoryListing;
        this.arraylist.addAll(medicineEntityList);
        this.mainActivity = new MainActivity();
        this.sharedPreferencesActivity =new SharedPreferencesActivity(medicineCategoryListing);
        this.previousScreen = previousScreen;

    }


    public void clear() {
        MedicineEntityList.clear();
        notifyDataSetChanged();
    }


    /**
     * Appends after the existing entries without checking for duplicates, so adding the same
     * entries again shows them twice.
     */
    public void addAll(List<ListItem> list) {
        MedicineEntityList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type code decides the row: 1 is a product bound as GeneralItem, 0 is a
        // date header bound as DateItem.
        return MedicineEntityList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.list_item_main, parent, false);

                /*
                * Items of the approved list get a plain GeneralViewHolder without swipe actions;
                * all other lists use the swipeable holder with delete, update and chat actions.
                * */
                if (previousScreen.equalsIgnoreCase("Approved")){
                    viewHolder = new GeneralViewHolder(view);


                }else {
                    viewHolder = new ItemSwipeWithActionWidthNoSpringViewHolder(view);

                }

                break;
            case 0:
                // Header rows come from date_running_list_row and are bound as DateItem.
                viewHolder = new DateViewHolder(inflater.inflate(R.layout.date_running_list_row, parent, false));
                break;

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The whole bind is wrapped, so any exception (a bad cast, a null field, a number that
        // fails to parse) is printed and the row keeps whatever was set before the failure.
        try{
        switch (viewHolder.getItemViewType()) {

            case 1:
                final GeneralItem generalItem = (GeneralItem) MedicineEntityList.get(i);

            final GeneralViewHolder holder = (GeneralViewHolder) viewHolder;
            // Holders are reused for other positions, so old click listeners are cleared first;
            // the delete, refresh and chat views exist only on the swipe holder.
            holder.mViewContent.setOnClickListener(null);
            if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
                ((ItemSwipeWithActionWidthViewHolder) holder).mActionViewDelete.setOnClickListener(null);
                ((ItemSwipeWithActionWidthViewHolder) holder).mActionViewRefresh.setOnClickListener(null);
                ((ItemSwipeWithActionWidthViewHolder) holder).mActionViewChat.setOnClickListener(null);
            }

                final ProductEntity productEntity = generalItem.getProductEntity();

                // Product details nested inside the list entry
                final SearchMedicineEntity entity = generalItem.getProductEntity().Product;
                holder.medicine_name.setText(entity.Name);
                holder.medicine_description.setText(entity.ShortDescription);

                // A blank or null price shows as the currency followed directly by 0, and the
                // hidden copy holds "0"; otherwise the text is the currency, a space, then the
                // price.
                if (StringUtils.isBlank(generalItem.getProductEntity().Price)){
                    holder.cost_tv.setText(sharedPreferencesActivity.getCurrency()+"0");
                    // Hidden copy of the price
                    holder.price_hide.setText("0");

                }
                else {
                    holder.cost_tv.setText(sharedPreferencesActivity.getCurrency() +" "+ generalItem.getProductEntity().Price);
                    holder.price_hide.setText(generalItem.getProductEntity().Price);
                }
                mainActivity.setTextColor(activity, holder.cost_tv);
                holder.quantity_tv.setText(generalItem.getProductEntity().Quantity+" (Qty)");

                // Hidden copy of the quantity
                holder.quantity_hide.setText(generalItem.getProductEntity().Quantity);
                holder.product_id.setText(entity.ProductId);
                holder.id.setText(generalItem.getProductEntity().Id);
                // A non-blank image URL is loaded with Picasso; otherwise ProductType picks the
                // icon: Capsule or Syrup in any case, any type containing "Balm" (case-sensitive),
                // the injection icon for every other type, and the pill icon when the type is
                // blank.
                if (!StringUtils.isBlank(entity.Image)) {
                    Picasso.with(activity).load(entity.Image).into(holder.icon);


                } else {
                    if (!StringUtils.isBlank(entity.ProductType)) {
                        if (entity.ProductType.equalsIgnoreCase("Capsule")) {
                            holder.icon.setImageResource(R.drawable.ic_pill);
                        } else if (entity.ProductType.equalsIgnoreCase("Syrup")) {
                            holder.icon.setImageResource(R.drawable.ic_syrup);
                        }
                        else if (entity.ProductType.contains("Balm")) {
                            holder.icon.setImageResource(R.drawable.ic_balm);
                        }
                        else {
                            holder.icon.setImageResource(R.drawable.ic_injection);
                        }
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_pill);
                    }
                }
                /*
                * Approved list: no scheme details, no priority marker, click only shows details
                * */
                if (previousScreen.equalsIgnoreCase("Approved")){
                    holder.scheme_layout.setVisibility(View.GONE);
                    holder.priority_image.setVisibility(View.GONE);
                    holder.mViewContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands the product together with this row's own text views to the
                            // running list screen.
                            RunningListFragment.runningListActivity.ShowProductDetails(generalItem.getProductEntity(),holder.cost_tv,holder.quantity_tv,holder.price_hide, holder.quantity_hide, holder.medicine_description);
                        }
                    });}
                else {
                    /*
                 * scheme code starts here
                 * */
                    boolean isSchemeAvialable ;
                // Any scheme object is stored as JSON text in a hidden view; at this point
                // isSchemeAvialable only records whether a scheme object exists.
                if (productEntity.Scheme!=null){
                    Gson gson = new Gson();
                    String json = gson.toJson(productEntity.Scheme);
                    holder.scheme_entity.setText(""+json);
                    isSchemeAvialable = true;
                }
                else {
                    holder.scheme_entity.setText("");
                    isSchemeAvialable = false;
                }
                    ProductEntity finalProductEntity  = null;
                // IsSchemeApplied is a string, so only "true" in any case counts; the first
                // benefit's product is kept for the delete callback even if the benefit row is
                // then hidden.
                if (productEntity.IsSchemeApplied.equalsIgnoreCase("true")){
                    new DBHelper(activity);
                    holder.scheme_layout.setVisibility(View.VISIBLE);
                    ProductEntity productEntity1 =  productEntity.Scheme.SchemeBenifits.get(0).Product;
                    // benefit product, passed on when the item is deleted
                    finalProductEntity = productEntity1;

                    if (productEntity.Scheme.SchemeProducts.get(0).Product!=null && productEntity1!=null){
                        holder.scheme_benefit_name.setText(""+productEntity1.Name);
                        // Integer division gives whole scheme lots: with Quantity 25, scheme
                        // Quantity 10 and benefit Quantity 2, this is 25 / 10 = 2, then 2 * 2 = 4
                        // benefit units.
                        int minimumQuantity = Integer.valueOf(productEntity.Quantity) / Integer.valueOf(productEntity.Scheme.Quantity)* Integer.valueOf(productEntity.Scheme.SchemeBenifits.get(0).Quantity);
                        holder.scheme_benefit_quantity.setText(""+minimumQuantity);
                        holder.scheme_benefit_price.setText(activity.getString(R.string.Rs)+" "+productEntity1.MaxRetailPrice);
                        // Continuing the example with a benefit MaxRetailPrice of 12.5, the total
                        // is 4 * 12.5 = 50.0, shown after the currency string with no space, while
                        // the unit price has a space.
                        float totalPrice = minimumQuantity * Float.parseFloat(productEntity1.MaxRetailPrice);
                        holder.scheme_benefit_total_price.setText(activity.getString(R.string.Rs)+totalPrice);
                          isSchemeAvialable = true;

                    }
                    else {
                        holder.scheme_layout.setVisibility(View.GONE);
                    }
                }else {
                    holder.scheme_layout.setVisibility(View.GONE);
                }
                /*
                * end of scheme
                * */

                    /*
                 * priority code
                 * */
                if (productEntity.IsPrioritize.equalsIgnoreCase("true")){
                    holder.priority_image.setVisibility(View.VISIBLE);
                }
                else {
                    holder.priority_image.setVisibility(View.GONE);
                }
                /*
                * priority code ends
                * */

                    /*
                 * slot,background color code starts here
                 * */
                SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.ENGLISH);
                // CreatedDate is read as a UTC timestamp with milliseconds and no zone suffix.
                sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateUTC = null;
                try {
                     dateUTC = sdfUTC.parse(productEntity.CreatedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //setting timeZone to default timeZone
                sdfUTC.setTimeZone(TimeZone.getDefault());
                // The same formatter, now on the device zone, formats the parsed instant and reads
                // it back, so dateUTC is replaced by the result of that local round trip.
                String localDateString= sdfUTC.format(dateUTC);
                try {
                    dateUTC = sdfUTC.parse(localDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // The current time goes through the same millisecond pattern in a format and parse
                // round trip before the two dates are subtracted.
                SimpleDateFormat sdf_current= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                Date date = Calendar.getInstance().getTime();
                System.out.println("Current time => " + date);
                Date dateL = date;
                  try {
                        String dateString = sdf_current.format(date);
                      dateL = sdf_current.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                  String time = "";
                long d1 = dateUTC.getTime();
                long d2 = dateL.getTime();
                // Milliseconds from creation to now; positive for entries created in the past.
                long timeDifference = d2-d1;

                try {
                    // hours since the item was created
                    time = ""+((int) (timeDifference / (1000*60*60)));

                    // Whole hours decide the tint: 13.5 hours truncates to 13 and gives red, 12 or
                    // 9 hours give yellow, and 8 hours or less give white.
                    if (Integer.valueOf(time)>12){
                        holder.bg_rel.setBackgroundColor(activity.getResources().getColor(R.color.red_light));
                    }
                    else if (Integer.valueOf(time)>8){
                        holder.bg_rel.setBackgroundColor(activity.getResources().getColor(R.color.yellow_light));
                    }
                    else {
                        holder.bg_rel.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                /*
                * slot,background color code ends here
                * */


                    // For swipe options of Delete,Update,Chat on each List Item
                    final ItemSwipeWithActionWidthViewHolder itemViewHolder = (ItemSwipeWithActionWidthViewHolder) viewHolder;

                    // Copied into final locals because the anonymous listeners below may capture
                    // only effectively final values, and isSchemeAvialable is assigned in several
                    // branches.
                    final boolean finalIsSchemeAvialable = isSchemeAvialable;
                    final ProductEntity finalProductEntity1 = finalProductEntity;
                    // Delete passes the scheme flag, the scheme and the benefit product, which is
                    // null unless IsSchemeApplied was "true".
                    itemViewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            RunningListFragment.runningListActivity.deleteProduct(generalItem.getProductEntity(), finalIsSchemeAvialable, productEntity.Scheme, finalProductEntity1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The refresh action and a tap on the row body call updateProduct with the same
                // arguments.
                itemViewHolder.mActionViewRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            RunningListFragment.runningListActivity.updateProduct(generalItem.getProductEntity(), holder.cost_tv, holder.quantity_tv,holder.price_hide, holder.quantity_hide, holder.medicine_description,generalItem.getProductEntity().IsPrioritize,finalIsSchemeAvialable,productEntity.Scheme);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                itemViewHolder.mViewContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            RunningListFragment.runningListActivity.updateProduct(generalItem.getProductEntity(), holder.cost_tv, holder.quantity_tv,holder.price_hide, holder.quantity_hide, holder.medicine_description,generalItem.getProductEntity().IsPrioritize,finalIsSchemeAvialable,productEntity.Scheme);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                 /*
                * Opens the chat screen with the details of this product
                * */
                itemViewHolder.mActionViewChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Quantity and price come from the hidden views, so the extras carry
                            // raw values without the currency or the "(Qty)" suffix.
                            Intent chatIntent = new Intent(activity, ChatActivity.class);
                            chatIntent.putExtra("text_message", holder.medicine_name.getText().toString());
                            chatIntent.putExtra("medicine_quantity",holder.quantity_hide.getText().toString());
                            chatIntent.putExtra("medicine_price",holder.price_hide.getText().toString());
                            chatIntent.putExtra("medicine_priority",productEntity.IsPrioritize);
                            chatIntent.putExtra("medicine_type",entity.ProductType);
                            chatIntent.putExtra("medicine_image",entity.Image);
                            chatIntent.putExtra("message_type","Product");
                            activity.startActivity(chatIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                }
                
                break;
            case 0:
                /*
                * The approved list hides the date header.
                * */
                if (!previousScreen.equalsIgnoreCase("Approved")){
            // This is for showing the date of each item at the top
            final DateItem dateItem = (DateItem) MedicineEntityList.get(i);
            final DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
            try{
                // The header shows the entry's date; the slot text is tinted but then hidden.
                dateViewHolder.txtTitle.setText(""+dateItem.getDate());
                mainActivity.setTextColor(activity, dateViewHolder.slot_tv);
                mainActivity.setTextColor(activity, dateViewHolder.txtTitle);
                // the slot text stays hidden
                dateViewHolder.slot_tv.setVisibility(View.GONE);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }else {
            try {
                // In the approved list the header row still takes its position, but both of its
                // texts are hidden.
                final DateItem dateItem = (DateItem) MedicineEntityList.get(i);
                final DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
                dateViewHolder.slot_tv.setVisibility(View.GONE);

                dateViewHolder.txtTitle.setVisibility(View.GONE);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }


                break;
            default:

        }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return MedicineEntityList.size();
    }

  class DateViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtTitle;
        protected TextView slot_tv;

        public DateViewHolder(View itemView) {
            super(itemView);

            this.txtTitle = itemView.findViewById(R.id.date_tv);
            this.slot_tv = itemView.findViewById(R.id.slot_tv);

        }

    }
// list item holder with swipe actions for delete, update and chat
    class ItemSwipeWithActionWidthViewHolder extends GeneralViewHolder implements Extension {
        /**
         * Swipe action buttons looked up from the same row layout as the content views.
         */
        View mActionViewDelete;
        View mActionViewRefresh;
        View mActionViewChat;

        public ItemSwipeWithActionWidthViewHolder(View itemView) {
            super(itemView);
            mActionViewDelete =  itemView.findViewById(R.id.view_list_repo_action_delete);
            mActionViewRefresh =  itemView.findViewById(R.id.view_list_repo_action_update);
            mActionViewChat =  itemView.findViewById(R.id.view_list_repo_action_chat);
        }

        @Override
        public float getActionWidth() {
            // The swipe distance equals the measured width of the action container, which is 0
            // until the row has been laid out.
            return mActionContainer.getWidth();
        }
    }

    /**
     * Same lookups and action width as its parent; onCreateViewHolder uses it for every product
     * row outside the approved list.
     */
    public class ItemSwipeWithActionWidthNoSpringViewHolder extends ItemSwipeWithActionWidthViewHolder implements Extension {
        public ItemSwipeWithActionWidthNoSpringViewHolder(View itemView) {
            super(itemView);
        }
        @Override
        public float getActionWidth() {
            return mActionContainer.getWidth();
        }

    }

    //This class contains the view of each list item
    public class GeneralViewHolder extends RecyclerView.ViewHolder {
        /**
         * Wraps the swipe buttons; its width is what getActionWidth reports.
         */
        public View mActionContainer;
        public View mViewContent;
        RobotoTextView medicine_name;
        RobotoTextView medicine_description;
        RobotoTextView cost_tv;
        RobotoTextView quantity_tv;
        RobotoTextView id;
        RobotoTextView product_id;
        ImageView profile;
        RelativeLayout edit_relativeLayout;
        ImageView icon;
        /**
         * Hold the raw quantity and price so other screens and the chat extras can read them
         * without display formatting.
         */
        RobotoTextView quantity_hide;
        RobotoTextView price_hide;
        RobotoTextView time_main;
        RobotoTextView slot_tv;
        RobotoTextView scheme_name;
        RelativeLayout bg_rel;
        ImageView priority_image;
        LinearLayout scheme_layout;
        RobotoTextView scheme_benefit_name;
        RobotoTextView scheme_benefit_quantity;
        RobotoTextView scheme_benefit_price;
        RobotoTextView scheme_benefit_total_price;
        RobotoTextView scheme_entity; // to store entity of scheme


        public GeneralViewHolder(View itemView) {
            super(itemView);
            // The casts are wrapped, so a view of an unexpected class stops the remaining lookups
            // and the fields after it stay null.
            try {
                medicine_name = (RobotoTextView) itemView.findViewById(R.id.medicine_name);
                medicine_description = (RobotoTextView) itemView.findViewById(R.id.medicine_description);
                cost_tv = (RobotoTextView) itemView.findViewById(R.id.cost_tv);
                quantity_tv = (RobotoTextView) itemView.findViewById(R.id.quantity_tv);
                id = (RobotoTextView) itemView.findViewById(R.id.id);
                product_id = (RobotoTextView) itemView.findViewById(R.id.product_id);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                priority_image = (ImageView) itemView.findViewById(R.id.priority_image);
                mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container);
                mViewContent = itemView.findViewById(R.id.view_list_main_content);
                quantity_hide = (RobotoTextView) itemView.findViewById(R.id.quantity_hide);
                price_hide = (RobotoTextView) itemView.findViewById(R.id.price_hide);
                time_main = (RobotoTextView) itemView.findViewById(R.id.time_main);
                slot_tv = (RobotoTextView) itemView.findViewById(R.id.slot_tv);
                scheme_name = (RobotoTextView) itemView.findViewById(R.id.scheme_name);
                bg_rel = itemView.findViewById(R.id.bg_rel);
                scheme_layout = itemView.findViewById(R.id.scheme_layout);
                scheme_benefit_name = (RobotoTextView) itemView.findViewById(R.id.scheme_benefit_name);
                scheme_benefit_quantity = (RobotoTextView) itemView.findViewById(R.id.scheme_benefit_quantity);
                scheme_benefit_price = (RobotoTextView) itemView.findViewById(R.id.scheme_benefit_price);
                scheme_benefit_total_price = (RobotoTextView) itemView.findViewById(R.id.scheme_benefit_total_price);
                scheme_entity = (RobotoTextView) itemView.findViewById(R.id.scheme_entity);



            } catch (Exception e) {
                e.printStackTrace();

            }


        }
    }



}
