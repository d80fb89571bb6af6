package com.pridalin.VP;

import com.pridalin.PL;

/**
 * Plays the "url" extra, as PL does.
 */
public class VideoViewActivity extends PL {
}
