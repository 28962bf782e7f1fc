/*
 * Lists recorded voice files as rows with file name, playing time and size. Tapping a row opens
 * AudioPreviewActivity with the file's path in the "audiopath" extra. The HelpClass list from the
 * constructor is used directly and indexed by adapter position on both bind and tap. Each bind
 * reads the duration and size from the file at that moment.
 */
package dev.andro.voice.creator.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.andro.voice.creator.AppConstant;
import dev.andro.voice.creator.AudioPreviewActivity;
import dev.andro.voice.creator.R;
import dev.andro.voice.creator.classes.HelpClass;

import java.io.File;
import java.util.ArrayList;

public class VoiceNoteAdapter extends RecyclerView.Adapter<VoiceNoteAdapter.ItemViewHolder> {
    /**
     * Bind-time scratch values: filename, path and mOriginSizeFile are overwritten on each bind,
     * so they only hold values for the last row bound.
     */
    String filename;
    Context context;
    /**
     * The caller's list, not copied. Both bind and click index it by adapter position.
     */
    ArrayList<HelpClass> mData;
    private long mOriginSizeFile;
    String path;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView fileduration;
        RelativeLayout rl_main;
        TextView tvname;
        TextView tv_size;

        
        public ItemViewHolder(View view) {
            super(view);
            this.tvname = view.findViewById(R.id.tvname);
            this.tv_size = view.findViewById(R.id.tv_size);
            this.fileduration = view.findViewById(R.id.fileduration);
            this.rl_main = view.findViewById(R.id.rl_main);
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    // The entry is looked up at click time using the current adapter position.
                    // That position is -1 if the row is no longer bound, and the tap is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        PreviewScreen(mData.get(getAdapterPosition()).getVoiceFilePath());
                    }
                }
            });
        }
    }

    /**
     * Keeps the context for starting the preview screen and for string and duration lookups.
     */
    public VoiceNoteAdapter(Context context, ArrayList<HelpClass> data) {
        this.context = context;
        this.mData = data;
    }

    public int getItemCount() {
        return this.mData.size();
    }

    private void PreviewScreen(String path) {
        // Cleared, as the other screens do, so a flag left by My creations does not hide My Work.
        AudioPreviewActivity.PreviewFromCreation = false;
        Intent player = new Intent(context, AudioPreviewActivity.class);
        player.putExtra("audiopath", path);
        context.startActivity(player);
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_voice_note, viewGroup, false));
    }


    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        this.path = Environment.getExternalStorageDirectory() + "/" + this.context.getString(R.string.app_foldername);
        // The text after the last "/", so "/storage/x/take1.mp3" gives "take1.mp3". A path with no
        // "/" is shown whole, since lastIndexOf gives -1 and the substring starts at 0.
        this.filename = this.mData.get(position).getVoiceFilePath().substring(this.mData.get(position).getVoiceFilePath().lastIndexOf("/") + 1);
        itemViewHolder.tvname.setText(this.filename);
        // The duration is read from the file on every bind.
        long duration = AppConstant.getDuration(Uri.parse(mData.get(position).getVoiceFilePath()), context);
        itemViewHolder.fileduration.setText(AppConstant.formatTimeUnit(duration));

        // Whole kB from the byte count, then whole MB above 1000 kB. For example, 1,200,000 bytes
        // is 1171 kB and shows "1 Mb". A missing file has length 0 and shows "0 kb".
        this.mOriginSizeFile = new File(this.mData.get(position).getVoiceFilePath()).length();
        long sizeKb = this.mOriginSizeFile/1024;
        if (sizeKb > 1000) {
            long sizeMb = sizeKb/1024;
            itemViewHolder.tv_size.setText(String.format("%s %s", sizeMb, "Mb"));
            return;
        }
        itemViewHolder.tv_size.setText(String.format("%s %s", sizeKb, "kb"));
    }

   
}
