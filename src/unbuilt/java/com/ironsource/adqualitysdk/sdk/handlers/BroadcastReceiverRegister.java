/*
 * Invocable that casts its three arguments to an AppLovinBroadcastManager, a receiver and an
 * IntentFilter, so an argument of the wrong type throws ClassCastException. It then calls
 * x7.a_2.a() and returns null. A null delegate throws NullPointerException at getClass() before
 * that call.
 */
package com.ironsource.adqualitysdk.sdk.handlers;

import android.content.IntentFilter;

import com.applovin.impl.sdk.AppLovinBroadcastManager;

import java.util.ArrayList;

public final class BroadcastReceiverRegister implements Invocable {

    public final ReceiverBridge delegate;

    public BroadcastReceiverRegister(ReceiverBridge delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(ArrayList args, InvocationContext context) {
        ReceiverBridge bridge = delegate;
        AppLovinBroadcastManager manager = (AppLovinBroadcastManager) args.get(0);
        AppLovinBroadcastManager.Receiver receiver = (AppLovinBroadcastManager.Receiver) args.get(1);
        IntentFilter filter = (IntentFilter) args.get(2);
        bridge.getClass();
        x7.a_2.a();
        return null;
    }
}
