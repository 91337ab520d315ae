/*
 * Forwards LevelPlay mediation events to the Nefta plugin. An init method, native or Unity,
 * creates the plugin and stores it in the shared static _plugin. When asked to, it also registers
 * an impression listener with LevelPlay. After that, the request, response, click and impression
 * methods pass ad ids, ad unit ids, revenue and error codes to static NeftaPlugin reporting calls,
 * each tagged with the same provider string. Each ad format has three request overloads: no floor,
 * an explicit bid floor, or an a_2 value, and each maps the format to its AdType code.
 */
package com.ironsource.adapters.custom.nefta;

import android.content.Context;

import com.nefta.sdk.AdapterCallback;
import com.nefta.sdk.NeftaPlugin;
import com.nefta.sdk.a_2;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NeftaCustomAdapter {
    /**
     * Provider name passed to every NeftaPlugin reporting call; the init methods send it with a
     * "native-" or "unity-" prefix instead.
     */
    private static final String _mediationProvider = "ironsource-levelplay";
    /**
     * Plugin from the most recent init call; each native or Unity init overwrites it.
     */
    public static NeftaPlugin _plugin;

    /**
     * Ad formats, each with the integer code sent as the ad type in request reports.
     */
    public enum AdType {
        Other(0),
        Banner(1),
        Interstitial(2),
        Rewarded(3);

        public final int _code;

        AdType(int code) {
            _code = code;
        }
    }

    public static float GetRetryDelayInSeconds(a_2 errorCode) {
        return NeftaPlugin.GetRetryDelayInSeconds(errorCode);
    }

    public static NeftaPlugin InitWithAppId(Context context, String appId, boolean useImpressionListener, NeftaPlugin.c_2 adapterCallback) {
        return NativeInit(context, appId, null, useImpressionListener, adapterCallback);
    }

    public static NeftaPlugin InitWithClientId(Context context, String clientId, boolean useImpressionListener, NeftaPlugin.c_2 adapterCallback) {
        return NativeInit(context, null, clientId, useImpressionListener, adapterCallback);
    }

    /**
     * Shared by both native entry points, which pass exactly one of appId or clientId and null for
     * the other. Each call with useImpressionListener true adds a new NeftaImpressionCollector to
     * LevelPlay.
     */
    private static NeftaPlugin NativeInit(Context context, String appId, String clientId, boolean useImpressionListener, NeftaPlugin.c_2 adapterCallback) {
        _plugin = NeftaPlugin.NativeInit(context, appId, clientId, adapterCallback, "native-" + _mediationProvider, LevelPlay.getSdkVersion());
        if (useImpressionListener) {
            LevelPlay.addImpressionDataListener(new NeftaImpressionCollector());
        }
        return _plugin;
    }

    /**
     * Reports a click through the impression call with the first flag true, passing the ad id and
     * no auction id. If a put throws, for example on a non-finite revenue, the fields after it are
     * missing, but the report is still sent.
     */
    public static void OnExternalMediationClick(LevelPlayAdInfo adInfo) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("adFormat", adInfo.getAdFormat());
            extraData.put("adNetwork", adInfo.getAdNetwork());
            extraData.put("revenue", adInfo.getRevenue());
            extraData.put("precision", adInfo.getPrecision());
            extraData.put("mediationAdUnitId", adInfo.getAdUnitId());
        } catch (Exception ignored) {
        }

        NeftaPlugin.OnExternalMediationImpression(true, _mediationProvider, extraData, adInfo.getAdId(), null);
    }

    /**
     * Copies every key of the impression's full data into a new JSON object and sends it with the
     * first flag false and the auction id in place of an ad id. Any exception, including a null
     * getAllData result, drops the whole report without logging.
     */
    public static void OnExternalMediationImpression(LevelPlayImpressionData impressionData) {
        try {
            JSONObject impressionAllData = impressionData.getAllData();
            JSONObject extraData = new JSONObject();

            Iterator<String> keys = impressionAllData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extraData.put(key, impressionAllData.get(key));
            }

            NeftaPlugin.OnExternalMediationImpression(false, _mediationProvider, extraData, null, impressionData.getAuctionId());
        } catch (Exception ignored) {
        }
    }

    /**
     * Common path for the a_2 overloads. A null errorCode sends -1 as both floor price and error
     * code; otherwise fields e and a are sent in those two positions.
     */
    private static void OnExternalMediationRequest(AdType adType, String adId, String localId, a_2 errorCode) {
        int errorCodeCode = errorCode == null ? -1 : errorCode.a;
        double floorPriceCpm = errorCode == null ? -1 : errorCode.e;
        NeftaPlugin.OnExternalMediationRequest(_mediationProvider, adType._code, adId, localId, floorPriceCpm, errorCodeCode);
    }

    public static void OnExternalMediationRequest(LevelPlayBannerAdView adView) {
        OnExternalMediationRequest(adView, -1);
    }

    /**
     * Sends the given floor together with error code -1; the single-argument overload passes -1 as
     * the floor.
     */
    public static void OnExternalMediationRequest(LevelPlayBannerAdView adView, double bidFloor) {
        NeftaPlugin.OnExternalMediationRequest(_mediationProvider, AdType.Banner._code, adView.getAdId(), adView.getAdUnitId(), bidFloor, -1);
    }

    public static void OnExternalMediationRequest(LevelPlayBannerAdView adView, a_2 errorCode) {
        OnExternalMediationRequest(AdType.Banner, adView.getAdId(), adView.getAdUnitId(), errorCode);
    }

    public static void OnExternalMediationRequest(LevelPlayInterstitialAd interstitialAd) {
        OnExternalMediationRequest(interstitialAd, -1);
    }

    public static void OnExternalMediationRequest(LevelPlayInterstitialAd interstitialAd, double bidFloor) {
        NeftaPlugin.OnExternalMediationRequest(_mediationProvider, AdType.Interstitial._code, interstitialAd.getAdId(), interstitialAd.getAdUnitId(), bidFloor, -1);
    }

    public static void OnExternalMediationRequest(LevelPlayInterstitialAd interstitialAd, a_2 errorCode) {
        OnExternalMediationRequest(AdType.Interstitial, interstitialAd.getAdId(), interstitialAd.getAdUnitId(), errorCode);
    }

    public static void OnExternalMediationRequest(LevelPlayRewardedAd rewardedAd) {
        OnExternalMediationRequest(rewardedAd, -1);
    }

    public static void OnExternalMediationRequest(LevelPlayRewardedAd rewardedAd, double bidFloor) {
        NeftaPlugin.OnExternalMediationRequest(_mediationProvider, AdType.Rewarded._code, rewardedAd.getAdId(), rewardedAd.getAdUnitId(), bidFloor, -1);
    }

    public static void OnExternalMediationRequest(LevelPlayRewardedAd rewardedAd, a_2 errorCode) {
        OnExternalMediationRequest(AdType.Rewarded, rewardedAd.getAdId(), rewardedAd.getAdUnitId(), errorCode);
    }

    /**
     * Reports a failed load as a response with revenue -1 and no auction id, precision or extra
     * data; the numeric error code is sent as its decimal string. For example, error 606 is sent
     * with response type 2 and error 607 with type 0.
     */
    public static void OnExternalMediationRequestFailed(LevelPlayAdError adNotAvailableException) {
        int errorCode = adNotAvailableException.getErrorCode();

        int declaredResponseType = 0;
        // these error codes are reported with response type 2
        if (errorCode == 509
                || errorCode == 606
                || errorCode == 706
                || errorCode == 1058
                || errorCode == 1158) {
            declaredResponseType = 2;
        }
        NeftaPlugin.OnExternalMediationResponse(_mediationProvider, adNotAvailableException.getAdId(), null, -1, null, declaredResponseType, String.valueOf(errorCode), null, null);
    }

    /**
     * Reports a successful load as response type 1 with the auction id, revenue and precision.
     * Only the ad network goes into the extra JSON, and a failed put leaves that object empty.
     */
    public static void OnExternalMediationRequestLoaded(LevelPlayAdInfo adInfo) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("adNetwork", adInfo.getAdNetwork());
        } catch (JSONException ignored) {
        }

        NeftaPlugin.OnExternalMediationResponse(_mediationProvider, adInfo.getAdId(), adInfo.getAuctionId(), adInfo.getRevenue(), adInfo.getPrecision(), 1, null, null, extra);
    }

    /**
     * Unity entry point: it works like the native init but takes both ids together and a different
     * callback type, and it sends "unity-" plus the provider name.
     */
    public static NeftaPlugin UnityInit(Context context, String appId, String clientId, boolean useImpressionListener, AdapterCallback adapterCallback) {
        _plugin = NeftaPlugin.UnityInit(context, appId, clientId, adapterCallback, "unity-" + _mediationProvider, LevelPlay.getSdkVersion());
        if (useImpressionListener) {
            LevelPlay.addImpressionDataListener(new NeftaImpressionCollector());
        }
        return _plugin;
    }

    /**
     * Listener added by either init path when useImpressionListener is true; it forwards every
     * successful impression to OnExternalMediationImpression.
     */
    public static class NeftaImpressionCollector implements LevelPlayImpressionDataListener {

        @Override
        public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
            OnExternalMediationImpression(impressionData);
        }
    }
}
