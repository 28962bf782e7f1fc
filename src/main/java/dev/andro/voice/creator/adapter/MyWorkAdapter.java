/*
 * Lists files as rows showing name, playing time and size, and reports taps to the caller through
 * ItemClickInterface with the row's adapter position. The adapter holds the caller's list
 * directly, so the caller resolves the position against that same list. Duration and size are read
 * from disk on every bind.
 */
package dev.andro.voice.creator.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.andro.voice.creator.AppConstant;
import dev.andro.voice.creator.R;
import dev.andro.voice.creator.classes.ItemClickInterface;

import java.io.File;
import java.util.ArrayList;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.ItemViewHolder> {
    /**
     * This initial empty list is replaced by the constructor argument.
     */
    ArrayList<File> mywork_files = new ArrayList<>();
    Context mContext;
    ItemClickInterface myworklistner;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txt_audio_duration;
        TextView txt_audio_name;
        TextView txt_audio_size;

        public ItemViewHolder(View view) {
            super(view);
            this.txt_audio_name = view.findViewById(R.id.txt_audio_name);
            this.txt_audio_duration = view.findViewById(R.id.fileduration);
            this.txt_audio_size = view.findViewById(R.id.tv_size);
            view.setOnClickListener(new View.OnClickListener() {


               

                public void onClick(View view) {
                    // The position is looked up at click time, so it reflects inserts or removals
                    // the adapter has been told about.
                    MyWorkAdapter.this.myworklistner.onItemClick(ItemViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public MyWorkAdapter(Context context, ArrayList<File> arrayList, ItemClickInterface itemClickInterface) {
        this.mContext = context;
        this.mywork_files = arrayList;
        this.myworklistner = itemClickInterface;
    }

    public int getItemCount() {
        return this.mywork_files.size();
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_mywork_item, viewGroup, false));
    }


    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.txt_audio_name.setText(this.mywork_files.get(position).getName());
        // The file's path string is parsed as a Uri for the duration lookup.
        long duration = AppConstant.getDuration(Uri.parse(mywork_files.get(position).getPath()), mContext);
        itemViewHolder.txt_audio_duration.setText(AppConstant.formatTimeUnit(duration));

        // Size in whole kB, shown as whole MB above 1000 kB. For example, 2,200,000 bytes is 2148
        // kB and shows "2 Mb". The early return skips the kB text.
        long length = new File(this.mywork_files.get(position).getPath()).length()/1024;
        if (length > 1000) {
            long lengthMb =  length / 1024;
            itemViewHolder.txt_audio_size.setText(String.format("%s %s", lengthMb, "Mb"));
            return;
        }
        itemViewHolder.txt_audio_size.setText(String.format("%s %s", length, "kb"));
    }

    
}
