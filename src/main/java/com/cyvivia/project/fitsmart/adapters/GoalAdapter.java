/*
 * Shows items as rows of a title and an image loaded with Glide, reusing row views through a
 * ViewHolder kept in each view's tag. Tapping a row's image removes any color filter on it and
 * passes the item's id and title to SettingActivity.getInstance().buttonEnabled.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.activities.SettingActivity;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import java.util.List;

public class GoalAdapter extends ArrayAdapter<ItemList> {

    public boolean isShow;
    public Activity activity;

    public GoalAdapter(Activity activity, List<ItemList> list) {
        // The adapter is built on G.context, while fonts and Glide use the activity passed in.
        super(G.context, R.layout.item_setting_goal, list);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        ItemList item = getItem(position);

        if (convertView == null) {

            // Inflated only when no recycled view is offered; otherwise the holder stored in the
            // tag is reused.
            convertView = G.layoutInflater.inflate(R.layout.item_setting_goal, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.fill(this, item, position);

        return convertView;
    }

    public class ViewHolder {

        private SharedPref sharedPref;
        private ImageView item_image;
        private TextView item_text;

        ViewHolder(View v) {
            item_image = v.findViewById(R.id.item_image);
            item_text = v.findViewById(R.id.item_text);
            sharedPref = new SharedPref(activity);

        }

        void fill(final ArrayAdapter<ItemList> adapter, final ItemList item, final int position) {

            item_text.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));

            item_text.setText(item.getTitle());

            Log.e("item.getStatus()", "" + item.getStatus());

            Glide.with(activity)
                    .load(item.getUrl())
                    .into(item_image);

            // Replaced on every bind, so the listener always refers to the item currently shown in
            // this row.
            item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("getId", "" + item.getId());

                    // Only the tapped image loses its tint; fill never sets a filter itself.
                    item_image.setColorFilter(null);

                    SettingActivity.getInstance().buttonEnabled(item.getId(), item.getTitle());

                }
            });

        }

    }
}
