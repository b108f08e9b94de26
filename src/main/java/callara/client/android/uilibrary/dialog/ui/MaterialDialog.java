/*
 * Shows a platform AlertDialog configured through a fluent Builder. The Builder's setters only
 * store values. show() creates a fresh dialog from them, adds a button for each non-null button
 * text, then shows it. Button taps call the Builder's current ButtonCallback with the dialog.
 */
package callara.client.android.uilibrary.dialog.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An AlertDialog built with title, content and up to two buttons. A tap on a button runs its
 * callback and closes the dialog.
 */
public class MaterialDialog extends AlertDialog {

    /**
     * Protected, so outside the package and subclasses dialogs come only from Builder.
     */
    protected MaterialDialog(Context context) {
        super(context);
    }

    /**
     * Both methods do nothing by default, so callers override only the button they use.
     */
    public static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mContent;
        private String mPositiveText;
        private String mNegativeText;
        /**
         * A dialog is cancelable unless cancelable(false) is called.
         */
        private boolean mCancelable = true;
        /**
         * This do-nothing default lets buttons work even when callback() is never called.
         */
        private ButtonCallback mCallback = new ButtonCallback();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder content(String content) {
            mContent = content;
            return this;
        }

        public Builder positiveText(String positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public Builder negativeText(String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Each call builds a new dialog, so one builder can show several. The click handlers read
         * mCallback when tapped, so a later callback() call on the builder also changes what taps
         * on dialogs already shown do.
         */
        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setMessage(mContent);
            dialog.setCancelable(mCancelable);
            // A null text means no button; with both texts null the dialog has no buttons.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        mCallback.onPositive(dialog);
                    }
                });
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        mCallback.onNegative(dialog);
                    }
                });
            }
            dialog.show();
            return dialog;
        }
    }
}
