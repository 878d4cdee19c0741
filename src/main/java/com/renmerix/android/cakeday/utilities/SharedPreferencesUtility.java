/*
 * Wraps the default shared preferences in a process-wide singleton that stores sort choices for
 * four lists, a first-run flag, four reminder toggles, a Facebook connected flag and a daily count
 * of Facebook attempts. getInstance must be called before any other method: it creates the
 * instance and date formatter once, but replaces the static context and preferences on every call,
 * so the latest caller's context resolves the string-resource keys. Each update method opens a new
 * editor, writes one or two values and applies them. Each read method looks up the same resource
 * key with a fixed default.
 */
package com.renmerix.android.cakeday.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmerix.android.cakeday.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class SharedPreferencesUtility {

    private static SharedPreferencesUtility sharedPreferencesUtility;
    /**
     * readAttemptCount compares formatted strings, so two moments count as the same day exactly
     * when they format identically under this pattern.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * A weak reference does not keep the Context alive, so every method needs the context from the
     * latest getInstance call to still exist when it resolves a key.
     */
    private static WeakReference<Context> context;
    private SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;


    /**
     * The instance and formatter are built only on the first call; later calls only swap in the
     * new context and its default preferences.
     */
    public static SharedPreferencesUtility getInstance(Context context) {
        if(sharedPreferencesUtility == null)
        {
            sharedPreferencesUtility = new SharedPreferencesUtility();
            dateFormat = new SimpleDateFormat(AppConstantsUtility.FACEBOOK_ATTEMPT_DATE_FORMAT, AppConstantsUtility.LOCALE);
        }
        SharedPreferencesUtility.context = new WeakReference<>(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferencesUtility;
    }

    public void updateFavouriteEventsSortMethod(String sortMethod) {
        editor = sharedPreferences.edit();
        editor.putString(context.get().getString(R.string.shared_sort_method_1), sortMethod);
        editor.apply();
    }

    /**
     * Returns NAME when no sort method has been saved for this list, while the other three lists
     * default to DATE.
     */
    public String readFavouriteEventsSortMethod() {
        String sortingMethod = AppConstantsUtility.NAME;
        if(!Objects.equals(null, sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_1), AppConstantsUtility.NAME))) {
            sortingMethod = sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_1), AppConstantsUtility.NAME);
        }
        return sortingMethod;
    }

    public void updateThisWeekEventsSortMethod(String sortMethod) {
        editor = sharedPreferences.edit();
        editor.putString(context.get().getString(R.string.shared_sort_method_2), sortMethod);
        editor.apply();
    }

    public String readThisWeekEventsSortMethod() {
        String sortingMethod = AppConstantsUtility.DATE;
        if(!Objects.equals(null, sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_2), AppConstantsUtility.DATE))) {
            sortingMethod = sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_2), AppConstantsUtility.DATE);
        }
        return sortingMethod;
    }

    public void updateThisMonthEventsSortMethod(String sortMethod) {
        editor = sharedPreferences.edit();
        editor.putString(context.get().getString(R.string.shared_sort_method_3), sortMethod);
        editor.apply();
    }

    public String readThisMonthEventsSortMethod() {
        String sortingMethod = AppConstantsUtility.DATE;
        if(!Objects.equals(null, sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_3), AppConstantsUtility.DATE))) {
            sortingMethod = sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_3), AppConstantsUtility.DATE);
        }
        return sortingMethod;
    }

    public void updateAllEventsSortMethod(String sortMethod) {
        editor = sharedPreferences.edit();
        editor.putString(context.get().getString(R.string.shared_sort_method_4), sortMethod);
        editor.apply();
    }

    public String readAllEventsSortMethod() {
        String sortingMethod = AppConstantsUtility.DATE;
        if(!Objects.equals(null, sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_4), AppConstantsUtility.DATE))) {
            sortingMethod = sharedPreferences.getString(context.get().getResources().getString(R.string.shared_sort_method_4), AppConstantsUtility.DATE);
        }
        return sortingMethod;
    }

    /**
     * Only ever writes false, so readFirstTimeFlag returns true until this has been called once.
     */
    public void updateFirstTimeFlag() {
        editor = sharedPreferences.edit();
        editor.putBoolean(context.get().getString(R.string.shared_first_time_flag),false);
        editor.apply();
    }

    public boolean readFirstTimeFlag() {
        return sharedPreferences.getBoolean(context.get().getResources().getString(R.string.shared_first_time_flag),true);
    }

    /**
     * Stamps today's date and lowers the remaining attempts by one, counting from 5 when nothing
     * is stored. Example: a stored count of 2 becomes 1, and a count of 0 becomes -1, which
     * readAttemptCount also reads as exhausted.
     */
    public void updateAttemptCount() {
        editor = sharedPreferences.edit();
        editor.putString(context.get().getString(R.string.shared_facebook_attempt_date),dateFormat.format(new Date()));
        editor.putInt(context.get().getString(R.string.shared_facebook_attempt_count),sharedPreferences.getInt(context.get().getResources().getString(R.string.shared_facebook_attempt_count),5)-1);
        editor.apply();
    }

    /**
     * Returns true while attempts remain today, and may write as a side effect. When no date is
     * stored the default is today, so no reset happens and the count defaults to 5. Example:
     * yesterday's date with count 0 resets to 5 and returns true, while today's date with count 0
     * returns false.
     */
    public boolean readAttemptCount() {
        String today = dateFormat.format(new Date());

        // A new day resets the remaining attempts
        if(!Objects.equals(null, sharedPreferences.getString(context.get().getResources().getString(R.string.shared_facebook_attempt_date), today))
                && !today.equalsIgnoreCase(sharedPreferences.getString(context.get().getResources().getString(R.string.shared_facebook_attempt_date), today))) {
            editor = sharedPreferences.edit();
            editor.putString(context.get().getString(R.string.shared_facebook_attempt_date), today);
            editor.putInt(context.get().getString(R.string.shared_facebook_attempt_count), 5);
            editor.apply();
        }

        // apply() updates the in-memory values at once, so this read already sees a reset written
        // just above.
        return sharedPreferences.getInt(context.get().getResources().getString(R.string.shared_facebook_attempt_count),5)>0;
    }

    public void updateFacebookConnectedFlag(boolean flag) {
        editor = sharedPreferences.edit();
        editor.putBoolean(context.get().getString(R.string.shared_facebook_connected_flag),flag);
        editor.apply();
    }

    /**
     * Stays false until updateFacebookConnectedFlag stores a value.
     */
    public boolean readFacebookConnectedFlag() {
        return sharedPreferences.getBoolean(context.get().getResources().getString(R.string.shared_facebook_connected_flag),false);
    }

    public void updateReminderType1Flag(boolean flag) {
        editor = sharedPreferences.edit();
        editor.putBoolean(context.get().getString(R.string.shared_reminder_type_1_flag),flag);
        editor.apply();
    }

    /**
     * Each reminder type counts as on until its flag is saved as false.
     */
    public boolean readReminderType1Flag() {
        return sharedPreferences.getBoolean(context.get().getResources().getString(R.string.shared_reminder_type_1_flag),true);
    }

    public void updateReminderType2Flag(boolean flag) {
        editor = sharedPreferences.edit();
        editor.putBoolean(context.get().getString(R.string.shared_reminder_type_2_flag),flag);
        editor.apply();
    }

    public boolean readReminderType2Flag() {
        return sharedPreferences.getBoolean(context.get().getResources().getString(R.string.shared_reminder_type_2_flag),true);
    }

    public void updateReminderType3Flag(boolean flag) {
        editor = sharedPreferences.edit();
        editor.putBoolean(context.get().getString(R.string.shared_reminder_type_3_flag),flag);
        editor.apply();
    }

    public boolean readReminderType3Flag() {
        return sharedPreferences.getBoolean(context.get().getResources().getString(R.string.shared_reminder_type_3_flag),true);
    }

    public void updateReminderType4Flag(boolean flag) {
        editor = sharedPreferences.edit();
        editor.putBoolean(context.get().getString(R.string.shared_reminder_type_4_flag),flag);
        editor.apply();
    }

    public boolean readReminderType4Flag() {
        return sharedPreferences.getBoolean(context.get().getResources().getString(R.string.shared_reminder_type_4_flag),true);
    }
}
