/*
 * Shows a confirmation dialog whose title, message and two button labels come from string
 * resources, and hands the caller's two listeners directly to the positive and negative buttons.
 */
package com.miritix.pushwoosh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miritix.ui.R;

public class DialogHelper {

    public static void displayPushTopicsDialog(Context context, DialogInterface.OnClickListener onAcceptListener,
                                               DialogInterface.OnClickListener onDeclineListener) {
        String positiveBtnMsg = context.getString(R.string.pushdialog_positive_btn_msg);
        String negativeBtnMsg = context.getString(R.string.pushdialog_negative_btn_msg);
        String title = context.getString(R.string.pushdialog_title);
        String message =context.getString(R.string.pushdialog_message);

        // Because setCancelable(false) blocks closing by back press or outside touch, the user
        // must choose one of the two buttons.
        new AlertDialog.Builder(context, R.style.AlertConfigUpdate)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtnMsg, onAcceptListener)
                .setNegativeButton(negativeBtnMsg, onDeclineListener)
                .setCancelable(false)
                .show();

    }
}
