/*
 * Binds a list of files to a RecyclerView. Each row inflates item_gallery, Glide loads the file
 * into the row's ImageView, and a tap passes that row's file to the listener given to
 * setCreationClickListener. The adapter holds the caller's list itself, so the owner must notify
 * the adapter after changing it.
 */
package com.beldarex.myname.on.live.wallpaper.hd.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldarex.myname.on.live.wallpaper.hd.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * One picture per saved creation; Glide plays the GIFs. A tap hands the file to the listener.
 */
public class Gallery_Adapter extends RecyclerView.Adapter<Gallery_Adapter.ViewHolder> {

    private Context context;
    private ArrayList<File> files;
    private onClickCreationListener listener;

    public Gallery_Adapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Must be called before the first tap, because the click handler calls the listener with no
     * null check.
     */
    public void setCreationClickListener(onClickCreationListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener captures this row's file; a recycled holder gets a new
        // listener on each bind.
        final File file = files.get(position);
        Glide.with(context).load(file).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickCreation(file);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_creation);
        }
    }

    public interface onClickCreationListener {
        void onClickCreation(File file);
    }
}
