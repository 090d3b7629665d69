package com.melsatro.adapter;

import android.content.Context;
import android.os.Bundle;

import com.melsatro.helper.ListHelper;
import com.melsatro.model.Folder;
import com.melsatro.model.Song;

import java.util.ArrayList;

/**
 * Lists the folders that hold songs, with their song counts and a play / play next / add to
 * queue / add to playlist menu on each row. The context must be a MainActivity.
 */
public class FolderAdapter extends SongGroupAdapter<Folder> {
    private ItemListener mListener;

    public FolderAdapter(Context context, ArrayList<Folder> items, ItemListener listener) {
        super(context, items);
        mListener = listener;
    }

    @Override
    String getName(Folder folder) {
        return folder.getRootFolderName();
    }

    @Override
    int getCount(Folder folder) {
        return folder.getCount();
    }

    @Override
    ArrayList<Song> getSongs(Folder folder) {
        return ListHelper.getInstance().getSongFromFolder(context, folder.getRootFolderPath());
    }

    /**
     * MusicService hands the folder's full path to ListHelper.getSongFromFolder.
     */
    @Override
    void putListKey(Bundle b, Folder folder) {
        b.putString("full_folder_path_key", folder.getRootFolderPath());
    }

    @Override
    void onItemClick(Folder folder) {
        if (mListener != null) {
            mListener.onFolderClick(folder);
        }
    }

    public interface ItemListener {
        void onFolderClick(Folder folder);
    }
}
