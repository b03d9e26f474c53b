// Stand-in for the SweetAlert library's PopupDialog (not served by any registry here): a plain dialog with an image.
package com.anasolute.widgets.SweetAlert;

import android.content.Context;
import android.view.View;

public class PopupDialog extends AlertBase {
    public interface ButtonListener {
        void onClick(PopupDialog clickedDialog);
    }

    private ButtonListener confirmListener, cancelListener;

    /** type only picks the real library's art; the image set by setImage is shown instead. */
    public PopupDialog(Context context, int type) {
        super(context);
    }

    public void setImage(int resId) {
        image.setImageResource(resId);
        image.setVisibility(View.VISIBLE);
    }

    public void setConfirmListener(ButtonListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(ButtonListener listener) {
        cancelListener = listener;
    }

    public void close() {
        dismiss();
    }

    @Override
    void onButton(boolean confirmed) {
        (confirmed ? confirmListener : cancelListener).onClick(this);
    }
}
