/*
 * Exercises PagedListLoader through Pages, a subclass whose append builds a page of Item objects
 * numbered from a start value and passes it to appendItems. Its network hooks return null or do
 * nothing. One test checks the item cap, and that a list taken from getItems keeps its size after
 * later appends. The other checks that load with no URL leaves the state FAILED.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

/**
 * The rule Facebook and Twitter paging rests on: appended pages accumulate up to 1000 items, and
 * past the cap the newest appended items are dropped.
 */
public class PagedLoadingJobsTest {

    private static class Item extends FeedItem {
        Item(int n) {
            super(n);
        }
    }

    private static class Pages extends PagedListLoader {
        void append(int from, int count) {
            ArrayList<FeedItem> page = new ArrayList<FeedItem>();
            for (int i = 0; i < count; i++) {
                page.add(new Item(from + i));
            }
            appendItems(page);
        }

        @Override
        protected ArrayList<FeedItem> toItems(ArrayList<?> response) {
            return null;
        }

        @Override
        protected void handleResponse(Object response, String error) {
        }

        @Override
        protected String buildUrl() {
            return null;
        }

        @Override
        protected Map<String, String> headers() {
            return null;
        }
    }

    @Test
    public void pagesAccumulateUpToTheCap() {
        Pages pages = new Pages();
        pages.append(0, 600);
        ArrayList<?> firstCopy = pages.getItems();
        // 600 + 600 = 1200 items against a cap of 1000. Items 0 to 999 are kept, so index 999
        // holds item 999, and items 1000 to 1199 are dropped.
        pages.append(600, 600);

        assertEquals(600, firstCopy.size());
        assertEquals(1000, pages.getItemCount());
        assertEquals(999, ((FeedItem) pages.getItems().get(999)).raw);
    }

    @Test
    public void aLoadWithNoUrlFailsSoALaterLoadCanStart() {
        Pages pages = new Pages();
        // buildUrl returns null here, so the load cannot fetch anything. The state must end FAILED
        // rather than stay loading.
        pages.load(true);
        assertEquals(ObservableLoader.LoadState.FAILED, pages.state);
    }
}
