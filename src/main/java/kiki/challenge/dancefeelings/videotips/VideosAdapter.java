/*
 * Shows each video as a card with a title, a description and an image taken from the link preview
 * of its URL, and shows a null entry as the loading row. URLDataLoadAsync fetches previews one
 * position at a time through RichPreview. Each result is stored in mFetchedMetadata under its
 * position, and notifyItemChanged rebinds that row, which then reads the cache. Until a preview
 * arrives, a row shows empty text and a placeholder image. The list is shared with its owner,
 * which adds and removes entries and sends the notifications.
 */
package kiki.challenge.dancefeelings.videotips;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.design.card.MaterialCardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.github.ponnamkarthik.richlinkpreview.MetaData;
import io.github.ponnamkarthik.richlinkpreview.ResponseListener;
import io.github.ponnamkarthik.richlinkpreview.RichPreview;

import java.util.List;

import model.VidModel;

public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<VidModel.VideoList> videos;
    /**
     * Keyed by the position given to the fetch task, not by video. A stored preview belongs to
     * whatever row is at that position.
     */
    private final SparseArray<MetaData> mFetchedMetadata = new SparseArray<>();

    private OnItemClickListener mOnItemClickListener;

    public VideosAdapter(Context context, List<VidModel.VideoList> videos) {
        this.context = context;
        this.videos = videos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_updates, parent, false);
            return new DataObjectHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_progbar, parent, false);
            return new Footer(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final VidModel.VideoList video = videos.get(holder.getAdapterPosition());
        if (holder instanceof DataObjectHolder) {
            final DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;
            // While the cache is empty, every bound row starts a fetch. Once any preview is
            // stored, rows read their own entry and fetch only when it is missing.
            if (mFetchedMetadata.size() == 0) {
                dataObjectHolder.txtdecs.setText("");
                dataObjectHolder.txtdecs.setVisibility(View.GONE);
                dataObjectHolder.txtname.setText("");
                Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_white)).load(R.drawable.dummy_img).into(dataObjectHolder.imgvid);
                // load data from the url
                // Every bind without a cached entry starts a new task, so rebinding a row before
                // its preview arrives starts another fetch.
                new URLDataLoadAsync(video.getUrl(), position).execute();
            } else {
                final MetaData data = mFetchedMetadata.get(position);
                if (data != null) {
                    // An empty description hides the text view instead of leaving a blank gap.
                    if (!data.getDescription().isEmpty()) {
                        dataObjectHolder.txtdecs.setText(data.getDescription());
                        dataObjectHolder.txtdecs.setVisibility(View.VISIBLE);
                    } else {
                        dataObjectHolder.txtdecs.setText("");
                        dataObjectHolder.txtdecs.setVisibility(View.GONE);
                    }
                    dataObjectHolder.txtname.setText(data.getTitle());
                    // Glide shows the logo placeholder until the preview image loads.
                    Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_white)).load(data.getImageurl()).into(dataObjectHolder.imgvid);
                } else {
                    dataObjectHolder.txtdecs.setText("");
                    dataObjectHolder.txtdecs.setVisibility(View.GONE);
                    dataObjectHolder.txtname.setText("");
                    Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.logo_white)).load(R.drawable.dummy_img).into(dataObjectHolder.imgvid);
                    // load data from the url
                    new URLDataLoadAsync(video.getUrl(), position).execute();
                }
            }
            // Set again on every bind. The position is read at click time, so it matches the row
            // after any inserts or removals.
            dataObjectHolder.cardvieww.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(dataObjectHolder.cardvieww, dataObjectHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is the footer that the owner adds while a page loads. Type 1 inflates row_progbar
        // and type 2 inflates a card.
        if (videos.get(position) == null) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * view holder for the loading row
     */
    private static class Footer extends RecyclerView.ViewHolder {
        Footer(View v) {
            super(v);
        }
    }

    private class DataObjectHolder extends RecyclerView.ViewHolder {
        final TextView txtname;
        final ImageView imgvid;
        final TextView txtdecs;
        final MaterialCardView cardvieww;

        DataObjectHolder(View itemView) {
            super(itemView);
            txtname = itemView.findViewById(R.id.txtname);
            imgvid = itemView.findViewById(R.id.imgvid);
            txtdecs = itemView.findViewById(R.id.txtdecs);
            cardvieww = itemView.findViewById(R.id.cardvieww);
        }
    }

    /**
     * Fetches link metadata for one position; the adapter rebinds that position when it arrives.
     */
    private class URLDataLoadAsync extends AsyncTask<Void, Void, Void> {
        final int pos;
        final String url;

        URLDataLoadAsync(String url, int pos) {
            this.pos = pos;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // use the url
                RichPreview richPreview = new RichPreview(new ResponseListener() {
                    @Override
                    public void onData(MetaData metaData) {
                        // Called on the main thread once the preview has arrived, which may be
                        // after onPostExecute. The row is rebound from the stored result.
                        mFetchedMetadata.put(pos, metaData);
                        notifyItemChanged(pos);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                richPreview.getPreview(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
