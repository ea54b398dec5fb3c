/*
 * Lists entries in a RecyclerView, fetched one page at a time with Retrofit. The first page is
 * requested as the view is created, and the next page is requested each time a downward scroll
 * brings the last row fully into view. The list, page number, load gate and placeholder index are
 * shared between the scroll listener and the request callbacks. Before a later page is fetched, a
 * null row is appended as a loading marker. The reply replaces that marker with new rows, or
 * removes it and rolls the page number back.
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
import kiki.challenge.dancefeelings.videotips.VideosAdapter;
import kiki.challenge.dancefeelings.videotips.WhatisKAdapter;

import model.WhatisKModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import util.AppApi;
import util.Client;
import util.Utils;

public class KikiChallangeFragment extends Fragment {
    private RecyclerView updatesRecycle;
    private WhatisKAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter's data; each mutation is paired with a matching notify call, and a null at the end
     * marks a page being loaded.
     */
    private final List<WhatisKModel.AnnouncementList> announcementLists = new ArrayList<>();
    private ProgressBar pbdload;
    private LinearLayout lyt_not_found;
    /**
     * Set while scrolling may start a new page. It is false from the moment a later page is
     * requested until a callback reopens it, and stays false after an empty page.
     */
    private boolean canLoadMore = true;
    /**
     * Page number passed to the API, starting at 0. It is incremented before a later page is
     * requested and decremented when that request fails or returns msgcode 1.
     */
    private int pageCode = 0;
    /**
     * Index the placeholder occupies: the adapter's item count read just before the null is added.
     * It is used to remove the placeholder when rows arrive.
     */
    private int footerPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chllenge_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // Supplies the counts the scroll listener compares to decide whether the end of the list
        // is visible.
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        updatesRecycle.setLayoutManager(layoutManager);
        // RecyclerView size is declared independent of its contents, so item changes do not
        // request a layout of the parent.
        updatesRecycle.setHasFixedSize(true);
        // set  Updates Adapter
        adapter = new WhatisKAdapter(getActivity(), announcementLists);
        updatesRecycle.setItemAnimator(new DefaultItemAnimator());
        updatesRecycle.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no connection only a toast appears, and page 0 is never fetched here; later scrolls
        // run their own connectivity check.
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
                // Loads are considered only while scrolling toward the end of the list, where dy
                // is positive.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore) {
                        // Reached when visible rows run to the last item; for example, first
                        // visible 30 plus 5 visible rows equals a total of 35.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                            // The bottom edge of the last child must lie within the RecyclerView's
                            // height, meaning the last row is entirely on screen.
                            if (recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() <= recyclerView.getHeight()) {
                                if (Utils.checkInternetConnection(getActivity())) {
                                    // The gate is closed first so repeated scroll events cannot
                                    // queue a duplicate request.
                                    canLoadMore = false;
                                    ++pageCode;
                                    footerPosition = adapter.getItemCount();
                                    // null item acts as the loading placeholder
                                    announcementLists.add(null);
                                    // Notifying the adapter inside a scroll callback is rejected
                                    // by RecyclerView, so the insert notice and the scroll are
                                    // deferred with post.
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
        // Only the first page uses the progress bar; later pages already show the placeholder row.
        if (pageCode == 0)
            pbdload.setVisibility(View.VISIBLE);
        AppApi appApi = Client.getClient().create(AppApi.class);
        // The page sent is pageCode at this moment; onResponse and onFailure look at pageCode
        // again when they run.
        Call<WhatisKModel> call = appApi.getWhatisAPI("announcement", pageCode, "52");

        call.enqueue(new Callback<WhatisKModel>() {
            @Override
            public void onResponse(Call<WhatisKModel> call, Response<WhatisKModel> response) {
                if (pageCode == 0)
                    pbdload.setVisibility(View.GONE);
                // An error reply, or a null body or list, which throws here, is handled as a failed
                // call.
                try {
                    if (response.isSuccessful()) {
                        // msgcode 0 means a page of rows came back; msgcode 1 means the requested
                        // page had nothing.
                        if (response.body().getMsgcode().equalsIgnoreCase("0")) {
                            if (response.body().getAnnouncementList().size() > 0) {
                                announcementLists.addAll(response.body().getAnnouncementList());
                                // No placeholder exists on the first page, so the whole data set
                                // is refreshed.
                                if (pageCode == 0)
                                    adapter.notifyDataSetChanged();
                                else {
                                    // The placeholder sits just before the new items. For example,
                                    // with footerPosition 8 and 4 items, the size goes 13 to 12 and
                                    // rows 8 to 11 are inserted.
                                    announcementLists.remove(footerPosition);
                                    adapter.notifyItemRemoved(footerPosition);
                                    adapter.notifyItemRangeInserted(footerPosition, announcementLists.size() - footerPosition);
                                    updatesRecycle.scrollToPosition(footerPosition);
                                }
                                canLoadMore = true;
                            } else {
                                // An empty later page drops the placeholder and keeps loading
                                // off, which stops further page requests.
                                if (announcementLists.size() == 0) {
                                    lyt_not_found.setVisibility(View.VISIBLE);
                                    canLoadMore = false;
                                } else {
                                    announcementLists.remove(footerPosition);
                                    adapter.notifyItemRemoved(footerPosition);
                                }
                            }
                        } else if (response.body().getMsgcode().equalsIgnoreCase("1")) {
                            // A later page is undone: the page number drops back and the last
                            // element, still the placeholder, is removed. For example, size 9
                            // becomes 8, and row 8 is reported removed. For page 0 the not-found
                            // layout is shown.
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
            public void onFailure(Call<WhatisKModel> call, Throwable t) {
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
                // The fragment may be detached by the time the reply arrives, in which case
                // getActivity() is null and no toast can be shown.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error.. Try after some time", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Looks up the list, progress bar and not-found layout; it must run before onViewCreated
     * configures them.
     */
    private void init(View view) {

        updatesRecycle = view.findViewById(R.id.updatesRecycle);
        pbdload = view.findViewById(R.id.pbdload);
        lyt_not_found = view.findViewById(R.id.lyt_not_found);

    }

    /**
     * LinearLayoutManager that catches IndexOutOfBoundsException in onLayoutChildren and prints
     * it, so the layout pass returns normally instead of throwing.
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
