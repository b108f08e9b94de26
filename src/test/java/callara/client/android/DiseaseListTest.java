/*
 * Exercises the disease wiki on the main screen: five animal tabs in a ViewPager, each a
 * DiseaseWikiListFragment whose sticky-header list is filled from the disease database. Tests open
 * the main activity and pick a tab with page(), which waits until that fragment's list has an
 * adapter. They then read names and section letters back through the adapter. Covered are per-tab
 * contents, search filtering and the no-data state, the fail view and its retry after a corrupt
 * database file, row taps, the index bar, and recreating the activity.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.controller.bean.DiseaseBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.listviewfilter.IndexBarView;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersAdapter;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DiseaseListTest {
    /**
     * Assigned by openWiki or the recreation test. page() reads views from it, so it must be set
     * before any page lookup.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void eachAnimalTabListsThatAnimalsDiseasesInLetterSections() {
        openWiki();
        // Tab 0 holds the dog diseases. Names and headers are compared position by position, so
        // both the sort order and each row's section letter are fixed here.
        assertEquals(List.of("髋关节发育不良", "狂犬病", "皮肤真菌病", "犬细小病毒病", "犬瘟热", "犬窝咳"), names(page(0)));
        assertEquals(List.of("K", "K", "P", "Q", "Q", "Q"), headers(page(0)));
        String[] expected = {"猫传染性腹膜炎", "兔瘟", "鼠类皮肤病", "鹦鹉啄羽症"};
        // Tabs 1 to 4 are checked for one known name each, plus that every row's raceId equals tab
        // + 1. A row that is not a DiseaseBean yields -1 and fails the check.
        for (int tab = 1; tab < 5; tab++) {
            List<String> names = names(page(tab));
            assertTrue(names.contains(expected[tab - 1]));
            for (int i = 0; i < names.size(); i++) {
                assertEquals(tab + 1, adapter(page(tab)).getItem(i) instanceof DiseaseBean
                        ? ((DiseaseBean) adapter(page(tab)).getItem(i)).raceId : -1);
            }
        }
        // The fourth tab's three rows fall into sections C, C and S.
        assertEquals(List.of("C", "C", "S"), headers(page(3)));
    }

    @Test
    public void searchNarrowsTheListAndAnUnmatchedSearchSaysSo() {
        openWiki();
        View dogs = page(0);
        ((EditText) dogs.findViewById(R.id.search_view)).setText("犬");
        // Filtering finishes asynchronously, so the test idles until the adapter shrinks to the
        // four names containing the search text.
        TestHost.idleUntil(() -> adapter(dogs).getCount() == 4);
        assertEquals(List.of("狂犬病", "犬细小病毒病", "犬瘟热", "犬窝咳"), names(dogs));
        assertEquals(View.GONE, dogs.findViewById(R.id.search_icon).getVisibility());

        ((EditText) dogs.findViewById(R.id.search_view)).setText("猫");
        // A search matching no dog disease must end in the loading view's no-data state, with the
        // no-data text taken from resources.
        LoadingView loading = (LoadingView) dogs.findViewById(R.id.loadingView);
        assertTrue(TestHost.idleUntil(loading::isNoData));
        assertEquals(main.getString(R.string.pet_text_322), ((TextView) dogs.findViewById(R.id.no_data_text)).getText().toString());
    }

    @Test
    public void aFailingLoadShowsTheFailViewWhoseRetryLoadsAgain() throws Exception {
        // Plain text written over the database file makes the load fail. It is written before
        // openWiki so that the very first load of the list already sees it.
        File database = RuntimeEnvironment.getApplication().getDatabasePath("disease.db");
        database.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(database)) {
            out.write("not a database".getBytes());
        }
        openWiki();
        View dogs = page(0);
        LoadingView loading = (LoadingView) dogs.findViewById(R.id.loadingView);
        assertTrue(TestHost.idleUntil(loading::isLoadFail));
        assertTrue(((TextView) dogs.findViewById(R.id.load_fail_text)).getText().toString().endsWith("请点击重试"));

        // The corrupt file is deleted before retry is tapped, so the second load must succeed with
        // all six rows and clear the fail state.
        database.delete();
        dogs.findViewById(R.id.load_fail_text).performClick();
        assertTrue(TestHost.idleUntil(() -> adapter(dogs) != null && adapter(dogs).getCount() == 6));
        assertTrue(!loading.isLoadFail());
    }

    @Test
    public void aRowOpensItsDiseasePage() {
        openWiki();
        // The sticky-header view wraps a plain ListView as its first child, and item clicks go to
        // that inner list.
        ListView list = (ListView) ((ViewGroup) page(0).findViewById(R.id.pinned_section_list_view)).getChildAt(0);
        // Position 4 is the fifth dog row, which the first test fixes as 犬瘟热. The opened page must
        // carry that name as its title and the matching page path.
        list.performItemClick(list.getChildAt(4), 4, 0);
        PublicWebViewActivity disease = TestHost.startNext(PublicWebViewActivity.class);
        assertEquals("犬瘟热", disease.getIntent().getStringExtra("default_title"));
        assertTrue(disease.getIntent().getStringExtra("url").endsWith("/app/book/disease/dog/quanwenre.html"));
        // No further started activity may follow the disease page, so the tap opened exactly one
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void touchingALetterOfTheIndexBarJumpsToItsSection() {
        openWiki();
        View dogs = page(0);
        IndexBarView bar = (IndexBarView) dogs.findViewById(R.id.indexbarview);
        ListView list = (ListView) ((ViewGroup) dogs.findViewById(R.id.pinned_section_list_view)).getChildAt(0);
        // The bar lays out its three letters (K, P, Q) at textSize each, separated by margins and
        // centred vertically. pitch is the distance from one letter to the next.
        float textSize = main.getResources().getDimension(R.dimen.index_bar_view_text_size);
        float pitch = textSize + main.getResources().getDimension(R.dimen.index_bar_view_margin);
        float top = (bar.getMeasuredHeight() - (3 * textSize + 2 * main.getResources().getDimension(R.dimen.index_bar_view_margin))) / 2;
        // rowP aims at the middle of the second letter: top, plus one pitch to pass the first
        // letter, plus half a pitch, plus margin_5. That letter is P, whose section starts at list
        // position 2 after the two K rows.
        float rowP = top + pitch + pitch / 2 + main.getResources().getDimension(R.dimen.margin_5);
        long now = SystemClock.uptimeMillis();
        assertTrue(bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getLeft() + 2, rowP, 0)));
        TestHost.idle(100);
        assertEquals(2, list.getFirstVisiblePosition());
        // Moving up one pitch lands on K, whose section starts at position 0.
        assertTrue(bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getLeft() + 2, rowP - pitch, 0)));
        TestHost.idle(100);
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void aRecreatedScreenHoldsEachAnimalListOnceAndLoadsIt() {
        // recreate() rebuilds the activity and its fragments. The count below walks every nested
        // fragment manager, so list fragments duplicated by restored state would push it past
        // five.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle(500);
        main = controller.recreate().get();
        TestHost.idle(500);
        assertEquals(5, lists(main.getSupportFragmentManager()));
        assertEquals(6, adapter(page(0)).getCount());
    }

    private void openWiki() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(500);
    }

    /**
     * Selects the tab without animation, then finds the list fragment whose "type" argument is
     * position + 1, the same tab-to-type mapping as the raceId check. It waits for that fragment's
     * adapter and throws an AssertionError if no fragment matches.
     */
    private View page(int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_contacts);
        pager.setCurrentItem(position, false);
        TestHost.idle(100);
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentByTag("DiseaseWiki").getChildFragmentManager().getFragments()) {
            if (fragment instanceof DiseaseWikiListFragment && fragment.getArguments().getInt("type") == position + 1) {
                View child = fragment.getView();
                TestHost.idleUntil(() -> adapter(child) != null);
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Recursive: each fragment adds one if it is a list fragment, plus the count from its own
     * child manager. Lists are therefore found at any nesting depth.
     */
    private static int lists(FragmentManager manager) {
        int count = 0;
        for (Fragment fragment : manager.getFragments()) {
            count += (fragment instanceof DiseaseWikiListFragment ? 1 : 0) + lists(fragment.getChildFragmentManager());
        }
        return count;
    }

    private static StickyListHeadersAdapter adapter(View page) {
        return ((StickyListHeadersListView) page.findViewById(R.id.pinned_section_list_view)).getAdapter();
    }

    private static List<String> names(View page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter(page).getCount(); i++) {
            names.add(((DiseaseBean) adapter(page).getItem(i)).name);
        }
        return names;
    }

    private static List<String> headers(View page) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < adapter(page).getCount(); i++) {
            // Header ids are character codes, so casting to char gives the section letter, e.g. K
            // for the first dog rows.
            headers.add(String.valueOf((char) adapter(page).getHeaderId(i)));
        }
        return headers;
    }
}
