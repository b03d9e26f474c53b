// Stands in for an obfuscated analytics library, kept under its name (no registry serves it).
// Events go to the Android log under the tag "Analytics", with their properties as JSON.
package a.a.a;

import android.util.Log;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void E(String event) {
        Log.i("Analytics", event);
    }

    public void F(String event, b.a.c_2 properties) {
        Log.i("Analytics", event + " " + properties);
    }
}
