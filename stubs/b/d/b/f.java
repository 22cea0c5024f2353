package b.d.b;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for the popup library in its shrunk form (not rebuilt): the builder a_2 makes
 * loading and confirm popups on Android's AlertDialog.
 */
public class f {
    public static class a_2 {
        private final Context context;
        private boolean dismissOnBack = true;
        private boolean dismissOnOutside = true;
        private boolean dimBehind = true;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 e(boolean value) {
            dismissOnBack = value;
            return this;
        }

        public a_2 f(boolean value) {
            dismissOnOutside = value;
            return this;
        }

        public a_2 g(boolean value) {
            dimBehind = value;
            return this;
        }

        public BasePopupView c(CharSequence title) {
            return popup(new AlertDialog.Builder(context).setTitle(title).setView(new ProgressBar(context)));
        }

        // 文字或回调为null、或hideCancel时不显示该按钮
        public BasePopupView a(CharSequence title, CharSequence content, CharSequence cancel, CharSequence confirm,
                               Runnable onConfirm, Runnable onCancel, boolean hideCancel) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content);
            // XPopup's confirm popup keeps a button with its default label when the label is null,
            // and just dismisses when the listener is null; this stub leaves such a button out.
            if (confirm != null && onConfirm != null) {
                builder.setPositiveButton(confirm, (dialog, which) -> onConfirm.run());
            }
            if (cancel != null && onCancel != null && !hideCancel) {
                builder.setNegativeButton(cancel, (dialog, which) -> onCancel.run());
            }
            return popup(builder);
        }

        private BasePopupView popup(AlertDialog.Builder builder) {
            AlertDialog dialog = builder.create();
            dialog.setCancelable(dismissOnBack);
            dialog.setCanceledOnTouchOutside(dismissOnOutside);
            if (!dimBehind) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return new BasePopupView(dialog);
        }
    }
}
