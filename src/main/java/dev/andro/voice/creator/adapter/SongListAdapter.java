/*
 * Shows Song entries as rows with title, playing time and file size, and forwards taps to a
 * SongListInterface by adapter position. After each tap it rebinds every row, which reads duration
 * and size from the files again. The list passed to the constructor is used directly, not copied.
 */
package dev.andro.voice.creator.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.andro.voice.creator.AppConstant;
import dev.andro.voice.creator.R;
import dev.andro.voice.creator.classes.Song;

import java.io.File;
import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ItemViewHolder> {
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    ArrayList<Song> array_songs = new ArrayList<>();
    Context mContext;
    SongListInterface songlistener;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView song_fileduration;
        RelativeLayout song_mainlayout;
        TextView song_size;
        TextView song_title;

        
        public ItemViewHolder(View view) {
            super(view);
            this.song_title = view.findViewById(R.id.tvname);
            this.song_size = view.findViewById(R.id.tv_size);
            this.song_fileduration = view.findViewById(R.id.fileduration);
            this.song_mainlayout = view.findViewById(R.id.rl_main);
            view.setOnClickListener(new View.OnClickListener() {
               

                public void onClick(View view) {
                    // The position is taken at click time. notifyDataSetChanged follows the
                    // callback so any change the callback makes shows in every row.
                    SongListAdapter.this.songlistener.onClick(ItemViewHolder.this.getAdapterPosition());
                    SongListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Callback for row taps, given the adapter position.
     */
    public interface SongListInterface {
        void onClick(int position);
    }

    public SongListAdapter(Context context, ArrayList<Song> arrayList, SongListInterface songListInterface) {
        this.mContext = context;
        this.songlistener = songListInterface;
        this.array_songs = arrayList;
    }

    public int getItemCount() {
        return this.array_songs.size();
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_music_item, viewGroup, false));
    }


    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.song_title.setText(this.array_songs.get(position).getTitle());
        long duration = AppConstant.getDuration(Uri.parse(array_songs.get(position).getPath()), mContext);
        itemViewHolder.song_fileduration.setText(AppConstant.formatTimeUnit(duration));

        // Size in whole kB, then whole MB above 1000 kB. For example, 1,048,576 bytes is 1024 kB
        // and shows "1 Mb".
        long length = new File(this.array_songs.get(position).getPath()).length()/1024;
        if (length > 1000) {
            long lengthMb =  length / 1024;
            itemViewHolder.song_size.setText(String.format("%s %s", lengthMb, "Mb"));
            return;
        }
        itemViewHolder.song_size.setText(String.format("%s %s", length, "kb"));
    }

    
}
