/*
 * Drives the SDK once from start to finish and prints every request AdServerStub received. It sets
 * up the environment, stores a config whose event URL points at the server, and parses an ad whose
 * show and event URLs point there too. It then fires several reports. Work posted from the main
 * thread only reaches the worker pool once the main looper is idled, so each batch of reports is
 * followed by idle() and then a wait.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import adserver.AdServerStub;

import com.bytedance.sdk.openadsdk.core.AdParser;
import com.bytedance.sdk.openadsdk.core.ConfigStore;
import com.bytedance.sdk.openadsdk.core.SdkEnvironment;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.event.AdEventReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The library in an app, on Robolectric: a few reports reach the ad-server stand-in
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        AdServerStub server = new AdServerStub();
        Context app = RuntimeEnvironment.getApplication();
        SdkEnvironment.init(app);
        // Turns reporting on and sends events to /event_log; reports read this config when they
        // send, so it must be saved first.
        ConfigStore.save(app, "{'report_enabled':true,'event_url':'" + server.url("/event_log") + "'}");
        // load_time is in seconds and is set three seconds before now.
        AdInfo ad = AdParser.parse(new JSONObject("{'ad_id':'ad-1','log_tag':'feed','event_tag':'landing_page',"
                + "'load_time':" + (System.currentTimeMillis() / 1000 - 3) + ",'page_url':'https://example.com/page',"
                + "'show_urls':['" + server.url("/show?ad=ad-1") + "'],"
                + "'event_urls':['" + server.url("/event?ad=ad-1") + "'],'extra':{'campaign':'winter'}}"));

        AdEventReporter.reportEvent(app, ad, "feed_ad", "click");
        AdEventReporter.EventTasks.reportBasic(ad);
        AdEventReporter.reportPerformance(app, ad, "feed_ad", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 10 s for the first four requests, so the launch report comes after the
        // earlier reports.
        server.await(4, 10000);
        AdEventReporter.reportLaunch("app_launch");
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("The ad-server stand-in received:");
        for (AdServerStub.Request request : server.await(5, 10000)) {
            System.out.println("  " + request);
        }
        server.stop();
    }
}
