/*
 * Routes URI command lines through a command router whose only handler opens a URL in the shared
 * web view activity. executeCommand first rewrites one exact device-page command to another form
 * and passes every other line through unchanged. The back key is never consumed.
 */
package callara.client.android;

import android.app.Activity;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;

import java.lang.ref.WeakReference;

public class YourPetCommandHandlers implements CommandHandlers {

    private CommandRouter mCommandRouter;
    private WeakReference<Activity> mActivityRef;

    public YourPetCommandHandlers(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);

        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new OpenCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Override
    public boolean executeCommand(String commandLine) {

        // Only an exact match is rewritten, for example the device/index path becomes deviceindex;
        // any other line, including one with extra parameters, is routed as given.
        String command = "youchong://pet/device/index".equals(commandLine) ? "youchong://pet/deviceindex" : commandLine;

        return mCommandRouter.executeCommand(null, command);
    }

    @Override
    public boolean onBackPressed() {
        // This class keeps no dialog or sheet, so back presses always pass through to the caller.
        return false;
    }


    @HandlerAlias("html")
    public class OpenCommandHandler extends CommandHandler {

        @CommandAlias("open")
        public void open(Object context, @ParamAlias("url") String url) {
            // If the activity has been collected, the command is dropped without any message;
            // otherwise the URL is passed as given, with an empty string as the last argument.
            if (mActivityRef.get() != null) {
                PublicWebViewActivity.launch(mActivityRef.get(), url, "");
            }
        }
    }

}
