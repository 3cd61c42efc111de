/*
 * Holds the widget references that MessageAdapter.getView finds after inflating a row; each layout
 * fills only the fields its IDs exist for, so fields for other layouts stay null.
 */
package com.valsatra.distributor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MessageViewHolder {
    /**
     * Typed as View because only its background drawable is recoloured.
     */
    public View avatar;
    public TextView name;
    public TextView messageBody;
    public ImageView my_imageView;
    public ImageView download_pdf;
    public TextView message_date;
    public TextView my_pdf_date;
    ProgressBar progress_bar;
    LinearLayout pdf_layout;
    LinearLayout order_parent_layout;
    ImageView medicine_image;
    TextView medicine_name;
    TextView cost_tv;
    TextView quantity_tv;
    RelativeLayout image_layout;
    ImageView priority_image;
    LinearLayout text_layout;
    /**
     * Spinner used by sent-image rows, separate from progress_bar, which text rows use.
     */
    ProgressBar progress_loading;
    public ImageView retry_icon;
    RelativeLayout running_list_layout;
    LinearLayout scheme_parent_layout;
    public  TextView order_info_tv;
    public  TextView scheme_primary_tv;
    public  TextView scheme_benefit_tv;
    public  TextView scheme_name_tv;
}
