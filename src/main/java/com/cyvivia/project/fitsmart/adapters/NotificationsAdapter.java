/*
 * Shows items as expandable rows, with the title as the question and the details as the answer,
 * which stays hidden until the row is tapped. A click on the row toggles the answer and swaps the
 * arrow icon between down and up. Each bind collapses the row again, so the open or closed state
 * lives only in the views, not in the items, and is lost when a row is scrolled away and reused.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;

import java.util.List;

public class NotificationsAdapter extends ArrayAdapter<ItemList> {

    public Activity activity;

    public NotificationsAdapter(Activity activity, List<ItemList> list) {
        super(G.context, R.layout.item_question, list);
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

            // Inflated only for a new row; recycled rows reuse the ViewHolder kept in the tag.
            convertView = G.layoutInflater.inflate(R.layout.item_question, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.fill(this, item, position);

        return convertView;
    }

    public class ViewHolder {

        private LinearLayout holder;
        private ImageView item_arrow;
        private TextView item_question, item_answer;

        ViewHolder(View v) {

            holder = v.findViewById(R.id.holder);
            item_arrow = v.findViewById(R.id.item_arrow);
            item_question = v.findViewById(R.id.item_question);
            item_answer = v.findViewById(R.id.item_answer);

            // Collapsed when a row is first created; fill collapses it again for each item bound.
            item_answer.setVisibility(View.GONE);

        }

        /**
         * Binds title and details and resets the row to collapsed with a down arrow before
         * attaching a new click listener for this item.
         */
        void fill(final ArrayAdapter<ItemList> adapter, final ItemList item, final int position) {

            item_question.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_answer.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));

            item_question.setText(item.getTitle());

            Log.e("getTitle", "A"+item.getTitle());
            // Only the log shows literal backslash-n sequences replaced by "AAA"; the answer text
            // set below is the details unchanged.
            Log.e("getDetails", "A"+item.getDetails().replace("\\n","AAA"));

            item_answer.setText(item.getDetails());
            // A recycled row may still be expanded for the item it showed before.
            item_answer.setVisibility(View.GONE);
            // Kept in step with the collapsed answer above, so the icon matches the state the
            // toggle reads.
            item_arrow.setImageResource(R.drawable.ic_arrow_down);

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The toggle reads the answer's current visibility, so expanding one row
                    // leaves the other rows as they are.
                    if (item_answer.getVisibility() != View.VISIBLE) {
                        item_answer.setVisibility(View.VISIBLE);
                        item_arrow.setImageResource(R.drawable.ic_arrow_up);

                    } else {
                        item_answer.setVisibility(View.GONE);
                        item_arrow.setImageResource(R.drawable.ic_arrow_down);
                    }


                }
            });

        }

    }
}
