package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.text.TextUtils;

public class ShortcutSuperUtils {
    /**
     * Whether a pinned shortcut with this name and this intent's component is already there. Before
     * ShortcutManager the launcher can't be asked, so it answers false.
     */
    public static boolean isShortCutExist(Context context, String name, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            Intent shortcutIntent = info.getIntent();
            if (TextUtils.equals(name, info.getShortLabel()) && shortcutIntent != null
                    && intent.getComponent() != null && intent.getComponent().equals(shortcutIntent.getComponent())) {
                return true;
            }
        }
        return false;
    }
}
