/*
 * Renders payment history rows. getView reuses a tagged ViewHolder or inflates item_transaction,
 * and fill paints a status color, the date, and a title built from the formatted amount, the
 * text_rial string and a label chosen by transaction type. Like the other adapters it depends on
 * G.context and G.layoutInflater, which G.onCreate sets.
 */
package com.cyvivia.project.fitsmart.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;

import java.text.DecimalFormat;
import java.util.List;

public class TransactionsAdapter extends ArrayAdapter<ItemList> {
    public Activity activity;
    public boolean isShow;

    public TransactionsAdapter(Activity activity, List<ItemList> list) {
        super(G.context, R.layout.item_transaction, list);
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
            rowView = G.layoutInflater.inflate(R.layout.item_transaction, parent, false);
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
        private TextView item_date_time, item_title;
        private ImageView item_state;

        ViewHolder(View rowView) {
            item_state = rowView.findViewById(R.id.item_state);
            item_date_time = rowView.findViewById(R.id.item_date_time);
            item_title = rowView.findViewById(R.id.item_title);
        }

        void fill(final ArrayAdapter<ItemList> arrayAdapter, final ItemList item, int position) {
            // set fonts
            item_title.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));
            item_date_time.setTypeface(ResourcesCompat.getFont(activity, R.font.font_iran_sans));

            // set data
            item_date_time.setText(item.getDate());

            // Only 1 and 0 choose a color, green and dark red. Any other value leaves whatever
            // background the row already had.
            if (item.getStatePayment() == 1)
                item_state.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorGreen));
            else if (item.getStatePayment() == 0)
                item_state.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRedDark));


            // DecimalFormat with no pattern uses the default locale's number pattern. With a
            // locale that groups thousands by commas, an amount of 250000 becomes "250,000" before
            // the rial text is appended.
            item_title.setText(new DecimalFormat().format(item.getAmount()));
            item_title.append(activity.getString(R.string.text_rial));

            // The type is compared without regard to case, so "Payment" matches as well. getType
            // must not return null here, and a type other than the three listed gets no label.
            if (item.getType().equalsIgnoreCase("payment")) {
                item_title.append(" - افزایش اعتبار");
            } else if (item.getType().equalsIgnoreCase("section")) {
                item_title.append(" - کاهش اعتبار (خرید فیت)");
            } else if (item.getType().equalsIgnoreCase("edu")) {
                item_title.append(" - کاهش اعتبار (خرید آموزش)");
            }
        }

    }
}
