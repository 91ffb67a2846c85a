/*
 * Builds and sends ad analytics events. Each public report method turns an AdInfo plus its own
 * arguments into a JSONObject payload and hands it to AdEvent.Builder together with a tag and a
 * label. Most methods end in sendToBuilder, which adds the ad's extra data and request info and
 * then sends. A few build the event themselves, such as postReport, sendEvent, reportWithHeader,
 * reportFullEvent and reportPerformance. Work leaves the caller through dispatchTask. Some paths
 * also ping ad URLs through Uploader only when ConfigStore holds a non-empty value, or mark the ad
 * in AdStateTracker.
 */
package com.bytedance.sdk.openadsdk.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.WorkerThread;

import com.bykv.vk.openvk.preload.falconx.loader.ILoader;
import com.bytedance.JProtect;
import com.bytedance.sdk.component.adexpress.widget.FlowLightView;
import com.bytedance.sdk.component.res.ResStrings;
import com.bytedance.sdk.component.res.common.CommonStrings;
import com.bytedance.sdk.component.res.common.CommonTexts;
import com.bytedance.sdk.component.res.data.DataStrings;
import com.bytedance.sdk.component.task.NamedTask;
import com.bytedance.sdk.component.task.TaskPool;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.component.utils.MainHandler;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.AdParser;
import com.bytedance.sdk.openadsdk.core.AdStateTracker;
import com.bytedance.sdk.openadsdk.core.ConfigStore;
import com.bytedance.sdk.openadsdk.core.SdkEnvironment;
import com.bytedance.sdk.openadsdk.core.cache.CacheStore;
import com.bytedance.sdk.openadsdk.core.flow.FlowStrings;
import com.bytedance.sdk.openadsdk.core.model.AdHeader;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.core.model.ModelStrings;
import com.bytedance.sdk.openadsdk.core.stat.StatHelper;
import com.bytedance.sdk.openadsdk.core.track.check.TrackChecker;
import com.bytedance.sdk.openadsdk.event.callback.EventCallback;
import com.bytedance.sdk.openadsdk.event.upload.Uploader;
import com.bytedance.sdk.openadsdk.helper.DeviceInfo;
import com.bytedance.sdk.openadsdk.helper.DurationTimer;
import com.bytedance.sdk.openadsdk.helper.EventTagHelper;
import com.bytedance.sdk.openadsdk.helper.HelperStrings;
import com.bytedance.sdk.openadsdk.helper.LaunchCache;
import com.bytedance.sdk.openadsdk.helper.TaskDispatcher;
import com.bytedance.sdk.openadsdk.monitor.MonitorCenter;
import com.bytedance.sdk.openadsdk.net.UrlHelper;
import com.bytedance.sdk.openadsdk.preload.LoaderStats;

import org.json.JSONObject;

import java.util.Map;

/**
 * Has only static methods and no fields. All state lives in the collaborators and in the final
 * values each anonymous task captures.
 */
public class AdEventReporter {

    // Forces this class to be loaded ahead of its first use
    @WorkerThread
    public static void preloadClass() {
        try {
            // Looks the class up by its own name through the caller's class loader. The ignored
            // ClassNotFoundException means callers never see this call throw.
            Class.forName(AdEventReporter.class.getName());
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * Queues one task on TaskPool, not on TaskDispatcher. The task reports an empty JSONObject to
     * MonitorCenter under a TrackChecker.CheckTask key. Any Throwable is printed and swallowed, so
     * a failure inside MonitorCenter cannot escape into the pool thread.
     */
    public static void warmUpTask() {
        TaskPool.execute(new NamedTask(
                DataStrings.decode("")) {
            @Override
            public void run() {
                try {
                    MonitorCenter.getInstance().report(
                            TrackChecker.CheckTask.decode(""),
                            new JSONObject()
                    );
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decides the thread for every report here. A null task is dropped. When
     * TaskDispatcher.shouldPost() is true, the task is posted to the main handler and from there
     * executed by TaskDispatcher at Thread.MAX_PRIORITY. Otherwise, a caller already on a worker
     * thread runs the task inline, and any other caller hands it straight to TaskDispatcher. Many
     * tasks call sendToBuilder, which dispatches again. In the non-posting mode that nested
     * dispatch runs inline instead of costing a second hop.
     */
    public static void dispatchTask(NamedTask task) {
        if (task == null) return;

        if (TaskDispatcher.shouldPost()) {
            // Posting first means the hand-off to TaskDispatcher happens on the main thread, after
            // whatever the main looper already has queued. So even worker-thread callers do not
            // run the task synchronously in this mode.
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    TaskDispatcher.execute(task, Thread.MAX_PRIORITY);
                }
            });
        } else {
            if (TaskDispatcher.isWorkerThread()) {
                // Synchronous run: the task has finished before dispatchTask returns. Code after a
                // report call on a worker thread may therefore see the report's side effects, such
                // as a modified payload object.
                task.run();
            } else {
                TaskDispatcher.execute(task, Thread.MAX_PRIORITY);
            }
        }
    }

    /**
     * Pings the ad's show URLs only when ConfigStore returns a non-empty value for the SDK
     * context. Otherwise the call does nothing. adModel is dereferenced without a check, so it
     * must not be null. reportPerformance calls this for ads that are not yet tracked and do not
     * need a TrackChecker pass.
     */
    public static void reportCore(final AdInfo adModel) {
        if (!TextUtils.isEmpty(ConfigStore.read(
                SdkEnvironment.getContext()))) {
            Uploader.send(
                    UrlHelper.build(adModel.getShowUrls(), true)
            );
        }
    }

    /**
     * Records the call time before dispatching, so the event is timed at the call and not when the
     * task gets to run. The task sends an event only when LaunchCache holds an ad cached at most
     * 600000 ms (ten minutes) ago and not in the future. In every other case the cache is cleared.
     */
    public static void reportLaunch(final String eventTag) {
        final long startTime = System.currentTimeMillis();
        AdEventReporter.dispatchTask(
                new NamedTask(DataStrings.decode("")) {
                    @Override
                    public void run() {
                        try {
                            // eventTag goes into the inner object as payload data. The sent event
                            // later uses the tag stored in LaunchCache instead.
                            JSONObject outerJson = new JSONObject();
                            JSONObject innerJson = new JSONObject();
                            innerJson.put(
                                    ModelStrings.decode(""),
                                    eventTag
                            );
                            // The inner object is stored as its string form, not as a nested
                            // object, so the receiver gets JSON text inside JSON. Several methods
                            // below follow the same pattern.
                            outerJson.put(ModelStrings.decode(""), innerJson.toString());
                            // Example: a cache time of 1000 ms and a current time of 301000 ms
                            // give diff 300000, which is inside the window. A cache time later
                            // than now gives a negative diff and goes to the clearing branch.
                            long diff = System.currentTimeMillis() - LaunchCache.getTime();
                            if (diff <= 600000 && diff >= 0) {
                                // The age in milliseconds is added only on the sending path, after
                                // the window check has passed.
                                outerJson.put(TrackChecker.Keys.decode(""), diff);
                                // A malformed cached JSON string throws here. The outer catch
                                // swallows it, so nothing is sent and the cache is not cleared.
                                AdInfo cachedAd =
                                        AdParser.parse(
                                                new JSONObject(LaunchCache.getAdJson())
                                        );
                                // When AdParser yields no ad, the task ends without sending and
                                // also without clearing the cache.
                                if (cachedAd == null) {
                                    return;
                                }
                                // Goes through sendEvent on the task's own thread, with the call
                                // time captured before dispatch as the event time.
                                AdEventReporter.sendEvent(
                                        startTime,
                                        cachedAd,
                                        LaunchCache.getTag(),
                                        TrackChecker.Keys.decode(""),
                                        outerJson,
                                        null,
                                        null
                                );
                            } else {
                                // Removes stale or future-dated entries, so a later reportLaunch
                                // cannot report them.
                                LaunchCache.clear();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
        );
    }

    /**
     * A slot with a non-empty bid adm is not reported at all. A null slot still reports, with an
     * empty code ID as the payload tag.
     */
    public static void reportSlot(AdSlot adSlot) {
        String codeId = "";
        if (adSlot != null) {
            if (!TextUtils.isEmpty(adSlot.getBidAdm())) {
                return;
            }
            codeId = adSlot.getCodeId();
        }
        reportLaunch(codeId);
    }

    /**
     * Sends on the calling thread with no dispatch. Unlike sendToBuilder, it passes the ad's extra
     * data through setExtraData and does not merge request info into the payload. A null adModel
     * is ignored. Both reportLaunch and reportMapWithTime call it from inside tasks they have
     * already dispatched.
     */
    public static void sendEvent(
            final long startTime,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final JSONObject extraJson,
            final ExtraProvider eventSegment,
            final EventCallback trackEventCallback
    ) {
        if (adModel == null) return;
        // startTime becomes the event time, so callers pass the moment they captured rather than
        // the send moment.
        new AdEvent.Builder(startTime)
                .setValue(adModel.getAdId())
                .setTrackInfo(adModel.getTrackInfo())
                .setExtraData(adModel.getExtraData())
                .setLogTag(adModel.getLogTag())
                .setTag(eventTag)
                .setLabel(eventLabel)
                .setData(extraJson)
                .send(trackEventCallback);
    }

    /**
     * Groups report methods whose whole body, including the checks on the ad, runs inside a
     * dispatched task. Each one catches Throwable and logs it with Log.d, so a bad argument drops
     * the event quietly instead of crashing the worker.
     */
    public static class EventTasks {

        /**
         * Sends nothing when EventTagHelper gives no tag for the ad, or when the ad has no page
         * URL. The request ID and the page URL go into an inner object, and its string form
         * becomes the single payload value.
         */
        public static void reportBasic(final AdInfo adModel) {
            dispatchTask(
                    new NamedTask(FlowLightView.decode("")) {
                        @Override
                        public void run() {
                            try {
                                String tag = EventTagHelper.getTag(adModel);
                                if (tag == null || TextUtils.isEmpty(adModel.getPageUrl())) return;

                                JSONObject eventData = new JSONObject();
                                eventData.put(TrackChecker.CheckTask.decode(""), adModel.getRequestId());
                                eventData.put(TrackChecker.CheckTask.decode(""), adModel.getPageUrl());
                                JSONObject outerJson = new JSONObject();
                                outerJson.put(TrackChecker.CheckTask.decode(""), eventData.toString());
                                // The event time is taken inside the task, not at the call.
                                sendToBuilder(System.currentTimeMillis(), null, adModel, tag,
                                        TrackChecker.CheckTask.decode(""), outerJson);
                            } catch (Throwable ex) {
                                Log.d(TrackChecker.CheckTask.decode(""), TrackChecker.CheckTask.decode(""), ex);
                            }
                        }
                    }
            );
        }

        /**
         * Same flow as reportBasic. The difference is that extraJson is also nested as an object
         * inside the inner object before that object is turned into a string. A null extraJson
         * leaves its key out, because JSONObject.put with a null value removes the mapping.
         */
        public static void reportWithExtra(
                final AdInfo adModel,
                final JSONObject extraJson
        ) {
            dispatchTask(
                    new NamedTask(FlowLightView.decode("")) {
                        @Override
                        public void run() {
                            try {
                                String tag = EventTagHelper.getTag(adModel);
                                if (tag == null || TextUtils.isEmpty(adModel.getPageUrl())) return;

                                JSONObject eventData = new JSONObject();
                                eventData.put(HelperStrings.decode(""), adModel.getRequestId());
                                eventData.put(HelperStrings.decode(""), adModel.getPageUrl());
                                eventData.put(HelperStrings.decode(""), extraJson);
                                JSONObject outerJson = new JSONObject();
                                outerJson.put(HelperStrings.decode(""), eventData.toString());
                                sendToBuilder(System.currentTimeMillis(), null, adModel, tag,
                                        HelperStrings.decode(""), outerJson);
                            } catch (Throwable ex) {
                                Log.d(HelperStrings.decode(""), HelperStrings.decode(""), ex);
                            }
                        }
                    }
            );
        }

        /**
         * Unlike the two methods above, the tag comes from the caller rather than EventTagHelper.
         * The task also drops the event when type is zero or negative. The four int arguments form
         * a child object nested inside the inner object, and the inner object is then stringified
         * for the payload.
         */
        public static void reportInfo(
                final int type,
                final int subType,
                final int min,
                final int sec,
                final AdInfo adModel,
                final String eventTag
        ) {
            dispatchTask(
                    new NamedTask(FlowLightView.decode("")) {
                        @Override
                        public void run() {
                            try {
                                if (eventTag == null) return;
                                // Both conditions are checked inside the task, so a rejected call
                                // still costs one dispatch.
                                if (TextUtils.isEmpty(adModel.getPageUrl()) || type <= 0) return;
                                JSONObject eventData = new JSONObject();
                                eventData.put(FlowStrings.decode(""), adModel.getRequestId());
                                eventData.put(FlowStrings.decode(""), adModel.getPageUrl());
                                // The guard above already returned for an empty page URL or a type
                                // of zero or less. So this flag is 1 whenever this line runs.
                                eventData.put(
                                        FlowStrings.decode(""),
                                        !TextUtils.isEmpty(adModel.getPageUrl()) && type > 0 ? 1 : 0
                                );

                                JSONObject infoChildJson = new JSONObject();
                                infoChildJson.put(FlowStrings.decode(""), type);
                                infoChildJson.put(FlowStrings.decode(""), subType);
                                infoChildJson.put(FlowStrings.decode(""), min);
                                infoChildJson.put(FlowStrings.decode(""), sec);
                                eventData.put(FlowStrings.decode(""), infoChildJson);

                                final JSONObject outerJson = new JSONObject();
                                outerJson.put(FlowStrings.decode(""), eventData.toString());
                                // The SDK context is read here, at run time, rather than taken
                                // from the caller.
                                sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                                        FlowStrings.decode(""), outerJson);
                            } catch (Throwable ex) {
                                Log.d(FlowStrings.decode(""), FlowStrings.decode(""), ex);
                            }
                        }
                    }
            );
        }

        /**
         * The event tag is the helper's tag with a fixed TrackChecker.CheckTask suffix appended.
         * Unlike reportBasic, no page-URL check is made, so only a missing tag stops the event.
         */
        public static void reportPairInfo(
                final int group,
                final int index,
                final AdInfo adModel
        ) {
            dispatchTask(
                    new NamedTask(FlowLightView.decode("")) {
                        @Override
                        public void run() {
                            try {
                                String baseTag = EventTagHelper.getTag(adModel);
                                if (baseTag == null) return;
                                String eventTag = baseTag + TrackChecker.CheckTask.decode("");

                                JSONObject infoJson = new JSONObject();
                                // index and group are written as plain ints inside the inner
                                // object, which is then stored as a string.
                                infoJson.put(TrackChecker.CheckTask.decode(""), index);
                                infoJson.put(TrackChecker.CheckTask.decode(""), group);
                                JSONObject outerJson = new JSONObject();
                                outerJson.put(TrackChecker.CheckTask.decode(""), infoJson.toString());
                                sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                                        TrackChecker.CheckTask.decode(""), outerJson);
                            } catch (Throwable ex) {
                                Log.d(TrackChecker.CheckTask.decode(""), TrackChecker.CheckTask.decode(""), ex);
                            }
                        }
                    }
            );
        }

        /**
         * The label comes from the caller. The tag is the helper's tag with a FlowLightView
         * suffix. extraJson must be non-null: its toString would otherwise throw, and the catch
         * would only log the failure and send nothing.
         */
        public static void reportText(
                final String label,
                final JSONObject extraJson,
                final AdInfo adModel
        ) {
            dispatchTask(
                    new NamedTask(FlowLightView.decode("")) {
                        @Override
                        public void run() {
                            try {
                                String baseTag = EventTagHelper.getTag(adModel);
                                if (baseTag == null) return;
                                String eventTag = baseTag + FlowLightView.decode("");
                                JSONObject outerJson = new JSONObject();
                                outerJson.put(FlowLightView.decode(""), extraJson.toString());
                                sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag, label, outerJson);
                            } catch (Throwable ex) {
                                Log.d(FlowLightView.decode(""), FlowLightView.decode(""), ex);
                            }
                        }
                    }
            );
        }

        /**
         * The task reads the LoaderStats count for the loader and tone pair, so the count is the
         * one at run time. The flag is 1 only when the ad has a page URL and that count is
         * positive. For example, a count of 3 with a page URL gives 1, and a count of 0 gives 0.
         * occurTime is stored in the payload, while the event itself is timed when the task runs.
         */
        public static void reportLoader(
                final long occurTime,
                final AdInfo adModel,
                final String eventTag,
                final ILoader loader,
                final String tone
        ) {
            dispatchTask(
                    new NamedTask(FlowLightView.decode("")) {
                        @Override
                        public void run() {
                            try {
                                if (eventTag == null) return;
                                int loaderRepeatCount = LoaderStats.getInstance()
                                        .count(loader, tone);

                                JSONObject eventData = new JSONObject();
                                eventData.put(ResStrings.decode(""), adModel.getRequestId());
                                eventData.put(ResStrings.decode(""), adModel.getPageUrl());
                                eventData.put(
                                        ResStrings.decode(""),
                                        !TextUtils.isEmpty(adModel.getPageUrl()) && loaderRepeatCount > 0 ? 1 : 0
                                );
                                eventData.put(ResStrings.decode(""), occurTime);

                                JSONObject loaderJson = new JSONObject();
                                // The raw count is kept separately in a nested object, so the
                                // receiver sees both the count and the derived flag.
                                loaderJson.put(ResStrings.decode(""), loaderRepeatCount);
                                eventData.put(ResStrings.decode(""), loaderJson);

                                final JSONObject outerJson = new JSONObject();
                                outerJson.put(ResStrings.decode(""), eventData.toString());
                                sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                                        ResStrings.decode(""), outerJson);
                            } catch (Throwable ex) {
                                Log.d(
                                        ResStrings.decode(""),
                                        ResStrings.decode(""),
                                        ex
                                );
                            }
                        }
                    }
            );
        }
    }

    /**
     * Captures the call time, then builds the payload inside a task and sends it directly through
     * AdEvent.Builder. If the ad has a header, the payload holds the header's JSON with the load
     * result, jump type, extra entries and ad mode added. The payload also holds the ad's extra
     * data, seconds since load and request info. Afterwards, two checks against ModelStrings
     * labels decide whether event URLs are pinged (which also needs a ConfigStore value) and
     * whether AdStateTracker.trackEvent runs.
     */
    @JProtect
    @Keep
    public static void reportWithHeader(
            Context context,
            String eventLabel,
            AdInfo adModel,
            AdHeader headerAd,
            String eventTag,
            boolean headerLoadSuccess,
            Map<String, Object> extra,
            int jumpType
    ) {
        final long startTime = System.currentTimeMillis();
        dispatchTask(
                new NamedTask(ModelStrings.decode("")) {
                    @Override
                    public void run() {
                        if (adModel == null) return;
                        JSONObject outerJson = new JSONObject();
                        try {
                            if (headerAd != null) {
                                JSONObject headerJson = headerAd.toJson();
                                headerJson.put(ModelStrings.decode(""), headerLoadSuccess);
                                // Only jump types 1 and 2 are recorded. 0, 3 or any negative value
                                // leaves the key out.
                                if (jumpType >= 1 && jumpType <= 2) {
                                    headerJson.put(ModelStrings.decode(""), jumpType);
                                }
                                if (extra != null) {
                                    // Extra entries are written after the load result and jump
                                    // type, so an entry with the same key replaces them. The ad
                                    // mode is written after the entries, so no entry can replace
                                    // it.
                                    for (Map.Entry<String, Object> entry : extra.entrySet()) {
                                        headerJson.put(entry.getKey(), entry.getValue());
                                    }
                                }
                                headerJson.put(
                                        ModelStrings.decode(""),
                                        adModel.getMode()
                                );
                                // The header object is stored as a string. Without a header ad,
                                // the payload carries only the extra data, the show time and the
                                // request info.
                                outerJson.put(ModelStrings.decode(""), headerJson.toString());
                            }
                            outerJson.putOpt(ModelStrings.decode(""), adModel.getExtraData());
                            // The division is on longs, so it truncates to whole seconds before
                            // widening to double. For example, 12345 ms becomes 12.0. The
                            // subtraction then treats getLoadTime as being in the same unit.
                            double currentTime = System.currentTimeMillis() / 1000L;
                            float showTime = (float) (currentTime - adModel.getLoadTime());
                            // The negated comparison also catches NaN. So a load time in the
                            // future and an unusable result both report 0.
                            if (!(showTime > 0)) {
                                showTime = 0f;
                            }
                            outerJson.putOpt(ModelStrings.decode(""), showTime);
                            outerJson.putOpt(ModelStrings.decode(""), adModel.getRequestInfo());
                        } catch (Exception ignored) {
                        }
                        // Runs even if building the payload failed. The catch above swallows the
                        // error and keeps whatever keys were already put.
                        new AdEvent.Builder(startTime)
                                .setTag(eventTag)
                                .setLabel(eventLabel)
                                .setValue(adModel.getAdId())
                                .setLogTag(adModel.getLogTag())
                                .setData(outerJson)
                                .setTrackInfo(adModel.getTrackInfo())
                                .send(null);

                        // The URL ping happens after the event has been handed to the builder, on
                        // the same task thread.
                        if (!TextUtils.isEmpty(ConfigStore.read(SdkEnvironment.getContext()))
                                && ModelStrings.decode("").equals(eventLabel)) {
                            Uploader.send(UrlHelper.build(adModel.getEventUrls(), true));
                        }
                        if (ModelStrings.decode("").equals(eventLabel)) {
                            AdStateTracker.trackEvent(adModel);
                        }
                    }
                }
        );
    }

    /**
     * Builds the payload on the calling thread: the current time in an inner object stored as a
     * string. sendToBuilder then does the dispatch.
     */
    public static void reportRecord(final AdInfo adModel, final String eventTag) {
        if (adModel == null) return;
        JSONObject outerJson = new JSONObject();
        JSONObject innerJson = new JSONObject();
        try {
            innerJson.put(HelperStrings.decode(""), System.currentTimeMillis());
            outerJson.put(HelperStrings.decode(""), innerJson.toString());
        } catch (Exception ignored) {
        }
        sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                HelperStrings.decode(""), outerJson);
    }

    /**
     * Delegates straight to CacheStore.save with no checks and sends no event.
     */
    public static void saveCacheEntry(final Context context, final String label, final long value) {
        CacheStore.save(context, label, value);
    }

    /**
     * Adds no data of its own. It delegates to reportSimpleWithTag with a fixed tag from
     * DataStrings' sibling ResStrings.
     */
    public static void reportSimple(final Context context, final AdInfo adModel) {
        if (adModel == null) return;
        reportSimpleWithTag(
                context,
                adModel,
                ResStrings.decode("")
        );
    }

    /**
     * The value is capped at 600000. For example, 900000 is sent as 600000, while 1500 stays 1500.
     * Negative values pass unchanged. The inner object, with a fixed string, a 0 and the ad mode,
     * is nested as an object here, not as a string. putOpt skips null values, so a null mode
     * simply leaves its key out.
     */
    public static void reportDuration(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final long value
    ) {
        if (adModel == null) return;
        JSONObject outerJson = new JSONObject();
        try {
            JSONObject innerJson = new JSONObject();
            innerJson.putOpt(DataStrings.decode(""), DataStrings.decode(""));
            innerJson.putOpt(DataStrings.decode(""), 0);
            innerJson.putOpt(DataStrings.decode(""), adModel.getMode());
            outerJson.putOpt(DataStrings.decode(""), innerJson);
            outerJson.put(DataStrings.decode(""), Math.min(value, 600000L));
        } catch (Exception ignored) {
        }
        reportJsonWithFlag(context, adModel, eventTag,
                DataStrings.decode(""), outerJson);
    }

    /**
     * The null check sits inside the task, so a call with a null ad still costs one dispatch. The
     * flag is encoded as 1 for true and 2 for false, never as 0. time is written at the top level
     * beside the stringified inner object.
     */
    public static void reportFlagWithTime(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final long time,
            final boolean flag
    ) {
        dispatchTask(
                new NamedTask(ModelStrings.decode("")) {
                    @Override
                    public void run() {
                        if (adModel == null) return;
                        JSONObject innerJson = new JSONObject();
                        JSONObject outerJson = new JSONObject();
                        try {
                            innerJson.put(FlowLightView.decode(""), flag ? 1 : 2);
                            outerJson.put(FlowLightView.decode(""), innerJson.toString());
                            outerJson.put(FlowLightView.decode(""), time);
                        } catch (Throwable e) {
                            Logger.debug(e.toString());
                        }
                        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag,
                                FlowLightView.decode(""), outerJson);
                    }
                }
        );
    }

    /**
     * Reads the timer's duration on the calling thread, before dispatching, so later changes to
     * the timer do not affect the event. timer must therefore be non-null. Inside the task, the
     * event is dropped when context is null or the SDK settings turn reporting off. The label is
     * chosen from the event tag, and eventTag must be non-null because its hashCode is taken.
     */
    @JProtect
    @Keep
    public static void reportTimer(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final DurationTimer timer
    ) {
        if (adModel == null) return;
        final long startTime = System.currentTimeMillis();
        final long duration = timer.getDuration();
        dispatchTask(
                new NamedTask(CommonTexts.decode("")) {
                    @Override
                    public void run() {
                        if (context == null) return;
                        if (!SdkEnvironment.getSettings().isReportEnabled()) return;
                        JSONObject dataJson = new JSONObject();
                        try {
                            dataJson.put(DataStrings.decode(""), duration);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Find which known event tag was passed in; the label depends on it
                        int index = -1;
                        // The hash code narrows the tag to one candidate, and equals confirms it,
                        // because distinct strings can share a hash code. A tag that matches no
                        // case keeps index at -1.
                        switch (eventTag.hashCode()) {
                            case -1695837674:
                                if (eventTag.equals(DataStrings.decode(""))) {
                                    index = 0;
                                }
                                break;
                            case -1364000502:
                                if (eventTag.equals(DataStrings.decode(""))) {
                                    index = 3;
                                }
                                break;
                            case -764631662:
                                if (eventTag.equals(DataStrings.decode(""))) {
                                    index = 4;
                                }
                                break;
                            case -712491894:
                                if (eventTag.equals(DataStrings.decode(""))) {
                                    index = 2;
                                }
                                break;
                            case 1844104722:
                                if (eventTag.equals(DataStrings.decode(""))) {
                                    index = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        // Each recognised tag index maps to its own DataStrings label.
                        String eventLabel;
                        if (index == 0) {
                            eventLabel = DataStrings.decode("");
                        } else if (index == 1) {
                            eventLabel = DataStrings.decode("");
                        } else if (index == 2) {
                            eventLabel = DataStrings.decode("");
                        } else if (index == 3) {
                            eventLabel = DataStrings.decode("");
                        } else if (index == 4) {
                            eventLabel = DataStrings.decode("");
                        } else {
                            // An unrecognised tag is still sent, with an empty label, rather than
                            // dropped.
                            eventLabel = "";
                        }
                        sendToBuilder(startTime, context, adModel, eventTag, eventLabel, dataJson);
                    }
                }
        );
    }

    /**
     * Builds a fixed inner object holding a ResStrings value and 0, nested as an object, and sends
     * it through reportJsonWithFlag with a ResStrings label. A null ad is ignored before any
     * payload is built.
     */
    public static void reportSimpleWithTag(
            final Context context,
            final AdInfo adModel,
            final String eventTag
    ) {
        if (adModel == null) return;
        JSONObject outerJson = new JSONObject();
        try {
            JSONObject innerJson = new JSONObject();
            innerJson.putOpt(ResStrings.decode(""),
                    ResStrings.decode(""));
            innerJson.putOpt(ResStrings.decode(""), 0);
            outerJson.putOpt(ResStrings.decode(""), innerJson);
        } catch (Exception ignored) {
        }
        reportJsonWithFlag(context, adModel, eventTag,
                ResStrings.decode(""), outerJson);
    }

    /**
     * Forwards the current time and its arguments to postReport. It behaves the same as
     * reportEvent.
     */
    public static void reportPair(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel
    ) {
        if (adModel == null) return;
        postReport(System.currentTimeMillis(), context, adModel, eventTag, eventLabel);
    }

    /**
     * Forwards the current time and its arguments to postReport, so the payload holds only the
     * ad's extra data and request info.
     */
    public static void reportEvent(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel
    ) {
        if (adModel == null) return;
        postReport(System.currentTimeMillis(), context, adModel, eventTag, eventLabel);
    }

    /**
     * Inside a task, builds a payload from only the ad's extra data and request info and sends it
     * with the given start time. putOpt skips null values, so an ad without extra data simply
     * lacks that key. It does not go through sendToBuilder, so there is no second dispatch.
     */
    @JProtect
    @Keep
    private static void postReport(final long startTime, final Context context, final AdInfo adModel,
                                   final String eventTag, final String eventLabel) {
        if (adModel == null) return;
        dispatchTask(
                new NamedTask(HelperStrings.decode("")) {
                    @Override
                    public void run() {
                        JSONObject dataJson = new JSONObject();
                        try {
                            dataJson.putOpt(CommonStrings.decode(""), adModel.getExtraData());
                            dataJson.putOpt(CommonStrings.decode(""), adModel.getRequestInfo());
                        } catch (Exception e1) {
                        }
                        new AdEvent.Builder(startTime)
                                .setTag(eventTag)
                                .setLabel(eventLabel)
                                .setValue(adModel.getAdId())
                                .setLogTag(adModel.getLogTag())
                                .setData(dataJson)
                                .setTrackInfo(adModel.getTrackInfo())
                                .send(null);
                    }
                }
        );
    }

    /**
     * The tag argument, not eventTag, goes into the nested detail object. eventTag names the
     * event, and the label is fixed from CommonTexts.
     */
    public static void reportStrings(
            final AdInfo adModel,
            final String eventTag,
            final String tag
    ) {
        if (adModel == null) return;
        JSONObject outerJson = new JSONObject();
        JSONObject detailJson = new JSONObject();
        try {
            detailJson.putOpt(CommonStrings.decode(""), tag);
            outerJson.putOpt(CommonStrings.decode(""), detailJson);
        } catch (Exception e) {
        }
        sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                CommonTexts.decode(""), outerJson);
    }

    /**
     * observerTime is always written. jsonObject is nested as an object, not a string, and is left
     * out when null.
     */
    public static void reportLongWithJson(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final long observerTime,
            final JSONObject jsonObject
    ) {
        if (adModel == null) return;
        JSONObject outerJson = new JSONObject();
        try {
            outerJson.put(HelperStrings.decode(""), observerTime);
            if (jsonObject != null) {
                outerJson.putOpt(HelperStrings.decode(""), jsonObject);
            }
        } catch (Exception ignored) {
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outerJson);
    }

    /**
     * ct and zoom go at the top level. Map entries go into an inner object that is stringified.
     * For either of two HelperStrings labels, a non-null nativeSegment also fills the inner object
     * after the map entries, so it can replace entries with the same key.
     */
    public static void reportMap(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final long ct,
            final int zoom,
            final Map<String, Object> data,
            final ExtraProvider nativeSegment
    ) {
        if (adModel == null) return;
        JSONObject outerJson = new JSONObject();
        JSONObject innerJson = new JSONObject();
        try {
            outerJson.put(HelperStrings.decode(""), ct);
            outerJson.put(HelperStrings.decode(""), zoom);
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    innerJson.put(entry.getKey(), entry.getValue());
                }
            }

            if ((HelperStrings.decode("").equals(eventLabel)
                    || HelperStrings.decode("").equals(eventLabel))
                    && nativeSegment != null) {
                nativeSegment.fill(innerJson);
            }
            // If anything above throws, including nativeSegment.fill, this key is never written.
            // The event is still sent with only what was already built.
            outerJson.put(HelperStrings.decode(""), innerJson.toString());
        } catch (Throwable e1) {
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outerJson);
    }

    /**
     * Unlike most methods here, also drops the event when context or jsonObject is null. startTime
     * is only a payload value, while the event itself is timed at the call.
     */
    public static void reportJson(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final long startTime,
            final JSONObject jsonObject
    ) {
        if (adModel == null) return;
        if (context == null) return;
        if (jsonObject == null) return;
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put(CommonTexts.decode(""), startTime);
            extraJson.put(CommonTexts.decode(""), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, extraJson);
    }

    /**
     * With a JSON object, the payload wraps its string form and goes through sendToBuilder. With
     * null, it falls back to postReport, which sends only extra data and request info.
     */
    public static void reportJsonEvent(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final JSONObject jsonObject
    ) {
        if (adModel == null) return;
        if (jsonObject != null) {
            JSONObject outer = new JSONObject();
            try {
                outer.put(FlowLightView.decode(""), jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
        } else {
            postReport(System.currentTimeMillis(), context, adModel, eventTag, eventLabel);
        }
        // Runs on the calling thread, so AdStateTracker.trackEvent may run before the dispatched
        // event has been sent.
        if (FlowLightView.decode("").equals(eventLabel)) {
            AdStateTracker.trackEvent(adModel);
        }
    }

    /**
     * Sends nothing unless both context and jsonObject are non-null. time is written beside the
     * stringified JSON.
     */
    public static void reportJsonWithTime(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final JSONObject jsonObject,
            final long time
    ) {
        if (adModel == null) return;
        if (context != null && jsonObject != null) {
            JSONObject outer = new JSONObject();
            try {
                outer.put(FlowLightView.decode(""), jsonObject.toString());
                outer.put(FlowLightView.decode(""), time);
            } catch (Throwable ignored) {
            }
            sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
        }
    }

    /**
     * Sends the value under a CommonStrings key and label, using the SDK context instead of a
     * caller-supplied one.
     */
    public static void reportLongValue(final AdInfo adModel, final String eventTag, final long value) {
        if (adModel == null) return;
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put(CommonStrings.decode(""), value);
        } catch (Exception ignored) {
        }
        sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                CommonStrings.decode(""), dataJson);
    }

    /**
     * Copies the map entries into an inner object and sends its string form. A null map still
     * sends an empty inner object. Failures are logged with Logger.debug, and the event is sent
     * regardless.
     */
    public static void reportMapEvent(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        JSONObject inner = new JSONObject();
        JSONObject outer = new JSONObject();
        try {
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    inner.put(entry.getKey(), entry.getValue());
                }
            }
            outer.put(CommonStrings.decode(""), inner.toString());
        } catch (Throwable e1) {
            Logger.debug(e1.toString());
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
    }

    /**
     * Same shape as reportMapEvent, but the outer key comes from HelperStrings.
     */
    public static void reportMapWithoutIndex(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        JSONObject inner = new JSONObject();
        JSONObject outer = new JSONObject();
        try {
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    inner.put(entry.getKey(), entry.getValue());
                }
            }
            outer.put(HelperStrings.decode(""), inner.toString());
        } catch (Throwable e1) {
            Logger.debug(e1.toString());
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
    }

    /**
     * A null jsonObject sends an empty payload, which sendToBuilder then fills with extra data and
     * request info.
     */
    public static void reportJsonOnly(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final JSONObject jsonObject
    ) {
        if (adModel == null) return;
        JSONObject outer = new JSONObject();
        if (jsonObject != null) {
            try {
                outer.put(TrackChecker.CheckTask.decode(""), jsonObject.toString());
            } catch (Exception ignored) {
            }
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
    }

    /**
     * Passes data through as is, or a fresh empty object when data is null. The caller's object is
     * then modified in place, because sendToBuilder adds keys to it inside the task.
     */
    @JProtect
    @Keep
    public static void reportJsonWithFlag(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final JSONObject data
    ) {
        if (adModel == null) return;
        JSONObject outer = data == null ? new JSONObject() : data;
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
    }

    /**
     * -1 stands for no time here, so reportMapWithTime leaves the time key out.
     */
    public static void reportMapData(
            final AdInfo adModel,
            final String label,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        reportMapWithTime(adModel, label, -1L, data);
    }

    /**
     * Because -1 marks the absence of a time, a real time of -1 cannot be sent. The event uses a
     * fixed ResStrings tag with the caller's label and goes through sendEvent, which sets the
     * extra data on the builder instead of merging request info into the payload.
     */
    public static void reportMapWithTime(
            final AdInfo adModel,
            final String label,
            final long time,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        final long startTime = System.currentTimeMillis();
        dispatchTask(
                new NamedTask(DataStrings.decode("")) {
                    @Override
                    public void run() {
                        JSONObject outerJson = new JSONObject();
                        try {
                            if (time != -1) {
                                outerJson.put(ResStrings.decode(""), time);
                            }
                            JSONObject innerJson = new JSONObject();
                            if (data != null) {
                                for (Map.Entry<String, Object> entry : data.entrySet()) {
                                    innerJson.put(entry.getKey(), entry.getValue());
                                }
                            }
                            outerJson.put(ResStrings.decode(""), innerJson.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AdEventReporter.sendEvent(
                                startTime,
                                adModel,
                                ResStrings.decode(""),
                                label,
                                outerJson,
                                null,
                                null
                        );
                    }
                }
        );
    }

    /**
     * Adds the ad height after the map entries, so it replaces any map entry with the same key.
     * Any failure is swallowed and the event is still sent.
     */
    public static void reportMapWithHeight(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        JSONObject outer = new JSONObject();
        try {
            JSONObject inner = new JSONObject();
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    inner.put(entry.getKey(), entry.getValue());
                }
            }
            inner.put(ResStrings.decode(""), adModel.getHeight());
            outer.put(ResStrings.decode(""), inner.toString());
        } catch (Exception ignored) {
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
    }

    /**
     * Copies the map into a stringified inner object under a FlowStrings key. Failures are
     * printed, and the event is still sent.
     */
    public static void reportMapWithFlag(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        JSONObject inner = new JSONObject();
        JSONObject outer = new JSONObject();
        try {
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    inner.put(entry.getKey(), entry.getValue());
                }
            }
            outer.put(FlowStrings.decode(""), inner.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
    }

    /**
     * Same payload construction as reportMapWithFlag, with the inner object stringified under a
     * FlowStrings key.
     */
    public static void reportMapWithFilter(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        JSONObject inner = new JSONObject();
        JSONObject outer = new JSONObject();
        try {
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    inner.put(entry.getKey(), entry.getValue());
                }
            }
            outer.put(FlowStrings.decode(""), inner.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outer);
    }

    /**
     * Same map-to-string pattern, with the outer key taken from CommonStrings.
     */
    public static void reportMapWithFormat(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final Map<String, Object> data
    ) {
        if (adModel == null) return;
        JSONObject outerJson = new JSONObject();
        try {
            JSONObject innerJson = new JSONObject();
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    innerJson.put(entry.getKey(), entry.getValue());
                }
            }
            outerJson.put(
                    CommonStrings.decode(""),
                    innerJson.toString()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag, eventLabel, outerJson);
    }

    /**
     * Reports only for ads whose getReportMode() is 2; other ads and null ads are skipped
     * silently. Text is added only when it is non-empty. For secondary values 2 and 5, the ad
     * material's string form is added too. If that throws, the inner object is never written and
     * the event is still sent with an empty payload.
     */
    public static void reportFlagsWithText(
            final AdInfo adModel,
            final String eventTag,
            final int primary,
            final int secondary,
            final boolean status,
            final String text
    ) {
        if (adModel != null && adModel.getReportMode() == 2) {
            JSONObject outer = new JSONObject();
            try {
                JSONObject inner = new JSONObject();
                inner.put(FlowLightView.decode(""), primary);
                inner.put(FlowLightView.decode(""), secondary);
                inner.put(FlowLightView.decode(""), status);

                if (!TextUtils.isEmpty(text)) {
                    inner.put(FlowLightView.decode(""), text);
                }
                if (secondary == 2 || secondary == 5) {
                    inner.put(FlowLightView.decode(""), adModel.getMaterial().toString());
                }
                outer.put(FlowLightView.decode(""), inner.toString());
            } catch (Exception ignored) {
            }
            sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                    FlowLightView.decode(""), outer);
        }
    }

    /**
     * Sends a fully specified event. The category, tag and label come from the caller, sceneId
     * becomes the value and eventId the extra value, and extraJson is the payload. When extraJson
     * is given, it is modified in place. A string-encoded inner object is read from it, possibly
     * extended with device info, and written back as a string, and the event tag is written into
     * it as well.
     */
    @JProtect
    @Keep
    public static void reportFullEvent(
            final AdInfo adModel,
            final String eventCategory,
            final String eventTag,
            final String actionLabel,
            final long sceneId,
            final long eventId,
            final JSONObject extraJson
    ) {
        if (adModel == null) return;
        final long startTime = System.currentTimeMillis();
        dispatchTask(
                new NamedTask(HelperStrings.decode("")) {
                    @Override
                    public void run() {
                        if (extraJson != null) {
                            JSONObject innerJson = new JSONObject();
                            try {
                                String str = extraJson.optString(
                                        FlowStrings.decode(""),
                                        null
                                );
                                // A missing key gives a fresh empty inner object. A string that is
                                // not valid JSON throws, which skips every remaining step of this
                                // block, although the event is still sent.
                                if (str != null) {
                                    innerJson = new JSONObject(str);
                                }
                                // Device info is collected for every label except one specific
                                // FlowStrings label.
                                if (!FlowStrings.decode("")
                                        .equals(actionLabel)) {
                                    innerJson.put(
                                            FlowStrings.decode(""),
                                            DeviceInfo.collect(
                                                    SdkEnvironment.getContext()
                                            )
                                                    .toString()
                                    );
                                }
                                extraJson.put(FlowStrings.decode(""), innerJson.toString());
                                extraJson.put(FlowStrings.decode(""), eventTag);

                                // For this FlowStrings label, the method marks the ad in
                                // AdStateTracker and computes the seconds since the load time
                                // stored in extraJson. It also pings event URLs when ConfigStore
                                // has a value. getString throws when that key is absent, which
                                // skips the show time and the ping.
                                if (FlowStrings.decode("")
                                        .equals(actionLabel)) {
                                    AdStateTracker.trackEvent(adModel);
                                    String loadTime = extraJson.getString(FlowStrings.decode(""));
                                    // Long division truncates to whole seconds before the
                                    // subtraction. The negated check below turns negative and NaN
                                    // results into 0.
                                    double currentTime = System.currentTimeMillis() / 1000L;
                                    float realShow = (float) (currentTime - AdInfo.parseTime(loadTime));
                                    if (!(realShow > 0)) {
                                        realShow = 0f;
                                    }
                                    extraJson.putOpt(FlowStrings.decode(""), realShow);
                                    if (!TextUtils.isEmpty(
                                            ConfigStore.read(
                                                    SdkEnvironment.getContext()
                                            )
                                    )) {
                                        if (adModel != null) {
                                            Uploader.send(
                                                    UrlHelper.build(
                                                            adModel.getEventUrls(), true
                                                    )
                                            );
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Built even when extraJson is null, in which case setData receives null.
                        new AdEvent.Builder(startTime)
                                .setCategory(eventCategory)
                                .setTag(eventTag)
                                .setLabel(actionLabel)
                                .setValue(String.valueOf(sceneId))
                                .setExtValue(String.valueOf(eventId))
                                .setLogTag(adModel.getLogTag())
                                .setData(extraJson)
                                .setTrackInfo(adModel.getTrackInfo())
                                .send(null);

                        if (Logger.isDebugEnabled()) {
                            Logger.info(FlowStrings.decode(""), FlowStrings.decode(""));
                        }
                    }
                }
        );
    }

    /**
     * Drops the event on the calling thread unless nativeSegment is non-null and enabled. Inside
     * the task, callbackResult is always written, and the segment's extra is added as a string
     * only when present.
     */
    @JProtect
    @Keep
    public static void reportCallback(
            final String callbackResult,
            final AdInfo adModel,
            final String eventTag,
            final ExtraProvider nativeSegment
    ) {
        if (adModel == null) return;
        if (nativeSegment == null || !nativeSegment.isEnabled()) {
            return;
        }

        final long startTime = System.currentTimeMillis();
        dispatchTask(
                new NamedTask(CommonStrings.decode("")) {
                    @Override
                    public void run() {
                        JSONObject dataJson = new JSONObject();
                        try {
                            dataJson.put(CommonStrings.decode(""), callbackResult);
                            if (nativeSegment != null && nativeSegment.getExtra() != null) {
                                dataJson.put(CommonStrings.decode(""), nativeSegment.getExtra().toString());
                            }
                        } catch (Throwable ignored) {
                        }
                        sendToBuilder(startTime, SdkEnvironment.getContext(), adModel,
                                eventTag, CommonStrings.decode(""), dataJson);
                    }
                }
        );
    }

    /**
     * beginSec and endSec go into an inner object that is stored as a string. The method does not
     * check their order.
     */
    public static void reportRange(
            final AdInfo adModel,
            final String eventTag,
            final long beginSec,
            final long endSec
    ) {
        if (adModel == null) return;
        dispatchTask(
                new NamedTask(CommonStrings.decode("")) {
                    @Override
                    public void run() {
                        JSONObject dataJson = new JSONObject();
                        JSONObject videoJson = new JSONObject();
                        try {
                            videoJson.put(DataStrings.decode(""), beginSec);
                            videoJson.put(DataStrings.decode(""), endSec);
                            dataJson.put(DataStrings.decode(""), videoJson.toString());
                        } catch (Throwable ignored) {
                        }
                        sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                                DataStrings.decode(""), dataJson);
                    }
                }
        );
    }

    /**
     * Has no null check of its own, but a null adModel is still filtered out by sendToBuilder. The
     * inner object is nested as an object, not as a string.
     */
    public static void reportWithIndex(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final int bidType,
            final long totalMs
    ) {
        JSONObject outerJson = new JSONObject();
        try {
            JSONObject innerJson = new JSONObject();
            innerJson.put(FlowLightView.decode(""), bidType);
            innerJson.put(FlowLightView.decode(""), totalMs);
            outerJson.put(FlowLightView.decode(""), innerJson);
        } catch (Throwable e) {
            Logger.debug(e.toString());
        }
        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag,
                FlowLightView.decode(""), outerJson);
    }

    /**
     * Same as reportFlagsWithText with empty text, so no text key is written.
     */
    public static void reportFlags(
            AdInfo adModel,
            String tag,
            int primary,
            int secondary,
            boolean status
    ) {
        reportFlagsWithText(adModel, tag, primary, secondary, status, "");
    }

    /**
     * In one task, this method marks the ad as started in AdStateTracker and builds a rich
     * payload. The payload holds map entries, mode, style, extra data, seconds since load, request
     * info, a scaled ratio and, for platform 2, a scaled eCPM. The task then records the event in
     * EventRecorder and sends it. Unless the ad is already tracked, it checks or pings the show
     * URLs, and finally it refreshes StatHelper.
     */
    @JProtect
    @Keep
    public static void reportPerformance(
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final Map<String, Object> data,
            final Double eCpm
    ) {
        if (adModel == null) return;
        final long startTime = System.currentTimeMillis();
        dispatchTask(
                new NamedTask(CommonStrings.decode("")) {
                    @Override
                    public void run() {
                        // Stays null if AdStateTracker.trackStart throws, in which case the event
                        // is sent with a null payload.
                        JSONObject outerJson = null;
                        try {
                            AdStateTracker.trackStart(adModel);

                            outerJson = new JSONObject();

                            JSONObject infoJson = new JSONObject();
                            if (data != null) {
                                for (Map.Entry<String, Object> entry : data.entrySet()) {
                                    infoJson.put(entry.getKey(), entry.getValue());
                                }
                            }
                            // mode and style are written after the map entries, so they replace
                            // map entries with the same keys.
                            infoJson.put(TrackChecker.CheckTask.decode(""), adModel.getMode());
                            infoJson.put(TrackChecker.CheckTask.decode(""), adModel.getStyle());

                            outerJson.put(TrackChecker.CheckTask.decode(""), infoJson.toString());
                            outerJson.putOpt(TrackChecker.CheckTask.decode(""), adModel.getExtraData());

                            double currentTime = System.currentTimeMillis() / 1000L;
                            float delta = (float) (currentTime - adModel.getLoadTime());
                            if (!(delta > 0)) delta = 0f;
                            outerJson.putOpt(TrackChecker.CheckTask.decode(""), delta);
                            outerJson.putOpt(TrackChecker.CheckTask.decode(""), adModel.getRequestInfo());
                            String ratio = adModel.getRatio();
                            if (!TextUtils.isEmpty(ratio)) {
                                try {
                                    // The ratio is scaled by 100000 and rounded. For example,
                                    // "0.5" becomes 50000 and "1.23456" becomes 123456. A string
                                    // that does not parse is sent as 0.
                                    int proportion = Math.round(Float.parseFloat(ratio) * 100000f);
                                    outerJson.put(FlowLightView.decode(""), proportion);
                                } catch (Throwable e) {
                                    outerJson.put(FlowLightView.decode(""), 0);
                                    e.printStackTrace();
                                }
                            }
                            if (adModel.getExtraMap() != null) {
                                try {
                                    Object platform = adModel.getExtraMap().get(TrackChecker.CheckTask.decode(""));
                                    // Only platform value 2 adds an eCPM. An explicit eCpm
                                    // argument takes precedence over the one in the ad's extra
                                    // map. Both are scaled by 100000 and rounded to a long, so 1.5
                                    // becomes 150000. A non-numeric platform or eCPM throws and is
                                    // ignored.
                                    if (platform != null && Integer.parseInt(platform.toString()) == 2) {
                                        if (eCpm != null) {
                                            outerJson.put(FlowLightView.decode(""),
                                                    Math.round(eCpm.doubleValue() * 100000.0D));
                                        } else {
                                            Object ecpm = adModel.getExtraMap().get(FlowLightView.decode(""));
                                            if (ecpm != null) {
                                                outerJson.put(FlowLightView.decode(""),
                                                        Math.round(Double.parseDouble(ecpm.toString()) * 100000.0D));
                                            }
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                            }

                            // Skipped when any earlier step in this try throws, though the event
                            // below is still sent.
                            EventRecorder.record(adModel, eventTag);

                        } catch (Exception ignored) {
                        }
                        new AdEvent.Builder(startTime)
                                .setTag(eventTag)
                                .setLabel(TrackChecker.CheckTask.decode(""))
                                .setValue(adModel.getAdId())
                                .setLogTag(adModel.getLogTag())
                                .setData(outerJson)
                                .setTrackInfo(adModel.getTrackInfo())
                                .send(null);

                        // For an ad not yet tracked, an ad that needs checking has its show URLs
                        // passed to TrackChecker with a task carrying the ad. Other ads go to
                        // reportCore, which pings only when ConfigStore has a value.
                        if (!adModel.isTracked()) {
                            if (adModel.needsCheck()) {
                                TrackChecker.check(adModel.getShowUrls(),
                                        new TrackChecker.CheckTask(
                                                TrackChecker.CheckTask.decode(""), adModel)
                                );
                            } else {
                                reportCore(adModel);
                            }
                        }
                        // Runs after every performance report, whether or not any URL work
                        // happened.
                        StatHelper.refresh();
                    }
                }
        );
    }

    /**
     * The payload is built first, but it is sent only for counts from 1 to 199999. Zero, negatives
     * and 200000 or more are dropped.
     */
    public static void reportCount(
            final AdInfo adModel,
            final String eventTag,
            final long count
    ) {
        if (adModel == null) return;
        dispatchTask(
                new NamedTask(CommonStrings.decode("")) {
                    @Override
                    public void run() {
                        JSONObject dataJson = new JSONObject();
                        JSONObject outerJson = new JSONObject();
                        try {
                            dataJson.put(FlowLightView.decode(""), count);
                            outerJson.put(FlowLightView.decode(""), dataJson.toString());
                        } catch (Throwable ignored) {
                        }
                        if (count > 0 && count < 200000) {
                            sendToBuilder(System.currentTimeMillis(), SdkEnvironment.getContext(), adModel, eventTag,
                                    FlowLightView.decode(""), outerJson);
                        }
                    }
                }
        );
    }

    /**
     * Final step for most methods here. In a dispatched task, it adds the ad's extra data and
     * request info to the given payload, modifying it in place, and sends the event with the ad's
     * ID, log tag and track info. occurTime is the event time, so callers decide between call time
     * and run time. When called from inside another task, dispatchTask may run this inline.
     */
    @JProtect
    @Keep
    private static void sendToBuilder(
            final long occurTime,
            final Context context,
            final AdInfo adModel,
            final String eventTag,
            final String eventLabel,
            final JSONObject dataJson
    ) {
        if (adModel == null) return;
        dispatchTask(
                new NamedTask(FlowLightView.decode("")) {
                    @Override
                    public void run() {
                        try {
                            if (dataJson != null) {
                                dataJson.putOpt(
                                        TrackChecker.CheckTask.decode(""),
                                        adModel.getExtraData()
                                );
                                dataJson.putOpt(
                                        TrackChecker.CheckTask.decode(""),
                                        adModel.getRequestInfo()
                                );
                            } else {
                                // A null payload is only logged. The event below is still sent,
                                // with null data.
                                Logger.info(TrackChecker.CheckTask.decode(""), TrackChecker.CheckTask.decode(""));
                            }
                        } catch (Exception ignored) {
                        }
                        new AdEvent.Builder(occurTime)
                                .setTag(eventTag)
                                .setLabel(eventLabel)
                                .setValue(adModel.getAdId())
                                .setLogTag(adModel.getLogTag())
                                .setData(dataJson)
                                .setTrackInfo(adModel.getTrackInfo())
                                .send(null);
                    }
                }
        );
    }

    /**
     * The null check is inside the task. The slot's native ad type and the ad mode are nested in a
     * stringified object. If getAdSlot() returns null, the exception is logged and leaves the
     * payload empty, and the event still goes out through sendToBuilder with a CommonTexts label.
     */
    public static void reportAdEvent(final Context context, final AdInfo adModel, final String eventTag) {
        dispatchTask(
                new NamedTask(ModelStrings.decode("")) {
                    @Override
                    public void run() {
                        if (adModel == null) return;
                        JSONObject dataJson = new JSONObject();
                        JSONObject valueJson = new JSONObject();
                        try {
                            valueJson.put(
                                    CommonTexts.decode(""),
                                    adModel.getAdSlot().getNativeAdType()
                            );
                            valueJson.put(
                                    CommonTexts.decode(""),
                                    adModel.getMode()
                            );
                            dataJson.put(CommonTexts.decode(""), valueJson.toString());
                        } catch (Throwable e1) {
                            Logger.debug(e1.toString());
                        }
                        sendToBuilder(System.currentTimeMillis(), context, adModel, eventTag,
                                CommonTexts.decode(""), dataJson);
                    }
                }
        );
    }
}
