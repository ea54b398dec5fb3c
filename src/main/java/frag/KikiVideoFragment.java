/*
 * Shows a paged list of videos fetched with Retrofit and opens a tapped video's URL in another
 * app, first showing an interstitial ad when one is ready. onViewCreated connects the RecyclerView
 * to a VideosAdapter that shares the videos list, then requests page 0. Scrolling down to the last
 * row raises pageCode, appends a null footer and calls loadPage again. canLoadMore is cleared when
 * a scroll starts a request, and the callbacks set it again, so scrolling starts no other request
 * until then. loadPage's callbacks add the new items and remove the footer, or drop the footer and
 * roll back the page number when a request fails.
 */
package frag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;
import java.util.List;

import kiki.challenge.dancefeelings.videotips.R;
import kiki.challenge.dancefeelings.videotips.VideosAdapter;

import model.VidModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import util.AppApi;
import util.Client;
import util.Utils;

/**
 * Paged video list loaded from the API. A null entry in videos marks the loading footer
 * row, which VideosAdapter draws with row_progbar.
 */
public class KikiVideoFragment extends Fragment {
    private RecyclerView updatesRecycle;
    /**
     * A scroll starts a request only while this is true. An empty page leaves it false, which ends
     * paging. Any msgcode other than "0" or "1" also leaves it as it is.
     */
    private boolean canLoadMore = true;
    /**
     * Zero-based page index sent to the API. Page 0 alone shows the full-screen progress bar and
     * refreshes the whole list instead of swapping the footer.
     */
    private int pageCode = 0;
    /**
     * Index of the null footer for the pending later page. The posted runnable and onResponse both
     * read it.
     */
    private int footerPosition = 0;
    private final List<VidModel.VideoList> videos = new ArrayList<>();
    private VideosAdapter adapter;
    String type = "DEF";
    private ProgressBar pbdload;
    private LinearLayout lyt_not_found;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the tapped row for the ad callbacks, which run after onItemClick has returned.
     */
    private int clickedPosition = RecyclerView.NO_POSITION;
    private StartAppAd startAppAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videos_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        init(root);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        updatesRecycle.setLayoutManager(layoutManager);
        updatesRecycle.setHasFixedSize(true);
        // The adapter reads this same list, so each add or remove below is followed by a matching
        // notify call on the main thread.
        adapter = new VideosAdapter(getActivity(), videos);
        updatesRecycle.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        startAppAd = new StartAppAd(getActivity());
        // Loaded ahead of time so the first tap can find it ready. Each hide or failed display
        // loads the next ad.
        startAppAd.loadAd();

        // Without a connection the user only sees a toast, and this code does not retry page 0.
        if (Utils.checkInternetConnection(getActivity())) {
            loadPage();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        updatesRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked. The end counts as reached when the first
                // visible index plus the visible count covers the total, for example 15 + 5 >= 20,
                // and the bottom edge of the last child lies within the list's height.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore) {
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                            if (recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() <= recyclerView.getHeight()) {
                                if (Utils.checkInternetConnection(getActivity())) {
                                    // Cleared before the request, so later scroll events in the
                                    // same gesture do not start a second one.
                                    canLoadMore = false;

                                    pageCode = pageCode + 1;
                                    // The footer goes at the current end. With 20 items,
                                    // footerPosition is 20 and the null is stored at index 20.
                                    footerPosition = adapter.getItemCount();
                                    videos.add(null);
                                    // The insert notice is posted instead of sent here, because
                                    // RecyclerView rejects adapter changes made inside its scroll
                                    // callback.
                                    recyclerView.post(new Runnable() {
                                        @Override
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
            public void onItemClick(View v, int position) {
                clickedPosition = position;
                // With an ad ready, the URL opens only after the ad is hidden or fails to show.
                // Otherwise it opens at once.
                if (startAppAd != null && startAppAd.isReady()){
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            startAppAd.loadAd();
                            VidModel.VideoList video = videos.get(clickedPosition);
                            // Null is the footer row, which has no URL to open.
                            if (video != null) {
                                try {
                                    // Any app that handles ACTION_VIEW for the URL can open it. A
                                    // parse error or a missing handler is only logged.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(video.getUrl()));
                                    startActivity(browserIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void adDisplayed(Ad ad) {

                        }

                        @Override
                        public void adClicked(Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            startAppAd.loadAd();
                            VidModel.VideoList video = videos.get(clickedPosition);
                            if (video != null) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(video.getUrl()));
                                    startActivity(browserIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }else {
                   VidModel.VideoList video = videos.get(position);
                    if (video != null) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(video.getUrl()));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests page pageCode and merges the result into videos. Retrofit runs the callbacks on the
     * main thread, so they can change the list and the views directly. Later pages rely on the
     * footer that the scroll listener added, not on the progress bar.
     */
    private void loadPage() {
        if (pageCode == 0) {
            pbdload.setVisibility(View.VISIBLE);
        }

        AppApi service = Client.getClient().create(AppApi.class);
        Call<VidModel> call = service.getVideosAPI("videos", pageCode, "52");
        call.enqueue(new Callback<VidModel>() {
            @Override
            public void onResponse(Call<VidModel> call, Response<VidModel> response) {
                if (pageCode == 0) {
                    pbdload.setVisibility(View.GONE);
                }
                try {
                    if (response.isSuccessful()) {
                        // Code "0" brings a list, and code "1" drops the footer and rolls back the
                        // page. Any other code leaves the list, the footer and canLoadMore as they
                        // are.
                        if (response.body().getMsgcode().equalsIgnoreCase("0")) {
                            if (response.body().getVideoList().size() > 0) {

                                // New items are appended after the footer. For later pages the
                                // footer at footerPosition is then removed, shifting them down by
                                // one.
                                videos.addAll(response.body().getVideoList());

                                // Page 0 has no footer, so the whole list is refreshed.
                                if (pageCode == 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Example: 20 items, the footer at 20 and 10 new items at 21
                                    // to 30. Removing index 20 leaves 30 items, and the range
                                    // insert covers 10 rows starting at 20.
                                    videos.remove(footerPosition);
                                    adapter.notifyItemRemoved(footerPosition);
                                    adapter.notifyItemRangeInserted(footerPosition, videos.size() - footerPosition);
                                    updatesRecycle.scrollToPosition(footerPosition);
                                }
                                canLoadMore = true;
                            } else {
                                // An empty first page shows the not-found view and stops paging.
                                // An empty later page drops the footer, and paging stays stopped.
                                if (videos.size() == 0) {
                                    lyt_not_found.setVisibility(View.VISIBLE);
                                    canLoadMore = false;
                                } else {
                                    videos.remove(footerPosition);
                                    adapter.notifyItemRemoved(footerPosition);
                                }
                            }
                        } else if (response.body().getMsgcode().equalsIgnoreCase("1")) {
                            // For a later page the footer is the last entry. It is removed and
                            // pageCode goes back by one, so the next scroll asks for the same page
                            // again.
                            if (pageCode > 0) {
                                pageCode = pageCode - 1;
                                videos.remove(videos.size() - 1);
                                // After the removal, videos.size() equals the old index of the
                                // footer.
                                adapter.notifyItemRemoved(videos.size());
                                lyt_not_found.setVisibility(View.GONE);
                            } else {
                                lyt_not_found.setVisibility(View.VISIBLE);
                            }
                            canLoadMore = true;
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A response that is not successful goes through the same rollback as a
                        // network failure.
                        onFailure(call, new HttpException(response));
                    }
                } catch (Exception e) {
                    // A null body or list is handled as a failed call.
                    onFailure(call, e);
                }

            }

            @Override
            public void onFailure(Call<VidModel> call, Throwable t) {
                t.printStackTrace();
                if (pbdload != null)
                    pbdload.setVisibility(View.GONE);
                // A later page gives back its footer and its number, so the next scroll asks for
                // it again.
                if (pageCode > 0) {
                    pageCode = pageCode - 1;
                    // Here the footer is the last entry. With 20 items plus the footer, size is
                    // 21, index 20 is removed and position 20 is notified.
                    videos.remove(videos.size() - 1);
                    adapter.notifyItemRemoved(videos.size());
                }
                canLoadMore = true;
                // getActivity() returns null once the fragment is detached, and then the toast is
                // skipped.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Error.. Try after some time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Must run before the first loadPage, which uses pbdload when pageCode is 0.
     */
    private void init(View root) {
        updatesRecycle = root.findViewById(R.id.updatesRecycle);
        pbdload = root.findViewById(R.id.pbdload);
        lyt_not_found = root.findViewById(R.id.lyt_not_found);
    }

    /**
     * Catches an IndexOutOfBoundsException thrown while laying out children and logs it, so the
     * layout pass returns instead of letting the exception escape.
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
