/*
 * Tests startup statistics. A LoginStatistics event sent through StatisticsController registers a
 * ycid, which is stored in LocalSystemStore and reused on later starts. An uncaught crash is saved
 * as a statistics event and kept until an upload succeeds. Events whose IDs the server disables
 * are never sent. Tests wait on AsyncQueueExecutorWithHttp with drain, and they read what a stub
 * received with serverEvents.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import callara.client.android.controller.bean.StatisticsBean;
import callara.client.android.controller.bean.StatisticsListBean;
import callara.client.android.controller.controller.StatisticsController;
import callara.client.android.controller.statistics.LoginStatistics;
import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalSystemStore store = LocalSystemStore.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Before
    public void forgetTheYcidOfThisStart() throws Exception {
        // Queued work is drained first, so it finishes before the stored ycid is deleted.
        TestHost.drain(AsyncQueueExecutorWithHttp.getInstance());
        new LocalPreferencesHelper(app, "common").del(LocalSystemStore.STATISTICS_ID);
    }

    @After
    public void restoreServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void firstStartRegistersAYcidAndTheNextStartSendsItBack() throws Exception {
        // A stub of this test's own, so the ids it hands out are not shared with other tests.
        TestHost.startServerWith();
        start();
        // An id of 0 means none has been registered yet.
        assertTrue(TestHost.idleUntil(() -> store.getStatisticsId(app) != 0));
        long ycid = store.getStatisticsId(app);

        start();
        // After the second start drains, the saved id must be unchanged.
        TestHost.drain(AsyncQueueExecutorWithHttp.getInstance());
        assertEquals(ycid, store.getStatisticsId(app));

        new LocalPreferencesHelper(app, "common").del(LocalSystemStore.STATISTICS_ID);
        start();
        assertTrue(TestHost.idleUntil(() -> store.getStatisticsId(app) != 0));
        // Once the id is deleted, the same stub hands out ycid + 1, which shows the second start
        // registered nothing.
        assertEquals("the second start asked for no new ycid", ycid + 1, store.getStatisticsId(app));
    }

    @Test
    public void crashIsKeptWhileItsUploadFailsAndGoesUpWithTheNextStart() throws Exception {
        // The port is kept so the test can return to this same stub and read what it received.
        int port = TestHost.startServerWith();
        start();
        assertTrue(TestHost.idleUntil(() -> store.getStatisticsId(app) != 0));

        // With nothing answering, the crash upload fails and the event stays cached.
        TestHost.useDeadServer();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // The exception is thrown on a plain thread, so it reaches the default uncaught-exception
        // handler; join waits for that thread to end.
        thread.start();
        thread.join();
        assertTrue(TestHost.idleUntil(() -> store.getStatistics(app) != null));
        TestHost.idle(500);
        StatisticsBean crash = store.getStatistics(app).datas.get(0);
        // The saved event records the exception class name as its title, the message as describ,
        // and the current ycid.
        assertEquals("java.lang.IllegalStateException", crash.title);
        assertEquals("boom", crash.describ);
        assertEquals(store.getStatisticsId(app), crash.ycid);

        // Returns to the first stub without starting a new one, so its event record can be
        // queried.
        TestHost.useProxyPort(port);
        start();
        // The cache is cleared once the upload succeeds, and the stub's record contains the crash
        // message.
        assertTrue(TestHost.idleUntil(() -> store.getStatistics(app) == null));
        assertTrue(TestHost.serverEvents(port).contains("\"describ\":\"boom\""));
    }

    @Test
    public void eventsWhoseIdTheServerDisablesAreNotUploaded() throws Exception {
        // The stub disables event id 20001.
        int port = TestHost.startServerWith("statistics.disabled", "20001");
        StatisticsListBean cached = new StatisticsListBean();
        cached.datas = new ArrayList<StatisticsBean>();
        cached.datas.add(event(20001));
        cached.datas.add(event(30001));
        store.saveStatistics(app, cached);
        start();
        // The upload empties the cache, sending 30001 but not 20001.
        assertTrue(TestHost.idleUntil(() -> store.getStatistics(app) == null));
        String uploaded = TestHost.serverEvents(port);
        assertTrue(uploaded.contains("\"eventId\":30001"));
        assertFalse(uploaded.contains("\"eventId\":20001"));

        // Leaves only the disabled event cached. After a start, it must still be cached and still
        // unsent.
        cached.datas.remove(1);
        store.saveStatistics(app, cached);
        start();
        TestHost.drain(AsyncQueueExecutorWithHttp.getInstance());
        assertNotEquals(null, store.getStatistics(app));
        assertFalse(TestHost.serverEvents(port).contains("\"eventId\":20001"));
    }

    /**
     * Builds a bean with only eventId set.
     */
    private static StatisticsBean event(int eventId) {
        StatisticsBean event = new StatisticsBean();
        event.eventId = eventId;
        return event;
    }

    /**
     * Sends the LoginStatistics event through the controller.
     */
    private static void start() {
        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
    }
}
