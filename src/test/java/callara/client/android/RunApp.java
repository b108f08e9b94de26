/*
 * Walks through the app end to end on a Robolectric host as one scripted session, printing what
 * each screen shows and saving a picture per step through TestHost. It passes from the splash to
 * the main screen and visits the wiki tabs and a disease page with its share sheet and a page
 * command. It then walks the self-check pages and the help tab with a topic, throws on a
 * background thread and reports the crash event the stub server received, and ends with a second
 * start. Steps share the application and its stores, so their order matters.
 */
package callara.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;

import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app in its host as a user starts it, from the manifest's launcher intent,
 * and prints what each screen shows (a PNG of each goes to target/screens/). Run it with
 * mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Remembers the last dialog already printed, so show() prints each AlertDialog once even when
     * it stays up across several screens.
     */
    private static Dialog sShownDialog;

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== " + app.getClass().getSuperclass().getSimpleName() + " created through BaseApplication; Fresco up: "
                + Fresco.hasBeenInitialized() + "; pages copied: " + new File(app.getCacheDir(), "assets/app/book").isDirectory());
        // Grants every permission the manifest requests, so permission prompts do not interrupt
        // the walk.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        show(splash, "1-splash");
        // Idling 3600 passes the splash wait checked in AppStartTest. The launch ad and statistics
        // id are read afterwards to print what start-up stored.
        TestHost.idle(3600);
        System.out.println("   launch ad cached: " + LocalSystemStore.getInstance().getLaunchAd(app).ads
                + "; statistics ycid from the server: " + LocalSystemStore.getInstance().getStatisticsId(app));

        // The splash's started intent is taken off the queue and built into a running activity by
        // start().
        MainActivity main = (MainActivity) start(shadowOf(app).getNextStartedActivity());
        TestHost.idle(3200);
        show(main, "2-main");
        // The main screen may show a dialog at this point. tapDialog does nothing unless an
        // AlertDialog is showing.
        tapDialog(AlertDialog.BUTTON_NEGATIVE);

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.pager_tabstrip_shared);
        // Tab strip child 1 selects the second animal tab, whose list fragment has type 2.
        tabs.getChildAt(1).performClick();
        TestHost.idle(500);
        System.out.println("== tap 猫猫: " + TestHost.texts(listPage(main, 2)));
        tabs.getChildAt(0).performClick();
        TestHost.idle(500);
        ListView dogs = (ListView) ((ViewGroup) listPage(main, 1).findViewById(R.id.pinned_section_list_view)).getChildAt(0);
        // Row 4 of the first animal list opens its disease page, as in DiseaseListTest.
        dogs.performItemClick(dogs.getChildAt(4), 4, 0);
        PublicWebViewActivity disease = (PublicWebViewActivity) start(shadowOf(app).getNextStartedActivity());
        show(disease, "3-disease-page");
        System.out.println("   page: " + shadowOf(webView(disease)).getLastLoadedUrl());
        ((ViewGroup) disease.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        TestHost.idle(300);
        // Title bar child 2 was tapped just above. The share sheet it shows is a fragment looked
        // up by its tag.
        ActionShareView sheet = (ActionShareView) disease.getSupportFragmentManager().findFragmentByTag("ActionShareView");
        System.out.println("== tap 分享: share sheet " + TestHost.texts(sheet.getView()));
        ((ViewGroup) sheet.getView()).getChildAt(1).performClick();
        TestHost.idle(300);
        // The result of tapping the sheet's second child is read back as the latest toast.
        System.out.println("   tap QQ (not installed): toast " + ShadowToast.getTextOfLatestToast());
        shadowOf(webView(disease)).getWebViewClient().shouldOverrideUrlLoading(webView(disease),
                "youchong://html/open?url=" + Uri.encode("http://www.petapp.example/wap/vaccine.html"));
        Activity opened = start(shadowOf(app).getNextStartedActivity());
        System.out.println("== page command html/open: " + opened.getClass().getSimpleName() + " on "
                + shadowOf(webView(opened)).getLastLoadedUrl());
        disease.onBackPressed();

        main.findViewById(R.id.select).performClick();
        TestHost.idle(300);
        WebView examine = (WebView) main.findViewById(R.id.web_view);
        String index = shadowOf(examine).getLastLoadedUrl();
        System.out.println("== self-check tab: " + index.substring(index.indexOf("/app/")));
        // dir keeps everything up to and including the index page's last slash, so sibling pages
        // resolve in the same folder.
        String dir = index.substring(0, index.lastIndexOf('/') + 1);
        // Three links followed in order (symptom list, symptom detail, related disease), each
        // depending on the page before it.
        follow(main, examine, dir + "examine-symptom.html?type=1&positionId=2&title=" + Uri.encode("狗狗躯干"));
        follow(main, examine, dir + "examine-detail.html?symptomId=2&type=1&title=" + Uri.encode("咳嗽"));
        follow(main, examine, dir + "examine-related.html?diseaseId=3&title=" + Uri.encode("犬瘟热"));
        show(main, "4-self-check");

        main.findViewById(R.id.help).performClick();
        TestHost.idle(300);
        View help = main.findViewById(R.id.three_fragment_container);
        WebView helpPage = (WebView) ((ViewGroup) help.findViewById(R.id.webLayout)).getChildAt(0);
        String helpUrl = shadowOf(helpPage).getLastLoadedUrl();
        // onPageStarted is called by hand so the client reacts to the load as it would when the
        // WebView loads a page.
        shadowOf(helpPage).getWebViewClient().onPageStarted(helpPage, helpUrl, null);
        System.out.println("== help tab: " + TestHost.texts(help.findViewById(R.id.titleBar)) + " " + helpUrl.substring(helpUrl.indexOf("/app/")));
        show(main, "5-help");
        // The topic link carries petTitle and petCallback query parameters, here with
        // petCallback=share.
        String topic = helpUrl.substring(0, helpUrl.lastIndexOf('/') + 1) + "page/Mguzhe.html?petTitle=" + Uri.encode("分享") + "&petCallback=share";
        // If the client does not take the link itself, the test loads it and pushes both urls onto
        // the shadow history so that a later back has a page to return to.
        if (!shadowOf(helpPage).getWebViewClient().shouldOverrideUrlLoading(helpPage, topic)) {
            helpPage.loadUrl(topic);
            shadowOf(helpPage).pushEntryToHistory(helpUrl);
            shadowOf(helpPage).pushEntryToHistory(topic);
        }
        shadowOf(helpPage).getWebViewClient().onPageStarted(helpPage, topic, null);
        // The received title is fed in by hand. The printed title bar and tab visibility then show
        // how the help tab reacts to a topic page.
        shadowOf(helpPage).getWebChromeClient().onReceivedTitle(helpPage, "骨折");
        System.out.println("   tap 骨折: " + TestHost.texts(help.findViewById(R.id.titleBar)) + "; tabs shown: "
                + main.findViewById(R.id.radio_group).isShown());
        show(main, "6-help-topic");
        ((ViewGroup) help.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        TestHost.idle(300);
        ActionShareView helpSheet = (ActionShareView) main.getSupportFragmentManager().findFragmentByTag("ActionShareView");
        System.out.println("== tap 分享: share sheet " + TestHost.texts(helpSheet.getView()));
        helpSheet.dismiss();
        ((ViewGroup) help.findViewById(R.id.titleBar)).getChildAt(0).performClick();
        // After title bar child 0 is tapped, the index page start is replayed and the number of
        // goBack calls is printed.
        shadowOf(helpPage).getWebViewClient().onPageStarted(helpPage, helpUrl, null);
        System.out.println("   tap 返回: went back " + shadowOf(helpPage).getGoBackInvocations() + "; tabs shown: "
                + main.findViewById(R.id.radio_group).isShown());

        // An uncaught exception on a plain thread exercises the app's crash handling. join ensures
        // it has been thrown before the waits below.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("thrown on a background thread");
        });
        crash.start();
        crash.join();
        // Waits until the stored statistics are cleared and the HTTP queue drained, then asks the
        // stub server for the events it received. The server's port comes from the
        // petstar.stubPort system property.
        TestHost.idleUntil(() -> LocalSystemStore.getInstance().getStatistics(app) == null);
        TestHost.drain(AsyncQueueExecutorWithHttp.getInstance());
        System.out.println("== crash event at the server (signed, verified): "
                + TestHost.serverEvents(Integer.parseInt(System.getProperty("petstar.stubPort"))));

        // Reusing the first launch intent models a second start. The wait for the jump control to
        // be shown gives the splash time to reach that state.
        Activity secondSplash = start(launch);
        TestHost.idleUntil(() -> secondSplash.findViewById(R.id.jump).isShown());
        show(secondSplash, "7-second-start");
    }

    private static Activity start(Intent intent) throws Exception {
        // The class named in the intent's component is loaded by name and checked to be an
        // Activity, so an intent without a component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.idle(300);
        return activity;
    }

    private static View listPage(MainActivity main, int type) {
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentByTag("DiseaseWiki").getChildFragmentManager().getFragments()) {
            // Unlike DiseaseListTest's page(), this neither switches tabs nor waits, and it
            // returns null when no fragment has the given type.
            if (fragment instanceof DiseaseWikiListFragment && fragment.getArguments().getInt("type") == type) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static WebView webView(Activity screen) {
        // On each web screen the WebView is the first child of the webLayout container.
        return (WebView) ((ViewGroup) screen.findViewById(R.id.webLayout)).getChildAt(0);
    }

    /**
     * Taps a self-check link as the WebView hands it to its client, and prints the page built for it.
     */
    private static void follow(MainActivity main, WebView webView, String url) {
        // The last loadDataWithBaseURL record before the tap is kept, and the wait compares by
        // identity until a new record replaces it.
        ShadowWebView.LoadDataWithBaseURL before = shadowOf(webView).getLastLoadDataWithBaseURL();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, url);
        TestHost.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != before);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // onPageFinished is replayed with the built page's history url, so the client can update
        // the title bar that is printed next.
        client.onPageFinished(webView, page.historyUrl);
        TitleBar titleBar = (TitleBar) ((View) webView.getParent().getParent()).findViewById(R.id.titleBar);
        // The printed name is the text between the url's last slash and its query. The page text
        // keeps only the body, with tags turned into spaces and whitespace collapsed.
        System.out.println("   " + url.substring(url.lastIndexOf('/') + 1, url.indexOf('?')) + ": title bar \""
                + titleBar.getTitleView().getText() + "\"; page " + page.data.replaceAll("(?s).*<body>\\s*|\\s*</body>.*", "")
                .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
    }

    private static void tapDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(button).performClick();
            TestHost.idle(100);
        }
    }

    /**
     * Idles 500 first so the screen settles. It then prints every text under the decor view and
     * any new dialog's title, message and buttons, and finally the saved PNG path.
     */
    private static void show(Activity activity, String name) throws Exception {
        TestHost.idle(500);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestHost.texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && dialog != sShownDialog) {
            sShownDialog = dialog;
            AlertDialog alert = (AlertDialog) dialog;
            Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            System.out.println("   dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
                    + " [" + (positive != null ? positive.getText() : "") + "] [" + (negative != null ? negative.getText() : "") + "]");
        }
        System.out.println("   png: " + TestHost.savePng(activity, name));
    }
}
