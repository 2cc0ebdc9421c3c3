/*
 * Shows playlists as rows with a name and a song count, reports a tapped row to an
 * IPlaylistItemClickListener, and highlights that row. The adapter is every row's click listener:
 * each bind stores the row position as the container's tag, and onClick reads it back.
 * onPlayListItemClick then forwards the playlist and records its position, so the next full rebind
 * marks only that row as selected.
 */
package com.quavidor.shakti.ui.myplaylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.shakti.R;
import com.quavidor.shakti.model.Playlist;
import com.quavidor.shakti.ui.widget.AnyFontTextView;

import java.util.ArrayList;

public class AddToPlayListAdapter extends RecyclerView.Adapter<AddToPlayListAdapter.ViewHolder>
        implements View.OnClickListener {
    private ArrayList<Playlist> mPlayList;
    private Context mContext;
    /**
     * Position of the highlighted row; -1 matches no index, so no row starts selected.
     */
    private int mClickedPosition=-1;
    private IPlaylistItemClickListener mPlaylistItemClickListener;

    public AddToPlayListAdapter(Context context, ArrayList<Playlist> playList) {
        mContext = context;
        mPlayList = playList;
    }

    @Override
    public AddToPlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.
                add_to_play_list, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(AddToPlayListAdapter.ViewHolder holder, int position) {

        Playlist playlist = mPlayList.get(position);
        // Both branches are needed because a recycled holder keeps the selected state of the row
        // it showed before.
        if (mClickedPosition == position){
            holder.mPlaylistContainer.setSelected(true);
         }else{
            holder.mPlaylistContainer.setSelected(false);
        }
        holder.mPlaylistName.setText(playlist.getName());
        holder.mPlayListSongSize.setText(String.valueOf(playlist.getSongs().size()));

        // The tag is the position at bind time and handelClick turns it back into a list index, so
        // the list must not change between binding and a click unless the rows are rebound.
        holder.mPlaylistContainer.setTag(position);
        holder.mPlaylistContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mPlayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private AnyFontTextView mPlaylistName;
        private AnyFontTextView mPlayListSongSize;
        private LinearLayout mPlaylistContainer;
        public ViewHolder(View itemView) {
            super(itemView);
            mPlaylistName = (AnyFontTextView) itemView.findViewById(R.id.playlist_name);
            mPlayListSongSize = (AnyFontTextView) itemView.findViewById(R.id.playlist_song_count);
            mPlaylistContainer = (LinearLayout) itemView.findViewById(R.id.playlist_container);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playlist_container:
                handelClick(v);
                break;
        }
    }
    private void handelClick(View v) {
        Integer position = (Integer) v.getTag();
        onPlayListItemClick(mPlayList.get(position),position);
    }

    public void setData(ArrayList<Playlist> playlist) {
        // Items are copied into the list held since construction rather than replacing the
        // reference, then every row is rebound.
        mPlayList.clear();
        mPlayList.addAll(playlist);
        notifyDataSetChanged();
    }
    public void setPlaylistItemClickListener(IPlaylistItemClickListener listener) {
        this.mPlaylistItemClickListener = listener;
    }

    public interface IPlaylistItemClickListener {
        void onPlaylistItemClicked(final Playlist playlist,final int position);
    }

    /**
     * The highlight moves only when a listener is registered; with none set, a tap does nothing.
     */
    public void onPlayListItemClick(Playlist playlist,int position) {
        if (mPlaylistItemClickListener != null) {
            mPlaylistItemClickListener.onPlaylistItemClicked(playlist,position);
            updateList(position);
        }
    }

    private void updateList(int position){
        mClickedPosition = position;
        // Rebinding all rows both clears the old highlight and sets the new one; for example,
        // clicking row 2 after row 0 unselects 0 and selects 2.
        notifyDataSetChanged();
    }
}
