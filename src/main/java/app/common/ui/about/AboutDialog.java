/*
 * Builds the about dialog from the about_dialog layout and shows it with an OK button. The
 * installed version of packageName is read first and added to the title. The developer name and
 * the privacy link open on tap, and a premium button is shown and wired only when a purchase
 * listener is given.
 */
package app.common.ui.about;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarenor.transitworld.newyork.R;

/**
 * The app's about dialog: image, name and version, developer, privacy policy link and, when a
 * purchase listener is given, a "go premium" button.
 */
public class AboutDialog {

    public static void show(final Activity activity, String appName, String developerName, String packageName,
                            final String privacyPolicyUrl, int imageRes, boolean isAmazon, boolean isPremium,
                            View.OnClickListener purchaseClickListener, View.OnClickListener developerClickListener,
                            DialogInterface.OnDismissListener dismissListener) {
        // The parent is null because the AlertDialog takes the view through setView further down.
        View view = activity.getLayoutInflater().inflate(R.layout.about_dialog, null);
        // An unknown packageName leaves this empty. The title then ends in a single space, so
        // "Transit" gives "Transit ".
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((ImageView) view.findViewById(R.id.aboutImage)).setImageResource(imageRes);
        ((TextView) view.findViewById(R.id.aboutAppName)).setText(appName + " " + version);
        TextView developer = view.findViewById(R.id.aboutDeveloper);
        developer.setText(developerName);
        developer.setOnClickListener(developerClickListener);
        // The privacy URL is handed to whatever activity handles ACTION_VIEW for it.
        view.findViewById(R.id.aboutPrivacyLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
            }
        });
        // When the listener is null, the button keeps the visibility that the layout gives it.
        if (purchaseClickListener != null) {
            View premiumButton = view.findViewById(R.id.aboutPremiumButton);
            premiumButton.setVisibility(View.VISIBLE);
            premiumButton.setOnClickListener(purchaseClickListener);
        }
        // A positive button with a null listener only closes the dialog.
        new AlertDialog.Builder(activity).setView(view).setPositiveButton(R.string.ok, null).show();
    }
}
