// Stand-in for an obfuscated PDF viewer library, kept under its names: the file is handed to a viewer app by a view intent.
package com.pdfviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class c_2 {
    public static c_3 a(Activity activity) {
        return new c_3(activity);
    }

    public static class c_3 {
        private final Activity activity;
        private String path, title;

        c_3(Activity activity) {
            this.activity = activity;
        }

        public void b(String path) {
            this.path = path;
        }

        public void a(String title) {
            this.title = title;
        }

        /** The agency link and the toolbar flag belong to the real viewer's own screen, which a viewer app replaces. */
        public void c(String url) {
        }

        public void e(boolean flag) {
        }

        public void d() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            activity.startActivity(intent);
        }
    }
}
