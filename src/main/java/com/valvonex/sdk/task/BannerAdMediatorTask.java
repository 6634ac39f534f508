/*
 * Tries the fetched ad configs in order and stops at the first banner custom event that reports a
 * successful load. For each config it creates the custom event through CustomEventFactory, then
 * runs a nested AbstractTask whose listener callbacks set its result. It waits for that result
 * under the config's own timeout and then destroys the nested task. Success ends with a
 * MediatorResult holding the event, its config and every config tried; if the list runs out, the
 * result is NO_FILL. The mediation timeout also bounds the whole loop, and once it fires, results
 * the loop sets later are ignored.
 */
package com.valvonex.sdk.task;

import android.content.Context;

import com.valvonex.sdk.Reason;
import com.valvonex.sdk.ValvonexSdk;
import com.valvonex.sdk.customevent.CustomEventBanner;
import com.valvonex.sdk.customevent.CustomEventConfig;
import com.valvonex.sdk.customevent.CustomEventFactory;
import com.valvonex.sdk.customevent.CustomEventLoadListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.util.AdConfig;
import ads.util.Logger;
import ads.util.UrlRequestSender;

/**
 * Goes through list of ads to find first ad that will load successfully.
 */
public class BannerAdMediatorTask extends AbstractTask<MediatorResult> {

    private Context context;
    private String requestId;
    private List<CustomEventConfig> ads = new ArrayList<>();
    /**
     * Shared with every custom event; doWork() adds the request id to this same map.
     */
    private Map<String, Object> extras = new HashMap<>();

    public BannerAdMediatorTask(Context context, String requestId, List<CustomEventConfig> ads, Map<String, Object> extras) {
        super("BannerAdMediatorTask");
        this.context = context;
        this.requestId = requestId;
        this.ads = ads;
        this.extras = extras;

        withTimeout(AdConfig.getMediateAdTimeout());
    }

    @Override
    public void doDestroy() {
        this.context = null;
        this.ads = null;
    }

    @Override
    protected void doWork() throws TaskException {

        // Each config is recorded before any check, so skipped and failed ads also appear in the
        // MediatorResult.
        List<CustomEventConfig> adsTried = new ArrayList<>();

        for (final CustomEventConfig config : ads) {

            adsTried.add(config);

            // A config with no renderer is skipped while ValvonexSdk reports that adapters are not
            // initialized.
            boolean requiresThirdPartySdk = config.getRenderer() == null ? true : false;
            if (requiresThirdPartySdk && !ValvonexSdk.getAdaptersInitialized()) {
                Logger.info("BannerAdMediatorTask", "Cannot load mediated ad because adapters have not been initialized.  Trying next ad.");
                continue;
            }

            try {

                // Creation can throw the reflective exceptions caught below, each of which moves
                // on to the next ad; a null instance also moves on.
                final CustomEventBanner customEvent = CustomEventFactory.createBanner(config);

                if (customEvent == null) {
                    Logger.error("BannerAdMediatorTask", "Cannot load ad because custom event did not return an instance.  Trying next ad.");
                    continue;
                }

                Logger.warn("BannerAdMediatorTask", "Found custom event class " + customEvent.getClass().getName());

                // Execute custom event load ad task and wait for its result within the
                // time allocated for this ad.
                AbstractTask<Void> customEventLoaderTask = new AbstractTask<Void>("BannerAdMediatorTask_customEventLoaderTask") {

                    private CustomEventLoadListener listener = null;

                    @Override
                    protected void doDestroy() {
                        super.doDestroy();
                        this.listener = null;
                    }

                    @Override
                    protected void doWork() throws TaskException {

                        // Set up listener
                        listener = new CustomEventLoadListener() {
                            @Override
                            public void onAdFailedToLoad(Reason reason) {
                                Logger.warn("BannerAdMediatorTask", "Custom event onAdFailedToLoad() called with reason: " + reason);
                                setResult(TaskResult.failed(reason, "Custom event failed to load ad"));
                            }

                            @Override
                            public void onAdLoaded() {
                                Logger.warn("BannerAdMediatorTask", "Custom event onAdLoaded() called");
                                setResult(TaskResult.ok(null));
                            }
                        };

                        // send impression trackers
                        extras.put("valvonexRequestId", requestId);
                        // The URLs from getImpressionUrls() are requested before the load is
                        // attempted, so they are sent for every ad that gets this far, whether it
                        // loads or not.
                        UrlRequestSender.sendGetRequests(config.getImpressionUrls());

                        try {
                            customEvent.loadBannerAd(context, listener, config.getData(), extras, config.getLoadOptions());
                        } catch (Exception e) {
                            // A synchronous exception from loadBannerAd() fails the nested task at
                            // once instead of waiting for its timeout.
                            setResult(TaskResult.failed(Reason.CUSTOM_EVENT_ERROR, "Exception calling loadAd() on custom event: " + e.toString()));
                        }
                    }

                };

                // Each ad gets its own time budget from its config, separate from the mediation
                // timeout on this task.
                customEventLoaderTask.withTimeout(config.getTimeoutMillis());
                customEventLoaderTask.run();

                TaskResult<Void> taskResult = customEventLoaderTask.waitForResult();
                customEventLoaderTask.destroy();

                if (taskResult.isOk()) {
                    setResult(TaskResult.ok(new MediatorResult(customEvent, config, adsTried)));
                    return;
                } else {
                    // A failed or timed-out load is raised as a TaskException carrying the nested
                    // task's reason and message.
                    throw new TaskException(taskResult.getReason(), taskResult.getMessage());
                }
            } catch (ClassNotFoundException e) {
                Logger.error("BannerAdMediatorTask", "Cannot load ad because custom event class " + config.getClassName() + " cannot be found.  Trying next ad.");
            } catch (NoSuchMethodException e) {
                Logger.error("BannerAdMediatorTask", "Cannot load ad because custom event does not implement getInstance().  Trying next ad.");
            } catch (InvocationTargetException e) {
                Logger.error("BannerAdMediatorTask", "Cannot load ad because getInstance() in custom event threw exception.  Trying next ad.");
            } catch (IllegalAccessException e) {
                Logger.error("BannerAdMediatorTask", "Cannot load ad because getInstance() threw IllegalAccessException.  Trying next ad.");
            } catch (ClassCastException e) {
                Logger.error("BannerAdMediatorTask", "Cannot load ad because custom event claas does not implement CustomEventBanner.  Trying next ad.");
            } catch (Exception e) {
                Logger.error("BannerAdMediatorTask", "Cannot load ad because an exception occurred: " + e.toString() + ".  Trying next ad.");
            }
        }

        // Reached when every ad was skipped or failed, which includes an empty list.
        setResult(TaskResult.failed(Reason.NO_FILL, "None of the ads in ad list was able to load"));
    }
}
