/*
 * Shows a list of audio entries as rows with title, playing time and file size, and hands the
 * tapped entry back to the screen that opened the list. The list is held in a static field, so
 * every instance reads the one most recently passed to a constructor. Each bind reads the duration
 * and size from the file path at that moment. A tap puts the path in a result Intent and finishes
 * the hosting activity.
 */
package dev.andro.voice.creator.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.andro.voice.creator.AppConstant;
import dev.andro.voice.creator.MusicListActivity;
import dev.andro.voice.creator.R;
import dev.andro.voice.creator.classes.RingtoneClass;

import java.io.File;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ItemViewHolder> {
    /**
     * Static, and set by each constructor call, so creating another adapter replaces the data that
     * every existing instance shows.
     */
    public static List<RingtoneClass> audio_array;
    /**
     * Used for the duration lookup and cast to MusicListActivity when a row is tapped.
     */
    Context mcontext;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView audio_duration;
        TextView audio_name;
        TextView audio_size;
        ImageView audio_thumbneil;
        RelativeLayout menu_item_card_view;

        
        public ItemViewHolder(View view) {
            super(view);
            this.audio_name = view.findViewById(R.id.audio_name);
            this.audio_size = view.findViewById(R.id.audio_size);
            this.audio_duration = view.findViewById(R.id.audio_duration);
            this.audio_thumbneil = view.findViewById(R.id.audio_thumbneil);
            this.menu_item_card_view = view.findViewById(R.id.menu_item_card_view);
        }
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show once
     * the adapter is notified.
     */
    public MusicListAdapter(Context context, List<RingtoneClass> list) {
        audio_array = list;
        this.mcontext = context;
    }

    public int getItemCount() {
        return audio_array.size();
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.audio_item, viewGroup, false));
    }

    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        final RingtoneClass audio_item = audio_array.get(position);
        itemViewHolder.audio_name.setText(audio_item.audio_title);

        // The duration is read from the file each time the row is bound, not cached.
        long duration = AppConstant.getDuration(Uri.parse(audio_item.audio_path), mcontext);
        itemViewHolder.audio_duration.setText(AppConstant.formatTimeUnit(duration));

        // Whole kilobytes by integer division. A missing file has length 0 and shows "0 kb". Above
        // 1000 kB the value is divided again, so 1,500,000 bytes is 1464 kB and shows "1 Mb",
        // while 900,000 bytes shows "878 kb".
        long filesize = new File(audio_item.audio_path).length()/1024;
        if (filesize > 1000) {
            long length = filesize / 1024;
            itemViewHolder.audio_size.setText(String.format("%s %s", length, "Mb"));
        } else {
            itemViewHolder.audio_size.setText(String.format("%s %s", filesize, "kb"));
        }
        itemViewHolder.menu_item_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is captured at bind time, so the tap returns the path of the entry
                // shown when the row was bound.
                String audiopath = audio_item.audio_path;
                Intent intent = new Intent();
                // The caller reads the chosen file from the "audiopath" extra. mcontext must be a
                // MusicListActivity or the cast fails.
                intent.putExtra("audiopath", audiopath);
                ((MusicListActivity) mcontext).setResult(Activity.RESULT_OK, intent);
                ((MusicListActivity) mcontext).finish();
            }
        });



    }

    
}
