package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import callara.client.android.petstar.R;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private static final String PAGE = "http://www.petapp.example/wap/index.html";

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void htmlOpenCommandOpensItsUrlInANewPageScreen() {
        PublicWebViewActivity screen = open(false, PAGE);
        String target = "http://www.petapp.example/wap/vaccine.html?a=1&b=2";
        // The command carries its target URL encoded. Handling it starts a new screen that loads
        // the decoded target with its query intact.
        assertTrue(client(screen).shouldOverrideUrlLoading(webView(screen), "youchong://html/open?url=" + Uri.encode(target)));
        PublicWebViewActivity next = TestHost.startNext(PublicWebViewActivity.class);
        assertEquals(target, shadowOf(webView(next)).getLastLoadedUrl());
    }

    @Test
    public void linksNoHandlerOrAppTakesAreLeftToTheWebView() {
        PublicWebViewActivity screen = open(false, PAGE);
        WebViewClient client = client(screen);
        // An unknown command, and a link no app resolves, both return false and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView(screen), "youchong://unknown/command?x=1"));
        assertFalse(client.shouldOverrideUrlLoading(webView(screen), "http://www.petapp.example/petstar.apk"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.petapp.example/petstar.apk"));
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.example.installer";
        installer.activityInfo.name = "Install";
        // Registering an app that resolves ACTION_VIEW for this URL makes the same link return
        // true and start that VIEW intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, installer);
        assertTrue(client.shouldOverrideUrlLoading(webView(screen), "http://www.petapp.example/petstar.apk"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void helpListOpensACatTopicWithTabsHiddenWhoseShareButtonSharesItsTitle() throws Exception {
        TestHost.install("com.sina.weibo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help button puts the help list into three_fragment_container.
        main.findViewById(R.id.help).performClick();
        TestHost.idle(300);
        View help = main.findViewById(R.id.three_fragment_container);
        WebView webView = (WebView) ((ViewGroup) help.findViewById(R.id.webLayout)).getChildAt(0);
        File list = new File(main.getCacheDir(), "assets/app/book/help/help.html");
        // The list is loaded from the assets copied under the cache directory.
        assertEquals("file://" + list.getPath(), shadowOf(webView).getLastLoadedUrl());

        // Takes the first link into page/M from the list page's HTML.
        Matcher link = Pattern.compile("href=\"(page/M[^\"]+)\"").matcher(read(list));
        assertTrue(link.find());
        String topic = "file://" + list.getParent() + "/" + link.group(1);
        // Reads the topic file, with any query removed from its path, to get its <title>.
        Matcher title = Pattern.compile("<title>(.+)</title>").matcher(read(new File(list.getParent(), link.group(1).replaceAll("\\?.*", ""))));
        assertTrue(title.find());
        // A local topic link returns false and is left to the WebView. The load and the callbacks
        // a real WebView would make are therefore called by hand.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, topic));
        webView.loadUrl(topic);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, topic, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title.group(1));
        // On a topic page the bottom radio_group is hidden and the title bar offers share.
        assertEquals(View.GONE, main.findViewById(R.id.radio_group).getVisibility());
        ViewGroup titleBar = (ViewGroup) help.findViewById(R.id.titleBar);
        assertTrue(TestHost.texts(titleBar).contains("分享"));

        titleBar.getChildAt(2).performClick();
        TestHost.idle(100);
        ActionShareView sheet = (ActionShareView) main.getSupportFragmentManager().findFragmentByTag("ActionShareView");
        ((ViewGroup) sheet.getView()).getChildAt(0).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.sina.weibo", share.getPackage());
        // The shared text starts with the cat prefix, the topic title and the fixed suffix.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("猫猫" + title.group(1) + "怎么办"));
    }

    @Test
    public void diseasePageHasTheShareButtonAndDownloadBarAndAPlainPageHasNeither() {
        // The device-style disease path is rewritten to a file URL in the cache directory.
        PublicWebViewActivity disease = open(true, "/data/data/yourpet.disease.wiki.client.android/cache/assets/app/book/disease/dog/quanwenre.html");
        assertEquals("file://" + new File(disease.getCacheDir(), "assets/app/book/disease/dog/quanwenre.html").getPath(),
                shadowOf(webView(disease)).getLastLoadedUrl());
        assertTrue(TestHost.texts(disease.findViewById(R.id.titleBar)).contains("分享"));
        View downloadBar = disease.findViewById(R.id.download_bar);
        assertEquals(View.VISIBLE, downloadBar.getVisibility());
        // petTitle and petCallback arriving on a disease page leave its share button in place.
        client(disease).onPageStarted(webView(disease), PAGE + "?petTitle=T&petCallback=cb", null);
        assertTrue(TestHost.texts(disease.findViewById(R.id.titleBar)).contains("分享"));
        // The close image hides the download bar.
        disease.findViewById(R.id.close_img).performClick();
        assertEquals(View.GONE, downloadBar.getVisibility());

        PublicWebViewActivity plain = open(false, PAGE);
        assertFalse(TestHost.texts(plain.findViewById(R.id.titleBar)).contains("分享"));
        assertEquals(View.GONE, plain.findViewById(R.id.download_bar).getVisibility());
        // On a plain page, petTitle becomes the text of the title-bar button.
        client(plain).onPageStarted(webView(plain), PAGE + "?petTitle=" + Uri.encode("去分享") + "&petCallback=doShare", null);
        assertTrue(TestHost.texts(plain.findViewById(R.id.titleBar)).contains("去分享"));
    }

    @Test
    public void backWalksThePageHistoryThenLeavesTheScreen() {
        PublicWebViewActivity screen = open(false, PAGE);
        shadowOf(webView(screen)).pushEntryToHistory(PAGE);
        shadowOf(webView(screen)).pushEntryToHistory(PAGE + "?page=2");
        // With two history entries, the first back calls goBack once and keeps the screen, while
        // the second back finishes it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a MainActivity to launch from, uses the disease or the plain entry point, and returns
     * the started screen.
     */
    private static PublicWebViewActivity open(boolean fromDisease, String url) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (fromDisease) {
            PublicWebViewActivity.launchFromDisease(main, url, "犬瘟热");
        } else {
            PublicWebViewActivity.launch(main, url, "页面");
        }
        return TestHost.startNext(PublicWebViewActivity.class);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static WebView webView(Activity screen) {
        // The WebView is the first child of webLayout.
        return (WebView) ((ViewGroup) screen.findViewById(R.id.webLayout)).getChildAt(0);
    }

    private static WebViewClient client(Activity screen) {
        return shadowOf(webView(screen)).getWebViewClient();
    }
}
