/*
 * Builds a modal loading dialog in code: a spinner above a message on a translucent, rounded dark
 * panel that is padded in dp. The dialog is shown before it is returned, so callers keep the
 * reference only to close it through closeDialog. Because it uses the given context, that context
 * must be an activity that can show windows.
 */
package com.example.enjoylife.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner over a short text, built in code. It is shown at once.
 */
public class DialogUtil {

    public static Dialog createLoadingDialog(Context context, String msg) {
        int padding = DisplayUtil.dipToPx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(DisplayUtil.dipToPx(context, 8));
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));
        TextView tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        tipText.setText(msg);
        tipText.setPadding(0, DisplayUtil.dipToPx(context, 10), 0, 0);
        layout.addView(tipText);

        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView; asking afterwards throws
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background lets only the rounded panel show instead of the dialog's
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only touches outside are ignored; the back key still cancels, since setCancelable is
        // left at true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // Null or already closed dialogs are skipped, so callers can call this more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
