// Stand-in for an obfuscated image loader library, kept under its names: t.q(context) is the loader, l(url) a request.
package a.h.a;

import android.content.Context;

public class t {
    final Context context;

    private t(Context context) {
        this.context = context;
    }

    public static t q(Context context) {
        return new t(context.getApplicationContext());
    }

    public x l(String url) {
        return new x(context, url);
    }
}
