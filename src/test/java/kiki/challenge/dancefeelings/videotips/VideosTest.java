package kiki.challenge.dancefeelings.videotips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import frag.KikiVideoFragment;

import org.junit.Test;

/** The videos screen: cards from link previews, paged, and opening a video. */
public class VideosTest extends AppTest {

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(position);
        return card == null ? null : ((TextView) card.itemView.findViewById(R.id.txtname)).getText().toString();
    }

    @Test
    public void cardsShowPreviewsPageByPage() throws Exception {
        serveShipped();
        RecyclerView list = list(screen(start(), 0, KikiVideoFragment.class));
        waitFor(() -> "Kiki 1: Step out".equals(title(list, 0)) && "Kiki 2: Car door".equals(title(list, 1)));
        TextView description = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtdecs);
        assertEquals("Learn the step out move", description.getText().toString());

        // the rows that the adapter's notifications announce, which RecyclerView goes by
        int[] announced = {10};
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
        assertEquals(12, announced[0]);
        list.scrollToPosition(11);
        waitFor(() -> "Kiki 12: Finale".equals(title(list, 11)));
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
