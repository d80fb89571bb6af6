package com.pridalin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * PendingIntent as Android 12 and later make it (robolectric.properties): an app that targets them
 * gets an IllegalArgumentException for a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE.
 * Robolectric's own shadow leaves this check out.
 */
@Implements(PendingIntent.class)
public class HostPendingIntent extends ShadowPendingIntent {

    private static int checked(Context context, int flags) {
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S
                && (flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) {
            throw new IllegalArgumentException(context.getPackageName() + ": Targeting S+ (version 31 and above)"
                    + " requires that one of FLAG_IMMUTABLE or FLAG_MUTABLE be specified when creating a PendingIntent.");
        }
        return flags;
    }

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getActivity(context, requestCode, intent, checked(context, flags));
    }

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, intent, checked(context, flags));
    }
}
