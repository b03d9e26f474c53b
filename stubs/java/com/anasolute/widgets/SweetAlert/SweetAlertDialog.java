// Stand-in for the SweetAlert library's SweetAlertDialog (not served by any registry here): a plain dialog.
package com.anasolute.widgets.SweetAlert;

import android.content.Context;

public class SweetAlertDialog extends AlertBase {
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private OnSweetClickListener confirmListener, cancelListener;

    /** type (success, warning...) only picks the real library's icon art, which this plain dialog has none of. */
    public SweetAlertDialog(Context context, int type) {
        super(context);
    }

    public void setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
    }

    public void dismissWithAnimation() {
        dismiss();
    }

    @Override
    void onButton(boolean confirmed) {
        (confirmed ? confirmListener : cancelListener).onClick(this);
    }
}
