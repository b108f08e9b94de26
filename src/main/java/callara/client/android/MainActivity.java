/*
 * Hosts the three-tab main screen, where three stacked FrameLayout containers each hold one
 * fragment and a tab button shows one container while hiding the other two. onCreate only restores
 * the last tab and the exit timestamp. Views are bound and the tab is chosen later in
 * onPostCreate, after setContentView. The second and third fragments are created even while
 * hidden, and back presses go to the visible web fragment first, then to the double-press exit
 * logic. A version check after startup may show an optional or forced update dialog.
 */
package callara.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.controller.bean.CheckVersionBean;
import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.controller.download.DownloadManager;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.uilibrary.publicview.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.DiseaseExamineWebViewFragment;
import callara.client.android.uilibrary.webview.PublicWebViewFragment;
import callara.client.android.uilibrary.webview.WebViewFragment;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.PetStringUtil;

public class MainActivity extends PetstarActivity {
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first press always falls outside the 1000 ms window, and it survives recreation
     * through the saved instance state.
     */
    private long mLastExitTime = 0;

    public static void launch(Activity activity) {
        if(activity!=null) {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
        }
    }

    private LinearLayout mRadioGroup;
    private FrameLayout mIndexFragmentContainer;
    private FrameLayout mSecondFragmentContainer;
    private FrameLayout mThreeFragmentContainer;

    private TextView mWikiButton;
    private TextView mSelectButton;
    private TextView mHelpButton;

    /**
     * A null field tells the matching load method to create and attach a fresh fragment, so each
     * one is built at most once per activity instance.
     */
    private DiseaseExamineWebViewFragment mDiseaseExamineWebViewFragment;
    private WebViewFragment mPublicWebViewFragment;
    private DiseaseWikiFragment mDiseaseWikiFragment;

    public enum MenuType {
        None,
        Index,
        Second,
        Three,
    }

    /**
     * Set only from saved state and read once in onPostCreate. It stays None on a fresh start and
     * becomes null when the bundle lacks the key, and both cases fall through to the first tab.
     */
    private MenuType mTempCurrentMenuType = MenuType.None;
    /**
     * Starts as None, so the first show call always passes its guard and lays out the containers.
     */
    private MenuType mCurrentMenuType = MenuType.None;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if(savedInstanceState!=null) {
            mLastExitTime = savedInstanceState.getLong("lastExitTime");
            mTempCurrentMenuType = (MenuType) savedInstanceState.getSerializable("currentMenuType");
        }
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // initView must run before the onClick methods below, because they dereference the tab
        // buttons it binds.
        initView();
        if(mTempCurrentMenuType==MenuType.Index) {
            onClickIndexPage();
        } else if(mTempCurrentMenuType==MenuType.Second) {
            onClickSecondPage();
        } else if(mTempCurrentMenuType==MenuType.Three) {
            onClickThreePage();
        } else {
            onClickIndexPage();
        }
        // The other fragments are attached even while hidden, so later tab switches find them
        // ready. The null checks in the load methods make these calls no-ops for a tab that is
        // already loaded.
        loadSecondFragment();
        loadThreeFragment();

        // checkVersion is passed to the base class's two-argument runOnUiThread with 3000 rather
        // than called inline.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 3000);
    }

    private void initView() {
        mRadioGroup = (LinearLayout) findViewById(R.id.radio_group);

        mIndexFragmentContainer = (FrameLayout) findViewById(R.id.index_fragment_container);
        mSecondFragmentContainer = (FrameLayout) findViewById(R.id.second_fragment_container);
        mThreeFragmentContainer = (FrameLayout) findViewById(R.id.three_fragment_container);

        // Each tab button calls its onClick method, which sets the selected states and then shows
        // that tab's container.
        mWikiButton = (TextView) findViewById(R.id.wiki);
        mWikiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickIndexPage();
            }
        });
        mSelectButton = (TextView) findViewById(R.id.select);
        mSelectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickSecondPage();
            }
        });
        mHelpButton = (TextView) findViewById(R.id.help);
        mHelpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                onClickThreePage();
            }
        });
    }

    /**
     * Marks exactly one tab button as selected and then shows its container; the three onClick
     * methods differ only in which button and container they pick.
     */
    private void onClickIndexPage() {
        mWikiButton.setSelected(true);
        mSelectButton.setSelected(false);
        mHelpButton.setSelected(false);
        showIndexFragment();
    }

    private void onClickSecondPage() {
        mSelectButton.setSelected(true);
        mWikiButton.setSelected(false);
        mHelpButton.setSelected(false);
        showSecondFragment();
    }

    private void onClickThreePage() {
        mHelpButton.setSelected(true);
        mSelectButton.setSelected(false);
        mWikiButton.setSelected(false);
        showThreeFragment();
    }

    /**
     * The guard makes a repeated click on the current tab do nothing. Example: from Second,
     * clicking the wiki tab records Index, shows the index container, hides the other two and
     * makes sure its fragment exists.
     */
    private void showIndexFragment() {
        if (mCurrentMenuType!= MenuType.Index) {
            mCurrentMenuType = MenuType.Index;
            mIndexFragmentContainer.setVisibility(View.VISIBLE);
            mSecondFragmentContainer.setVisibility(View.GONE);
            mThreeFragmentContainer.setVisibility(View.GONE);
            loadIndexFragment();
        }
    }

    private void showSecondFragment() {
        if (mCurrentMenuType!= MenuType.Second) {
            mCurrentMenuType = MenuType.Second;
            mIndexFragmentContainer.setVisibility(View.GONE);
            mSecondFragmentContainer.setVisibility(View.VISIBLE);
            mThreeFragmentContainer.setVisibility(View.GONE);
            loadSecondFragment();
        }
    }
    private void showThreeFragment() {
        if (mCurrentMenuType!= MenuType.Three) {
            mCurrentMenuType = MenuType.Three;
            mIndexFragmentContainer.setVisibility(View.GONE);
            mSecondFragmentContainer.setVisibility(View.GONE);
            mThreeFragmentContainer.setVisibility(View.VISIBLE);
            loadThreeFragment();
        }
    }

    /**
     * When the field is null, any fragment already registered under the tag, such as one the
     * FragmentManager recreated, is removed before a new one is added, so one fragment per tag
     * remains. commitAllowingStateLoss lets this run even after state was saved.
     */
    private void loadIndexFragment() {
        if(mDiseaseWikiFragment==null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("DiseaseWiki");
            if(fragment!=null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            mDiseaseWikiFragment = DiseaseWikiFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.index_fragment_container, mDiseaseWikiFragment,"DiseaseWiki").commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern as loadIndexFragment, for the second container and the DiseaseExamine tag.
     */
    private void loadSecondFragment() {
        if(mDiseaseExamineWebViewFragment==null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("DiseaseExamine");
            if(fragment!=null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            mDiseaseExamineWebViewFragment = DiseaseExamineWebViewFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.second_fragment_container, mDiseaseExamineWebViewFragment,"DiseaseExamine").commitAllowingStateLoss();
        }
    }

    private void loadThreeFragment() {
        if(mPublicWebViewFragment==null) {
            Fragment webViewFragment = getSupportFragmentManager().findFragmentByTag("PublicWebView");
            if(webViewFragment!=null) {
                getSupportFragmentManager().beginTransaction().remove(webViewFragment).commitAllowingStateLoss();
            }
            // The help page is opened with the relative WEB_HELP path and a fixed title string.
            mPublicWebViewFragment = PublicWebViewFragment.newInstance(WebUrlConfig.WEB_HELP,"\u7d27\u6025\u81ea\u6551");
            getSupportFragmentManager().beginTransaction().replace(R.id.three_fragment_container, mPublicWebViewFragment,"PublicWebView").commitAllowingStateLoss();
        }
    }

    /**
     * Needs initView to have run, because mRadioGroup is bound there.
     */
    public void setRadioGroupVisible() {
        mRadioGroup.setVisibility(View.VISIBLE);
    }

    public void setRadioGroupGone() {
        mRadioGroup.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab actually shown, not the restored temporary one, so a recreated activity
        // reopens the same tab.
        if(mCurrentMenuType!=null) {
            outState.putSerializable("currentMenuType", mCurrentMenuType);
        }
        outState.putLong("lastExitTime", mLastExitTime);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes first to the examine fragment when the second tab is shown, then to the
            // public web fragment when the third is shown. If that fragment's onKeyDown returns
            // true, this method returns false without exiting. In every other case, the index tab
            // included, exitApp runs and the event is consumed.
            if(mCurrentMenuType!=MenuType.Second||mDiseaseExamineWebViewFragment==null||!mDiseaseExamineWebViewFragment.onKeyDown()) {
                if (mCurrentMenuType != MenuType.Three || mPublicWebViewFragment == null || !mPublicWebViewFragment.onKeyDown()) {
                    exitApp();
                    return true;
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkVersion() {
        // With no network, the check is dropped after a toast and is not retried.
        if(!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_268));
            return;
        }
        BusinessControllers.getInstance().checkVersion(new Listener<CheckVersionBean>() {
            @Override
            public void onNext(Controller controller, final CheckVersionBean versionBean, Object... others) {
                // Flag 2 offers an optional update, shown only while Helper.isCheckedVersion
                // reports false. Flag 3 forces the update with a dialog that cannot be cancelled
                // and whose single button starts the download and finishes this activity. Any
                // other flag shows nothing.
                if(versionBean.flag==2) {
                    if(!Helper.isCheckedVersion(MainActivity.this)) {
                        new MaterialDialog.Builder(getActivity())
                                .title(versionBean.title)
                                .content(versionBean.content)
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        DownloadManager.downloadUpdateApkFile(getApplicationContext(), versionBean.url);
                                    }
                                })
                                .show();
                    }
                } else if(versionBean.flag==3) {
                    new MaterialDialog.Builder(getActivity())
                            .title(versionBean.title)
                            .content(versionBean.content)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    DownloadManager.downloadUpdateApkFile(getApplicationContext(), versionBean.url);
                                    finish();
                                }
                            })
                            .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                            .show();
                }
            }

            // Errors and completion are ignored, so a failed check leaves the screen unchanged.
            @Override
            public void onError(Controller controller, ClientException e) {

            }

            @Override
            public void onComplete(Controller controller) {

            }
        });
    }

    private void exitApp() {
        // A press more than 1000 ms after the last one only shows a hint and restarts the window.
        // A second press inside the window sends the home intent, which leaves the task in the
        // background instead of finishing it. Example: presses at 5000 and 5600 ms go home, while
        // a press at 6200 ms shows the hint again.
        if ((System.currentTimeMillis() - mLastExitTime) > 1000) {
            Toast.makeText(getContext(), PetStringUtil.getString(R.string.pet_text_243), Toast.LENGTH_SHORT).show();
            mLastExitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }
}
