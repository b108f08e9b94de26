/*
 * Base activity that relays its lifecycle to a ModuleManager with UIModule registered by default.
 * Modules see creation, the content view, resume, pause, state saving, results, finish and
 * release. The manager is built and given the saved state before super.onCreate, so it already
 * exists when a subclass's onCreate calls setContentView.
 */
package callara.client.android;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.controller.module.BaseModule;
import callara.client.android.controller.module.ModuleManager;
import callara.client.android.controller.module.ThirdShareModule;
import callara.client.android.controller.module.UIModule;

public class PetstarActivity extends BaseActivity {
    private ModuleManager mModuleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mModuleManager = new ModuleManager(this);
        mModuleManager.registerModule(UIModule.class);

        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The int overload has only a layout id, so the inflated root is taken as the first child
        // of the android.R.id.content container.
        View view = mModuleManager.getActivity().findViewById(android.R.id.content);
        if (view != null && view instanceof ViewGroup) {
            View viewChild = ((ViewGroup) view).getChildAt(0);
            if (viewChild != null) {
                mModuleManager.onActivityCreateView(viewChild);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mModuleManager.onActivityCreateView(view);
    }

    /**
     * Subclasses add modules beyond UIModule through this.
     */
    protected void registerModule(Class<? extends BaseModule> moduleClz) {
        mModuleManager.registerModule(moduleClz);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // Runs after the base hook, so a subclass that calls super.onPostCreate first, as
        // MainActivity does, has its modules set up before its own view code runs.
        mModuleManager.onActivityCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted each time the activity comes back to the
        // foreground.
        manager.cancelAll();

        mModuleManager.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mModuleManager != null) {
            mModuleManager.onActivityPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mModuleManager != null) {
            mModuleManager.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mModuleManager != null) {
            mModuleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mModuleManager != null) {
            mModuleManager.onActivityFinish();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mModuleManager != null) {
            mModuleManager.onActivityRelease();
        }
    }

    public ThirdShareModule getThirdShareModule() {
        return mModuleManager.getThirdShareModule();
    }
}
