package com.melsatro.adapter;

import android.content.Context;
import android.os.Bundle;

import com.melsatro.helper.ListHelper;
import com.melsatro.model.Genre;
import com.melsatro.model.Song;

import java.util.ArrayList;

/**
 * Lists genres with their song counts and a play / play next / add to queue / add to playlist
 * menu on each row. The context must be a MainActivity.
 */
public class GenresAdapter extends SongGroupAdapter<Genre> {
    private ItemListener mListener;

    public GenresAdapter(Context context, ArrayList<Genre> items, ItemListener listener) {
        super(context, items);
        mListener = listener;
    }

    @Override
    String getName(Genre genre) {
        return genre.getGenreName();
    }

    @Override
    int getCount(Genre genre) {
        return genre.getCount();
    }

    @Override
    ArrayList<Song> getSongs(Genre genre) {
        return ListHelper.getInstance().getSongInGenres(context, genre.getGenreId());
    }

    @Override
    void putListKey(Bundle b, Genre genre) {
        b.putLong("genres_id_key", genre.getGenreId());
    }

    @Override
    void onItemClick(Genre genre) {
        if (mListener != null) {
            mListener.onGenreClick(genre);
        }
    }

    public interface ItemListener {
        void onGenreClick(Genre genre);
    }
}
