/*
 * Checks that the history lab returns pages in the order they were added, with each page's URL and
 * title intact, and that removing one entry leaves only the other.
 */
package com.pridalin.BF;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryLabTest {

    @Test
    public void keepsVisitedPagesInOrderAndDeletesOne() {
        BrowserHistoryLab lab = BrowserHistoryLab.get(RuntimeEnvironment.getApplication());
        BrowserHistory first = new BrowserHistory();
        first.setCurrentTitle("First");
        first.setCurrentUrl("https://one.example/");
        BrowserHistory second = new BrowserHistory();
        second.setCurrentTitle("Second");
        second.setCurrentUrl("https://two.example/");
        lab.addItem(first);
        lab.addItem(second);

        List<BrowserHistory> pages = lab.getBrowserHistories();
        assertEquals(2, pages.size());
        // The entry added first comes back at index 0, matched by id rather than by object
        // identity.
        assertEquals(first.getId(), pages.get(0).getId());
        assertEquals("https://two.example/", pages.get(1).getCurrentUrl());
        assertEquals("Second", pages.get(1).getCurrentTitle());

        // Removing the first page shifts the second to index 0, so the size drops from 2 to 1.
        lab.removeItem(first);
        pages = lab.getBrowserHistories();
        assertEquals(1, pages.size());
        assertEquals(second.getId(), pages.get(0).getId());
    }
}
