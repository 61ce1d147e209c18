/*
 * Shows diet items as single text rows, prefixing each title with its id and a dash unless the
 * host activity is a GoalActivity or MainActivity. getView reuses rows through a ViewHolder stored
 * as the tag, and fill sets the font and text on every bind.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.activities.GoalActivity;
import com.cyvivia.project.fitsmart.activities.MainActivity;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;

import java.util.List;

public class DietAdapter extends ArrayAdapter<ItemList> {
    public Activity activity;
    public boolean isShow;

    /**
     * The list goes only to the superclass; rows are read back through getItem.
     */
    public DietAdapter(Activity activity, List<ItemList> itemList) {
        super(G.context, R.layout.item_diet, itemList);
        this.activity = activity;


    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, ViewGroup parent) {
        final ItemList itemList = getItem(position);
        DietAdapter.ViewHolder viewHolder;
        // A null convertView means nothing to recycle, so a row is inflated and its holder stored
        // as the tag.
        if (convertView == null) {
            convertView = G.layoutInflater.inflate(R.layout.item_diet, parent, false);
            viewHolder = new DietAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DietAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.fill(this, itemList, position);
        return convertView;
    }


    public class ViewHolder {
        private TextView item_diet;

        ViewHolder(View v) {
            item_diet = v.findViewById(R.id.item_diet);

        }

        void fill(final ArrayAdapter<ItemList> listArrayAdapter, final ItemList itemList, int position) {
            item_diet.setTypeface(ResourcesCompat.getFont(activity,R.font.font_iran_sans));
            item_diet.setText(String.valueOf(itemList.getId()+"- "+itemList.getTitle()));
            // With id 3 and title "Keto", rows read "3- Keto" in other activities but just "Keto"
            // in a GoalActivity or MainActivity.
            if (activity instanceof  GoalActivity || activity instanceof MainActivity) {
                item_diet.setText((itemList.getTitle()));
            }else {
                item_diet.setText(String.valueOf(itemList.getId() + "- " + itemList.getTitle()));
            }
        }
    }


}
