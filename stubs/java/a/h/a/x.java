// Stand-in for an obfuscated image loader library's request, kept under its names: c placeholder, h size, a centre crop, e load into a view.
package a.h.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class x {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context context;
    private final String url;
    private int placeholder, width, height;
    private boolean crop;

    x(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void c(int placeholderRes) {
        placeholder = placeholderRes;
    }

    public void h(int widthDimen, int heightDimen) {
        Resources res = context.getResources();
        width = res.getDimensionPixelSize(widthDimen);
        height = res.getDimensionPixelSize(heightDimen);
    }

    public void a() {
        crop = true;
    }

    /** Decodes the asset image at the set size (cropped to its centre after a()); the placeholder when it can't. */
    public void e(ImageView view) {
        Bitmap bitmap = null;
        try (InputStream in = context.getAssets().open(url.substring(ASSET_PREFIX.length()))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
        }
        if (bitmap == null) {
            view.setImageResource(placeholder);
            return;
        }
        if (crop) {
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            int w = Math.min(bitmap.getWidth(), Math.round(width / scale));
            int h = Math.min(bitmap.getHeight(), Math.round(height / scale));
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        }
        view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }
}
