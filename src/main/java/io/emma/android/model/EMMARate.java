/*
 * Decides on init whether to show an app-rating dialog and then shows it, keeping its state in the
 * "kEMMAFilesName" shared preferences: a first-time flag, the app version and time of the last
 * showing, and a remind-me-later flag. Callers chain the setters and then call init, which either
 * shows a custom or default dialog or calls the not-show callback. Button presses come back to
 * onClick, which opens the store page for the application ID, records remind-me-later or forwards
 * to the caller's listener, and then dismisses the dialog.
 */
package io.emma.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import io.emma.android.utils.EMMALog;

import java.util.Date;

public class EMMARate implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private static final String LAST_VERSION_KEY = "last_version_rate";
    private static final String FIRST_TIME_DIALOG = "first_time_dialog";
    private static final String LAST_FREQUENCY_SHOW = "last_frequency_show";
    private static final String REMIND_ME_LATER = "remind_me_later";

    private String applicationId;

    /**
     * When set, this builder is shown instead of the default dialog, and its buttons are rewired
     * to this class.
     */
    private AlertDialog.Builder dialogBuilder = null;

    private Activity context;
    private SharedPreferences preferences;

    /**
     * Hours between showings; 0 turns the frequency check off.
     */
    private int rateFrequency = 0;
    private boolean customMessage = false;
    /**
     * When set, the store page opens with startActivityForResult, and the click listener is not
     * called for the positive button.
     */
    private Integer requestCode = null;

    private String title;
    private String message;
    private String rate;
    private String later;
    private String dismiss;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;

    private NotShowCallback notShowCallback = null;
    private boolean afterUpdateVersion = false;

    public EMMARate(Activity context){
        this.context = context;
        preferences = this.context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE);
    }

    public EMMARate setShowAfterUpdateVersion(boolean show){
        afterUpdateVersion = show;
        return this;
    }

    public EMMARate setCustomDialog(AlertDialog.Builder builder){
        dialogBuilder = builder;
        return this;
    }

    public EMMARate setActivityOnResultCode(int requestCode){
        this.requestCode = requestCode;
        return this;
    }

    public EMMARate setNotShowCallback(NotShowCallback callback){
        this.notShowCallback = callback;
        return this;
    }

    public EMMARate setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
        this.cancelListener = onCancelListener;
        return this;
    }

    public EMMARate whitCustomMessage(@NonNull String title, @NonNull String message, @NonNull String rate, @NonNull String later, @NonNull String dismiss){
        this.title = title;
        this.message = message;
        this.rate = rate;
        this.later = later;
        this.dismiss = dismiss;
        this.customMessage = true;
        return this;
    }

    /**
     * Checks run in order and the first match wins: first run (the flag is cleared, so it fires
     * once), frequency elapsed, a pending remind-me-later (also cleared), then a version change
     * when afterUpdateVersion is set. The first-run and remind checks write preferences as a side
     * effect, so each call consumes them.
     */
    private boolean checkIfAlertWillBeShown(){
        if(preferences.getBoolean(FIRST_TIME_DIALOG, true)) {
            preferences.edit().putBoolean(FIRST_TIME_DIALOG, false).apply();
            return true;
        }
        if(rateFrequency != 0 && inTime()) {
            return true;
        }
        if(preferences.getBoolean(REMIND_ME_LATER, false)) {
            preferences.edit().putBoolean(REMIND_ME_LATER, false).apply();
            return true;
        }
        return afterUpdateVersion && !getAppVersion().equals(preferences.getString(LAST_VERSION_KEY, ""));
    }

    public EMMARate init(){
        if(checkIfAlertWillBeShown()) showRateDialog();
        else if(this.notShowCallback != null) this.notShowCallback.then();
        return this;
    }

    /**
     * Returns an empty string, after logging, if the package lookup fails.
     */
    private String getAppVersion(){
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }  catch (PackageManager.NameNotFoundException e) {
            EMMALog.d("App version not found for rate");
        }
        return versionName;
    }

    private void showRateDialog(){
        SharedPreferences.Editor editor = preferences.edit();
        // Records the showing before the dialog appears, so the frequency clock and the version
        // check start from this moment even if the user only cancels.
        editor.putString(LAST_VERSION_KEY, getAppVersion());
        editor.putBoolean(FIRST_TIME_DIALOG, false);
        editor.putLong(LAST_FREQUENCY_SHOW, (new Date()).getTime());
        editor.apply();

        if(dialogBuilder != null){

            showDialog(dialogBuilder);

        }else{
            showDefaultDialog();
        }
    }

    private void showDefaultDialog(){

        // Without whitCustomMessage, fixed English texts built from the app label fill all five
        // strings.
        if(!customMessage) {
            title = "Rate " + getApplicationName(context.getApplicationContext());
            message = "If you enjoy using " + getApplicationName(context.getApplicationContext()) + ", please take a moment to rate it. Thanks for your support!";
            rate = "Rate!";
            later = "Later";
            dismiss = "No thanks";
        }

        new AlertDialog.Builder(this.context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(rate, this)
                .setNegativeButton(dismiss, this)
                .setNeutralButton(later, this)
                .setOnCancelListener(this)
                .create()
                .show();

    }

    public EMMARate setRateFrequency(int frequency){

        rateFrequency = frequency;

        return this;
    }

    private void showDialog(AlertDialog.Builder builder){

        // getButton only returns buttons once the dialog is created, so the labels are read after
        // show(). The same labels are then set again with this class as listener, which routes
        // clicks to onClick.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        String positive = (String) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getText();
        String neutral = (String) alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText();
        String negative = (String) alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText();

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positive, this);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutral, this);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negative, this);

        alertDialog.setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling changes no preferences; it only forwards to the optional listener.
        if(this.cancelListener != null) this.cancelListener.onCancel(dialog);
    }

    public EMMARate setOnClickListener(DialogInterface.OnClickListener listener){
        clickListener = listener;
        return this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The editor is applied after every press, but only the neutral button writes to it.
        SharedPreferences.Editor editor = preferences.edit();

        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                try {

                    // Opens the store listing through the market URI, using the application ID
                    // given to setApplicationId.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + applicationId));

                    EMMALog.d("market://details?id=" +
                            getApplicationName(context.getApplicationContext()));

                    // With a request code, the result comes back to the activity and the click
                    // listener is skipped. Without one, the listener runs after the store opens.
                    // If no activity handles the URI, only a log line is written and the listener
                    // is not called.
                    if (requestCode != null) {
                        context.startActivityForResult(marketIntent, requestCode);
                    } else {
                        context.startActivity(marketIntent);
                        if (this.clickListener != null) this.clickListener.onClick(dialog, which);
                    }

                } catch (ActivityNotFoundException e) {
                    EMMALog.d("No Play Store installed");
                }

                break;
            case AlertDialog.BUTTON_NEGATIVE:
                if(this.clickListener != null) this.clickListener.onClick(dialog, which);
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                // Sets the flag that makes the next check show the dialog once.
                editor.putBoolean(REMIND_ME_LATER, true);
                if(this.clickListener != null) this.clickListener.onClick(dialog, which);
                break;
        }
        editor.apply();
        // The dialog is dismissed for every button, including after a failed store launch.
        dialog.dismiss();
    }

    private  String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) { }

        // Falls back to "(unknown)" when the package info cannot be found.
        return (String) (applicationInfo!=null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
    }

    /**
     * True once rateFrequency hours have passed since the last showing. With 24 hours and a last
     * showing at time T, it turns true at T + 86,400,000 ms. With no stored time the base is 0, so
     * any frequency passes.
     */
    private boolean inTime(){
        long latestRateDate = preferences.getLong(LAST_FREQUENCY_SHOW, 0);
        long compare = latestRateDate + hoursToMiliSeconds(rateFrequency);
        long now = (new Date()).getTime();
        return compare <= now;
    }

    public EMMARate setApplicationId(String applicationId){
        this.applicationId = applicationId;
        return this;
    }

    private long hoursToMiliSeconds(int hours){
        // Casting before multiplying keeps the product in long; 1,000 hours is 3,600,000,000 ms,
        // which is past the int range.
        return (long)hours * 60*60*1000;
    }

    /**
     * Called by init when the dialog is not shown.
     */
    public interface NotShowCallback{
        void then();
    }
}
