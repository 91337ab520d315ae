/*
 * Finds the WebViewClient or WebChromeClient that a WebView currently uses. When the config flag
 * allows it, a one-time check installs a proxy on a throwaway WebView and tests whether the getter
 * returns that same instance. If it does, the real WebView's getter is used directly. Otherwise
 * initProbes runs once to probe a test WebView through a primary and a fallback candidate list
 * from remote settings. resolveClient then repeats the recorded chain on the real WebView and
 * throws if nothing resolves. All guards and probe results are static state shared by both client
 * kinds.
 */
package com.ironsource.adqualitysdk.sdk.handlers;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resolves the {@link WebViewClient} and {@link WebChromeClient} currently set on a {@link WebView}.
 */
public abstract class WebViewClients {

  // tag passed to the error logger
  public static final String logTag = StringFog.decrypt("", "");

  /**
   * One-shot guards: each is cleared on first use, so its check runs at most once, even when that
   * check throws.
   */
  public static boolean probesInitialized = true;
  public static boolean clientProbePending = true;
  public static boolean chromeProbePending = true;

  /**
   * Outcomes of the quick getter checks; they stay false until a check sees the getter return the
   * installed proxy.
   */
  public static boolean webViewClientUsable = false;
  public static boolean webChromeClientUsable = false;

  /**
   * Replaced by initProbes; if probing throws before an assignment, resolveClient uses these
   * initial instances.
   */
  public static ClientProbeResult webViewClientProbe = new ClientProbeResult();
  public static ClientProbeResult webChromeClientProbe = new ClientProbeResult();

  public static WebViewClient createWebViewClient(WebView webView) {
    JsonSettings settings = getConfig();
    JSONObject json;
    synchronized (settings) {
      json = settings.json;
    }
    // The quick path is on unless the config explicitly sets this flag to false.
    if (json.optBoolean(StringFog.decrypt("", ""), true)) {
      Context context = webView.getContext();
      // a quick and very lightweight sanity check
      if (clientProbePending) {
        try {
          // The guard is cleared before the WebView is created, so a failure is logged once, never
          // retried, and webViewClientUsable stays false.
          clientProbePending = false;
          WebView testWebView = new WebView(context);
          WebViewClientProxy client = new WebViewClientProxy(null, new WebViewClientCallback());
          testWebView.setWebViewClient(client);
          // True only when getWebViewClient returns the exact proxy instance just set.
          webViewClientUsable = !(client != testWebView.getWebViewClient());
        } catch (Throwable t) {
          ErrorLogger.log(logTag, StringFog.decrypt("", ""), t, false);
        }
      }
      // we can just return the current one
      if (webViewClientUsable) {
        return webView.getWebViewClient();
      }
    }

    // otherwise resolve the client through the probed proxy chain
    initProbes(webView.getContext());
    // The stored probe result decides which chain is tried; a result with neither flag set yields
    // null and so the exception below.
    ClientWrapper client = resolveClient(webView, new WebViewClientDescriptor(), webViewClientProbe);
    if (client == null) {
      throw new RuntimeException(StringFog.decrypt("", ""));
    }
    return (WebViewClient) ((ClientWrapperImpl) client).getClient();
  }

  public static WebChromeClient createWebChromeClient(WebView webView) {
    JsonSettings settings = getConfig();
    JSONObject json;
    synchronized (settings) {
      json = settings.json;
    }
    if (json.optBoolean(StringFog.decrypt("", ""), true)) {
      Context context = webView.getContext();
      // a quick and very lightweight sanity check
      if (chromeProbePending) {
        // This check has no try block, so a failure while creating the test WebView reaches the
        // caller after the guard has already been cleared.
        chromeProbePending = false;
        WebView testWebView = new WebView(context);
        WebChromeClientProxy client = new WebChromeClientProxy(new WebChromeClientCallback());
        testWebView.setWebChromeClient(client);
        webChromeClientUsable = !(client != testWebView.getWebChromeClient());
      }
      // we can just return the current one
      if (webChromeClientUsable) {
        return webView.getWebChromeClient();
      }
    }
    // otherwise resolve the client through the probed proxy chain
    initProbes(webView.getContext());
    ClientWrapper client = resolveClient(webView, new WebChromeClientDescriptor(), webChromeClientProbe);
    if (client == null) {
      throw new RuntimeException(StringFog.decrypt("", ""));
    }
    return (WebChromeClient) ((ClientWrapperImpl) client).getClient();
  }

  /**
   * Synchronized on the class; returns whatever settings the located SdkContainer holds at the
   * time of the call.
   */
  public static synchronized SdkSettings getConfig() {
    return ((SdkContainer) SdkLocator.getContainer()).settings;
  }

  /**
   * Builds a proxy on webView from the primary list. If the client it finds is exactly typeMarker,
   * the proxy installed by initProbes, the result is marked matched. Otherwise that client is
   * proxied again with the fallback list, and reaching typeMarker there marks the result reprobed.
   * A null first proxy leaves both flags unset.
   */
  public static ClientProbeResult probeClients(WebView webView, ExpectedTypeMarker typeMarker, ProxyDescriptor descriptor) {
    ClientProbeResult result = new ClientProbeResult();
    // primary candidate list
    RemoteSettings remoteSettings = getConfig().remoteSettings;
    JSONObject json = remoteSettings.json;
    String listKey = remoteSettings.listKey;
    List defaultClasses = remoteSettings.defaultValue;
    String parserTag = ListParser.logTag;
    JSONArray array = json.optJSONArray(listKey);
    // A remote JSON array replaces the default list; a missing key or a non-array value keeps the
    // defaults.
    List classes = array != null ? ListParser.parse(array) : defaultClasses;
    RemoteSettings countSettings = getConfig().remoteSettings;
    // Limit for the primary chain: 7 unless the remote settings supply an int.
    int initialFlag = countSettings.json.optInt(countSettings.countKey, 7);
    ClientWrapper client = createProxy(webView, descriptor, classes, initialFlag);
    if (client != null) {
      Object delegateClient = ((ClientWrapperImpl) client).getClient();
      if (delegateClient == typeMarker) {
        result.matched = true;
        return result;
      }
      // fallback list
      RemoteSettings fallbackRemoteSettings = getConfig().remoteSettings;
      JSONObject fallbackJson = fallbackRemoteSettings.json;
      String fallbackListKey = fallbackRemoteSettings.fallbackListKey;
      List fallbackDefaultClasses = fallbackRemoteSettings.fallbackDefaultValue;
      JSONArray fallbackArray = fallbackJson.optJSONArray(fallbackListKey);
      List fallbackClasses = fallbackArray != null ? ListParser.parse(fallbackArray) : fallbackDefaultClasses;
      RemoteSettings fallbackCountSettings = getConfig().remoteSettings;
      // The limit for the fallback chain defaults to 2.
      int fallbackFlag = fallbackCountSettings.json.optInt(fallbackCountSettings.fallbackCountKey, 2);
      // check if we can reprobe
      ClientWrapper subClient = createProxy(delegateClient, descriptor, fallbackClasses, fallbackFlag);
      if (subClient != null && ((ClientWrapperImpl) subClient).getClient() == typeMarker) {
        result.reprobed = true;
      }
    }

    return result;
  }

  /**
   * Repeats on a real WebView the path found while probing: only the primary list when matched,
   * the primary list then the fallback list when reprobed. Returns null when neither flag is set,
   * and also when any step throws, in which case the error is logged.
   */
  public static ClientWrapper resolveClient(WebView webView, ProxyDescriptor descriptor, ClientProbeResult result) {
    try {
      if (result.matched || result.reprobed) {
        // primary candidate list
        RemoteSettings remoteSettings = getConfig().remoteSettings;
        JSONObject json = remoteSettings.json;
        String listKey = remoteSettings.listKey;
        List defaultClasses = remoteSettings.defaultValue;
        String parserTag = ListParser.logTag;
        JSONArray array = json.optJSONArray(listKey);
        List classes = array != null ? ListParser.parse(array) : defaultClasses;
        RemoteSettings countSettings = getConfig().remoteSettings;
        int initialFlag = countSettings.json.optInt(countSettings.countKey, 7);
        ClientWrapper client = createProxy(webView, descriptor, classes, initialFlag);
        if (result.reprobed && client != null) {
          // fallback chain
          Object delegateClient = ((ClientWrapperImpl) client).getClient();
          // The fallback step runs only when the client found is non-null and its class is not
          // exactly the descriptor's type; otherwise the primary result is returned.
          if (delegateClient != null && !delegateClient.getClass().equals(((ClientWrapperImpl) client).descriptor.getType())) {
            RemoteSettings remoteSettings2 = getConfig().remoteSettings;
            JSONObject fallbackJson = remoteSettings2.json;
            String fallbackListKey = remoteSettings2.fallbackListKey;
            List fallbackDefaultClasses = remoteSettings2.fallbackDefaultValue;
            JSONArray fallbackArray = fallbackJson.optJSONArray(fallbackListKey);
            List fallbackClasses = fallbackArray != null ? ListParser.parse(fallbackArray) : fallbackDefaultClasses;
            RemoteSettings fallbackCountSettings = getConfig().remoteSettings;
            int fallbackFlag = fallbackCountSettings.json.optInt(fallbackCountSettings.fallbackCountKey, 2);
            client = createProxy(delegateClient, descriptor, fallbackClasses, fallbackFlag);
          }
        }
        return client;
      }
    } catch (Throwable t) {
      ErrorLogger.log(logTag, StringFog.decrypt("", ""), t, false);
    }

    return null;
  }

  /**
   * Builds a request that carries the descriptor, a filter over the candidates, the limit and a
   * starting index of -1, then has the shared factory wrap the delegate with it.
   */
  public static ClientWrapper createProxy(Object delegate, ProxyDescriptor descriptor, List candidates, int initialFlag) {
    DynamicClientFactory factory = ClientFactoryHolder.getInstance().factory;
    CandidateFilter filter = new CandidateFilter(candidates);
    ProxyRequest request = new ProxyRequest();
    ProxyOptions options = request.options;
    options.index = -1;
    request.descriptor = descriptor;
    request.filter = filter;
    options.candidates = candidates;
    options.limit = initialFlag;
    options.descriptorClass = descriptor.getClass();
    request.options.filterClass = CandidateFilter.class;
    return factory.create(delegate, request);
  }

  /**
   * Runs both probes on one temporary WebView with freshly installed proxies, so probeClients can
   * compare what it finds against those exact instances. The guard is cleared before the attempt,
   * so a failure is logged and any probe not yet assigned keeps its initial value.
   */
  public static void initProbes(Context context) {
    if (probesInitialized) {
      probesInitialized = false;
      try {
        // temporary WebView
        WebView testWebView = new WebView(context);
        // WebViewClients subsystem self-test
        WebViewClientProxy webViewClientProxy = new WebViewClientProxy(null, new ProbeWebViewClientCallback());
        testWebView.setWebViewClient(webViewClientProxy);
        WebChromeClientProxy webChromeClientProxy = new WebChromeClientProxy(new ProbeWebChromeClientCallback());
        testWebView.setWebChromeClient(webChromeClientProxy);
        // perform probes
        webViewClientProbe = probeClients(testWebView, webViewClientProxy, new WebViewClientDescriptor());
        webChromeClientProbe = probeClients(testWebView, webChromeClientProxy, new WebChromeClientDescriptor());
      } catch (Throwable t) {
        ErrorLogger.log(logTag, StringFog.decrypt("", ""), t, false);
      }
    }
  }

}
