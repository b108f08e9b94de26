/*
 * Builds one equal-width TextView tab per adapter page in setViewPager and keeps the tabs'
 * selected state in step with the pager. A tap on a tab sets the pager's current item; the pager's
 * page-selected event then selects the matching tab. The strip registers its own page-change
 * listener on the pager and passes all three events on to mDelegateListener. That listener is read
 * when each event fires, so setOnPageChangeListener may be called before or after setViewPager.
 */
package callara.client.android.uilibrary.tabstrip;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

/**
 * One tab per page of the pager, titled from the adapter. A tap shows that page, and the current
 * page's tab is selected. Page changes are handed on to the listener set here.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    private ViewPager mPager;
    /**
     * May be null; each forward checks it.
     */
    private ViewPager.OnPageChangeListener mDelegateListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    /**
     * The pager's adapter must already be set, since its count and titles are read here. Tabs are
     * built only in this call, so later adapter changes appear only after calling it again.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // A color state list, so the text colour can follow the selected state set by
            // selectTab.
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 shares the width equally; with 4 pages each tab gets a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mDelegateListener != null) {
                    mDelegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The page already showing gets no page-selected event, so its tab is selected here.
        selectTab(pager.getCurrentItem());
    }

    /**
     * Child i is page i's tab because setViewPager adds tabs in page order. A position with no tab
     * leaves every tab unselected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
