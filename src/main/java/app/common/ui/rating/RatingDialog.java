/*
 * Asks for a star rating and keeps its state in the private "RatingDialog" preferences. "asked"
 * counts calls to show(), and "rated" stops the dialog for good. The Builder collects the
 * threshold, session count, bar colour and feedback listener, and build() wraps them in a dialog.
 * A rating at or above the threshold opens the store page. A lower rating reveals a feedback
 * field, and its text goes to the listener on send.
 */
package app.common.ui.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.drarenor.transitworld.newyork.R;

/**
 * Asks for a rating every sessionCount-th time show() is called, until the user has rated once.
 */
public class RatingDialog extends AppCompatDialog {

    /**
     * The dialog reads this in onCreate for the views and in show() for the session count.
     */
    private final Builder builder;
    private final SharedPreferences prefs;

    private RatingDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
        // Every instance opens the same preferences file, so the counter and the rated flag are
        // shared across dialogs and app runs.
        prefs = builder.activity.getSharedPreferences("RatingDialog", Activity.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_dialog);
        setTitle(R.string.rating_dialog_title);
        final RatingBar ratingBar = findViewById(R.id.ratingBar);
        final EditText feedbackText = findViewById(R.id.feedbackText);
        final Button sendButton = findViewById(R.id.sendButton);
        // setRatingBarColor must be given a real colour resource before the dialog is shown,
        // because the default 0 names no resource.
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), builder.ratingBarColor)));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Any rating, even a low one, marks the user as rated, so show() never displays
                // the dialog again.
                prefs.edit().putBoolean("rated", true).apply();
                // With threshold 4, a rating of 4.0 opens the store and 3.5 shows feedback. With
                // the default threshold 0, every rating opens the store.
                if (rating >= builder.threshold) {
                    try {
                        // If no app handles market: links, the exception is swallowed and the
                        // dialog still closes.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getContext().getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    dismiss();
                } else {
                    feedbackText.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A feedback listener must be set before the user can press send.
                builder.feedbackListener.onFeedbackSubmitted(feedbackText.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.maybeLaterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Once a rating has been given, the counter is no longer touched.
        if (prefs.getBoolean("rated", false)) return;
        int asked = prefs.getInt("asked", 0) + 1;
        // The count resets to 0 on the call that shows the dialog. With sessionCount 3, the stored
        // count goes 1, 2 and then 0, and the third call shows the dialog. With 0 or 1, every call
        // shows it.
        prefs.edit().putInt("asked", asked >= builder.sessionCount ? 0 : asked).apply();
        if (asked >= builder.sessionCount) super.show();
    }

    /**
     * The setters return void, so they can't be chained.
     */
    public static class Builder {
        private final Activity activity;
        private float threshold;
        private int sessionCount;
        private int ratingBarColor;
        private FeedbackListener feedbackListener;

        public interface FeedbackListener {
            void onFeedbackSubmitted(String feedback);
        }

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }

        public void setSessionCount(int sessionCount) {
            this.sessionCount = sessionCount;
        }

        public void setRatingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
        }

        public void setFeedbackListener(FeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
