/*
 * Static helpers that share no state: a connectivity test, a consent dialog that writes its answer
 * to FastSave, and toasts of two lengths.
 */
package dev.andro.voice.creator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check, the ads consent question and the toasts the screens share.
 */
public class EUGeneralClass {

    /**
     * A null network info means there is no active network, which gives false, the same as a
     * network that is not connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = manager.getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    /**
     * Asks whether ads may be personalised and stores the answer, read by the screens' AdMobConsent.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // Not cancelable, so the dialog closes only through Yes or No. The context supplies only
        // the title, while the activity hosts the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.app_name))
                .setMessage("May we show you ads that are relevant to you?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes allows personalised ads, so the non-personalised flag is stored as
                        // false. No stores it as true.
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(true);
                    }
                })
                .show();
    }

    /**
     * The second flag records that the question was answered, whichever answer was given.
     */
    private static void SaveConsent(boolean non_personalized) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalized);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A long toast, so error messages stay on screen longer than success toasts do.
     */
    public static void ShowErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
