/*
 * Defines the contract for a pluggable screen module: ModuleManager forwards each host lifecycle
 * step, saved-state bundle and activity result to these callbacks, and getModuleName gives each
 * subclass a fixed label.
 */
package callara.client.android.controller.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class BaseModule {

    public abstract String getModuleName();

    public abstract void onActivityCreateView(View activityContentView);

    public abstract void onActivityRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onActivityCreate();

    public abstract void onActivityResume();

    public abstract void onActivityPause();

    public abstract void onActivityFinish();

    public abstract void onActivitySaveInstanceState(Bundle savedInstanceState);

    public abstract void onActivityRelease();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
