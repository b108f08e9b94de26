/*
 * Adds no behaviour of its own: both constructors pass straight to ViewPager, so it pages exactly
 * as the support library's ViewPager does.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The wiki's tab pager.
 */
public class FixedViewPager extends ViewPager {
    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
