/*
 * Covers the videos tab (position 0). Cards are filled from link previews of each video's url, and
 * paging adds a footer and then the next page. A failed page is dropped and asked for again, while
 * a failed preview is not fetched again. Cards without a description hide it, and tapping a card
 * opens its url.
 */
package kiki.challenge.dancefeelings.videotips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import frag.KikiVideoFragment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The videos screen: cards from link previews, paged, and opening a video. */
public class VideosTest extends AppTest {

    /**
     * Gives null while the position has no bound view, so waitFor conditions can poll before the
     * cards are laid out.
     */
    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(position);
        return card == null ? null : ((TextView) card.itemView.findViewById(R.id.txtname)).getText().toString();
    }

    @Test
    public void cardsShowPreviewsPageByPage() throws Exception {
        serveShipped();
        RecyclerView list = list(screen(start(), 0, KikiVideoFragment.class));
        // Titles come from previews fetched in the background, so they appear only after some
        // looper time.
        waitFor(() -> "Kiki 1: Step out".equals(title(list, 0)) && "Kiki 2: Car door".equals(title(list, 1)));
        TextView description = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtdecs);
        assertEquals("Learn the step out move", description.getText().toString());

        // the rows that the adapter's notifications announce, which RecyclerView goes by
        int[] announced = {10};
        // Starts from the 10 rows already shown. For the first page plus a footer and then a
        // 2-entry second page, correct notifications give 10 + 1 - 1 + 2 = 12.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                announced[0] -= count;
            }
        });
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(10) == 2);
        // The announced count must equal getItemCount; if the two drift apart, RecyclerView lays
        // out the wrong rows.
        assertEquals(12, announced[0]);
        list.scrollToPosition(11);
        waitFor(() -> "Kiki 12: Finale".equals(title(list, 11)));
    }

    @Test
    public void failedLaterPageDropsTheFooterAndIsAskedForAgain() throws Exception {
        serveShipped();
        RecyclerView list = list(screen(start(), 0, KikiVideoFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Makes the call for the second page fail.
        serve("not json");
        list.scrollBy(0, 100000);
        // The footer is added at once, before the failed answer arrives.
        assertEquals(11, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        serveShipped();
        // A small scroll up and then down again counts as a new scroll to the end and asks for
        // page 1 again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(10) == 2);
    }

    @Test
    public void aPreviewThatFailsIsNotFetchedAgainAndAgain() throws Exception {
        // The one entry has no title, description or image, so building its /video/0 page in
        // ApiServer throws and the request for it fails.
        serve("{\"videos/52\": [{}]}");
        AtomicInteger fetches = new AtomicInteger();
        // Counts every AsyncTask the app executes, while still running each on the real thread
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            fetches.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        screen(start(), 0, KikiVideoFragment.class);
        waitFor(() -> fetches.get() > 0);
        // About 500 ms of looper and real time, long enough for any retry to show up in the count.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(1, fetches.get());
    }

    @Test
    public void aCardWithoutDescriptionShowsNone() throws Exception {
        StringBuilder json = new StringBuilder("{\"videos/52\": [");
        // Entries 0 to 9: even ones get "Move i" as their description and odd ones an empty one;
        // every image is empty.
        for (int i = 0; i < 10; i++) {
            // every other video has no description
            json.append(i == 0 ? "" : ",").append("{\"title\": \"Kiki ").append(i)
                    .append("\", \"description\": \"").append(i % 2 == 0 ? "Move " + i : "").append("\", \"image\": \"\"}");
        }
        serve(json.append("]}").toString());
        RecyclerView list = list(screen(start(), 0, KikiVideoFragment.class));
        // down the list and back, so that cards are bound again to recycled views
        for (int step = 0; step < 10; step++) {
            // Steps 0 to 4 scroll down 300 px each and steps 5 to 9 scroll back up, so views are
            // recycled and bound again.
            list.scrollBy(0, step < 5 ? 300 : -300);
            // Waits until every visible card has its title, that is, until its preview has been
            // bound.
            waitFor(() -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (((TextView) list.getChildAt(i).findViewById(R.id.txtname)).length() == 0) {
                        return false;
                    }
                }
                return true;
            });
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder card = list.getChildViewHolder(list.getChildAt(i));
                TextView description = card.itemView.findViewById(R.id.txtdecs);
                // A recycled view that was GONE must be made visible again when bound to a card
                // with a description, and the other way round.
                assertEquals(card.getAdapterPosition() % 2 == 0 ? View.VISIBLE : View.GONE, description.getVisibility());
            }
        }
    }

    @Test
    public void tappingACardOpensItsVideo() throws Exception {
        serveShipped();
        MainActivity main = start();
        RecyclerView list = list(screen(main, 0, KikiVideoFragment.class));
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(System.getProperty("api.url").replace("/007Gods/mapp/", "/video/1"), open.getDataString());
    }
}
