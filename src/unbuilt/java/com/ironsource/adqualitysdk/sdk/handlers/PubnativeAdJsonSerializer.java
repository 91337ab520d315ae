/*
 * Invocable that casts argument 0 to Ad_2 and returns its toJson() result. Any exception from
 * toJson is caught and turned into null, so callers must handle a null return; a failing cast is
 * not caught.
 */
package com.ironsource.adqualitysdk.sdk.handlers;

import java.util.ArrayList;

import net.pubnative.lite.sdk.models.Ad_2;
import net.pubnative.lite.sdk.utils.json.JsonModel;

public final class PubnativeAdJsonSerializer implements Invocable {

    public final JsonBridge delegate;

    public PubnativeAdJsonSerializer(JsonBridge delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(ArrayList args, InvocationContext context) {
        JsonBridge bridge = delegate;
        JsonModel model = (Ad_2) args.get(0);
        bridge.getClass();
        try {
            return model.toJson();
        } catch (Exception e) {
            return null;
        }
    }
}
