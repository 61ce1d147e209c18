/*
 * Shows subscription plans as swipeable pages and asks the user to confirm a chosen plan. onCreate
 * lets the window lay out without limits and hides the action bar. It then binds a
 * ViewPagerAdapter, built from three parallel arrays of plan title, original price and discounted
 * price, to the pager and its ink page indicator. Each page's button opens purchaseDialog with
 * that plan's title, and confirming opens MainActivity.
 */
package com.cyvivia.project.fitsmart.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PurchaseActivity extends AppCompatActivity {

    private ViewPager viewPager;
    PagerAdapter adapter;
    SharedPref sharedPref;

    /**
     * The three arrays are read by index together, so entry i of each describes the same plan, and
     * they must keep the same length. The first plan has an empty original price, so its
     * struck-through text is blank.
     */
    String[] title = { "اشتراک یک روزه",
            "اشتراک یک ماهه", "اشتراک مادام العمر" };
    String[] org_price = {"", "45,000 تومان", "400,000 تومان"};
    String[] off_price = {"رایگان", "39,000 تومان", "320,000 تومان"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges and under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Must be set before the pager builds pages, because instantiateItem reads its primary
        // color for the discounted price.
        sharedPref = new SharedPref(this);

        viewPager =  findViewById(R.id.viewPager);
        // mContext is stored by the adapter, but inflation takes its inflater from the pager's own
        // context, not from the context passed here.
        adapter =new ViewPagerAdapter(G.context,title,org_price,off_price);
        viewPager.setAdapter(adapter);

        InkPageIndicator inkPageIndicator = findViewById(R.id.indicator);
        inkPageIndicator.setViewPager(viewPager);
    }

    public class ViewPagerAdapter extends PagerAdapter {

        String[] titlePurchase;
        String[] orgPricePurchase;
        String[] offPricePurchase;
        Context mContext;

        ViewPagerAdapter(Context context, String[] titlePurchase, String[] orgPricePurchase, String[] offPricePurchase) {
            this.mContext = context;
            this.titlePurchase = titlePurchase;
            this.orgPricePurchase = orgPricePurchase;
            this.offPricePurchase = offPricePurchase;
        }

        @Override
        @SuppressLint("NewApi")
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            // The page count comes from the outer title array rather than titlePurchase, so the
            // arrays passed in need at least title.length entries. For example, 3 titles give
            // pages 0 to 2.
            return title.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the item root's layout_ attributes, so the view
            // takes default params from container.addView below.
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.item_purchase, null);
            TextView purchaseTitle = view.findViewById(R.id.txt_purchase_title);
            TextView orgPurchase = view.findViewById(R.id.txt_purchase_original_price);
            TextView offPurchase = view.findViewById(R.id.txt_purchase_off_price);
            TextView detailsPurchase = view.findViewById(R.id.txt_purchase_details);
            View btnPurchase = view.findViewById(R.id.btn_purchase);

            btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseDialog(titlePurchase[position]);
                }
            });

            Log.e("position","" + titlePurchase[position]);
            purchaseTitle.setText(titlePurchase[position]);
            Log.e("position1","" + purchaseTitle.getText().toString());

            orgPurchase.setText(orgPricePurchase[position]);
            orgPurchase.setPaintFlags(orgPurchase.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);

            offPurchase.setText(offPricePurchase[position]);
            offPurchase.setTextColor(sharedPref.getPrimaryColor());

            detailsPurchase.setText("توضیحی کوتاه در مورد اشتراک");

            // The page must be added to the container here. Returning the view itself makes it its
            // own key, which isViewFromObject checks by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Inserts the plan title into the question. Only the positive button opens MainActivity, on
     * top of this activity, which is not finished; the negative button just closes the dialog.
     */
    private void purchaseDialog(String purchaseTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage("آیا مطمئن به خرید " + purchaseTitle + " هستید؟");

        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(PurchaseActivity.this, MainActivity.class));
            }
        });
        builder.show();
    }
}
