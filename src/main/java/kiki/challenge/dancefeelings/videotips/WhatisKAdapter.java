/*
 * Binds a list of entries, each carrying an HTML message, to RecyclerView rows: a non-null entry
 * becomes a row_whatis row, and a null entry becomes the row_progbar loading row. The view type, 1
 * for null and 2 otherwise, decides which holder onCreateViewHolder builds. The adapter keeps the
 * caller's list by reference, so whoever owns the list must change it and then send the matching
 * notify calls. A tap on a message row is passed to a listener of VideosAdapter's interface with
 * the row's adapter position.
 */
package kiki.challenge.dancefeelings.videotips;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import model.WhatisKModel;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class WhatisKAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * The caller's own list. Sizes and entries are read live at each bind and count.
     */
    private final List<WhatisKModel.AnnouncementList> announcementLists;
    private VideosAdapter.OnItemClickListener mOnItemClickListener;

    public WhatisKAdapter(Context context, List<WhatisKModel.AnnouncementList> announcementLists) {
        this.context = context;
        this.announcementLists = announcementLists;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_whatis, parent, false);
            return new DataObjectHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_progbar, parent, false);
            return new Footer(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, so footer holders also look up their entry, which is null
        // and not used.
        final WhatisKModel.AnnouncementList announcementList = announcementLists.get(holder.getAdapterPosition());
        if (holder instanceof DataObjectHolder) {
            DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;
            dataObjectHolder.html_text.setHtml(announcementList.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return announcementLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (announcementLists.get(position) == null) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Typed with VideosAdapter's interface rather than the one declared in this class.
     */
    public void setOnItemClickListener(VideosAdapter.OnItemClickListener listener) {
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

    private class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final HtmlTextView html_text;

        DataObjectHolder(View itemView) {
            super(itemView);
            html_text = itemView.findViewById(R.id.html_text);
            // The holder listens on its whole row. A tap sends the position current at that
            // moment, which may be NO_POSITION while the row is being removed.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
