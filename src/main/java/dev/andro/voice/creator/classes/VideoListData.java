/*
 * A plain holder whose text fields start empty and whose long duration starts at 0.
 */
package dev.andro.voice.creator.classes;

public class VideoListData {
    public String video_id = "";
    public String video_name = "";
    public String video_Url = "";
    public long video_duration = 0;
}
