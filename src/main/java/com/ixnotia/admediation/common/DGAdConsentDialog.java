/*
 * Shows a modal two-button alert and hands the answer to a caller-supplied listener. Nothing is
 * stored here, so whatever the answer should change is up to the listener.
 */
package com.ixnotia.admediation.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixnotia.admediation.base.R;

/**
 * Asks the player whether ads may be personalised; the answer goes to the listener when the
 * dialog closes. It cannot be dismissed without an answer.
 */
public class DGAdConsentDialog {

    public interface Listener {
        void onDismissWithConsent(boolean consent);
    }

    /**
     * The listener must not be null, since both buttons call it without a check.
     */
    public static void showConsent(Context context, final Listener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.ad_consent_title)
                .setMessage(R.string.ad_consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ad_consent_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button click closes an AlertDialog by itself, so no dismiss call is
                        // needed before the listener is told.
                        listener.onDismissWithConsent(true);
                    }
                })
                .setNegativeButton(R.string.ad_consent_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDismissWithConsent(false);
                    }
                })
                .show();
    }
}
