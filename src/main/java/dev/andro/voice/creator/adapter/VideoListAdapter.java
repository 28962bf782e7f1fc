/*
 * Shows videos as rows with title, formatted duration and a thumbnail that Glide loads from the
 * local path, and supports a case-insensitive search by name. The constructor keeps the caller's
 * list as the shown list and copies its items into a second list. filter rebuilds the shown list
 * from that copy. Taps report the adapter position to ItemClickInterface, and that position
 * indexes the currently filtered list.
 */
package dev.andro.voice.creator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dev.andro.voice.creator.R;
import dev.andro.voice.creator.classes.ItemClickInterface;
import dev.andro.voice.creator.classes.VideoListData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ItemViewHolder> {
    /**
     * The displayed list. It is the same object as the constructor argument, so filter also clears
     * and refills the caller's list.
     */
    ArrayList<VideoListData> mList = new ArrayList<>();
    private Context mContext;
    Animation push_animation;
    /**
     * Snapshot of all items taken in the constructor. Items added to the caller's list later are
     * dropped by the next filter.
     */
    ArrayList<VideoListData> searcharray;
    ItemClickInterface videolistener;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView video_duration;
        TextView video_title;
        ImageView thumb;

        
        public ItemViewHolder(View view) {
            super(view);
            this.video_title = view.findViewById(R.id.video_title);
            this.video_duration = view.findViewById(R.id.video_duration);
            this.thumb = view.findViewById(R.id.thumb);
            view.setOnClickListener(new View.OnClickListener() {
                

                public void onClick(View view) {
                    VideoListAdapter.this.videolistener.onItemClick(ItemViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public VideoListAdapter(Context context, ArrayList<VideoListData> arrayList, ItemClickInterface itemClickInterface) {
        this.mContext = context;
        this.mList = arrayList;
        this.videolistener = itemClickInterface;
        this.searcharray = new ArrayList<>();
        // The copy must be made before any filter call, since filter clears mList.
        this.searcharray.addAll(this.mList);
        this.push_animation = AnimationUtils.loadAnimation(this.mContext, R.anim.button_push);
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_list, viewGroup, false));
    }


    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int position) {
        String videoName = this.mList.get(position).video_name;
        String videoUrl = this.mList.get(position).video_Url;
        String videoDuration = formatTimeUnit(this.mList.get(position).video_duration);
        itemViewHolder.video_title.setText(videoName);
        itemViewHolder.video_duration.setText(videoDuration);
        Glide.with(this.mContext).load("file://" + videoUrl).apply(new RequestOptions().placeholder(R.drawable.video_thumb_loader)).into(itemViewHolder.thumb);
    }

    public int getItemCount() {
        return this.mList.size();
    }

    /**
     * Compares lower-cased forms in the default locale, so "Trip" matches "my TRIP.mp4". An empty
     * query restores every snapshot item. A non-empty query keeps the matching items in snapshot
     * order.
     */
    public void filter(String query) {
        String lowerCase = query.toLowerCase(Locale.getDefault());
        this.mList.clear();
        if (lowerCase.length() == 0) {
            this.mList.addAll(this.searcharray);
        } else {
            Iterator<VideoListData> it = this.searcharray.iterator();
            while (it.hasNext()) {
                VideoListData next = it.next();
                if (next.video_name.toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                    this.mList.add(next);
                }
            }
        }
        // A full refresh, because the whole list content may change.
        notifyDataSetChanged();
    }

    /**
     * Splits milliseconds into two-digit fields, so 3,725,000 gives "01:02:05". Hours wrap at 24,
     * so 90,000,000 (25 hours) gives "01:00:00". Each field is zero-padded only when below 10.
     */
    public static String formatTimeUnit(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) (millis / 60000) % 60;
        long hours = (int) (millis / 3600000) % 24;
        Object hoursText = hours < 10 ? "0" + hours : hours;
        Object minutesText = minutes < 10 ? "0" + minutes : minutes;
        Object secondsText = seconds < 10 ? "0" + seconds : seconds;
        return hoursText + ":" + minutesText + ":" + secondsText;
    }
}
