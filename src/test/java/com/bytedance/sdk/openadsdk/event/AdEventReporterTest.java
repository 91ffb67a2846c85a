/*
 * Robolectric tests that run AdEventReporter against AdServerStub and check what requests arrive.
 * Each test gets a new server and a config with reporting on and /log as the event URL. Ads are
 * built with /show as the show URL and /click as the event URL. Results are read through received,
 * which first idles the main looper so that posted work reaches the pool. Requests come from pool
 * threads in no fixed order, so paths sorts them and events keeps only the /log posts.
 */
package com.bytedance.sdk.openadsdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import adserver.AdServerStub;

import com.bykv.vk.openvk.preload.falconx.loader.ILoader;
import com.bytedance.sdk.component.task.NamedTask;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.AdParser;
import com.bytedance.sdk.openadsdk.core.ConfigStore;
import com.bytedance.sdk.openadsdk.core.SdkEnvironment;
import com.bytedance.sdk.openadsdk.core.model.AdHeader;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.helper.DurationTimer;
import com.bytedance.sdk.openadsdk.helper.LaunchCache;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {

    /**
     * Static, so every ad gets a new id even across tests, and AdStateTracker's state for the
     * whole process can't carry one test's ad into another.
     */
    private static int adCount;
    private AdServerStub server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStub();
        app = RuntimeEnvironment.getApplication();
        // Reports read their settings and preferences through this context.
        SdkEnvironment.init(app);
        config(true);
    }

    @After
    public void tearDown() {
        // Stops the server after every test, whether it passed or failed.
        server.stop();
    }

    private void config(boolean reportEnabled) {
        // org.json accepts single-quoted JSON; events go to the server's /log path.
        ConfigStore.save(app, "{'report_enabled':" + reportEnabled + ",'event_url':'" + server.url("/log") + "'}");
    }

    // An ad with a new id, its show URL /show and its event URL /click on the stand-in
    private AdInfo ad(String fields) throws JSONException {
        // The id counter is incremented before use, so the first ad is ad-1. fields is appended
        // after the defaults and must start with a comma.
        return AdParser.parse(new JSONObject("{'ad_id':'ad-" + ++adCount + "','log_tag':'lt','track_info':'ti',"
                + "'show_urls':['" + server.url("/show") + "'],'event_urls':['" + server.url("/click") + "']"
                + fields + "}"));
    }

    // All that the stand-in received once the main looper has handed on its work: count requests, unless more follow
    private List<AdServerStub.Request> received(int count) throws InterruptedException {
        // Idles first so work posted on the main thread reaches the pool. It then waits up to 5 s
        // for count requests and 0.5 s more for one extra, so the size check catches surplus
        // requests; with count 0 it just gives stray requests time to appear.
        shadowOf(Looper.getMainLooper()).idle();
        server.await(count, 5000);
        List<AdServerStub.Request> requests = server.await(count + 1, 500);
        assertEquals(count, requests.size());
        return requests;
    }

    private List<String> paths(int count) throws InterruptedException {
        List<String> paths = new ArrayList<>();
        for (AdServerStub.Request request : received(count)) paths.add(request.path);
        // Sorted because pool threads deliver in no fixed order.
        Collections.sort(paths);
        return paths;
    }

    // The events among count requests
    private List<JSONObject> events(int count) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (AdServerStub.Request request : received(count)) {
            // Only /log requests carry an event body; /show and /click are tracking GETs.
            if (request.path.equals("/log")) events.add(new JSONObject(request.body));
        }
        return events;
    }

    // The one event received
    private JSONObject event() throws Exception {
        return events(1).get(0);
    }

    private static void assertEvent(JSONObject event, String tag, String label, AdInfo ad) throws JSONException {
        assertEquals(tag, event.getString("tag"));
        assertEquals(label, event.getString("label"));
        assertEquals(ad.getAdId(), event.getString("value"));
    }

    private static JSONObject payload(JSONObject event) throws JSONException {
        // The data object holds the report's payload as JSON text; this parses it back into an
        // object.
        return new JSONObject(event.getJSONObject("data").getString(""));
    }

    @Test
    public void deliveredEventCarriesLabelAsTagTagAsLabelAndTheAd() throws Exception {
        AdInfo ad = ad("");
        // The third argument, feed, must come out as the event's tag and the fourth, click, as its
        // label; 7 comes back in data.
        AdEventReporter.reportLongWithJson(app, ad, "feed", "click", 7, null);
        JSONObject event = event();
        assertEvent(event, "feed", "click", ad);
        assertEquals("lt", event.getString("log_tag"));
        assertEquals("ti", event.getString("track_info"));
        assertEquals(7, event.getJSONObject("data").getLong(""));
    }

    @Test
    public void plainEventCarriesExtraData() throws Exception {
        AdInfo ad = ad(",'extra':{'k':'v'}");
        // The ad's extra object arrives nested inside data, not in the event's own extra field.
        AdEventReporter.reportEvent(app, ad, "feed", "click");
        JSONObject event = event();
        assertEvent(event, "feed", "click", ad);
        assertEquals("v", event.getJSONObject("data").getJSONObject("").getString("k"));
    }

    @Test
    public void categorisedEventCarriesDataAndExtraData() throws Exception {
        AdInfo ad = ad(",'extra':{'k':'v'}");
        // Expects an empty tag, the ad's extra in the event's extra field, and the map as JSON
        // text in data.
        AdEventReporter.reportMapData(ad, "feed", Collections.singletonMap("a", 1));
        JSONObject event = event();
        assertEvent(event, "", "feed", ad);
        assertEquals("v", event.getJSONObject("extra").getString("k"));
        assertEquals(1, payload(event).getInt("a"));
    }

    @Test
    public void pageEventGoesOutOnlyForAnAdWithATag() throws Exception {
        // This ad has no event_tag, so only the second ad may report; event() fails if two events
        // arrive.
        AdEventReporter.EventTasks.reportBasic(ad(",'page_url':'https://a.test/p'"));
        AdInfo ad = ad(",'page_url':'https://a.test/p','event_tag':'landing'");
        AdEventReporter.EventTasks.reportBasic(ad);
        assertEvent(event(), "landing", "", ad);
    }

    @Test
    public void loaderEventCarriesHowOftenTheLoaderWasSeenWithTheTone() throws Exception {
        AdInfo ad = ad("");
        ILoader loader = new ILoader() {
        };
        // Tones a, a, b give counts 1 and 2 for a and 1 for b, so the sorted counts are 1, 1, 2.
        for (String tone : new String[]{"a", "a", "b"}) {
            AdEventReporter.EventTasks.reportLoader(1, ad, "loader", loader, tone);
        }
        List<Integer> counts = new ArrayList<>();
        for (JSONObject event : events(3)) counts.add(payload(event).getJSONObject("").getInt(""));
        Collections.sort(counts);
        assertEquals(Arrays.asList(1, 1, 2), counts);
    }

    @Test
    public void showReportSendsECpmForPlatformTwoAndFiresTheShowUrls() throws Exception {
        // With this extra_map, the test expects the price 1.5 to arrive as 150000 in data and the
        // show URL to fire once.
        AdInfo ad = ad(",'extra_map':{'':2}");
        AdEventReporter.reportPerformance(app, ad, "feed", null, 1.5);
        List<JSONObject> events = events(2);
        // events(2) counts all requests, and only one of them is a /log event.
        assertEquals(1, events.size());
        assertEvent(events.get(0), "feed", "", ad);
        assertEquals(150000, events.get(0).getJSONObject("data").getLong(""));
        // The server keeps every request, so this second read sees the same two.
        assertEquals(Arrays.asList("/log", "/show"), paths(2));
    }

    @Test
    public void adThatNeedsACheckFiresItsShowUrlsOnlyWhenTheyPass() throws Exception {
        // Relies on the later show_urls key replacing the default. The first ad's list holds a
        // non-URL and fires nothing, while the second ad passes the check, so exactly one /show
        // arrives.
        AdEventReporter.reportPerformance(app, ad(",'need_check':true,'show_urls':['"
                + server.url("/show") + "','not a url']"), "feed", null, null);
        AdEventReporter.reportPerformance(app, ad(",'need_check':true"), "feed", null, null);
        assertEquals(Arrays.asList("/log", "/log", "/show"), paths(3));
    }

    @Test
    public void trackedShowFiresNoShowUrls() throws Exception {
        AdInfo ad = ad("");
        // This event marks the ad as tracked, so the show report that follows fires no show URL.
        AdEventReporter.reportJsonEvent(app, ad, "feed", "", null);
        AdEventReporter.reportPerformance(app, ad, "feed", null, null);
        assertEquals(Arrays.asList("/log", "/log"), paths(2));
    }

    @Test
    public void headerShowFiresEventUrlsAndMarksTheShowTracked() throws Exception {
        AdInfo ad = ad("");
        // A show with a header fires the ad's event URL and sends one event.
        AdEventReporter.reportWithHeader(app, "", ad, new AdHeader("t", "i"), "tone", true, null, 1);
        assertEquals(Arrays.asList("/click", "/log"), paths(2));
        // A second call for the same ad with no header sends only an event, and the later show
        // fires no /show, because the ad is already tracked.
        AdEventReporter.reportWithHeader(app, "other", ad, null, "tone", true, null, 1);
        AdEventReporter.reportPerformance(app, ad, "feed", null, null);
        assertEquals(Arrays.asList("/click", "/log", "/log", "/log"), paths(4));
    }

    @Test
    public void fullShowEventFiresEventUrls() throws Exception {
        // 3 and 4 arrive as the text of value and ext_value, and the ad's event URL fires as well.
        AdEventReporter.reportFullEvent(ad(""), "cat", "seg", "", 3, 4, new JSONObject());
        // events(2) also checks that exactly two requests arrived; get(0) is the only /log among
        // them.
        JSONObject event = events(2).get(0);
        assertEquals("cat", event.getString("category"));
        assertEquals("seg", event.getString("tag"));
        assertEquals("3", event.getString("value"));
        assertEquals("4", event.getString("ext_value"));
        assertEquals(Arrays.asList("/click", "/log"), paths(2));
    }

    @Test
    public void showUrlsFireOnlyWithAStoredConfig() throws Exception {
        AdInfo ad = ad("");
        String config = ConfigStore.read(app);
        // With the empty config the first reportCore fires nothing; once the saved config is
        // restored, the second call fires one /show.
        ConfigStore.save(app, "");
        AdEventReporter.reportCore(ad);
        ConfigStore.save(app, config);
        AdEventReporter.reportCore(ad);
        assertEquals(Collections.singletonList("/show"), paths(1));
    }

    @Test
    public void launchIsReportedAgainstTheLastShowExceptForABidSlot() throws Exception {
        AdInfo ad = ad("");
        AdEventReporter.reportPerformance(app, ad, "feed", null, null);
        received(2);
        // A slot with bidAdm set starts no launch report, so the count stays at two.
        AdEventReporter.reportSlot(new AdSlot("code", "bid", 0));
        received(2);
        // Without bidAdm, a launch event goes out tagged like the stored show; it is the third
        // request, after the two that arrived earlier.
        AdEventReporter.reportSlot(new AdSlot("code", null, 0));
        assertEvent(new JSONObject(received(3).get(2).body), "feed", "", ad);
    }

    @Test
    public void launchLongAfterTheShowSendsNothingAndForgetsTheShow() throws Exception {
        // Stores a show made 601000 ms ago; the launch report then sends nothing and clears the
        // cache.
        LaunchCache.save(ad("").toJson().toString(), "feed", System.currentTimeMillis() - 601000);
        AdEventReporter.reportLaunch("launch");
        shadowOf(Looper.getMainLooper()).idle();
        // The clearing happens on a pool thread, so this polls up to 5 s for the stored time to
        // read 0.
        for (int i = 0; i < 50 && LaunchCache.getTime() != 0; i++) Thread.sleep(100);
        assertEquals("", LaunchCache.getAdJson());
        received(0);
    }

    @Test
    public void timerReportGoesOutOnlyWithAContextAndWhenSettingsAllow() throws Exception {
        AdInfo ad = ad("");
        // A null context, and then reporting turned off, must both send nothing; only the third
        // call sends.
        AdEventReporter.reportTimer(null, ad, "video", new DurationTimer());
        config(false);
        AdEventReporter.reportTimer(app, ad, "video", new DurationTimer());
        received(0);
        config(true);
        AdEventReporter.reportTimer(app, ad, "video", new DurationTimer());
        JSONObject event = event();
        assertEvent(event, "video", "", ad);
        // The timer was just made, so only a non-negative duration can be checked.
        assertTrue(event.getJSONObject("data").getLong("") >= 0);
    }

    @Test
    public void flagsGoOutOnlyForReportModeTwoWithTheMaterial() throws Exception {
        // report_mode 1 sends nothing; report_mode 2 sends the material as JSON text.
        AdEventReporter.reportFlags(ad(",'report_mode':1"), "feed", 1, 2, true);
        AdEventReporter.reportFlagsWithText(ad(",'report_mode':2,'material':{'m':1}"), "feed", 1, 2, true, "text");
        assertEquals("{\"m\":1}", payload(event()).getString(""));
    }

    @Test
    public void countGoesOutOnlyWithinItsRange() throws Exception {
        AdInfo ad = ad("");
        // 0 and 200000 fall outside the accepted range and are dropped; only 5 goes out.
        AdEventReporter.reportCount(ad, "feed", 0);
        AdEventReporter.reportCount(ad, "feed", 200000);
        AdEventReporter.reportCount(ad, "feed", 5);
        assertEquals(5, payload(event()).getLong(""));
    }

    private static ExtraProvider provider(final boolean enabled) {
        return new ExtraProvider() {
            @Override
            public void fill(JSONObject json) throws JSONException {
                // Marks the payload so the test can see that fill ran.
                json.put("filled", 1);
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public JSONObject getExtra() {
                return new JSONObject();
            }
        };
    }

    @Test
    public void callbackGoesOutOnlyWithAnEnabledProvider() throws Exception {
        AdInfo ad = ad("");
        AdEventReporter.reportCallback("ok", ad, "feed", provider(false));
        AdEventReporter.reportCallback("ok", ad, "feed", provider(true));
        assertEvent(event(), "feed", "", ad);
    }

    @Test
    public void mapReportLetsTheProviderFillThePayload() throws Exception {
        AdEventReporter.reportMap(app, ad(""), "feed", "", 1, 2, null, provider(true));
        assertEquals(1, payload(event()).getInt("filled"));
    }

    @Test
    public void adTypeEventCarriesTheAdsMode() throws Exception {
        // The payload carries the ad's mode, 3, and not the slot's native_ad_type, 5.
        AdInfo ad = ad(",'mode':3,'slot':{'native_ad_type':5}");
        AdEventReporter.reportAdEvent(app, ad, "feed");
        JSONObject event = event();
        assertEvent(event, "feed", "", ad);
        assertEquals(3, payload(event).getInt(""));
    }

    @Test
    public void warmUpSendsAMonitorEvent() throws Exception {
        // Expected to send through MonitorCenter, hence category monitor.
        AdEventReporter.warmUpTask();
        assertEquals("monitor", event().getString("category"));
    }

    @Test
    public void cacheEntryIsKeptUnderItsLabel() {
        AdEventReporter.saveCacheEntry(app, "splash", 42);
        // Read straight from the preferences file that CacheStore writes.
        assertEquals(42, app.getSharedPreferences("ad_sdk_cache", Context.MODE_PRIVATE).getLong("splash", 0));
    }

    /**
     * Records the thread it ran on and releases a latch, so a test can wait for a dispatched task
     * and see where it ran.
     */
    private static class Probe extends NamedTask {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Thread thread;

        Probe() {
            super("probe");
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            done.countDown();
        }

        Thread awaitThread() throws InterruptedException {
            // Fails the test if the task hasn't run within 5 s.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            return thread;
        }
    }

    @Test
    public void dispatchedTaskRunsOnThePool() throws Exception {
        Probe fromMain = new Probe();
        // From the main thread the task is only posted, so it must not run within 300 ms, before
        // the looper is idled.
        AdEventReporter.dispatchTask(fromMain);
        assertFalse(fromMain.done.await(300, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        final Thread pool = fromMain.awaitThread();
        final Probe fromPool = new Probe();
        final Thread[] outer = new Thread[1];
        AdEventReporter.dispatchTask(new NamedTask("outer") {
            @Override
            public void run() {
                outer[0] = Thread.currentThread();
                // Dispatched from a pool thread, the task runs at once on that same thread.
                AdEventReporter.dispatchTask(fromPool);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Thread inner = fromPool.awaitThread();
        assertEquals(outer[0], inner);
        Probe fromOther = new Probe();
        // From a thread that is neither main nor pool, the task still runs on a pool thread, never
        // on the caller's.
        Thread other = new Thread(() -> AdEventReporter.dispatchTask(fromOther));
        other.start();
        assertFalse(fromOther.awaitThread() == other);
        other.join();
        // The same thread group as before confirms the task ran on a pool thread.
        assertEquals(pool.getThreadGroup(), fromOther.thread.getThreadGroup());
    }
}
