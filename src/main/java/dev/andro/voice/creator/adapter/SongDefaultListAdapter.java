/*
 * Lists downloadable songs whose name, duration and size come from ServerSong, and tracks for each
 * whether a complete copy sits in AutoRapActivity.Downloadfolder as its name plus ".mp3". Binding
 * checks that file: a copy whose size matches the listed size marks the row as downloaded, and any
 * other copy is deleted. The download button and a row tap both go to SongDefaultListInterface,
 * and each acts in only one of the two states. Both rebind every row afterwards, so the icons
 * follow the new state.
 */
package dev.andro.voice.creator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.andro.voice.creator.AutoRapActivity;
import dev.andro.voice.creator.R;
import dev.andro.voice.creator.classes.ServerSong;
import dev.andro.voice.creator.classes.SongDefaultListInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SongDefaultListAdapter extends RecyclerView.Adapter<SongDefaultListAdapter.ItemViewHolder> {
    Context context;
    /**
     * Receives download requests and selections, by position.
     */
    SongDefaultListInterface listner;
    ArrayList<ServerSong> arraysonglist;

    public SongDefaultListAdapter(Context context, ArrayList<ServerSong> arraysonglist, SongDefaultListInterface listner) {
        this.context = context;
        this.arraysonglist = arraysonglist;
        this.listner = listner;
    }

    @Override
    public int getItemCount() {
        return arraysonglist.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_defaultmusic_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

       final ServerSong song = arraysonglist.get(position);
        final String name = song.name;
        // The expected local path. Whether the download button and the row tap act depends on
        // whether this file exists.
        final File file = new File(AutoRapActivity.Downloadfolder, name + ".mp3");
        holder.songView.setText(song.name);
        holder.songDuration.setText(song.duration);
        // song.size is shown as given plus "MB". It is the same text that the local file's size is
        // compared with below.
        holder.songSize.setText(song.size + "MB");

        holder.btndownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when no local copy exists, so tapping download on a song already
                // downloaded does nothing.
                if (!file.exists()) {
                    listner.onDownLoadClick(position);
                    // Rebinding re-runs the existence and size check for every row.
                    notifyDataSetChanged();
                }

            }
        });


        holder.rltv_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection needs a local copy, so rows not yet downloaded ignore taps.
                if (file.exists()) {
                    listner.onItemClick(position);
                    notifyDataSetChanged();
                }

            }
        });


        if (file.exists()) {

            // Bytes are converted to MB with two decimals and compared as text with song.size. For
            // example, 3,670,016 bytes gives "3.50", with a dot in every locale as the server
            // sends it.
            double bytes = file.length();
            String mb = String.format(Locale.US, "%.2f", (bytes / 1024.00 / 1024.00));


            // A local file whose size doesn't match the listed size is treated as incomplete
            if (mb.equals(arraysonglist.get(position).size)) {
                // down_click marks a complete download.
                holder.btndownload.setImageResource(R.drawable.down_click);

            } else {
                // Deleting the mismatched file here makes the row downloadable again at once.
                file.delete();
                holder.btndownload.setImageResource(R.drawable.down);
            }
        } else {
            holder.btndownload.setImageResource(R.drawable.down);
        }
    }



    
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rltv_songs;
        TextView songView, songDuration, songSize;
        ImageView btndownload;

        public ItemViewHolder(View itemView) {
            super(itemView);
            songView = itemView.findViewById(R.id.songname);
            songDuration = itemView.findViewById(R.id.songduration);
            songSize = itemView.findViewById(R.id.songsize);
            btndownload = itemView.findViewById(R.id.img_download);
            rltv_songs = itemView.findViewById(R.id.rltv_songs);
        }
    }
}
