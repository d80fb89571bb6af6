package com.pridalin;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.pridalin.FileTransfer.TrebleShot.config.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app as Robolectric hosts it (robolectric.properties). Robolectric creates no ContentProvider
 * from the manifest and keeps library statics from one test to the next, so this does the
 * host's part that Android does before AppController.onCreate: it starts ProcessLifecycleOwner
 * afresh (its provider's work) and clears Glide, LocalBroadcastManager and the folders FileProvider
 * keeps from the run before (each run has its own storage). It also keeps every run
 * on this machine: the file-transfer scan is pointed at loopback only, and web requests (Glide's
 * image loads) go to a closed port on loopback instead of out to the network (Offline).
 */
public class HostApp extends AppController {
    @Override
    public void onCreate() {
        Thread.interrupted(); // the test thread is the main thread of each run: start it uninterrupted
        AppConfig.SCAN_INTERFACES = new String[]{"lo"};
        Offline.install();
        try {
            Glide.tearDown();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            Class<?> dispatcher = Class.forName("android.arch.lifecycle.LifecycleDispatcher");
            Field initialized = dispatcher.getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            Object owner = ProcessLifecycleOwner.get();
            set(owner, "mRegistry", new LifecycleRegistry((LifecycleOwner) owner));
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
            Method init = dispatcher.getDeclaredMethod("init", Context.class);
            init.setAccessible(true);
            init.invoke(null, this);
            init = ProcessLifecycleOwner.class.getDeclaredMethod("init", Context.class);
            init.setAccessible(true);
            init.invoke(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void set(Object o, String name, Object value) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
