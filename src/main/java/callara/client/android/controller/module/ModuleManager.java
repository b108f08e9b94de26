/*
 * Holds a fixed list of known module classes and a list of registered ones, and fans each host
 * lifecycle call out to the modules that appear in both. Modules are created lazily on first
 * lookup by class name and then cached, so every call for the same class reaches the same
 * instance. The manager can be built around either an activity or a fragment, and modules reach
 * the host activity through getActivity. The host has to call registerModule before forwarding
 * lifecycle events, because each dispatch checks registration at the time of the call.
 */
package callara.client.android.controller.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.PetstarActivity;
import callara.client.android.PetstarFragment;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    /**
     * Known module classes in dispatch order, so ThirdShareModule gets each callback before
     * UIModule. Only names in this list can ever be dispatched to.
     */
    private final List<String> mModuleClazzNames = new ArrayList<String>();
    /**
     * Classes the host has opted into. A class registered twice is listed twice but gets no second
     * delivery, because dispatch only asks contains.
     */
    private final List<String> mRegisteredModuleClazzNames = new ArrayList<String>();

    private PetstarActivity mActivity;

    private PetstarFragment mFragment;

    private ThirdShareModule mThirdShareModule;

    private UIModule mUIModule;

    /**
     * Fragment-hosted form. mActivity stays null here, so getActivity resolves the activity
     * through the fragment on each call.
     */
    public ModuleManager(PetstarFragment fragment) {
        mFragment = fragment;
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
    }

    public ModuleManager(PetstarActivity activity) {
        mActivity = activity;
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
    }

    /**
     * A class that is not in mModuleClazzNames is recorded but never dispatched to, because every
     * dispatch loop walks the known list.
     */
    public void registerModule(Class<? extends BaseModule> module) {
        mRegisteredModuleClazzNames.add(module.getName());
    }

    /**
     * Every dispatch method follows this pattern: walk the known list in order, skip unregistered
     * names, and let getModule create the instance on first use. The view passed here is what
     * UIModule keeps for its id lookups.
     */
    public void onActivityCreateView(View activityContentView) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityCreateView(activityContentView);
            }
        }
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityRestoreInstanceState(savedInstanceState);
            }
        }
    }

    public void onActivityCreate() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityCreate();
            }
        }
    }

    public void onActivityResume() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityResume();
            }
        }
    }

    public void onActivityPause() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityPause();
            }
        }
    }

    public void onActivityFinish() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityFinish();
            }
        }
    }

    public void onActivitySaveInstanceState(Bundle savedInstanceState) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivitySaveInstanceState(savedInstanceState);
            }
        }
    }

    public void onActivityRelease() {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityRelease();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String moduleClazzName : mModuleClazzNames) {
            if (mRegisteredModuleClazzNames.contains(moduleClazzName)) {
                getModule(moduleClazzName).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns the cached instance for a known class name and builds it with this manager on first
     * request. Any other name, including null, gives null.
     */
    public BaseModule getModule(String moduleClazzName) {
        BaseModule module = null;
        if (ThirdShareModule.class.getName().equals(moduleClazzName)) {
            if (mThirdShareModule == null) {
                mThirdShareModule = new ThirdShareModule(this);
            }
            module = mThirdShareModule;
        } else if (UIModule.class.getName().equals(moduleClazzName)) {
            if (mUIModule == null) {
                mUIModule = new UIModule(this);
            }
            module = mUIModule;
        }
        return module;
    }

    /**
     * Unlike the dispatch loops, this creates the module even if it was never registered. Such an
     * instance gets no lifecycle callbacks, so it never copies its logo files.
     */
    public ThirdShareModule getThirdShareModule() {
        return (ThirdShareModule) getModule(ThirdShareModule.class.getName());
    }

    /**
     * Same as above: an unregistered UIModule obtained here never receives onActivityCreateView,
     * so its content-view helpers do nothing.
     */
    public UIModule getUIModule() {
        return (UIModule) getModule(UIModule.class.getName());
    }

    /**
     * Prefers the activity given at construction. Otherwise it casts whatever the fragment's
     * getActivity returns at call time, so the result follows the fragment's current host.
     */
    public PetstarActivity getActivity() {
        return mActivity == null ? (PetstarActivity) mFragment.getActivity() : mActivity;
    }
}
