/*
 * Checks the main screen's wiki view: its title, the five labels of the tab strip, and that
 * tapping a tab moves the pager and the selection and shows that tab's list.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.title.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiLibraryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void wikiScreenShowsItsTitleAndFiveTabsAndATabTapSwitchesThePagerAndItsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives layout and list loading 500 ms of looper time before reading views.
        TestHost.idle(500);
        assertEquals("疾病百科", ((TitleBar) main.findViewById(R.id.titleBar)).getTitleView().getText().toString());
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.pager_tabstrip_shared);
        List<String> titles = new ArrayList<>();
        // Each child of the strip is a TextView tab, read in order.
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("狗狗", "猫猫", "兔子", "鼠类", "其它"), titles);
        assertTrue(strip.getChildAt(0).isSelected());

        // Tapping the second tab must set the pager to item 1, move the selected state and show
        // that tab's list entries.
        strip.getChildAt(1).performClick();
        TestHost.idle(500);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_contacts);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        assertTrue(TestHost.texts(pager).contains("猫鼻支"));
    }
}
