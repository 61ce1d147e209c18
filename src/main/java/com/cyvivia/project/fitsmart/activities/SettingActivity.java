/*
 * Runs a setup wizard in one screen: step 2 lists goal plans parsed from the JSON array passed in
 * the launching intent and filtered by the stored gender, step 3 collects birthday, weight, height
 * and target weight through dialogs, and step 4 picks a wake-up time with two number pickers. The
 * step field drives both the next button and back navigation, each step method hiding every step
 * layout before showing its own. A static instance lets code outside the activity reach
 * buttonEnabled while this screen is live. The last next press saves everything to SharedPref and
 * opens BMIActivity with the chosen goal id.
 */
package com.cyvivia.project.fitsmart.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.adapters.GoalAdapter;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.SharedPref;
import com.cyvivia.project.fitsmart.utils.persiandatepicker.PersianDatePicker;
import com.cyvivia.project.fitsmart.utils.persiandatepicker.util.PersianCalendar;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Two-digit labels "00".."23" and "00".."59", filled in setWakeUpTime; a label's index equals
     * the picker value it shows.
     */
    String[] hour = new String[24];
    String[] minute = new String[60];
    private PersianDatePicker persianDatePicker;
    TextView textview;
    private TextView btn_time_ok;
    private TextView btn_setting_next;
    private ImageView img_get_weight;
    private ImageView img_lose_weight;
    private ImageView img_pregnancy;
    private ImageView img_lactation;
    private ImageView back;
    private ImageView imgStep1;
    private ImageView imgStep2;
    private ImageView imgStep3;
    private ImageView imgStep4;
    private TextView txt_birthday_value;
    private TextView txt_weight_value;
    private TextView txt_height_value;
    private TextView txt_target_weight_value;
    private SharedPref sharedPref;
    private AVLoadingIndicatorView avi;

    /**
     * Raw JSON text from the "JsonArray" intent extra, parsed again on every entry into step 2.
     */
    String jArray = "";
    /**
     * Persian date as "yyyy/MM/dd"; the empty string means not yet chosen, which keeps step 3's
     * next button disabled.
     */
    String birthday = "";

    /**
     * Zero means not yet entered; step3() enables next only when all three of these are non-zero
     * and birthday is non-empty.
     */
    private int weight = 0;
    private int goalId = 0;
    private int height = 0;
    private int target_weight = 0;

    /**
     * Set in onCreate and onResume and cleared in onDestroy only if it still points at this
     * activity.
     */
    public static SettingActivity instance;
    /**
     * Current wizard step, 2 to 4; onClick and back() both switch on it.
     */
    int step;
    /**
     * Wake-up time parts, written only by the picker listeners; they start at 1 and 0, so an
     * untouched picker pair saves "01:00".
     */
    int valueHour;
    int valueMinute;
    ArrayList<ItemList> itemLists = new ArrayList<>();
    int selectedDay;
    int selectedMonth;
    int selectedYear;

    /**
     * Returns null before any instance is created and after the registered one is destroyed.
     */
    public static SettingActivity getInstance() {
        return instance;
    }

    /**
     * Records the plan chosen in the grid, unlocks next and shows the given text; the id is later
     * sent to BMIActivity.
     */
    public void buttonEnabled(int goalId, String text) {
        btn_setting_next.setEnabled(true);
        this.goalId=goalId;
        textview.setText(text);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so that getInstance() returns this activity while setup is
        // still running, and again at onResume. onDestroy clears it, so it never holds a destroyed activity.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run first: it creates sharedPref and binds the view fields that the following calls
        // use.
        initializeViews();
        setColorFilter();
        // Read before step2(), which hands this string to getAllPlans.
        jArray = getIntent().getStringExtra("JsonArray");
        step2();

        setDrawableGender();
        setWakeUpTime();

        // Female-only options and their separators are hidden for male users.
        if (sharedPref.getGender().equals("male")){
            findViewById(R.id.layout_female).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
        }

        // Resets the stored goal; this runs after step2() has already set the next button from the
        // earlier value.
        sharedPref.setGoal("");

    }

    /**
     * Rebuilds the plan list from JSON and binds it to the grid. An item is kept for a male user
     * unless its sex is "female" and for a female user unless it is "male"; for example sex "" is
     * kept for both, and a gender that is neither keeps nothing. Missing fields read as 0 or "".
     * On a JSONException the stack trace is printed and the loading indicator stays up, since
     * hiding it comes after the loop.
     */
    public void getAllPlans(String app_jArray) {

        Log.e("json", "getAllPlans:" + app_jArray);

        // Cleared so that re-entering step 2 does not append the same plans twice.
        itemLists.clear();

        try {
            JSONArray jsonArray = new JSONArray(app_jArray);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                int id = jsonObject.optInt("id");
                String title = jsonObject.optString("title");
                String image_url = jsonObject.optString("image_url");
                String status = jsonObject.optString("status");
                Log.e("status", "A" + status);
                String sex = jsonObject.optString("sex");
                Log.e("sex", "A" + sex);

                if  (sharedPref.getGender().equals("male") && !sex.equals("female"))
                    itemLists.add(new ItemList(id, title, status, image_url));

                if  (sharedPref.getGender().equals("female") && !sex.equals("male"))
                    itemLists.add(new ItemList(id, title, status, image_url));
            }

            Log.e("itemLists", "A" + itemLists.size());

            GoalAdapter adapter = new GoalAdapter(this, itemLists);
            GridView gridView = findViewById(R.id.gridView);
            avi.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);

            // With no plan to choose, a notice is shown and next stays locked.
            if (itemLists.size() == 0) {
                findViewById(R.id.no_goal).setVisibility(View.VISIBLE);
                btn_setting_next.setEnabled(false);
            } else {
                findViewById(R.id.no_goal).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and registers this activity as the one click listener; onClick tells the views
     * apart by id.
     */
    private void initializeViews() {

        sharedPref = new SharedPref(this);

        back = findViewById(R.id.back);
        btn_time_ok = findViewById(R.id.btn_time_ok);
        btn_setting_next = findViewById(R.id.btn_setting_next);
        imgStep1 = findViewById(R.id.imgStep1);
        imgStep2 = findViewById(R.id.imgStep2);
        imgStep3 = findViewById(R.id.imgStep3);
        imgStep4 = findViewById(R.id.imgStep4);
        img_get_weight = findViewById(R.id.img_get_weight);
        img_lose_weight = findViewById(R.id.img_lose_weight);
        img_pregnancy = findViewById(R.id.img_pregnancy);
        img_lactation = findViewById(R.id.img_lactation);
        textview = findViewById(R.id.textview);
        avi = findViewById(R.id.avi);

        txt_birthday_value = findViewById(R.id.txt_birthday_value);
        txt_weight_value = findViewById(R.id.txt_weight_value);
        txt_height_value = findViewById(R.id.txt_height_value);
        txt_target_weight_value = findViewById(R.id.txt_target_weight_value);

        btn_setting_next.setOnClickListener(this);
        back.setOnClickListener(this);
        img_get_weight.setOnClickListener(this);
        img_lose_weight.setOnClickListener(this);
        img_pregnancy.setOnClickListener(this);
        img_lactation.setOnClickListener(this);
        txt_birthday_value.setOnClickListener(this);
        txt_weight_value.setOnClickListener(this);
        txt_height_value.setOnClickListener(this);
        txt_target_weight_value.setOnClickListener(this);
        btn_time_ok.setOnClickListener(this);
    }

    /**
     * Each step method follows the same order: hide all step layouts, show its own, grey all step
     * indicators, then paint its own indicator with the primary color.
     */
    private void step2() {
        step = 2;
        layoutStep();
        findViewById(R.id.layout_step2).setVisibility(View.VISIBLE);
        setStepColor();
        imgStep2.setBackgroundColor(sharedPref.getPrimaryColor());
        // Next opens here only when a goal string is already stored; an empty list in getAllPlans
        // disables it again.
        if (!sharedPref.getGoal().equals(""))
            btn_setting_next.setEnabled(true);
        else
            btn_setting_next.setEnabled(false);
        btn_setting_next.setText(R.string.button_next);
        getAllPlans(jArray);
    }

    private void step3() {
        step = 3;
        layoutStep();
        findViewById(R.id.layout_step3).setVisibility(View.VISIBLE);
        setStepColor();
        imgStep3.setBackgroundColor(sharedPref.getPrimaryColor());
        // Example: birthday "1370/01/13", weight 70, height 0 keeps next disabled until a height
        // is entered.
        if (birthday.length() == 0 || weight == 0 || height == 0 || target_weight == 0)
            btn_setting_next.setEnabled(false);
        else
            btn_setting_next.setEnabled(true);
        btn_setting_next.setText(R.string.button_next);
    }

    private void step4() {
        step = 4;
        layoutStep();
        findViewById(R.id.layout_step4).setVisibility(View.VISIBLE);
        setStepColor();
        imgStep4.setBackgroundColor(sharedPref.getPrimaryColor());
        // Always locked on entry; pressing the time OK button unlocks it.
        btn_setting_next.setEnabled(false);
        btn_setting_next.setText(R.string.button_register_info);
    }

    /**
     * Puts gender-specific icons on the right side of the four field labels; any other gender
     * value leaves the layout's icons as they are.
     */
    private void setDrawableGender(){
        TextView text_setting_birthday;
        TextView text_setting_weight;
        TextView text_setting_height;
        TextView text_setting_target_weight;

        text_setting_birthday = findViewById(R.id.text_setting_birthday);
        text_setting_weight = findViewById(R.id.text_setting_weight);
        text_setting_height = findViewById(R.id.text_setting_height);
        text_setting_target_weight = findViewById(R.id.text_setting_target_weight);

        if (sharedPref.getGender().equals("male")){
            text_setting_birthday.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_calendar_boy, 0);
            text_setting_weight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_weight_boy, 0);
            text_setting_height.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_height_boy, 0);
            text_setting_target_weight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_target_boy, 0);
        }else if (sharedPref.getGender().equals("female")){
            text_setting_birthday.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_calendar_girl, 0);
            text_setting_weight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_weight_girl, 0);
            text_setting_height.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_height_girl, 0);
            text_setting_target_weight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_setting_target_girl, 0);
        }
    }

    @Override
    protected void onResume() {
        // A wizard shown again after the one above it closed is the one GoalAdapter must reach.
        instance = this;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A newer SettingActivity may already have replaced instance, so only the own reference is
        // cleared.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Tints all four goal images alike; onClick calls this and then clears the filter on the
     * tapped image, so only the selection appears untinted.
     */
    private void setColorFilter() {
        img_get_weight.setColorFilter(Color.parseColor("#ddefefef"));
        img_lose_weight.setColorFilter(Color.parseColor("#ddefefef"));
        img_pregnancy.setColorFilter(Color.parseColor("#ddefefef"));
        img_lactation.setColorFilter(Color.parseColor("#ddefefef"));
    }

    private void layoutStep() {
        findViewById(R.id.layout_step1).setVisibility(View.GONE);
        findViewById(R.id.layout_step2).setVisibility(View.GONE);
        findViewById(R.id.layout_step3).setVisibility(View.GONE);
        findViewById(R.id.layout_step4).setVisibility(View.GONE);
    }

    /**
     * Resets every indicator to grey so only the current step's one keeps the highlight applied
     * afterward.
     */
    private void setStepColor() {
        imgStep1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayLine));
        imgStep2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayLine));
        imgStep3.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayLine));
        imgStep4.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGrayLine));
    }

    /**
     * Checks the shown texts, not the fields, in the order birthday, weight, height, target
     * weight, and reports only the first empty one. Example: after entering only the weight, the
     * birthday message appears and next is disabled. Called after each dialog's OK.
     */
    private void checkValueStep2() {
        if (txt_birthday_value.getText().toString().equals("")) {
            Log.e("checkValue", "false");
            showSnackbar(getString(R.string.error_message_birthday));
            btn_setting_next.setEnabled(false);
        } else if (txt_weight_value.getText().toString().equals("")) {
            Log.e("checkValue", "false");
            showSnackbar(getString(R.string.error_message_weight));
            btn_setting_next.setEnabled(false);
        } else if (txt_height_value.getText().toString().equals("")) {
            Log.e("checkValue", "false");
            showSnackbar(getString(R.string.error_message_height));
            btn_setting_next.setEnabled(false);
        } else if (txt_target_weight_value.getText().toString().equals("")) {
            Log.e("checkValue", "false");
            showSnackbar(getString(R.string.error_message_target_weight));
            btn_setting_next.setEnabled(false);
        } else {
            Log.e("checkValue", "true");
            btn_setting_next.setEnabled(true);
        }
    }

    /**
     * Moves the Snackbar to the top of the screen by changing its layout gravity and colors it
     * with the stored dark primary color.
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        sbView.setBackgroundColor(sharedPref.getPrimaryDarkColor());
        snackbar.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_time_ok:
                btn_setting_next.setEnabled(true);
                // Example: hour 7, minute 5 is stored as "07:05".
                sharedPref.setWakeupTime(String.format("%02d", valueHour) + ":" + String.format("%02d", valueMinute));
                break;
            case R.id.back:
                back();
                break;
            case R.id.img_get_weight:
                btn_setting_next.setEnabled(true);
                // The goal is stored at once, so step2() sees it on a later return to step 2.
                sharedPref.setGoal("GetWeight");
                setColorFilter();
                img_get_weight.setColorFilter(null);
                break;
            case R.id.img_lose_weight:
                btn_setting_next.setEnabled(true);
                sharedPref.setGoal("LoseWeight");
                setColorFilter();
                img_lose_weight.setColorFilter(null);
                break;
            case R.id.img_pregnancy:
                btn_setting_next.setEnabled(true);
                sharedPref.setGoal("Pregnancy");
                setColorFilter();
                img_pregnancy.setColorFilter(null);
                break;
            case R.id.img_lactation:
                btn_setting_next.setEnabled(true);
                sharedPref.setGoal("Lactation");
                setColorFilter();
                img_lactation.setColorFilter(null);
                break;

            case R.id.btn_setting_next:
                Log.e("step", "" + step);
                switch (step) {
                    case 2:
                        step3();
                        break;
                    case 3:
                        step4();
                        break;
                    case 4:
                        // Saves all step 3 values and the time again, then opens BMIActivity; this
                        // activity stays on the back stack.
                        sharedPref.setSetting(birthday, weight, height, target_weight);
                        sharedPref.setWakeupTime(String.format("%02d", valueHour) + ":" + String.format("%02d", valueMinute));
                        startActivity(new Intent(this, BMIActivity.class).putExtra("goalId",goalId));
                        break;
                }
                break;
            case R.id.txt_birthday_value:
                selectBirthday();
                break;
            case R.id.txt_weight_value:
                selectWeight();
                break;
            case R.id.txt_height_value:
                selectHeight();
                break;
            case R.id.txt_target_weight_value:
                selectTargetWeight();
                break;
        }
    }

    /**
     * Shows a date dialog that can be closed only through its OK button, since it is not
     * cancelable and has no close view. The picker starts at Persian date 1370/1/13. On OK the
     * chosen date is zero-padded, e.g. year 1370, month 1, day 13 becomes "1370/01/13", shown,
     * kept in birthday and stored in SharedPref.
     */
    public void selectBirthday() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_date, null);
        builder1.setView(dialogView);
        builder1.setCancelable(false);

        Button btnOk = dialogView.findViewById(R.id.btnOk);
        btnOk.setTypeface(ResourcesCompat.getFont(this, R.font.font_iran_sans));

        // Replaced each time the dialog opens, so the OK listener reads the picker of the dialog
        // now shown.
        persianDatePicker =  dialogView.findViewById(R.id.persianDatePicker);

        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setPersianDate(1370,1,13);
        persianDatePicker.setDisplayPersianDate(persianCalendar);

        final AlertDialog alert = builder1.create();
        alert.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PersianCalendar date = persianDatePicker.getDisplayPersianDate();

                selectedYear = date.getPersianYear();
                selectedMonth = date.getPersianMonth();
                selectedDay = date.getPersianDay();

                txt_birthday_value.setText(selectedYear + "/" + String.format("%02d",selectedMonth ) + "/" + String.format("%02d",selectedDay));
                birthday = selectedYear + "/" + String.format("%02d",selectedMonth) + "/" + String.format("%02d",selectedDay);
                sharedPref.setBirthDate(birthday);
                checkValueStep2();
                alert.dismiss();
            }
        });
    }

    /**
     * The shared dialog layout holds all three input sections; selectDialogLayout hides them and
     * only the weight section is shown again. Close dismisses without changing anything.
     */
    public void selectWeight() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_setting_enter_info, null);
        builder.setView(view);
        builder.setCancelable(false);
        final EditText edt_dialog_weight = view.findViewById(R.id.edt_dialog_weight);
        Button btnOk = view.findViewById(R.id.btnOk);
        final ImageView close = view.findViewById(R.id.close);
        selectDialogLayout(view);
        view.findViewById(R.id.layout_dialog_weight).setVisibility(View.VISIBLE);

        final AlertDialog dialog = builder.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Input shorter than two characters is ignored and the dialog stays open; for
                // example "9" is rejected and "72" is accepted.
                if (edt_dialog_weight.getText().toString().length() > 1) {
                    dialog.dismiss();

                    txt_weight_value.setText(edt_dialog_weight.getText().toString() + " " + getString(R.string.text_kg));
                    weight = Integer.parseInt(edt_dialog_weight.getText().toString());
                    checkValueStep2();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as selectWeight, using the height section and a centimetre suffix.
     */
    public void selectHeight() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_setting_enter_info, null);
        builder.setView(view);
        builder.setCancelable(false);
        final EditText edt_dialog_height = view.findViewById(R.id.edt_dialog_height);
        Button btnOk = view.findViewById(R.id.btnOk);
        final ImageView close = view.findViewById(R.id.close);
        selectDialogLayout(view);
        view.findViewById(R.id.layout_dialog_height).setVisibility(View.VISIBLE);

        final AlertDialog dialog = builder.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As with weight, one-character input such as "9" keeps the dialog open.
                if (edt_dialog_height.getText().toString().length() > 1) {
                    dialog.dismiss();

                    txt_height_value.setText(edt_dialog_height.getText().toString() + " " + getString(R.string.text_cm));
                    height = Integer.parseInt(edt_dialog_height.getText().toString());
                    checkValueStep2();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as selectWeight for the target weight; here the dialog closes only after the
     * values are updated.
     */
    public void selectTargetWeight() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_setting_enter_info, null);
        builder.setView(view);
        builder.setCancelable(false);
        final EditText edt_dialog_target_weight = view.findViewById(R.id.edt_dialog_target_weight);
        final ImageView close = view.findViewById(R.id.close);
        Button btnOk = view.findViewById(R.id.btnOk);
        selectDialogLayout(view);
        view.findViewById(R.id.layout_dialog_target_weight).setVisibility(View.VISIBLE);

        final AlertDialog dialog = builder.create();
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edt_dialog_target_weight.getText().toString().length() > 1) {
                    txt_target_weight_value.setText(edt_dialog_target_weight.getText().toString() + " " + getString(R.string.text_kg));
                    target_weight = Integer.parseInt(edt_dialog_target_weight.getText().toString());
                    checkValueStep2();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hides every section of the shared dialog layout so the caller can show exactly one.
     */
    private void selectDialogLayout(View view) {
        view.findViewById(R.id.layout_dialog_weight).setVisibility(View.GONE);
        view.findViewById(R.id.layout_dialog_height).setVisibility(View.GONE);
        view.findViewById(R.id.layout_dialog_target_weight).setVisibility(View.GONE);
    }

    @SuppressLint("DefaultLocale")
    private void setWakeUpTime() {

        valueHour = 1;
        valueMinute = 0;

        NumberPicker hourNumberPicker = findViewById(R.id.hourNumberPicker);
        NumberPicker minuteNumberPicker = findViewById(R.id.minuteNumberPicker);
        setNumberPickerTextColor(hourNumberPicker, Color.WHITE);
        setNumberPickerTextColor(minuteNumberPicker, Color.WHITE);

        // Example: i = 5 gives "05"; since the pickers start at 0, the new value passed to a
        // listener indexes the matching label, and parsing it back yields the same number.
        for (int i = 0; i < hour.length; i++) {
            hour[i] = String.format("%02d", i);
        }
        hourNumberPicker.setMaxValue(hour.length - 1);
        hourNumberPicker.setMinValue(0);
        hourNumberPicker.setDisplayedValues(hour);

        for (int i = 0; i < minute.length; i++) {
            minute[i] = String.format("%02d", i);
        }
        minuteNumberPicker.setMaxValue(minute.length - 1);
        minuteNumberPicker.setMinValue(0);
        minuteNumberPicker.setDisplayedValues(minute);


        minuteNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                valueMinute = Integer.valueOf(minute[i1]);
            }
        });

        hourNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                valueHour = Integer.valueOf(hour[i1]);
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Step 2 closes the wizard, step 3 returns to step 2 and step 4 returns to step 3.
     */
    private void back() {
        switch (step) {
            case 2:
                finish();
                break;
            case 3:
                step2();
                break;
            case 4:
                step3();
                // Forces next open after step3() has run its own check on the entered values.
                btn_setting_next.setEnabled(true);
                break;
        }
    }

    /**
     * Colors both the wheel drawn by the picker and its editable centre text. The wheel paint is
     * reached by reflection on a private field looked up on the runtime class, so on a subclass or
     * a platform without that field the exception is only logged and the children are still
     * recolored. The final invalidate makes the picker redraw with the new color.
     */
    public static void setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        try {
            Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);

        } catch (NoSuchFieldException e) {
            Log.w("setPickerTextColor", e);
        } catch (IllegalAccessException e) {
            Log.w("setPickerTextColor", e);
        } catch (IllegalArgumentException e) {
            Log.w("setNPickerTextColor", e);
        }

        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText)
                ((EditText) child).setTextColor(color);
        }
        numberPicker.invalidate();
    }
}
