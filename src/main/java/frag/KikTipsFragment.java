/*
 * Shows a paged list of tip entries, fetched with Retrofit, in a RecyclerView. Page 0 loads when
 * the view is created, and each following page loads when the user scrolls the last row fully into
 * view. The scroll listener and the request callbacks share announcementLists, pageCode,
 * canLoadMore and footerPosition. A scroll-triggered load raises pageCode, appends a null
 * placeholder row and clears canLoadMore. The callback then either swaps the placeholder for the
 * new rows, or removes it and rolls pageCode back.
 */
package frag;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kiki.challenge.dancefeelings.videotips.R;
import kiki.challenge.dancefeelings.videotips.TipsAdapter;
import kiki.challenge.dancefeelings.videotips.VideosAdapter;

import model.Tipsmodel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import util.AppApi;
import util.Client;
import util.Utils;

public class KikTipsFragment extends Fragment {
    private RecyclerView updatesRecycle;
    private TipsAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list handed to the adapter. Every change here is followed by a notify call so
     * adapter rows stay in step with it, and a trailing null element is the loading row.
     */
    private final List<Tipsmodel.AnnouncementList> announcementLists = new ArrayList<>();
    private ProgressBar pbdload;
    private LinearLayout lyt_not_found;
    /**
     * Gate for scroll-triggered loads: cleared when a later page is requested and set again by the
     * callbacks. It stays false after an empty page, which ends paging.
     */
    private boolean canLoadMore = true;
    /**
     * Zero-based page index sent with each request. It is raised before a later page is requested
     * and lowered again when that request fails or returns msgcode 1, so the next scroll asks for
     * the same page.
     */
    private int pageCode = 0;
    /**
     * Row where the placeholder was added, taken from the adapter's item count just before the
     * null is appended; the success path removes the placeholder at this index.
     */
    private int footerPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tips_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // The scroll listener reads its child counts and first visible position from this layout
        // manager.
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        updatesRecycle.setLayoutManager(layoutManager);
        // Declares that the RecyclerView's own size does not depend on adapter contents, so
        // inserts and removals need not relayout its parent.
        updatesRecycle.setHasFixedSize(true);
        // set  Updates Adapter
        adapter = new TipsAdapter(getActivity(), announcementLists);
        updatesRecycle.setItemAnimator(new DefaultItemAnimator());
        updatesRecycle.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Without a connection a toast is shown and page 0 is not requested. The scroll listener
        // is still attached and repeats the check before each later page.
        if (Utils.checkInternetConnection(getActivity())) {
            // Load the first page
            loadPage();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // Load the next page when scrolled to the bottom
        updatesRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the content moved up, so upward scrolls never trigger a load.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore) {
                        // True once the last adapter item is among the visible children; for
                        // example, 6 visible rows starting at position 14 with 20 items gives 20
                        // >= 20.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                            // Also requires the last laid-out child to end within the
                            // RecyclerView's height, so the final row is fully shown, not just
                            // peeking in.
                            if (recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() <= recyclerView.getHeight()) {
                                if (Utils.checkInternetConnection(getActivity())) {
                                    // Clearing the gate before the request stops further scroll
                                    // events from starting a second load for the same page.
                                    canLoadMore = false;
                                    ++pageCode;
                                    footerPosition = adapter.getItemCount();
                                    // null item acts as the loading placeholder
                                    announcementLists.add(null);
                                    // RecyclerView does not accept adapter change notifications
                                    // while it is dispatching a scroll callback, so the insert and
                                    // the scroll to the placeholder are posted to run afterwards.
                                    recyclerView.post(new Runnable() {
                                        public void run() {
                                            adapter.notifyItemInserted(footerPosition);
                                            updatesRecycle.scrollToPosition(footerPosition);
                                        }
                                    });
                                    loadPage();
                                }
                            }
                        }
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new VideosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

            }

        });
    }

    // Requests page pageCode from the API
    private void loadPage() {
        // The progress bar is shown only when page 0 is requested; later pages rely on the
        // placeholder row instead.
        if (pageCode == 0)
            pbdload.setVisibility(View.VISIBLE);
        AppApi appApi = Client.getClient().create(AppApi.class);
        // pageCode is read here when the call is built, and the callbacks read it again when they
        // run.
        Call<Tipsmodel> call = appApi.getTipAPI("announcement", pageCode, "53");

        call.enqueue(new Callback<Tipsmodel>() {
            @Override
            public void onResponse(Call<Tipsmodel> call, Response<Tipsmodel> response) {
                if (pageCode == 0)
                    pbdload.setVisibility(View.GONE);
                // An error reply, or an exception while reading the body, such as a null body or
                // list, is handled as a failed call.
                try {
                    if (response.isSuccessful()) {
                        // msgcode 0 carries a page of rows; msgcode 1 is treated as no data for
                        // the requested page.
                        if (response.body().getMsgcode().equalsIgnoreCase("0")) {
                            if (response.body().getAnnouncementList().size() > 0) {
                                announcementLists.addAll(response.body().getAnnouncementList());
                                // The first page has no placeholder, so a full refresh of the
                                // adapter is enough.
                                if (pageCode == 0)
                                    adapter.notifyDataSetChanged();
                                else {
                                    // New items were appended after the placeholder. Removing it
                                    // shifts them down by one. For example, with footerPosition 10
                                    // and 5 items, the size goes 16 to 15 and rows 10 to 14 are
                                    // inserted.
                                    announcementLists.remove(footerPosition);
                                    adapter.notifyItemRemoved(footerPosition);
                                    adapter.notifyItemRangeInserted(footerPosition, announcementLists.size() - footerPosition);
                                    updatesRecycle.scrollToPosition(footerPosition);
                                }
                                canLoadMore = true;
                            } else {
                                // An empty page after items are already shown drops the
                                // placeholder and leaves loading disabled, so no further pages
                                // are requested.
                                if (announcementLists.size() == 0) {
                                    lyt_not_found.setVisibility(View.VISIBLE);
                                    canLoadMore = false;
                                } else {
                                    announcementLists.remove(footerPosition);
                                    adapter.notifyItemRemoved(footerPosition);
                                }
                            }
                        } else if (response.body().getMsgcode().equalsIgnoreCase("1")) {
                            // For a later page this undoes the scroll step. Nothing was appended,
                            // so the last element is the placeholder: for example, size 11 becomes
                            // 10, and row 10 is reported removed. On page 0 the not-found layout
                            // is shown instead.
                            if (pageCode > 0) {
                                --pageCode;
                                announcementLists.remove(announcementLists.size() - 1);
                                adapter.notifyItemRemoved(announcementLists.size());
                                lyt_not_found.setVisibility(View.GONE);
                            } else
                                lyt_not_found.setVisibility(View.VISIBLE);
                            canLoadMore = true;
                            adapter.notifyDataSetChanged();
                        }
                    } else
                        onFailure(call, new HttpException(response));
                } catch (Exception e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<Tipsmodel> call, Throwable t) {
                t.printStackTrace();
                if (pbdload != null) {
                    pbdload.setVisibility(View.GONE);
                }
                // A later page gives back its placeholder and its number, so the next scroll asks
                // for it again.
                if (pageCode > 0) {
                    --pageCode;
                    announcementLists.remove(announcementLists.size() - 1);
                    adapter.notifyItemRemoved(announcementLists.size());
                }
                canLoadMore = true;
                // getActivity() returns null once the fragment is detached, which can happen
                // before the reply arrives; the toast needs a context, so it is skipped then.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error.. Try after some time", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Binds the three views from the inflated layout; onViewCreated calls this before touching any
     * of them.
     */
    private void init(View view) {

        updatesRecycle = view.findViewById(R.id.updatesRecycle);
        pbdload = view.findViewById(R.id.pbdload);
        lyt_not_found = view.findViewById(R.id.lyt_not_found);
    }

    /**
     * LinearLayoutManager whose layout pass prints any IndexOutOfBoundsException and carries on. A
     * layout run against positions that no longer match the list therefore does not propagate out
     * of onLayoutChildren.
     */
    class WrapContentLinearLayoutManager extends LinearLayoutManager {
        WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
