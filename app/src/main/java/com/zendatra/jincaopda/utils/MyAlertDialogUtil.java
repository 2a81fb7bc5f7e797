/*
 * Shows an alert dialog with a message, a positive button and an optional negative button, and
 * sends each button tap and the final dismissal to one listener supplied by the caller.
 */
package com.zendatra.jincaopda.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MyAlertDialogUtil {

    /**
     * negativeText 为 null 时没有取消按钮，且不可取消
     */
    public static void showMyAlertDialog(Context context, String message, String positiveText, String negativeText,
                                         final OnMyDialogClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(negativeText != null)
                .create();
        // Buttons are set on the built dialog so each handler can pass the AlertDialog itself, not
        // the bare DialogInterface, to the listener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onPositiveClick(dialog);
            }
        });
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onNegativeClick(dialog);
                }
            });
        }
        // Tapping either button closes the dialog after its callback runs, and so does a back
        // press when cancelable, so onDismiss comes last on every close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss();
            }
        });
        dialog.show();
    }

    public interface OnMyDialogClickListener {
        void onPositiveClick(AlertDialog dialog);

        void onNegativeClick(AlertDialog dialog);

        void onDismiss();
    }
}
