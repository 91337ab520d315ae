/*
 * Invocable that casts argument 0 to Yb.a_2 and argument 1 to Yb.c_2, then sets that listener on
 * the ad and returns null. A null delegate throws NullPointerException at getClass() before that.
 */
package com.ironsource.adqualitysdk.sdk.handlers;

import io.bidmachine.BidMachineAd;

import java.util.ArrayList;

public final class BidMachineFullscreenListenerSetter implements Invocable {
    public final AdListenerBridge delegate;

    public BidMachineFullscreenListenerSetter(AdListenerBridge delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(ArrayList args, InvocationContext context) {
        AdListenerBridge bridge = delegate;
        BidMachineAd ad = (Yb.a_2) args.get(0);
        Yb.c_2 listener = (Yb.c_2) args.get(1);
        bridge.getClass();
        ad.setListener(listener);
        return null;
    }
}
