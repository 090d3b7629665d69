/*
 * Builds and shows the app's confirmation, text-input, list-picker and sort dialogs with the
 * MaterialDialogs builder, one static method per dialog. Each method takes its text from string or
 * array resources through the given Context. Where needed it fills in names from the Song,
 * Playlist or Artist passed in, then shows the dialog at once. No state is kept between calls: the
 * caller's callback does whatever the user confirms, types or picks, so each method only decides
 * which text, buttons and inputs the dialog has.
 */
package com.melsatro.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsatro.R;
import com.melsatro.model.Artist;
import com.melsatro.model.Playlist;
import com.melsatro.model.Song;

import java.util.ArrayList;

public class DialogManager {
	/**
	 * Asks the user to confirm deleting one song, named by its title in the message; only the
	 * delete button runs buttonCallback, and cancel just closes the dialog.
	 */
	public static void showDeleteSongDialog(
			final Context context,
			Song song,
			MaterialDialog.SingleButtonCallback buttonCallback
	){
		new MaterialDialog.Builder(context)
				.title(context.getString(R.string.dg_delete_song_title))
				.content(context.getString(R.string.dg_delete_song_subtitle, song.getTitle()))
				.positiveText(context.getString(R.string.btn_delete))
				.negativeText(context.getString(R.string.btn_cancel))
				.onPositive(buttonCallback)
				.show();
	}

	public static void showAddSongToPlaylistDialog(
			Context context,
			ArrayList<Playlist> playlistArrayList,
			MaterialDialog.ListCallback callback
	){
		// Names are copied in list order, so the index the ListCallback gets for a tapped name is
		// that playlist's index in playlistArrayList; an empty list gives an empty array.
		CharSequence [] playlistNames = new CharSequence[playlistArrayList.size()];
		for (int i = 0; i < playlistArrayList.size(); i++)
			playlistNames[i] = playlistArrayList.get(i).getPlaylistName();

		new MaterialDialog.Builder(context)
				.title(context.getString(R.string.dg_choose_playlist_title))
				.items(playlistNames)
				.itemsCallback(callback)
				.show();
	}

	public static void showDeletePlaylistDialog(
			Context context,
			Playlist playlist,
			MaterialDialog.SingleButtonCallback callback
	){
		// Same confirm pattern as deleting a song, with the playlist's name in the message and the
		// callback run only on the delete button.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(context.getString(R.string.dg_delete_playlist_title))
				.content(context.getString(R.string.dg_delete_playlist_subtitle, playlist.getPlaylistName()))
				.positiveText(context.getString(R.string.btn_delete))
				.negativeText(context.getString(R.string.btn_cancel))
				.onPositive(callback);
		builder.show();
	}

	public static void showAddNewPlaylistDialog(
			Context context,
			MaterialDialog.InputCallback inputCallback
	){
		// The field starts empty and shows the placeholder as a hint; inputCallback receives the
		// typed text from the save button.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(context.getString(R.string.dg_add_new_playlist_title))
				.inputType(InputType.TYPE_CLASS_TEXT)
				.positiveText(context.getString(R.string.btn_save))
				.negativeText(context.getString(R.string.btn_cancel))
				.input(context.getString(R.string.dg_add_new_playlist_placeholder), "", inputCallback);
		builder.show();
	}

	public static void showRenamePlaylistDialog(
			Context context,
			Playlist playlist,
			MaterialDialog.InputCallback inputCallback
	){
		// Like the new-playlist dialog, but the title names the playlist being renamed; the field
		// still starts empty rather than holding the old name.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(context.getString(R.string.dg_rename_playlist_title, playlist.getPlaylistName()))
				.inputType(InputType.TYPE_CLASS_TEXT)
				.positiveText(context.getString(R.string.btn_save))
				.negativeText(context.getString(R.string.btn_cancel))
				.input(context.getString(R.string.dg_rename_playlist_placeholder), "", inputCallback);
		builder.show();
	}

	public static void showChangeCoverImageDialog(
			Context context,
			MaterialDialog.ListCallback callback
	){
		// The choices come from the dg_change_image_choice array resource, and the callback gets
		// the tapped position in that array.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(context.getString(R.string.dg_change_image_title))
				.items(R.array.dg_change_image_choice)
				.itemsCallback(callback);
		builder.show();
	}

	public static void showArtistTagEditorDialog(Context context, Artist artist, MaterialDialog.InputCallback inputCallback){
		// Unlike the playlist dialogs, the field is prefilled with the artist's current name and
		// has no hint, so the user edits the existing value and inputCallback gets the edited text
		// on OK.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(context.getString(R.string.edit_artist_tag))
				.inputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
				.positiveText(context.getString(R.string.btn_ok))
				.negativeText(context.getString(R.string.btn_cancel))
				.input("", artist.getArtistName(), inputCallback);

		builder.show();
	}

	public static void showSortSongDialog(
			Context context,
			MaterialDialog.SingleButtonCallback ascendingCallback,
			MaterialDialog.SingleButtonCallback descendingCallback
	){
		new MaterialDialog.Builder(context)
				.title(R.string.dg_sort_title)
				.items(R.array.dg_sort_song_choice)
				.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
					// -1 starts the list with nothing selected, and returning true accepts each
					// tap as the selection; the list callback does nothing more, so sorting is
					// applied only through the ascending or descending button.
					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						return true;
					}
				})
				.positiveText(R.string.dg_sort_by_ascending)
				.onPositive(ascendingCallback)
				.negativeText(R.string.dg_sort_by_descending)
				.onNegative(descendingCallback)
				.show();
	}

	/**
	 * Same layout as the song sort dialog, with the choices from dg_sort_album_choice.
	 */
	public static void showSortAlbumDialog(
			Context context,
			final MaterialDialog.SingleButtonCallback ascendingCallback,
			final MaterialDialog.SingleButtonCallback descendingCallback
	){
		new MaterialDialog.Builder(context)
				.title(R.string.dg_sort_title)
				.items(R.array.dg_sort_album_choice)
				.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						return true;
					}
				})
				.positiveText(R.string.dg_sort_by_ascending)
				.onPositive(ascendingCallback)
				.negativeText(R.string.dg_sort_by_descending)
				.onNegative(descendingCallback)
				.show();
	}

	/**
	 * Same layout again, with the choices from dg_sort_artist_choice.
	 */
	public static void showSortArtistDialog(
			Context context,
			final MaterialDialog.SingleButtonCallback ascendingCallback,
			final MaterialDialog.SingleButtonCallback descendingCallback
	){
		new MaterialDialog.Builder(context)
				.title(R.string.dg_sort_title)
				.items(R.array.dg_sort_artist_choice)
				.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						return true;
					}
				})
				.positiveText(R.string.dg_sort_by_ascending)
				.onPositive(ascendingCallback)
				.negativeText(R.string.dg_sort_by_descending)
				.onNegative(descendingCallback)
				.show();
	}

	/**
	 * Confirms clearing a whole list of songs; listType is only text placed in the message, and
	 * buttonCallback runs on the delete button alone.
	 */
	public static void showDeleteSongListDialog(
			Context context,
			String listType,
			MaterialDialog.SingleButtonCallback buttonCallback
	){
		new MaterialDialog.Builder(context)
				.title(context.getString(R.string.dg_delete_song_list_title))
				.content(context.getString(R.string.dg_delete_song_list_subtitle, listType))
				.positiveText(context.getString(R.string.btn_delete))
				.negativeText(context.getString(R.string.btn_cancel))
				.onPositive(buttonCallback)
				.show();
	}
}
