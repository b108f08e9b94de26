/*
 * Tests sharing from PublicWebViewActivity. The title bar's share button opens an ActionShareView
 * sheet of five items. Whether a platform's app is installed, set through TestHost.install,
 * decides whether tapping its item starts a send intent, shows a notice dialog or shows a failure
 * toast. Other tests cover the page's shareNew command, the share module saving its logo files,
 * and the share-image URL suffix chosen by screen width. The stub server is pointed at once per
 * class. openDiseasePage builds the screen, and tapShareItem/tapSheetItem open the sheet and check
 * that it closes after each tap.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import callara.client.android.controller.module.ThirdShareModule;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;
import callara.client.android.utils.ImageDisplayer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * A device-style path; the screen loads the same relative path from the app's cache directory.
     */
    private static final String DISEASE_URL = "/data/data/yourpet.disease.wiki.client.android/cache/assets/app/book/disease/dog/quanwenre.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void diseasePageSharesToQqThroughItsAppWithTheTaggedLink() {
        // With QQ's package installed, sheet item 1 resolves to an ACTION_SEND intent aimed at
        // that package.
        TestHost.install("com.tencent.mobileqq");
        PublicWebViewActivity disease = openDiseasePage();
        tapShareItem(disease, 1);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("犬瘟热的宠物疾病百科", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text carries the page link with the petShareFrom, petVer and petPlat query
        // values appended.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/dog/quanwenre.html?petShareFrom=3&petVer=100&petPlat=1"));
        // The success toast is shown as soon as the intent is started.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatWithoutItsAppShowsTheNoticeAndNoResult() {
        PublicWebViewActivity disease = openDiseasePage();
        // Item 3 with no WeChat package installed shows a notice dialog instead, with no toast and
        // no started activity.
        tapShareItem(disease, 3);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("目前您的微信版本过低或未安装微信", shadowOf(notice).getMessage().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareToAPlatformWithoutItsAppFails() {
        PublicWebViewActivity disease = openDiseasePage();
        // Item 0 with no app installed only gives the failure toast.
        tapShareItem(disease, 0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareNewCommandOpensTheSheetWhoseItemsShareTheGivenTitleContentAndUrl() {
        // All three clients are installed, so every tapped item starts an intent.
        TestHost.install("com.sina.weibo");
        TestHost.install("com.tencent.mobileqq");
        TestHost.install("com.tencent.mm");
        PublicWebViewActivity screen = openDiseasePage();
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(R.id.webLayout)).getChildAt(0);
        // Builds the command with each value URL-encoded and an empty icon parameter.
        String command = "youchong://sns/shareNew?title=" + Uri.encode("小游戏") + "&content=" + Uri.encode("快来玩")
                + "&icon=&url=" + Uri.encode("http://www.petapp.example/wap/game.html");
        // Returning true means the app handled the command itself, which here opens the sheet.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, command));
        tapSheetItem(screen, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sina.weibo", share.getPackage());
        // The text is the content, a space, then the URL with a petShareFrom tag added.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("快来玩 http://www.petapp.example/wap/game.html?petShareFrom=2"));
        // tapSheetItem asserts that the sheet closes after each tap, so the command is sent again
        // to reopen it for items 1 and 3.
        for (int item : new int[] {1, 3}) {
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, command));
            tapSheetItem(screen, item);
            share = shadowOf(app).getNextStartedActivity();
            assertEquals("小游戏", share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("快来玩 "));
        }
    }

    @Test
    public void shareModuleSavesBothLogosWhenItStarts() {
        // Clearing the static paths means the wait below can only pass if the module saves them
        // again while the page opens.
        ThirdShareModule.LOGO_IMAGE_PATH = null;
        ThirdShareModule.LOGO_WEIBO_IMAGE_PATH = null;
        openDiseasePage();
        // The logos are saved off the main thread, so this polls for up to ten seconds.
        assertTrue(TestHost.idleUntil(() -> ThirdShareModule.LOGO_IMAGE_PATH != null && ThirdShareModule.LOGO_WEIBO_IMAGE_PATH != null));
        assertTrue(new File(ThirdShareModule.LOGO_IMAGE_PATH).length() > 0);
        assertTrue(new File(ThirdShareModule.LOGO_WEIBO_IMAGE_PATH).getPath().endsWith("youchong/100share_weibo_logo.jpg"));
    }

    @Test
    public void shareImageUrlFollowsTheScreenWidth() {
        // The width qualifier picks the suffix: 1080 gives _webp, 720 gives _webp720 and 480 gives
        // _webp480.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        assertEquals("a.jpg_webp", ImageDisplayer.useWebpShareImage(app, "a.jpg"));
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp-mdpi");
        assertEquals("a.jpg_webp720", ImageDisplayer.useWebpShareImage(app, "a.jpg"));
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
        assertEquals("a.jpg_webp480", ImageDisplayer.useWebpShareImage(app, "a.jpg"));
        // An empty URL comes back empty.
        assertEquals("", ImageDisplayer.getWebPPicUrl(""));
    }

    private PublicWebViewActivity openDiseasePage() {
        // Launches with a freshly built MainActivity as the context; startNext then builds the
        // screen from the intent it sent.
        PublicWebViewActivity.launchFromDisease(Robolectric.buildActivity(MainActivity.class).setup().get(), DISEASE_URL, "犬瘟热");
        return TestHost.startNext(PublicWebViewActivity.class);
    }

    private void tapShareItem(PublicWebViewActivity page, int position) {
        ViewGroup titleBar = (ViewGroup) page.findViewById(R.id.titleBar);
        // The title bar's third child is the share button.
        titleBar.getChildAt(2).performClick();
        tapSheetItem(page, position);
    }

    private void tapSheetItem(PublicWebViewActivity page, int position) {
        // The idle lets the sheet's fragment transaction run before it is looked up by tag.
        TestHost.idle(100);
        ActionShareView sheet = (ActionShareView) page.getSupportFragmentManager().findFragmentByTag("ActionShareView");
        assertTrue(sheet.isShowing());
        ViewGroup items = (ViewGroup) sheet.getView();
        // The sheet's view must have exactly five children, which are indexed by position.
        assertEquals(5, items.getChildCount());
        items.getChildAt(position).performClick();
        TestHost.idle(100);
        // A tap must dismiss the sheet.
        assertTrue(!sheet.isShowing());
    }
}
