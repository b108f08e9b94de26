package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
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
        TestHost.idle(500);
        assertEquals("疾病百科", ((TitleBar) main.findViewById(R.id.titleBar)).getTitleView().getText().toString());
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.pager_tabstrip_shared);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("狗狗", "猫猫", "兔子", "鼠类", "其它"), titles);
        assertTrue(strip.getChildAt(0).isSelected());

        strip.getChildAt(1).performClick();
        TestHost.idle(500);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_contacts);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        assertTrue(TestHost.texts(pager).contains("猫鼻支"));
    }

    @Test
    public void dialogButtonsRunTheirCallbacksAndClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                calls.add("positive");
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                calls.add("negative");
            }
        };
        MaterialDialog first = new MaterialDialog.Builder(main).title("t").content("c").positiveText("是").negativeText("否")
                .callback(callback).show();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(100);
        assertFalse(first.isShowing());
        MaterialDialog second = new MaterialDialog.Builder(main).positiveText("是").negativeText("否").callback(callback).cancelable(false).show();
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle(100);
        assertFalse(second.isShowing());
        assertEquals(List.of("positive", "negative"), calls);
    }
}
