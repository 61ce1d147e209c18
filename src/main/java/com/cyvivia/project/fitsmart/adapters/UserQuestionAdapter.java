/*
 * Lists questions the user has asked together with any reply, showing the title as the question
 * and the details as the answer. getView handles inflation and holder reuse through the view tag.
 * fill decides for each item whether the answer block is shown. G.onCreate must have set G.context
 * and G.layoutInflater first.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;

import java.util.List;

public class UserQuestionAdapter extends ArrayAdapter<ItemList> {
    public Activity activity;

    public UserQuestionAdapter(Activity activity, List<ItemList> list) {
        super(G.context, R.layout.item_user_question, list);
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
        final ItemList item = getItem(position);
        ViewHolder holder;

        if (rowView == null) {
            rowView = G.layoutInflater.inflate(R.layout.item_user_question, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else
            holder = (ViewHolder) rowView.getTag();

        holder.fill(this, item, position);

        return rowView;
    }

    @SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
    public class ViewHolder {
        // widgets
        private TextView item_date;
        private TextView item_user_question, item_user_answer;
        private LinearLayout layout_answer;

        ViewHolder(View rowView) {
            item_date = rowView.findViewById(R.id.item_date);
            // These ids match the ones used in the FAQ row, but here they are looked up in the
            // item_user_question layout.
            item_user_question = rowView.findViewById(R.id.item_question);
            item_user_answer = rowView.findViewById(R.id.item_answer);
            layout_answer = rowView.findViewById(R.id.layout_answer);
        }

        void fill(final ArrayAdapter<ItemList> arrayAdapter, final ItemList item, int position) {
            Log.e("item.getDate()", "" + item.getTitle());
            // set fonts
            item_user_question.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_user_answer.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_date.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));

            // set data
            item_user_question.setText(item.getTitle());
            // An answer counts as absent when details is empty or is the literal text "null" in
            // any case. details must not be Java null, since equalsIgnoreCase is called on it.
            // Both branches set the visibility, so a reused row never keeps the previous item's
            // state.
            if (item.getDetails().equalsIgnoreCase("null")||item.getDetails().length() == 0)
                layout_answer.setVisibility(View.GONE);
            else
                layout_answer.setVisibility(View.VISIBLE);

            // The answer text is set even when its layout is hidden. A reused row shows its
            // layout again when the bound question has an answer.
            item_user_answer.setText(item.getDetails());

        }

    }
}
