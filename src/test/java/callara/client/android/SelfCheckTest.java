/*
 * Tests the self-check tab of the main screen, whose WebView pages are built by the client from
 * templates and the disease database rather than loaded as plain files. open() builds the main
 * activity, switches to the self-check tab, records the index page's folder and follows the first
 * link. follow() hands each link to the WebView client, waits for a new loadDataWithBaseURL and
 * replays onPageFinished. Tests check template content, ordering, literal database text, two pages
 * built while queued, and back-key handling.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {
    /**
     * Set by open(). follow() reads webView and examineDir, so open() must run first in each test.
     */
    private WebView webView;
    private TitleBar titleBar;
    private String examineDir;
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void symptomLinkFillsTheSymptomTemplateFromTheDatabase() {
        String page = open("examine-symptom.html?type=1&positionId=2&title=" + Uri.encode("狗狗躯干"));
        assertTrue(page.contains("<h1>狗狗躯干</h1>"));
        assertTrue(page.contains("<h2>K</h2>"));
        assertTrue(page.contains(">咳嗽</a>"));
        assertTrue(page.contains(">呕吐</a>"));
        // Query separators in generated links appear HTML-escaped as &amp;.
        assertTrue(page.contains("examine-detail.html?symptomId=4&amp;type=1&amp;title=%E8%85%B9%E6%B3%BB"));
        // Only symptoms of the requested type and position are listed. 流鼻涕 appears on the
        // positionId=1 page (see the concurrent test), so it must be absent here.
        assertTrue(!page.contains("流鼻涕"));
        assertEquals("狗狗躯干", titleBar.getTitleView().getText().toString());
    }

    @Test
    public void symptomDetailListsItsDiseasesNewestFirst() {
        open("examine-symptom.html?type=1&positionId=2&title=" + Uri.encode("狗狗躯干"));
        String page = follow("examine-detail.html?symptomId=2&type=1&title=" + Uri.encode("咳嗽"));
        assertTrue(page.contains("<h1>咳嗽</h1>"));
        assertTrue(page.contains("阵发性或持续性咳嗽"));
        // Newest first: the link for disease 3 must come before the link for disease 2.
        assertTrue(page.indexOf("diseaseId=3") < page.indexOf("diseaseId=2"));
        assertTrue(page.contains(">犬窝咳</a>"));
        assertEquals("咳嗽", titleBar.getTitleView().getText().toString());
    }

    @Test
    public void relatedPageCarriesTreatmentRelatedSymptomsAndTheMoreLinkWhereTheWikiHasTheDisease() {
        open("examine-symptom.html?type=1&positionId=1&title=" + Uri.encode("狗狗头部"));
        String page = follow("examine-related.html?diseaseId=1&title=" + Uri.encode("犬瘟热"));
        assertTrue(page.contains("尽早隔离并就医"));
        assertTrue(page.contains("流鼻涕、咳嗽、发热、眼屎增多"));
        // The more link appears only when the wiki has a page for the disease. Disease 8 has none,
        // as the next check shows.
        assertTrue(page.contains("app/book/disease/dog/quanwenre.html\">查看更多</a>"));

        String noWiki = follow("examine-related.html?diseaseId=8&title=" + Uri.encode("结膜炎"));
        assertTrue(noWiki.contains("生理盐水"));
        assertTrue(!noWiki.contains("查看更多"));

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("disease.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            // The treatment written here holds $ and a backslash, which are special in Java regex
            // replacement strings. This checks that the page inserts database text literally.
            db.execSQL("UPDATE disease SET treatment = ? WHERE _id = 8", new Object[] {"复查费用约$50，C:\\药"});
        }
        assertTrue(follow("examine-related.html?diseaseId=8&title=" + Uri.encode("结膜炎")).contains("复查费用约$50，C:\\药"));
    }

    @Test
    public void aPageTappedWhileAnotherIsStillBuildingIsBuiltFromItsOwnTemplate() throws Exception {
        open("examine-symptom.html?type=1&positionId=2&title=" + Uri.encode("狗狗躯干"));
        // The latch blocks AsyncTask's serial executor, so both taps below queue behind it.
        // Releasing it lets them run in order.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, examineDir + "examine-symptom.html?type=1&positionId=1&title=" + Uri.encode("狗狗头部"));
        client.shouldOverrideUrlLoading(webView, examineDir + "examine-detail.html?symptomId=2&type=1&title=" + Uri.encode("咳嗽"));
        TestHost.idle(300);
        hold.countDown();
        // The last load must be the detail page. The symptom page, written to
        // TempSymptomFile.html, must still hold the head-position symptoms, so each build used its
        // own template.
        assertTrue(TestHost.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL().historyUrl.endsWith("TempDetailFile.html")));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("阵发性或持续性咳嗽"));
        File symptomPage = new File(examineDir.substring("file://".length()), "TempSymptomFile.html");
        assertTrue(new String(Files.readAllBytes(symptomPage.toPath()), StandardCharsets.UTF_8).contains(">流鼻涕</a>"));
    }

    @Test
    public void backGoesBackInTheSelfCheckPagesButOnTheWikiTabLeavesTheApp() {
        open("examine-symptom.html?type=1&positionId=2&title=" + Uri.encode("狗狗躯干"));
        // Three history entries give the WebView pages to go back to.
        shadowOf(webView).pushEntryToHistory(examineDir + "examine.html");
        shadowOf(webView).pushEntryToHistory(examineDir + "TempSymptomFile.html");
        shadowOf(webView).pushEntryToHistory(examineDir + "TempDetailFile.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On the self-check tab back goes back one page and onKeyDown returns false. On the wiki
        // tab it returns true, does not go back, and shows a toast.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        main.findViewById(R.id.wiki).performClick();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(main.getString(R.string.pet_text_243), ShadowToast.getTextOfLatestToast());
    }

    private String open(String link) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.select).performClick();
        TestHost.idle(300);
        webView = (WebView) main.findViewById(R.id.web_view);
        titleBar = (TitleBar) ((android.view.View) webView.getParent().getParent()).findViewById(R.id.titleBar);
        String index = shadowOf(webView).getLastLoadedUrl();
        assertTrue(index.endsWith("/app/book/examine/examine.html"));
        examineDir = index.substring(0, index.lastIndexOf('/') + 1);
        return follow(link);
    }

    /**
     * Taps a link of the shown page, as the WebView hands it to its client, and returns the page
     * built for it.
     */
    private String follow(String link) {
        ShadowWebView.LoadDataWithBaseURL before = shadowOf(webView).getLastLoadDataWithBaseURL();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client must claim the link; a false return would leave the WebView to load it
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, examineDir + link));
        assertTrue(TestHost.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != before));
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        client.onPageFinished(webView, loaded.historyUrl);
        return loaded.data;
    }
}
