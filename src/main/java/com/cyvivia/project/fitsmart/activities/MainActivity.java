/*
 * Drives the app's home screen. onCreate reads a "UserPlans" JSON string and a "MessageCount"
 * number from the launching intent, paints the card labels with gradients, shows onboarding
 * dialogs based on stored preferences, and wires the side drawer and the cards to one shared click
 * handler. SharedPref is the shared store: menu() reads the name, mobile, goal and balance from
 * it, while the goal picker and the education dialog write back to it. onResume skips its first
 * call, which follows onCreate, and on later returns refreshes the drawer and the bell badge.
 */
package com.cyvivia.project.fitsmart.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.project.fitsmart.R;
import com.cyvivia.project.fitsmart.adapters.DietAdapter;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.ItemList;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPref sharedPref;
    private TextView text_main_education;
    private TextView text_main_share;
    private TextView text_main_profile;
    private TextView text_main_question;
    private TextView text_main_communication;
    private TextView text_main_program;
    /**
     * Goal options filled by readUserPlans and handed to DietAdapter by selectTargetDialog; it
     * stays null when no plans were parsed.
     */
    ArrayList<ItemList> itemLists;
    /**
     * Raw JSON array text from the "UserPlans" extra, kept so the goals drawer row can forward it
     * to GoalActivity; null when the extra is absent.
     */
    private String userPlans;
    private DrawerLayout drawer;
    /**
     * False until the first onResume, so that first call, which comes right after onCreate has
     * already done the same work, is skipped.
     */
    private boolean shouldExecute;
    /**
     * Unread count from the "MessageCount" extra, or 0 when the extra is absent; AnimateBell shows
     * it and tapping the bell resets it to 0.
     */
    private int messageCount;

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already called menu() and AnimateBell(), so only later resumes refresh them,
        // for example to show a goal or balance changed elsewhere or to hide the badge after the
        // bell was tapped.
        if (!shouldExecute) {
            shouldExecute = true;
        } else {
            menu();
            AnimateBell();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before anything else so the next onResume is treated as the first one.
        shouldExecute = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must exist before getCount, firstRun, getWakeupTime and the dialogs read it below.
        sharedPref = new SharedPref(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("UserPlans")!= null){
                userPlans = bundle.getString("UserPlans");
            }
            // getInt returns 0 when the key is missing, which makes AnimateBell hide the badge.
            messageCount = bundle.getInt("MessageCount");
        }

        Log.e("userPlans", "" + userPlans);
        // Parsing the plans also opens the goal picker, so the picker appears only when the stored
        // count is above 1 and the plans came with the intent.
        if (sharedPref.getCount() > 1 && userPlans != null) {
            readUserPlans(userPlans);
        }
        // Runs after readUserPlans, so the goal picker may already be open when the labels receive
        // their shaders.
        initViews();
        Log.e("getWakeupTime", "A" + sharedPref.getWakeupTime());

        // firstRun() stays false until the education dialog's button stores true, so the welcome
        // and education pair reappears on each launch until the user taps through both.
        if (!sharedPref.firstRun()) {
            this.welcomeDialog("welcome", "سلام " +
                    sharedPref.getName() +
                    " عزیز " + "\n" +
                    "به فیت اسمارت خوش آمدی!" + "\n" +
                    "من دکتر نمونه هستم، متخصص تغذیه شما." + "\n" +
                    " ازین به بعد من کمکت می کنم." + "\n");
        }

        // The stored time is read as "HH:mm", with hours at characters 0–1 and minutes at 3–4. For
        // example "09:30" gives 9 and 30, so the dialog opens, while "09:00" and "08:45" do not. A
        // value shorter than five characters, or one with non-digits in those positions, makes
        // substring or parseInt throw.
        if (sharedPref.getWakeupTime() != null &&
                !sharedPref.getWakeupTime().equals("")) {
            // wake-up time is later than 09:00
            if ((Integer.parseInt(sharedPref.getWakeupTime().substring
                    (0, 2)) > 9 || Integer.parseInt(sharedPref.getWakeupTime().substring
                    (0, 2)) == 9 && Integer.parseInt(sharedPref.getWakeupTime().substring
                    (3, 5)) > 0)) {
                // This dialog is independent of the welcome dialog, so on a first run with a late
                // wake-up time both open.
                welcomeDialog("hour", getString(R.string.text_after_nine));
                Log.e("getWakeupTime", ">09:00");

            }

        }

        this.drawer = findViewById(R.id.drawer_layout);
        ImageView menu = findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The drawer is anchored to the right edge, so both the check and the open use
                // Gravity.RIGHT.
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });
        // Fills the drawer header from SharedPref and attaches the drawer row listeners.
        menu();
        setDrawableGender();
        AnimateBell();

        // The bell and all six cards share this activity's onClick, which dispatches on the view
        // id.
        findViewById(R.id.notification).setOnClickListener(this);
        findViewById(R.id.card_main_program).setOnClickListener(this);
        findViewById(R.id.card_main_communication).setOnClickListener(this);
        findViewById(R.id.card_main_question).setOnClickListener(this);
        findViewById(R.id.card_main_education).setOnClickListener(this);
        findViewById(R.id.card_main_profile).setOnClickListener(this);
        findViewById(R.id.card_main_share).setOnClickListener(this);

    }

    /**
     * Looks up the six card labels and paints their text with one of two gradients built from the
     * same six colours. The gradient runs from (90, 90) to an x equal to the share label's text
     * width and a y equal to the label's text size.
     */
    private void initViews() {
        text_main_communication =
                findViewById(R.id.text_main_communication);
        text_main_program =
                findViewById(R.id.text_main_program);
        text_main_profile =
                findViewById(R.id.text_main_profile);
        text_main_education =
                findViewById(R.id.text_main_education);
        text_main_share =
                findViewById(R.id.text_main_share);
        text_main_question =
                findViewById(R.id.text_main_question);
        // The share label's text is measured with the communication label's paint, so both labels
        // must use the same text size for this width to match.
        float text_main_share_width = text_main_communication.getPaint().measureText(text_main_share.getText().toString());

        // CLAMP holds the last colour beyond the gradient's end. textShader2 below uses REPEAT
        // instead and restarts the colour run, so text wider than the share label looks different
        // in the two groups.
        Shader textShader = new LinearGradient(90, 90, text_main_share_width, text_main_communication.getTextSize(),
                new int[]{
                        Color.parseColor("#d3d7fa"),
                        Color.parseColor("#e1d8fc"),
                        Color.parseColor("#e9ccfc"),
                        Color.parseColor("#ebcffd"),
                        Color.parseColor("#f7d2ec"),
                        Color.parseColor("#f9ddee"),
                }, null, Shader.TileMode.CLAMP);
        Shader textShader2 = new LinearGradient(90, 90, text_main_share_width, text_main_program.getTextSize(),
                new int[]{
                        Color.parseColor("#d3d7fa"),
                        Color.parseColor("#e1d8fc"),
                        Color.parseColor("#e9ccfc"),
                        Color.parseColor("#ebcffd"),
                        Color.parseColor("#f7d2ec"),
                        Color.parseColor("#f9ddee"),
                }, null, Shader.TileMode.REPEAT);

        // Communication, profile and education use the repeating shader; program, share and
        // question use the clamped one.
        text_main_communication.getPaint().
                setShader(textShader2);
        text_main_program.getPaint().
                setShader(textShader);
        text_main_profile.getPaint().
                setShader(textShader2);
        text_main_education.getPaint().
                setShader(textShader2);
        text_main_share.getPaint().
                setShader(textShader);
        text_main_question.getPaint().
                setShader(textShader);

        sharedPref = new SharedPref(this);


    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Colours the status bar with colorPrimaryDark, then picks the profile card icon from the
     * stored gender. Any value other than "male" or "female" leaves the layout's own image.
     */
    private void setDrawableGender() {
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        ImageView iv = findViewById(R.id.img_main_profile);
        // getGender() is dereferenced directly, so it must not return null.
        if (sharedPref.getGender().equals("male")) {
            iv.setImageResource(R.mipmap.ic_profile_men);
        } else if (sharedPref.getGender().equals("female")) {
            iv.setImageResource(R.mipmap.ic_profile_female);
        }
    }

    /**
     * Shows a non-cancellable dialog built from dialog_welcome with the given text. For type
     * "welcome" its button chains into educationDialog; for any other type, such as "hour", the
     * button only closes the dialog.
     */
    private void welcomeDialog(final String type, String messageText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = G.layoutInflater.inflate(R.layout.dialog_welcome, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView message = view.findViewById(R.id.message);
        message.setText(messageText);

        Typeface font = ResourcesCompat.getFont(this, R.font.font_iran_sans);
        message.setTypeface(font);

        TextView btn = view.findViewById(R.id.button);
        btn.setTypeface(font);

        // The dialog is created before the listener is attached so the click handler can dismiss
        // this exact instance.
        final AlertDialog alert_ = builder.create();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("welcome")) {
                    educationDialog("education", "کاربر گرامی" + "\n" +
                            "پیشنهاد می شود قبل از استفاده از اپلیکیشن،‌ قسمت آموزش را مطالعه کنید. ");
                }

                alert_.dismiss();
            }
        });
        alert_.show();
        // Sizing is applied after show(). The full width and transparent window background leave
        // the inflated layout to draw the visible card.
        Window window = alert_.getWindow();
        // Set the width and height of AlertDialog
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.colorTransparent);
    }


    /**
     * Same dialog as welcomeDialog, but only type "education" records first-run completion through
     * sharedPref.firstRun(true), which stops the welcome pair from appearing on later launches.
     */
    private void educationDialog(final String type, String messageText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = G.layoutInflater.inflate(R.layout.dialog_welcome, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView message = view.findViewById(R.id.message);
        message.setText(messageText);

        Typeface font = ResourcesCompat.getFont(this, R.font.font_iran_sans);
        message.setTypeface(font);

        TextView btn = view.findViewById(R.id.button);
        btn.setTypeface(font);

        final AlertDialog alert_ = builder.create();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("education")) {
                    sharedPref.firstRun(true);
                }

                alert_.dismiss();
            }
        });
        alert_.show();
        Window window = alert_.getWindow();
        // Set the width and height of AlertDialog
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.colorTransparent);
    }

    /**
     * Lists itemLists through DietAdapter in a non-cancellable dialog. Picking a row is the only
     * exit: it stores that row's id and title as the goal, calls menu() so the drawer's goal line
     * updates, and dismisses the dialog.
     */
    private void selectTargetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = G.layoutInflater.inflate(R.layout.dialog_list, null);
        builder.setView(view);
        builder.setCancelable(false);
        TextView message = view.findViewById(R.id.message);
        ListView list = view.findViewById(R.id.list);

        Typeface font = ResourcesCompat.getFont(this, R.font.font_iran_sans);
        message.setTypeface(font);


        final AlertDialog alert_ = builder.create();
        // itemLists must already be filled by readUserPlans; this method is only called from
        // there.
        DietAdapter dietAdapter = new DietAdapter(this, itemLists);
        list.setAdapter(dietAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e("selectTargetId", "" + itemLists.get(position).getId());
                sharedPref.setGoalId(itemLists.get(position).getId());
                sharedPref.setGoal(itemLists.get(position).getTitle());
                Log.e("Title", "A" + itemLists.get(position).getTitle());
                menu();
                alert_.dismiss();
            }
        });

        alert_.show();


    }

    /**
     * Parses a JSON array of objects with id, title and image_url into a fresh itemLists, then
     * opens the goal picker. Missing fields fall back to the optInt and optString defaults. If the
     * text is not a JSON array, or an element is not an object, the trace is printed and no dialog
     * is shown.
     */
    private void readUserPlans(String userPlans) {
        itemLists = new ArrayList<>();
        itemLists.clear();
        try {
            JSONArray array = new JSONArray(userPlans);

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.optInt("id");
                String title = obj.optString("title");
                String image_url = obj.optString("image_url");

                itemLists.add(new ItemList(id, title, image_url));

            }
            // Reached only after every element has parsed; a failure partway through leaves a
            // partial list and skips the dialog.
            selectTargetDialog();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the bell white. A positive messageCount attaches the shake animation and shows the
     * count badge, while zero or a negative count hides the badge and clears the animation.
     * Because onResume calls this again, the badge disappears after the bell has been tapped.
     */
    public void AnimateBell() {

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        ImageView notification = findViewById(R.id.notification);
        TextView textMessageCount = findViewById(R.id.messageCount);
        notification.setColorFilter(Color.WHITE);
        Log.e("messageCount", "" + messageCount);
        if (messageCount > 0) {
            notification.setAnimation(shake);
            textMessageCount.setVisibility(View.VISIBLE);
            textMessageCount.setText(String.valueOf(messageCount));
        } else {
            textMessageCount.setVisibility(View.GONE);
            notification.clearAnimation();
        }
    }

    /**
     * Rebuilds the drawer header from SharedPref and reattaches the row listeners. It is called
     * from onCreate, from later resumes and after a goal is picked, so each call rereads the
     * stored values.
     */
    private void menu() {
        TextView txtName = findViewById(R.id.txtName);
        TextView txtMobile = findViewById(R.id.txtMobile);
        TextView txtWallet = findViewById(R.id.txtWallet);
        TextView txtGoal = findViewById(R.id.txtGoal);


        txtName.setText(sharedPref.getName());
        txtMobile.setText(sharedPref.getMobile());


        // A stored goal of five characters or fewer hides the goal line; for example a 4-character
        // title is hidden and a 6-character one is shown. getGoal() must not be null here.
        if (sharedPref.getGoal().length() > 5) {
            txtGoal.setText("هدف شما: " + sharedPref.getGoal());
            txtGoal.setVisibility(View.VISIBLE);
        } else {
            txtGoal.setVisibility(View.GONE);
        }


        // DecimalFormat uses the default locale's pattern and groups digits, for example 1500000
        // becomes "1,500,000" in an English locale, placed between the balance and currency
        // strings.
        txtWallet.setText(getString(R.string.text_balance) + new DecimalFormat().format(sharedPref.getBalance()) + getString(R.string.text_rial));

        findViewById(R.id.menuProfile).setOnClickListener(this);
        findViewById(R.id.menuAbout).setOnClickListener(this);


        findViewById(R.id.menuNews).setOnClickListener(this);
        findViewById(R.id.menuBalance).setOnClickListener(this);
        findViewById(R.id.menuGoals).setOnClickListener(this);
        findViewById(R.id.menuExit).setOnClickListener(this);


        //setColor
        ImageView wallet = findViewById(R.id.wallet);
        wallet.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightSecondary));

        ImageView target = findViewById(R.id.target);
        target.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textLightSecondary));

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id with no case here does nothing.
        switch (view.getId()) {
            case R.id.notification:
                startActivity(new Intent(G.context, NotificationActivity.class));
                // Cleared now so that the onResume call to AnimateBell hides the badge when the
                // user comes back.
                messageCount =0;
                break;
            case R.id.menuProfile:
                startActivity(new Intent(G.context, ProfileActivity.class));
                break;
            case R.id.menuAbout:
                startActivity(new Intent(G.context, InviteActivity.class).putExtra("TypeActivity", "About"));
                break;
            case R.id.menuNews:
                startActivity(new Intent(G.context, NewsActivity.class));
                break;
            case R.id.menuBalance:
                startActivity(new Intent(G.context, TransactionsActivity.class));
                break;
            case R.id.menuGoals:
                Log.e("userPlans", "" + userPlans);
                // userPlans is null if this activity was started without the extra, and it is
                // forwarded as is.
                startActivity(new Intent(G.context, GoalActivity.class).putExtra("UserPlans", userPlans));
                break;
            // Logout opens the intro screen, clears the stored balance and token, and finishes
            // every activity in this task, so Back cannot return here.
            case R.id.menuExit:
                startActivity(new Intent(G.context, IntroActivity.class));
                sharedPref.setBalance(0);
                sharedPref.setToken("");
                finishAffinity();
                break;


            case R.id.card_main_program:
                startActivity(new Intent(G.context, FitsActivity.class));
                break;

            case R.id.card_main_communication:
                startActivity(new Intent(G.context, CommunicationActivity.class));
                break;
            case R.id.card_main_question:
                startActivity(new Intent(G.context, FAQListActivity.class));
                break;
            case R.id.card_main_education:
                startActivity(new Intent(G.context, EducationListActivity.class));
                break;
            case R.id.card_main_profile:
                startActivity(new Intent(G.context, ProfileActivity.class));
                break;
            case R.id.card_main_share:
                startActivity(new Intent(G.context, InviteActivity.class).putExtra("TypeActivity", "Share"));
                break;


        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAffinity();
        finish();

    }
}
