/*
 * Binds a list of question entries to collapsible rows. getView inflates item_question only when
 * no recycled view is offered, caches its widgets in a ViewHolder stored as the view's tag, and
 * calls fill on every bind. fill writes the title and details, collapses the answer and attaches a
 * click listener that toggles it. The base adapter gets G.context and inflation goes through
 * G.layoutInflater, so G.onCreate must have run before this adapter is built; fonts are resolved
 * from the activity passed in.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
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

public class QuestionAdapter extends ArrayAdapter<ItemList> {
    /**
     * The activity is read by the inner ViewHolder to resolve the row font on each bind.
     */
    public Activity activity;

    public QuestionAdapter(Activity activity, List<ItemList> list) {
        super(G.context, R.layout.item_question, list);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    @NonNull
    public View getView(final int position, View rowView, ViewGroup parent) {

        // get data for this row
        ItemList item = getItem(position);
        QuestionAdapter.ViewHolder holder;

        // A null rowView means the list has no recycled row to offer, so a new one is inflated and
        // its holder attached as the tag. Otherwise the holder stored earlier is reused, which
        // avoids repeating the findViewById lookups.
        if (rowView == null) {
            rowView = G.layoutInflater.inflate(R.layout.item_question, parent, false);
            holder = new QuestionAdapter.ViewHolder(rowView);
            rowView.setTag(holder);
        } else
            holder = (QuestionAdapter.ViewHolder) rowView.getTag();

        holder.fill(this, item, position);

        return rowView;
    }

    @SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
    public class ViewHolder {
        // widgets
        private LinearLayout holder;
        private ImageView item_arrow;
        private TextView item_question, item_answer;

        // The answer starts hidden when the row is first inflated; fill hides it again for each
        // item bound.
        ViewHolder(View rowView) {
            holder = rowView.findViewById(R.id.holder);
            item_arrow = rowView.findViewById(R.id.item_arrow);
            item_question = rowView.findViewById(R.id.item_question);
            item_answer = rowView.findViewById(R.id.item_answer);
            item_answer.setVisibility(View.GONE);
        }

        void fill(final ArrayAdapter<ItemList> arrayAdapter, final ItemList item, int position) {
            // set fonts
            item_question.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_answer.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));

            // set data
            item_question.setText(item.getTitle());
            item_answer.setText(item.getDetails());
            // a recycled row may still be expanded for the question it showed before
            item_answer.setVisibility(View.GONE);
            item_arrow.setImageResource(R.drawable.ic_arrow_down);

            // setOnClickListener
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so a
                    // click expands the answer and points the arrow up. A second click collapses
                    // it and points the arrow down.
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
