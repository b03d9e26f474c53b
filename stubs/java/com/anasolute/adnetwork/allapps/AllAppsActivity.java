// Stand-in for the developer's "all apps" screen (its list comes from the developer's server, which no machine here reaches): names the developer.
package com.anasolute.adnetwork.allapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AllAppsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView developer = new TextView(this);
        developer.setGravity(Gravity.CENTER);
        developer.setTextSize(20);
        developer.setText("Apps by " + getIntent().getStringExtra("DEVELOPER_NAME"));
        setContentView(developer);
    }
}
