/*
 * Shows a bottom-anchored dialog with one row of share targets, each a label over an icon, and
 * reports which one was tapped. Builder creates and shows the fragment. The listener and the
 * touch-outside setting are plain fields on it, so setActionShareListener is called on the
 * instance that show returns.
 */
package callara.client.android.sharelib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ViewUtils;

/**
 * The share sheet: five items, 0 Weibo, 1 QQ, 2 QZone, 3 WeChat, 4 WeChat Moments. A tap closes
 * the sheet and hands the item's position to the listener.
 */
public class ActionShareView extends DialogFragment {
    /**
     * The two arrays are read by the same index, so they must keep the same length and order; that
     * index is the position handed to the listener.
     */
    private static final int[] ITEM_NAMES = {R.string.share_weibo, R.string.share_qq, R.string.share_qzone,
            R.string.share_wechat, R.string.share_wechat_moments};
    private static final int[] ITEM_ICONS = {R.drawable.share_weibo, R.drawable.share_qq, R.drawable.share_qzone,
            R.drawable.share_wechat, R.drawable.share_wechat_moments};

    private ActionShareListener mListener;
    private boolean mCancelableOnTouchOutside;

    public static class ActionShareListener {
        public void onItemClick(int position) {
        }
    }

    /**
     * Only the fragment manager is used; the activity is not kept.
     */
    public static Builder createBuilder(Activity activity, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private boolean mCancelableOnTouchOutside;

        Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionShareView show() {
            ActionShareView view = new ActionShareView();
            view.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            view.show(mFragmentManager, "ActionShareView");
            // Runs the show transaction now, so the fragment is added before show returns rather
            // than on a later main-thread pass.
            mFragmentManager.executePendingTransactions();
            return view;
        }
    }

    public void setActionShareListener(ActionShareListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The builder's touch-outside flag is applied to the dialog as it is made, and the window
        // is pinned to the bottom of the screen.
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout items = new LinearLayout(getActivity());
        items.setOrientation(LinearLayout.HORIZONTAL);
        // The dimension is cut to whole pixels before doubling, so 5.5 px becomes 10, not 11.
        int padding = (int) getResources().getDimension(R.dimen.margin_5) * 2;
        items.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            final int position = i;
            TextView item = new TextView(getActivity());
            item.setText(ITEM_NAMES[i]);
            item.setGravity(Gravity.CENTER);
            ViewUtils.setTopDrawable(item, ITEM_ICONS[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener is told, even when no listener is
                    // set.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the row into five equal columns.
            items.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return items;
    }
}
