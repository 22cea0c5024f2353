package com.lxj.xpopup.core;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Stand-in for the popup library's popup in its shrunk form (not rebuilt), on an Android Dialog.
 */
public class BasePopupView {
    private final Dialog dialog;

    public BasePopupView(Dialog dialog) {
        this.dialog = dialog;
    }

    public BasePopupView H() {
        dialog.show();
        // 内容中的链接可点击
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    public void p() {
        dialog.dismiss();
    }

    public void m(long delay, Runnable then) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            p();
            then.run();
        }, delay);
    }
}
