/*
 * Places three TextViews in a FrameLayout, each pinned by its layout gravity. The left view starts
 * visible with the back text, the title is centred, and the right view stays hidden until
 * setRightView or setRightViewIsVisible shows it. The bar sets no click handling of its own, so
 * the back view does nothing until setLeftViewOnClickListener gives it a listener.
 */
package callara.client.android.uilibrary.title;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * The screens' title bar: a back view on the left, a centred title and a text view on the right.
 */
public class TitleBar extends FrameLayout {
    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.vi));
        mLeftView = addText(Gravity.START | Gravity.CENTER_VERTICAL, 16);
        mLeftView.setText(R.string.title_back);
        mTitleView = addText(Gravity.CENTER, 18);
        mRightView = addText(Gravity.END | Gravity.CENTER_VERTICAL, 16);
        mRightView.setVisibility(View.GONE);
    }

    /**
     * Each view fills the bar's height and wraps its width; the gravity argument picks its edge,
     * while its text is centred within it. The cast applies before the doubling, so a margin_5 of
     * 7.5 px becomes 7 and gives 14 px on each side.
     */
    private TextView addText(int gravity, int textSizeSp) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.title_text));
        // Sizes are in sp, so they follow the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) getResources().getDimension(R.dimen.margin_5) * 2;
        textView.setPadding(padding, 0, padding, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return textView;
    }

    public void setTitleView(String title) {
        mTitleView.setText(title);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * Only visibility changes here. The text stays the back string set in the constructor, unless
     * a caller changed it through another path.
     */
    public void setLeftViewIsBack() {
        mLeftView.setVisibility(View.VISIBLE);
    }

    public void setLeftViewIsGone() {
        mLeftView.setVisibility(View.GONE);
    }

    public void setLeftViewOnClickListener(View.OnClickListener listener) {
        mLeftView.setOnClickListener(listener);
    }

    /**
     * Setting text also shows the view, so no separate setRightViewIsVisible call is needed.
     */
    public void setRightView(String text) {
        mRightView.setText(text);
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightViewIsVisible() {
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightViewIsGone() {
        mRightView.setVisibility(View.GONE);
    }

    public void setRightViewOnClickListener(View.OnClickListener listener) {
        mRightView.setOnClickListener(listener);
    }
}
