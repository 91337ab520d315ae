/*
 * Invocable that casts argument 0 to the view and argument 1 to the listener, sets that listener
 * on the view, and returns null; a null delegate throws at getClass() first.
 */
package com.ironsource.adqualitysdk.sdk.handlers;

import io.bidmachine.AdView;

import java.util.ArrayList;

public final class AdViewListenerSetter implements Invocable {

    public final AdListenerBridge delegate;

    public AdViewListenerSetter(AdListenerBridge delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(ArrayList args, InvocationContext context) {
        AdListenerBridge bridge = delegate;
        AdView adView = (I9.d_2) args.get(0);
        I9.b_2 listener = (I9.b_2) args.get(1);
        bridge.getClass();
        adView.setListener(listener);
        return null;
    }
}
