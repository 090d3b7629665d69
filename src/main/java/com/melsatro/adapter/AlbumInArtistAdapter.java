/*
 * Binds a grid of albums, each with its name and cover art, and forwards a tap on a cell to the
 * ItemListener. It has no popup menu and no fast-scroll section labels. The constructor keeps the
 * caller's list by reference, and swap changes it in place.
 */
package com.melsatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.melsatro.R;
import com.melsatro.model.Album;
import com.melsatro.preferences.Preferences;
import com.melsatro.utils.MusicPlayerUtils;
import com.melsatro.utils.TypeFaceProvider;

import java.util.ArrayList;

public class AlbumInArtistAdapter extends RecyclerView.Adapter<AlbumInArtistAdapter.ViewHolder> {
    
    private Context context;
    private ItemListener mListener;
    private ArrayList<Album> albumArrayList;
    
    public AlbumInArtistAdapter(Context context, ArrayList<Album> items, ItemListener listener) {
        this.context = context;
        this.albumArrayList = items;
        this.mListener = listener;
    }
    
    /**
     * No notify call is made, so the grid only shows the new items after a later notify or rebind;
     * passing the adapter's own list empties it, because clear runs before addAll.
     */
    public void swap(ArrayList<Album> data) {
        albumArrayList.clear();
        albumArrayList.addAll(data);
    }
    
    @Override
    public int getItemCount() {
        return albumArrayList.size();
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_album_in_artist_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(albumArrayList.get(position));
        
    }
    
    
    public interface ItemListener {
        void onAlbumClick(Album album);
    }
    
    class ViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
        private TextView textAlbumTitle;
        private ImageView imgAlbum;
        /**
         * Last album bound to this cell, which a tap reports to the listener.
         */
        private Album album;
        
        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textAlbumTitle = (TextView) itemView.findViewById(R.id.textTitle);
            imgAlbum = (ImageView) itemView.findViewById(R.id.imgArt);
            textAlbumTitle.setTypeface(TypeFaceProvider.getTypeFace(context, "Roboto-Regular"));
        }
        
        void setData(Album item) {
            this.album = item;
            textAlbumTitle.setText(item.getAlbumName());
            // Uses a different dimension than the main album grid; the cast drops any fractional
            // pixels.
            int imageSize = (int) context.getResources().getDimension(R.dimen.grid_item_album_in_artist_height);
            // The modified-time signature changes Glide's cache key when that stored value
            // changes, so the art is reloaded; crossFade fades the loaded image in over the
            // placeholder.
            Glide.with(context)
                .loadFromMediaStore(MusicPlayerUtils.getAlbumArtUriFromAlbumId(item.getAlbumId()))
                .signature(new MediaStoreSignature("", Preferences.getInstance().loadTimeModified(context), 0))
                .override(imageSize, imageSize)
                .crossFade()
                .centerCrop()
                .placeholder(R.drawable.default_art)
                .into(imgAlbum);
        }
        
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onAlbumClick(album);
            }
        }
    }
    
    
}
