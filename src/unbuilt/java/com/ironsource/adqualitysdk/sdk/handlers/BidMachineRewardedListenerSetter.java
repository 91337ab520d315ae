package com.ironsource.adqualitysdk.sdk.handlers;

import io.bidmachine.BidMachineAd;

import java.util.ArrayList;

/**
 * Invocable that casts argument 0 to X9.a_2 and argument 1 to X9.c_2, then sets that listener on
 * the ad and returns null. A null delegate throws NullPointerException at getClass() first.
 */
public final class BidMachineRewardedListenerSetter implements Invocable {

    public final AdListenerBridge delegate;

    public BidMachineRewardedListenerSetter(AdListenerBridge delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object invoke(ArrayList args, InvocationContext context) {
        AdListenerBridge bridge = delegate;
        BidMachineAd ad = (X9.a_2) args.get(0);
        X9.c_2 listener = (X9.c_2) args.get(1);
        bridge.getClass();
        ad.setListener(listener);
        return null;
    }
}
