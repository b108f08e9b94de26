/*
 * Gives screens small helpers that find views by id and set their visibility or click listeners.
 * The lookup root is either the host content view captured in onActivityCreateView or a root view
 * the caller passes in. Every helper does nothing when the root is null or the id is not found. It
 * also parses color strings, falling back to a color from the app's resources.
 */
package callara.client.android.controller.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.OnClickListener;
import callara.client.android.utils.Helper;

public class UIModule extends BaseModule {

    /**
     * Used only by parseColor, to reach the host activity's resources.
     */
    private ModuleManager mModuleManager;
    /**
     * Set only when the manager dispatches onActivityCreateView, which happens only if this module
     * is registered. Until then the helpers that use no explicit root do nothing.
     */
    private View mContentView;

    public UIModule(ModuleManager manager) {
        mModuleManager = manager;
    }

    @Override
    public void onActivityCreateView(View activityContentView) {
        mContentView = activityContentView;
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getModuleName() {
        return "UIModule";
    }

    /**
     * Looks up viewId under the captured content view. For example, setViewVisibility(id,
     * View.GONE) before onActivityCreateView does nothing and reports nothing.
     */
    public void setViewVisibility(int viewId, int visibility) {
        if(mContentView != null) {
            View view = mContentView.findViewById(viewId);
            if(view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Same lookup, but under a root the caller supplies, so it also reaches views outside the
     * captured content view.
     */
    public void setViewVisibility(View mainRootLayout, int viewId, int visibility) {
        if(mainRootLayout != null) {
            View view = mainRootLayout.findViewById(viewId);
            if(view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public void setViewOnClickListener(int viewId, View.OnClickListener listener) {
        if(mContentView != null) {
            View view = mContentView.findViewById(viewId);
            if(view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setViewOnClickListener(View mainRootLayout, int viewId, View.OnClickListener listener) {
        if(mainRootLayout != null) {
            View view = mainRootLayout.findViewById(viewId);
            if(view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Takes the library's OnClickListener type, which setOnClickListener accepts as a
     * View.OnClickListener. Otherwise it is identical to setViewOnClickListener.
     */
    public void setViewInertOnClickListener(int viewId, OnClickListener listener) {
        if(mContentView != null) {
            View view = mContentView.findViewById(viewId);
            if(view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setViewInertOnClickListener(View mainRootLayout, int viewId, OnClickListener listener) {
        if(mainRootLayout != null) {
            View view = mainRootLayout.findViewById(viewId);
            if(view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * The fallback color is read from R.color.vi in the current host activity's resources and
     * handed to Helper.parseColor together with the string.
     */
    public int parseColor(String colorString) {
        int defaultColor = mModuleManager.getActivity().getResources().getColor(R.color.vi);
        return Helper.parseColor(colorString, defaultColor);
    }
}
