// Stand-in for an obfuscated library class kept under its name; its callers show only that a and b are static and that b takes what a returns.
package a.f;

import android.app.Activity;

public class h {
    public static Object a(Activity activity) {
        return null;
    }

    public static void b(Activity activity, Object value) {
    }
}
