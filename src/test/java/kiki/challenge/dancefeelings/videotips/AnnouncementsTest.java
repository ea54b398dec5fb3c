/*
 * Drives the tips tab (position 1) and the Kiki challenge tab (position 2) against served JSON.
 * checkPaging expects a first page of 10 rows with rendered HTML. It then scrolls to the end,
 * finds a footer row of view type 1 and waits for the second page to replace it with rows of type
 * 2. checkPageAskedAgain makes the second page's answer fail or come back empty, then checks that
 * the footer goes and the page is asked for again. The rest covers no network, an empty first page
 * and a failed call.
 */
package kiki.challenge.dancefeelings.videotips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import frag.KikTipsFragment;
import frag.KikiChallangeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tips and Kiki challenge screens: HTML messages, paged. */
public class AnnouncementsTest extends AppTest {

    @Test
    public void tipsShowHtmlMessagesPageByPage() throws Exception {
        checkPaging(1, KikTipsFragment.class, "Tip 1 Warm up your ankles first", "Tip 12 Share with friends");
    }

    @Test
    public void kikiChallengeShowsHtmlMessagesPageByPage() throws Exception {
        checkPaging(2, KikiChallangeFragment.class, "1. The song of the Kiki challenge", "12. History of the Kiki challenge");
    }

    private void checkPaging(int tab, Class<? extends Fragment> screen, String first, String last) throws Exception {
        serveShipped();
        RecyclerView list = list(screen(start(), tab, screen));
        // A page holds 10 entries, so the first page alone gives 10 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        TextView row = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first, row.getText().toString());
        // One StyleSpan in the first row shows that its HTML markup was turned into styled text
        // rather than shown as tags.
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), StyleSpan.class).length);

        // Scrolling far past the end triggers the next page; the footer row is added at once,
        // before any answer, hence 11 rows straight after.
        list.scrollBy(0, 10000);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(10));
        // The shipped data holds 12 entries per screen, so the second page brings 2: 10 + 2 = 12
        // rows, with row 10 now an entry (type 2) instead of the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(10) == 2);
        list.scrollToPosition(11);
        // Idling lets the scroll's layout run, so that row 11 has a bound view holder before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, ((TextView) list.findViewHolderForAdapterPosition(11).itemView).getText().toString());
    }

    @Test
    public void failedLaterPageDropsTheFooterAndIsAskedForAgain() throws Exception {
        checkPageAskedAgain(1, KikTipsFragment.class, "not json");
        checkPageAskedAgain(2, KikiChallangeFragment.class, "not json");
    }

    /** Page 1 is first answered from the given data, then asked for again and shown. */
    private void checkPageAskedAgain(int tab, Class<? extends Fragment> screen, String firstAnswer) throws Exception {
        // With 11 entries, a second page of one entry exists to be asked for.
        serve(messages(11));
        RecyclerView list = list(screen(start(), tab, screen));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // This answer is set only after the first page is shown, so it reaches the call for page 1
        // alone.
        serve(firstAnswer);
        list.scrollBy(0, 10000);
        assertEquals(11, list.getAdapter().getItemCount());
        // Back to 10 rows: the footer is removed and nothing is added.
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        serve(messages(11));
        // A small scroll up and then down again counts as a new scroll to the end, so the list
        // asks for page 1 once more.
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        // 11 rows with row 10 as an entry show that the repeated call was made and its one entry
        // shown.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 2);
    }

    // The error paths, on the tips screen

    @Test
    public void noConnectionToastsAndSendsNoRequest() throws Exception {
        serve(messages(1));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must stop before sending anything.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View tips = screen(start(), 1, KikTipsFragment.class);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // The progress bar stays hidden because no request was started.
        assertEquals(View.GONE, tips.findViewById(R.id.pbdload).getVisibility());
    }

    @Test
    public void emptyFirstPageShowsNotFound() throws Exception {
        // The tips screen's first page comes back with no entries.
        serve("{\"announcement/53\": []}");
        View tips = screen(start(), 1, KikTipsFragment.class);
        waitFor(() -> tips.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nothingMoreDropsTheFooterAndAsksForThatPageAgain() throws Exception {
        // Ten entries fill the first page exactly, so the call for page 1 gets message code "1"
        // (nothing more), which must also drop the footer.
        checkPageAskedAgain(1, KikTipsFragment.class, messages(10));
    }

    @Test
    public void failedCallToasts() throws Exception {
        serve("not json");
        // Only the activity is started; every call gets the same bad answer, so the toast comes
        // from whichever screen's call fails first.
        start();
        waitFor(() -> "Error.. Try after some time".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The same messages for both screens. */
    private static String messages(int count) {
        // Example: messages(2) gives {"announcement/53": [{"message": "Tip 0"},{"message": "Tip
        // 1"}], "announcement/52": [the same two]}.
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            list.append(i == 0 ? "" : ",").append("{\"message\": \"Tip ").append(i).append("\"}");
        }
        list.append("]");
        return "{\"announcement/53\": " + list + ", \"announcement/52\": " + list + "}";
    }
}
