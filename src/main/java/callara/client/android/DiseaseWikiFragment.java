/*
 * Screen with an ad banner above a pager of five DiseaseWikiListFragment tabs, one per animal
 * group. initView wires the title bar, banner and pager in onViewCreated. onPostCreate runs once
 * from the base class's first onResume and either binds restored ads or loads them through
 * initAdsData. A selection from the pager or the tab strip goes to pageSelected, which records the
 * position and calls initData on that tab's fragment once the adapter has created it. The banner
 * scrolls only between onResume and onPause, and the ads and tab position survive through the
 * instance-state Bundle.
 */
package callara.client.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.controller.bean.AdBean;
import callara.client.android.controller.bean.AdListBean;
import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.tabstrip.PagerSlidingTabStrip;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.widget.FixedViewPager;

import java.io.Serializable;
import java.util.List;

public class DiseaseWikiFragment extends PetstarFragment {

    private static final String KEY_LAST_FRAGMENT_POSITION = "lastFragmentPosition";

    private TitleBar mTitleBar;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private FixedViewPager mViewPager;

    private DiseaseWikiFragmentAdapter mViewPagerAdapter;

    private AdsView mBannerView;
    private List<AdBean> mAdBeans;
    private static final String KEY_ADS_DATA = "ads";

    /**
     * Index 0–4 of the current tab. onCreate restores it and initView applies it, so a recreated
     * screen reopens on the same tab.
     */
    private int mLastFragmentPosition;

    /**
     * Tab fragments cached by the adapter's getItem; each stays null until the adapter first asks
     * for its position.
     */
    private DiseaseWikiListFragment mDiseaseWikiDog;
    private DiseaseWikiListFragment mDiseaseWikiCat;
    private DiseaseWikiListFragment mDiseaseWikiRabbit;
    private DiseaseWikiListFragment mDiseaseWikiMouse;
    private DiseaseWikiListFragment mDiseaseWikiOther;

    public static DiseaseWikiFragment newInstance() {
        return new DiseaseWikiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_disease_wiki_fragment, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mLastFragmentPosition = savedInstanceState.getInt(KEY_LAST_FRAGMENT_POSITION);
            // Restored ads let onPostCreate skip both the cache and the network load.
            mAdBeans = (List<AdBean>) savedInstanceState.getSerializable(KEY_ADS_DATA);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // mBannerView is already set here, because onViewCreated runs before the first onResume
        // that triggers this.
        if(mAdBeans != null && !mAdBeans.isEmpty()) {
            mBannerView.bindData(mAdBeans, getActivity());
        } else {
            initAdsData();
        }
    }

    private void initTitleBar(View view) {
        mTitleBar = (TitleBar) view.findViewById(R.id.titleBar);
        mTitleBar.setTitleView("疾病百科");
        mTitleBar.setLeftViewIsGone();
    }

    private void initView(View view) {
        initTitleBar(view);

        mBannerView = (AdsView) view.findViewById(R.id.ad_view);
        mBannerView.setFocusable(true);
        mBannerView.setFocusableInTouchMode(true);
        mBannerView.requestFocus();

        mViewPager = (FixedViewPager) view.findViewById(R.id.view_pager_contacts);
        // With five pages, a limit of 5 keeps every tab's fragment alive once it has loaded.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip_shared);
        // The tab strip also reports selections; both listeners call pageSelected, so the recorded
        // position follows either source.
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        mViewPagerAdapter = new DiseaseWikiFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);

        // Passing false skips the scroll animation when returning to the saved tab.
        mViewPager.setCurrentItem(mLastFragmentPosition, false);
    }

    /**
     * Example: selecting tab 2 stores 2 and calls initData on the rabbit fragment. An index above
     * 4 only updates the position.
     */
    private void pageSelected(int position) {
        mLastFragmentPosition = position;
        if(position == 0) {
            if(mDiseaseWikiDog != null) {
                mDiseaseWikiDog.initData();
            }
        } else if(position == 1) {
            if(mDiseaseWikiCat != null) {
                mDiseaseWikiCat.initData();
            }
        } else if(position == 2) {
            if(mDiseaseWikiRabbit != null) {
                mDiseaseWikiRabbit.initData();
            }
        } else if(position == 3) {
            if(mDiseaseWikiMouse != null) {
                mDiseaseWikiMouse.initData();
            }
        } else if(position == 4) {
            if(mDiseaseWikiOther != null) {
                mDiseaseWikiOther.initData();
            }
        }
    }

    public class DiseaseWikiFragmentAdapter extends FragmentStatePagerAdapter {

        /**
         * This order must match the position checks in getItem and pageSelected; its length makes
         * getCount return 5.
         */
        private final String[] TITLES = { "狗狗", "猫猫", "兔子", "鼠类", "其它" };

        public DiseaseWikiFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * The pager calls this when it needs a fragment for a position. Creating each fragment
         * into its field and reusing it lets pageSelected reach the same instance. Any position
         * other than 0–3 gets the "other" fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(position == 0) {
                if(mDiseaseWikiDog == null) {
                    mDiseaseWikiDog = DiseaseWikiListFragment.newDogInstance();
                }
                fragment = mDiseaseWikiDog;
            } else if(position == 1) {
                if(mDiseaseWikiCat == null) {
                    mDiseaseWikiCat = DiseaseWikiListFragment.newCatInstance();
                }
                fragment = mDiseaseWikiCat;
            } else if(position == 2) {
                if(mDiseaseWikiRabbit == null) {
                    mDiseaseWikiRabbit = DiseaseWikiListFragment.newRabbitInstance();
                }
                fragment = mDiseaseWikiRabbit;
            } else if(position == 3) {
                if(mDiseaseWikiMouse == null) {
                    mDiseaseWikiMouse = DiseaseWikiListFragment.newMouseInstance();
                }
                fragment = mDiseaseWikiMouse;
            } else {
                if(mDiseaseWikiOther == null) {
                    mDiseaseWikiOther = DiseaseWikiListFragment.newOtherInstance();
                }
                fragment = mDiseaseWikiOther;
            }
            return fragment;
        }

    }

    private void initAdsData() {
        // Cached ads are shown at once; the network result below then replaces them.
        AdListBean cachedAds = LocalSystemStore.getInstance().getNormalAd(BaseApplication.app);
        if (cachedAds != null && cachedAds.ads != null && !cachedAds.ads.isEmpty()) {
            mAdBeans = cachedAds.ads;
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.bindData(mAdBeans, getActivity());
        }

        BusinessControllers.getInstance().getNormalAds(new Listener<AdListBean>() {
            @Override
            public void onNext(Controller controller, AdListBean bean, Object... otherResults) {
                // An empty or missing response hides the banner, even if cached ads were just
                // shown.
                if (bean == null || bean.ads == null || bean.ads.isEmpty()) {
                    mBannerView.setVisibility(View.GONE);
                    return;
                }

                mAdBeans = bean.ads;
                mBannerView.setVisibility(View.VISIBLE);
                mBannerView.bindData(mAdBeans, getActivity());

                // The saved list becomes the cache for the next initAdsData call.
                LocalSystemStore.getInstance().saveNormalAd(BaseApplication.app, bean);
            }
        });
    }

    private void stopAdsBannerScroll() {
        if(mBannerView != null) {
            mBannerView.stopViewpagerScroll();
        }
    }

    private void startAdsBannerScroll() {
        if(mBannerView != null) {
            mBannerView.startViewpagerScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume runs first, so on the first resume onPostCreate binds the ads before
        // scrolling starts.
        startAdsBannerScroll();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Scrolling stays stopped while paused and restarts in onResume.
        stopAdsBannerScroll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            if(mAdBeans != null) {
                // The cast requires the list instance to be Serializable, or it throws
                // ClassCastException. A null list isn't saved, so the restore finds null and loads
                // the ads again.
                outState.putSerializable(KEY_ADS_DATA, (Serializable) mAdBeans);
            }
            outState.putInt(KEY_LAST_FRAGMENT_POSITION, mLastFragmentPosition);
        }
    }

}
