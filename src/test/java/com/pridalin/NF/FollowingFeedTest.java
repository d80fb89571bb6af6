/*
 * Checks what the feed shows. It shows followed users' posts newest first with their like and
 * comment counts, and a refresh picks up posts written after the first load. When nothing can be
 * shown, the emptiness view appears. The world-wide switch lists posts of the Video node, where a
 * Followers post shows only to its owner and to users who follow its owner. Only the setup signs
 * in as ME; each test decides whom to follow.
 */
package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowingFeedTest {
    private final Host host = new Host();

    @Before
    public void twoUsers() {
        Feed.users(ME);
    }

    @Test
    public void theFeedShowsFollowedUsersPostsNewestFirstAndRefreshes() {
        Feed.post(FRIEND, "image", "p1", 1000, "old one", "a.jpg");
        Feed.post(FRIEND, "image", "p2", 2000, "new one", "b.jpg");
        // One like and one comment on p2 give its page the labels "1 like" and "1 Comment".
        Db.write("image/p2/likes/" + ME, "5");
        Db.write("image/p2/comment/3000/owner", ME);
        Db.write("image/p2/comment/3000/comment", "nice");
        Feed.follow(FRIEND);
        Activity sa = host.start(new Intent(Feed.app(), SA.class));

        // Two pages ordered by time: p2 at 2000 comes before p1 at 1000.
        assertEquals(2, Feed.pager(sa).getAdapter().getCount());
        View page = Feed.page(sa, 0);
        assertEquals("new one", ((TextView) page.findViewById(R.id.text)).getText().toString().trim());
        // The name view starts with the owner's name followed by a line break.
        assertTrue(((TextView) page.findViewById(R.id.name)).getText().toString().startsWith("Bela\n"));
        assertEquals("1 like", ((TextView) page.findViewById(R.id.like_count)).getText().toString());
        assertEquals("1 Comment", ((TextView) page.findViewById(R.id.comment_count)).getText().toString());
        assertEquals("old one", ((TextView) Feed.page(sa, 1).findViewById(R.id.text)).getText().toString().trim());

        // Written after the feed has loaded, so it appears only once onRefresh reloads; as the
        // newest post, it lands on page 0.
        Feed.post(FRIEND, "image", "p3", 3000, "newest", "c.jpg");
        Feed.newsF(sa).onRefresh();
        assertEquals("newest", ((TextView) Feed.page(sa, 0).findViewById(R.id.text)).getText().toString().trim());
        assertEquals(3, Feed.pager(sa).getAdapter().getCount());

        // the loads leave no listener on my posts: a post of mine counts as no answer to them
        int answers = Feed.newsF(sa).z;
        Feed.post(ME, "image", "m1", 4000, "mine", "d.jpg");
        assertEquals(answers, Feed.newsF(sa).z);
    }

    @Test
    public void withNoOneFollowedItSaysThereIsNothingToShow() {
        Activity sa = host.start(new Intent(Feed.app(), SA.class));

        assertEquals(0, Feed.pager(sa).getAdapter().getCount());
        // No one is followed, so the pager stays empty and the emptiness view is shown.
        assertEquals(View.VISIBLE, Feed.newsF(sa).getView().findViewById(R.id.emptiness).getVisibility());
    }

    @Test
    public void whenTheFollowedHaveNoPostsItSaysThereIsNothingToShow() {
        Feed.follow(FRIEND);
        Activity sa = host.start(new Intent(Feed.app(), SA.class));

        assertEquals(0, Feed.pager(sa).getAdapter().getCount());
        // Here a user is followed but has no posts, which must also leave the pager empty with the
        // emptiness view shown.
        assertEquals(View.VISIBLE, Feed.newsF(sa).getView().findViewById(R.id.emptiness).getVisibility());
    }

    @Test
    public void worldWideShowsEveryPostOfTheVideoNode() {
        // The friend is not followed in this test, so only the world-wide view can show this post.
        Feed.post(FRIEND, "Video", "p1", 1000, "from a stranger", "a.mp4");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));

        // changeSet switches the feed to world-wide.
        Feed.newsF(sa).getView().findViewById(R.id.changeSet).performClick();

        View page = Feed.page(sa, 0);
        assertEquals("from a stranger", ((TextView) page.findViewById(R.id.text)).getText().toString().trim());
        assertTrue(((TextView) page.findViewById(R.id.name)).getText().toString().startsWith("Bela\n"));
        assertEquals(1, Feed.pager(sa).getAdapter().getCount());
    }

    @Test
    public void worldWideShowsAFollowersPostOnlyToItsOwnerAndTheirFollowers() {
        Feed.post(FRIEND, "Video", "p1", 1000, "for followers", "a.mp4");
        Feed.post(ME, "Video", "m1", 2000, "mine", "m.mp4");
        // Both posts are limited to Followers. Before the friend is followed, only the signed-in
        // user's own post shows.
        Db.write("Video/p1/privacy", "Followers");
        Db.write("Video/m1/privacy", "Followers");
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        View worldWide = Feed.newsF(sa).getView().findViewById(R.id.changeSet);

        worldWide.performClick();
        assertEquals("mine", ((TextView) Feed.page(sa, 0).findViewById(R.id.text)).getText().toString().trim());
        assertEquals(1, Feed.pager(sa).getAdapter().getCount());

        Feed.follow(FRIEND);
        // After following the friend, pressing world-wide again must show both posts.
        worldWide.performClick();
        // Called only to select page 0 and let the main looper run, so the adapter count is
        // settled before it is checked.
        Feed.page(sa, 0);
        assertEquals(2, Feed.pager(sa).getAdapter().getCount());
    }
}
