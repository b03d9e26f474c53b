// Stand-in for the single-date-and-time-picker library's dialog (not served by any registry here), kept under its obfuscated builder names.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ScrollView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class SingleDateAndTimePickerDialog {
    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    /** Shows an AlertDialog: positive button confirms the picked date, neutral ("leave now") hands null. */
    public static class Builder {
        private final Context context;
        private int mainColor;
        private String title, confirmText, nowText;
        private Date defaultDate = new Date();
        private int minutesStep = 1;
        private DisplayListener displayListener;
        private Listener listener;
        private AlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each setter here returns nothing, unlike the library's Builder, whose setters return the
         * Builder so that calls can be chained.
         */
        public void mainColor(int color) {
            mainColor = color;
        }

        public void c(String text) {
            confirmText = text;
        }

        public void b(String text) {
            nowText = text;
        }

        public void e(Date date) {
            defaultDate = date;
        }

        public void minutesStep(int step) {
            minutesStep = step;
        }

        public void displayListener(DisplayListener l) {
            displayListener = l;
        }

        public void title(String text) {
            title = text;
        }

        public void listener(Listener l) {
            listener = l;
        }

        public void display() {
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context, defaultDate, minutesStep);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(picker);
            // The real picker is a sheet inside the activity: only its buttons close it, and back goes to the activity.
            dialog = new AlertDialog.Builder(context).setTitle(title).setView(scroll).setCancelable(false)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onDateSelected(picker.getDate());
                        }
                    })
                    .setNeutralButton(nowText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onDateSelected(null);
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                ((Activity) context).onBackPressed();
                            }
                            return keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainColor);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(mainColor);
            displayListener.onDisplayed(picker);
        }

        public void d() {
            dialog.dismiss();
        }
    }
}
