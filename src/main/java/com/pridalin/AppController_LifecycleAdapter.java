package com.pridalin;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AppController_LifecycleAdapter implements GeneratedAdapter {
    final AppController mReceiver;

    AppController_LifecycleAdapter(AppController receiver) {
        this.mReceiver = receiver;
    }

    /**
     * Dispatches lifecycle events: ON_STOP calls onAppBackgrounded, ON_START calls
     * onAppForegrounded; onAny events call nothing. With a logger, each method runs only if
     * approveCall allows it.
     */
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_STOP) {
                if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                    this.mReceiver.onAppBackgrounded();
                    return;
                }
                return;
            }
            if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onAppForegrounded", 1))) {
                this.mReceiver.onAppForegrounded();
            }
        }
    }
}
