/*
 * Reads and writes user settings in the private "setting" preference file. The constructor opens
 * the file and creates one editor that every setter reuses. Each setter puts its values and calls
 * apply, which updates memory at once and writes to disk in the background. Getters fall back to a
 * default when a key is missing: an empty string, 0, false, "female" for gender, or resource
 * colors for the theme. Some keys are written by more than one method, and the last call wins.
 */
package com.cyvivia.project.fitsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.cyvivia.project.fitsmart.R;

public class SharedPref {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * The context is kept so the color getters can resolve their default theme colors from
     * resources.
     */
    private Context context;

    public SharedPref(Context ctx) {
        context = ctx;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Every setter shares this one editor. Because each setter ends with apply, no call leaves
        // edits pending for the next one.
        editor = sharedPreferences.edit();
    }

    public void setThemeColors(String gender, int darkColor, int primaryColor, int accentColor) {

        // This gender entry shares its key with setGender, so either call overwrites the other's
        // value.
        editor.putString("gender", gender);
        editor.putInt("dark", darkColor);
        editor.putInt("primary", primaryColor);
        editor.putInt("accent", accentColor);
        editor.apply();
    }

    public void setAppUrl(String data) {

        editor.putString("app_url", data);
        editor.apply();
    }

    public String getAppUrl() {
        return sharedPreferences.getString("app_url", "");
    }

    public void setToken(String data) {
        editor.putString("token", data);
        editor.apply();
    }

    public String getToken() {
        return sharedPreferences.getString("token", "");
    }

    /**
     * The setter and the getter are both named firstRun and differ only by the argument. The
     * getter returns false until a value has been stored.
     */
    public void firstRun(boolean data) {
        editor.putBoolean("first", data);
        editor.apply();
    }

    public boolean firstRun() {
        return sharedPreferences.getBoolean("first", false);
    }

    public void setWakeupTime(String data) {
        editor.putString("wakeupTime", data);
        editor.apply();
    }

    public String getWakeupTime() {
        return sharedPreferences.getString("wakeupTime", "");
    }

    public void setCount(int data) {
        editor.putInt("count", data);
        editor.apply();
    }

    public int getCount() {
        return sharedPreferences.getInt("count", 0);
    }

    public void setGoalId(int data) {
        editor.putInt("goalId", data);
        editor.apply();
    }

    public int getGoalId() {
        return sharedPreferences.getInt("goalId", 0);
    }

    public void setAllPlans(String data) {
        editor.putString("allPlans", data);
        editor.apply();
    }

    public String getAllPlans() {
        return sharedPreferences.getString("allPlans", "");
    }

    public void setUserPlanId(int data) {
        editor.putInt("userPlanId", data);
        editor.apply();
    }

    public void setName(String data) {
        editor.putString("name", data);
        editor.apply();
    }

    public String getName() {
        return sharedPreferences.getString("name", "");
    }

    public void setMobile(String data) {
        editor.putString("mobile", data);
        editor.apply();
    }

    public String getMobile() {
        return sharedPreferences.getString("mobile", "");
    }

    public void setPushToken(String data) {
        editor.putString("push_token", data);
        editor.apply();
    }

    public String getPushToken() {
        return sharedPreferences.getString("push_token", "");
    }

    public void setGoal(String data) {
        editor.putString("goal", data);
        editor.apply();
    }

    public String getGoal() {
        return sharedPreferences.getString("goal", "");
    }

    /**
     * birthDate uses the same key as setBirthDate. weight, height and targetWeight are read back
     * by getWeight, getHeight and getTargetWeight, which return 0 when nothing has been stored.
     */
    public void setSetting(String birthDate, int weight, int height, int targetWeight) {
        editor.putString("birthDate", birthDate);
        editor.putInt("weight", weight);
        editor.putInt("height", height);
        editor.putInt("targetWeight", targetWeight);
        editor.apply();
    }

    public void setGender(String data) {
        editor.putString("gender", data);
        editor.apply();
    }

    public String getGender() {
        return sharedPreferences.getString("gender", "female");
    }

    public int getPrimaryDarkColor() {
        // Each theme getter falls back to a resource color, so until setThemeColors runs the app
        // gets colorPrimaryDark, colorGreenPrimary and colorAccent.
        return sharedPreferences.getInt("dark", ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    public int getPrimaryColor() {
        return sharedPreferences.getInt("primary", ContextCompat.getColor(context, R.color.colorGreenPrimary));
    }

    public int getAccentColor() {
        return sharedPreferences.getInt("accent", ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setBirthDate(String data) {
        editor.putString("birthDate", data);
        editor.apply();
    }

    public String getBirthDate() {
        return sharedPreferences.getString("birthDate", "");
    }

    public int getWeight() {
        return sharedPreferences.getInt("weight", 0);
    }

    public int getHeight() {
        return sharedPreferences.getInt("height", 0);
    }

    public int getTargetWeight() {
        return sharedPreferences.getInt("targetWeight", 0);
    }

    public void setBalance(int data) {
        editor.putInt("balance", data);
        editor.apply();
    }

    public int getBalance() {
        return sharedPreferences.getInt("balance", 0);
    }
}
