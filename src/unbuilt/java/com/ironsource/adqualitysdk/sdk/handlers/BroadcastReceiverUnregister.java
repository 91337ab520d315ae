/*
 * Invocable that casts its first two arguments to an AppLovinBroadcastManager and a receiver,
 * failing with ClassCastException on a wrong type. A null delegate throws at getClass(); otherwise
 * it calls x7.a_2.a() and returns null.
 */
package com.ironsource.adqualitysdk.sdk.handlers;

import com.applovin.impl.sdk.AppLovinBroadcastManager;

import java.util.ArrayList;

public final class BroadcastReceiverUnregister implements Invocable {

    public final ReceiverBridge delegate;

    public BroadcastReceiverUnregister(ReceiverBridge delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(ArrayList args, InvocationContext context) {
        ReceiverBridge bridge = delegate;
        AppLovinBroadcastManager manager = (AppLovinBroadcastManager) args.get(0);
        AppLovinBroadcastManager.Receiver receiver = (AppLovinBroadcastManager.Receiver) args.get(1);
        bridge.getClass();
        x7.a_2.a();
        return null;
    }
}
