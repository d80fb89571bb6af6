/*
 * Tests how feed pages behave. The video on the selected page plays while the neighbouring pages
 * pause, a refresh builds new players and releases the old ones, and taps on a page open the
 * owner's profile, one's own profile or the full image. NewsF keeps one player per page in its
 * players map, keyed by the page position as a string, and the helper reads that map through SA's
 * fragment manager.
 */
package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.pridalin.Host;
import com.pridalin.LP;
import com.pridalin.NewAct;
import com.pridalin.R;
import com.pridalin.SA;
import com.pridalin.UP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private final Host host = new Host();

    @Before
    public void users() {
        Feed.users(ME);
        Feed.follow(FRIEND);
    }

    /** The player NewsF made for the page at position, once its video view shows. */
    private static Player player(Activity sa, int position) {
        SimpleExoPlayerView view = Feed.page(sa, position).findViewById(R.id.video_pay);
        // Fails at once if the page's video view is not shown, before the player is looked up.
        assertEquals(View.VISIBLE, view.getVisibility());
        for (Fragment fragment : ((SA) sa).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsF) {
                // Keys are positions as strings, such as "0" and "1".
                return ((NewsF) fragment).players.get("" + position);
            }
        }
        // Reached only when SA has no NewsF fragment.
        throw new AssertionError("no feed");
    }

    @Test
    public void theVideoOnTheSelectedPagePlaysAndItsNeighboursPause() {
        Feed.post(FRIEND, "image", "v1", 1000, "one", "v1.mp4");
        Feed.post(FRIEND, "image", "v2", 2000, "two", "v2.mp4");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Player first = player(sa, 0);

        // Selecting page 1 must start its player (ready and playing) and pause page 0's player.
        Player second = player(sa, 1);
        assertTrue(second.getPlayWhenReady());
        assertFalse(first.getPlayWhenReady());
        assertEquals(Player.STATE_READY, second.getPlaybackState());

        // Going back to page 0 swaps the two: the first player plays again and the second pauses.
        Feed.page(sa, 0);
        assertTrue(first.getPlayWhenReady());
        assertFalse(second.getPlayWhenReady());

        // a refresh builds the pages again: their new players play, and the old ones are released
        Feed.newsF(sa).onRefresh();
        // Lets SA settle after the refresh before the new page 1 is looked up.
        host.rest();
        Player again = player(sa, 1);
        assertNotSame(second, again);
        assertTrue(again.getPlayWhenReady());
        // The replaced player is expected back in STATE_IDLE once it has been released.
        assertEquals(Player.STATE_IDLE, second.getPlaybackState());
    }

    @Test
    public void aProfileTapOpensTheOwnersProfileAndAnImageOpensInFull() {
        Feed.post(FRIEND, "image", "p1", 1000, "theirs", "a.jpg");
        // m1 at 2000 is newer, so it is on page 0 and the friend's p1 is on page 1.
        Feed.post(ME, "image", "m1", 2000, "mine", "m.jpg");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));

        Feed.page(sa, 1).findViewById(R.id.name).performClick();
        Activity profile = host.rest();
        assertTrue(profile instanceof UP);
        assertEquals(FRIEND, profile.getIntent().getStringExtra("id"));
        profile.finish();
        host.rest();

        // On one's own post, prof opens LP with the user's id as "userid" rather than the UP
        // profile.
        Feed.page(sa, 0).findViewById(R.id.prof).performClick();
        Activity own = host.rest();
        assertTrue(own instanceof LP);
        assertEquals(ME, own.getIntent().getStringExtra("userid"));
        own.finish();
        host.rest();

        Feed.page(sa, 1).findViewById(R.id.comm).performClick();
        // comm opens the post's comments screen, and its images view opens NewAct with the post's
        // image URL as the "img" extra.
        host.rest().findViewById(R.id.images).performClick();
        Activity full = host.rest();
        assertTrue(full instanceof NewAct);
        assertTrue(full.getIntent().getStringExtra("img").endsWith("a.jpg?alt=media"));
    }
}
