/*
 * Adds a launcher shortcut that opens a given intent, with a name and an optional bitmap icon. On
 * Android O and later it asks ShortcutManager to pin one when the launcher supports pinning.
 * Otherwise, or on older systems, it sends the install-shortcut broadcast with the name, intent,
 * icon and duplicate flag as extras.
 */
package callara.client.android.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

public class ShortcutUtils {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Pins a launcher shortcut for the intent: through ShortcutManager where the platform has it,
     * the launcher's install broadcast before.
     */
    public static void addShortcut(Context context, Intent intent, String name, boolean duplicate, Bitmap icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                // The name doubles as the shortcut id, so a second request with the same name
                // refers to the same shortcut; the duplicate flag plays no part on this path.
                ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, name)
                        .setShortLabel(name)
                        .setIntent(intent);
                if (icon != null) {
                    builder.setIcon(Icon.createWithBitmap(icon));
                }
                // This call only asks: the launcher decides, typically after a confirmation, and
                // with no callback passed the caller never learns the outcome.
                manager.requestPinShortcut(builder.build(), null);
                return;
            }
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Tells launchers that read this extra whether a second shortcut with the same name may be
        // added.
        shortcut.putExtra("duplicate", duplicate);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        context.sendBroadcast(shortcut);
    }
}
