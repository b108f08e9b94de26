/*
 * Fills a ViewPager with one Fresco SimpleDraweeView per ad, loaded from the ad's imageUrl. A tap
 * goes through the package's debounced OnClickListener and opens PublicWebViewActivity with the
 * ad's redirectUrl and content. bindData swaps the list and refreshes the adapter. Auto-scroll is
 * a runnable on this view's message queue that reposts itself, so it runs until
 * stopViewpagerScroll removes it. Callers pair start and stop to end it.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import callara.client.android.controller.bean.AdBean;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The wiki's ad banner: a pager of the ads' images. A tap opens the ad's page; while scrolling is
 * on, it moves to the next ad every few seconds.
 */
public class AdsView extends FrameLayout {
    /**
     * Milliseconds between automatic page moves.
     */
    private static final long SCROLL_INTERVAL = 4000;

    private final ViewPager mPager;
    /**
     * The adapter reads this list directly. It changes only in bindData, and bindData notifies the
     * adapter right after.
     */
    private final List<AdBean> mAds = new ArrayList<AdBean>();
    /**
     * Pages exist only after bindData fills mAds, so any tap finds this already set.
     */
    private Activity mActivity;

    /**
     * With 3 ads on page 2, (2 + 1) % 3 = 0 wraps back to the first ad. With 0 or 1 ads nothing
     * moves, but the runnable still reposts, so scrolling picks up once more ads are bound.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAds.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mAds.size());
            }
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public AdsView(Context context) {
        this(context, null);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(new AdsAdapter());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bindData(List<AdBean> ads, Activity activity) {
        mActivity = activity;
        mAds.clear();
        if (ads != null) {
            mAds.addAll(ads);
        }
        mPager.getAdapter().notifyDataSetChanged();
    }

    public void startViewpagerScroll() {
        // Removing first keeps at most one runnable pending, so calling start twice does not
        // double the pace.
        stopViewpagerScroll();
        postDelayed(mScrollRunnable, SCROLL_INTERVAL);
    }

    public void stopViewpagerScroll() {
        removeCallbacks(mScrollRunnable);
    }

    private class AdsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mAds.size();
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
         * newly bound ads replace the old images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ad is final so the click handler keeps the ad of this page.
            final AdBean ad = mAds.get(position);
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            image.setImageURI(Uri.parse(ad.imageUrl));
            image.setOnClickListener(new callara.client.android.uilibrary.publicview.OnClickListener() {
                @Override
                public void onClickNotFast(View v) {
                    PublicWebViewActivity.launch(mActivity, ad.redirectUrl, ad.content);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
