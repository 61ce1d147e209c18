/*
 * Reads the plan list from the launching intent, shows it with DietAdapter, and on a tap writes
 * the chosen plan's id and title into SharedPref before closing. No network call is made;
 * everything comes from the "UserPlans" extra read once in onCreate.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.adapters.DietAdapter;
import com.cyvivia.project.fitsmart.utils.AppHeader;
import com.cyvivia.project.fitsmart.utils.EmptyView;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the user's plans from the "UserPlans" extra (a JSON array text of {id, title, image_url}).
 * Picking one stores it as the current goal, as MainActivity's goal picker does, and closes.
 */
public class GoalActivity extends AppCompatActivity {

    private SharedPref sharedPref;
    private ListView list;
    /**
     * Filled by readUserPlans; tap positions index into it directly, as it is the same list the
     * adapter shows.
     */
    ArrayList<ItemList> itemLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AppHeader.getInstance().showHeader(this, R.string.title_activity_goal, getSupportActionBar());

        sharedPref = new SharedPref(this);
        list = findViewById(R.id.list);

        EmptyView.getInstance().showView(this, R.raw.food, R.string.no_item_found);
        list.setEmptyView(findViewById(R.id.empty_list));

        // Stays null when the intent has no extras or no "UserPlans" key.
        String userPlans = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userPlans = bundle.getString("UserPlans");
        }
        Log.e("userPlans", "" + userPlans);
        readUserPlans(userPlans);
    }

    /**
     * MainActivity passes null when the user has a single plan; the list then stays empty and the
     * placeholder shows.
     */
    private void readUserPlans(String userPlans) {
        itemLists = new ArrayList<>();
        try {
            // A null string skips parsing, and the adapter below is still set on an empty list.
            if (userPlans != null) {
                JSONArray array = new JSONArray(userPlans);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Missing keys fall back to 0 and "", so an entry lacking an id would store
                    // goal id 0 when picked.
                    int id = obj.optInt("id");
                    String title = obj.optString("title");
                    String image_url = obj.optString("image_url");

                    itemLists.add(new ItemList(id, title, image_url));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DietAdapter dietAdapter = new DietAdapter(this, itemLists);
        list.setAdapter(dietAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e("selectTargetId", "" + itemLists.get(position).getId());
                // The id and the title are written together, so the stored goal id and goal title
                // name the same plan.
                sharedPref.setGoalId(itemLists.get(position).getId());
                sharedPref.setGoal(itemLists.get(position).getTitle());
                Log.e("Title", "A" + itemLists.get(position).getTitle());
                // Closing returns to the screen that started this one.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
