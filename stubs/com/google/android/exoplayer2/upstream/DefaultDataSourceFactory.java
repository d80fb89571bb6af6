/*
 * Stand-in for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (ExoPlayer 2.7/2.8; the served 2.14+ is AndroidX-era and lacks this API).
 * Built with (Context, user agent, TransferListener) as the app does; it opens no data sources.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent,
            TransferListener<? super DataSource> listener) {
    }
}
