/*
 * Shows the SDK's two alert dialogs by posting the builder to the main looper, so the calling
 * thread never touches the views. The disclaimer dialog passes a yes or no to a listener. The
 * survey dialog opens the survey link on yes, and each of its two buttons starts an FCTask whose
 * flag says which answer was given.
 */
package ad.nugg.android.UI;

import ad.nugg.android.Config.LocalStorage;
import ad.nugg.android.R;
import ad.nugg.android.Tasks.FCTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The SDK's own dialogs. Both are shown on the main thread, whatever thread asks for them.
 */
public class NuggAdAlerts {

    /**
     * Receives the user's answer to the disclaimer dialog: true for approve, false for decline.
     */
    public interface DisclaimerDialogListener {
        void onComplete(Boolean approved);
    }

    /**
     * Asks for the disclaimer's approval. An approval is stored before the listener hears of it.
     */
    public static void showDisclaimerDialog(final Context context, final DisclaimerDialogListener listener) {
        // setCancelable(false) stops Back or an outside touch from closing the dialog, so it ends
        // only through one of the two buttons, each of which calls the listener.
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setTitle(R.string.nugg_disclaimer_title)
                .setMessage(R.string.nugg_disclaimer_message)
                .setCancelable(false)
                .setPositiveButton(R.string.nugg_disclaimer_approve, (dialog, which) -> {
                    // A listener that checks LocalStorage.isDisclaimerApproved on true already
                    // sees the stored approval.
                    LocalStorage.setDisclaimerApproved(context);
                    listener.onComplete(true);
                })
                .setNegativeButton(R.string.nugg_disclaimer_decline, (dialog, which) -> listener.onComplete(false))
                .show());
    }

    /**
     * Offers the survey. Taking part opens the link; either answer is reported with an "fc"
     * request.
     */
    public static void showSurveyDialog(final Context context, final String surveyUrl) {
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setMessage(R.string.nugg_survey_message)
                .setPositiveButton(R.string.nugg_survey_yes, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(surveyUrl));
                    // Starting an activity from a context that is not an Activity, such as the
                    // application context, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // When no installed app handles the URL, the failure is only logged and the FC
                    // request below is still sent.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("Nugg.ad", "No app can open the survey " + surveyUrl);
                    }
                    new FCTask(context, true).execute();
                })
                .setNegativeButton(R.string.nugg_survey_no, (dialog, which) -> new FCTask(context, false).execute())
                .show());
    }
}
