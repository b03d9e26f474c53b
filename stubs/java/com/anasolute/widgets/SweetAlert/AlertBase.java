// Stand-in for the SweetAlert dialog library (not served by any registry here): the dialog body both its dialogs share.
package com.anasolute.widgets.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views carry android.R.id icon, title, message, button1 (confirm) and button2 (cancel). */
abstract class AlertBase extends Dialog {
    final ImageView image;
    final TextView title, content;
    final Button confirm, cancel;

    AlertBase(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        image = add(root, new ImageView(context), android.R.id.icon);
        title = add(root, new TextView(context), android.R.id.title);
        title.setTextSize(20);
        content = add(root, new TextView(context), android.R.id.message);
        LinearLayout buttons = add(root, new LinearLayout(context), View.NO_ID);
        cancel = add(buttons, new Button(context), android.R.id.button2);
        confirm = add(buttons, new Button(context), android.R.id.button1);
        image.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the real SweetAlertDialog, which dismisses itself when the clicked button
                // has no listener, a click here only calls the subclass, so the dialog closes only
                // if that listener dismisses it.
                onButton(v == confirm);
            }
        };
        confirm.setOnClickListener(click);
        cancel.setOnClickListener(click);
        setContentView(root);
    }

    abstract void onButton(boolean confirmed);

    private static <T extends View> T add(ViewGroup parent, T view, int id) {
        view.setId(id);
        parent.addView(view);
        return view;
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setContentText(String text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    public void setCancelText(String text) {
        cancel.setText(text);
        cancel.setVisibility(View.VISIBLE);
    }
}
