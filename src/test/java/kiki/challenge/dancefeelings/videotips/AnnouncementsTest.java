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
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        TextView row = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(first, row.getText().toString());
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), StyleSpan.class).length);

        list.scrollBy(0, 10000);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(10));
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getAdapter().getItemViewType(10) == 2);
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(last, ((TextView) list.findViewHolderForAdapterPosition(11).itemView).getText().toString());
    }

    // The error paths, on the tips screen

    @Test
    public void noConnectionToastsAndSendsNoRequest() throws Exception {
        serve(tips(1));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View tips = screen(start(), 1, KikTipsFragment.class);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tips.findViewById(R.id.pbdload).getVisibility());
    }

    @Test
    public void emptyFirstPageShowsNotFound() throws Exception {
        serve("{\"announcement/53\": []}");
        View tips = screen(start(), 1, KikTipsFragment.class);
        waitFor(() -> tips.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void nothingMoreDropsTheFooterAndAsksForThatPageAgain() throws Exception {
        serve(tips(10));
        RecyclerView list = list(screen(start(), 1, KikTipsFragment.class));
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 10000);
        assertEquals(11, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        serve(tips(11));
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 2);
    }

    @Test
    public void failedCallToasts() throws Exception {
        serve("not json");
        start();
        waitFor(() -> "Error.. Try after some time".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String tips(int count) {
        StringBuilder json = new StringBuilder("{\"announcement/53\": [");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"message\": \"Tip ").append(i).append("\"}");
        }
        return json.append("]}").toString();
    }
}
