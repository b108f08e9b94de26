/*
 * Fragment counterpart of PetstarActivity. Each instance owns a ModuleManager with UIModule
 * registered in onCreate and relays the fragment lifecycle to it through the same activity-named
 * callbacks. onDestroy is reported as the finish callback.
 */
package callara.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import callara.client.android.controller.module.BaseModule;
import callara.client.android.controller.module.ModuleManager;
import callara.client.android.controller.module.ThirdShareModule;
import callara.client.android.controller.module.UIModule;

public class PetstarFragment extends BaseFragment {

    private ModuleManager mModuleManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager exists only from onCreate on, and the later callbacks use it without null
        // checks, so they rely on onCreate having run first.
        mModuleManager = new ModuleManager(this);
        mModuleManager.registerModule(UIModule.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Modules receive the fragment's root view before the base class handles it.
        mModuleManager.onActivityCreateView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved state is restored after the view exists and before the base class runs.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    protected void registerModule(Class<? extends BaseModule> moduleClz) {
        mModuleManager.registerModule(moduleClz);
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        mModuleManager.onActivityCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mModuleManager.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mModuleManager.onActivityPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mModuleManager.onActivitySaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mModuleManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment is reported to modules as a finish.
        mModuleManager.onActivityFinish();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        mModuleManager.onActivityRelease();
    }

    public ThirdShareModule getThirdShareModule() {
        return mModuleManager.getThirdShareModule();
    }

    /**
     * Unlike PetstarActivity, this also exposes the UIModule.
     */
    public UIModule getUIModule() {
        return mModuleManager.getUIModule();
    }
}
