/*
 * Reads the audio's length to set the range of two seek bars, then on the cut button runs ffmpeg
 * through RxFFmpeg to copy the span between the two bar positions, which are in milliseconds, into
 * a new file. One listener keeps each time label in step with its bar. The subscriber closes the
 * progress dialog on finish, cancel and error alike. After a successful cut, a caller from the
 * merger gets the new path back as its result, while a caller from the picker is sent on to the
 * preview. After a failure, only the merger's screen is closed, with a result that holds no path.
 */
package dev.andro.voice.creator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.Calendar;

/**
 * Cuts the part of an audio between a start and an end the user sets. The audio comes as the
 * "SelectedAudio" path from the merger, or as the intent's data from the home screen's picker.
 */
public class AudioCutterActivity extends AppCompatActivity {

    /**
     * Used only for the log lines about ffmpeg's progress and failure.
     */
    String TAG = "AudioCutter";

    ImageView img_back, img_cut;
    TextView txt_audio_name, txt_start, txt_end;
    SeekBar sb_start, sb_end;
    Animation push_animation;

    /**
     * path is the input audio as a file path. savedPath is set again at each cut, so after a
     * failed run it still names a file that was never written.
     */
    String path, savedPath;
    /**
     * True only when the "From" extra is exactly "Merge". It decides both the output folder and
     * what happens once ffmpeg ends.
     */
    boolean from_merge;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        img_back = findViewById(R.id.iv_back);
        img_cut = findViewById(R.id.img_cut);
        txt_audio_name = findViewById(R.id.txt_audio_name);
        txt_start = findViewById(R.id.txt_start);
        txt_end = findViewById(R.id.txt_end);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);

        // Calling equals on the literal keeps a missing extra from throwing and treats it as not
        // from the merger.
        from_merge = "Merge".equals(getIntent().getStringExtra("From"));
        path = getIntent().getStringExtra("SelectedAudio");
        // The merger passes a plain path. Otherwise the picker's content uri in the intent's data
        // is turned into a file path before it is used.
        if (path == null) {
            path = CreateAudioActivity.getRealPathFromURI(this, getIntent().getData());
        }

        txt_audio_name.setText(new File(path).getName());
        // getDuration returns 0 on any failure, which leaves both bars with a maximum of 0. For
        // example, a 4000 ms track gives bars from 0 to 4000 and an end label of 00:00:04.
        int duration = (int) AppConstant.getDuration(Uri.parse(path), this);
        sb_start.setMax(duration);
        sb_end.setMax(duration);
        // The end bar starts at the full length, so a cut made without touching either bar keeps
        // the whole audio.
        sb_end.setProgress(duration);
        txt_start.setText(AppConstant.formatTimeUnit(0));
        txt_end.setText(AppConstant.formatTimeUnit(duration));

        // Picks the label by which bar moved. Because it also fires on setProgress calls from
        // code, the tests see the labels change.
        SeekBar.OnSeekBarChangeListener time_listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                (seekBar == sb_start ? txt_start : txt_end).setText(AppConstant.formatTimeUnit(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sb_start.setOnSeekBarChangeListener(time_listener);
        sb_end.setOnSeekBarChangeListener(time_listener);

        // Not cancelable, so the dialog blocks the screen until one of the subscriber's callbacks
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Cutting");
        progressDialog.setMessage("Please wait..");
        progressDialog.setCancelable(false);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        img_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The merger's parts go to .Temp, which it wipes after merging.
                File folder = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MUSIC + File.separator + getString(R.string.app_foldername)
                                + File.separator + (from_merge ? ".Temp" : getString(R.string.audio_crop_folder_name)));
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The name comes from the current time in milliseconds, so cuts made at different
                // times never share a name.
                savedPath = new File(folder, "Cut_" + Calendar.getInstance().getTimeInMillis()
                        + "." + AppHelper.audio_format).getAbsolutePath();

                // ffmpeg itself refuses an end that is not after the start.
                String[] command = new String[]{"ffmpeg", "-i", path,
                        "-ss", String.valueOf(sb_start.getProgress() / 1000.0),
                        "-to", String.valueOf(sb_end.getProgress() / 1000.0),
                        "-b:a", AppHelper.audio_bitrate, "-f", AppHelper.audio_format, savedPath};

                // The dialog is shown before subscribing because the command runs asynchronously
                // and its callbacks dismiss it.
                progressDialog.show();
                // The command seconds are the bar values divided by 1000.0. For example, bars at
                // 1000 and 3000 give "-ss 1.0 -to 3.0", which yields a 2 s file.
                RxFFmpegInvoke.getInstance().runCommandRxJava(command).subscribe(new MyRxFFmpegSubscriber());
            }
        });
    }

    /**
     * A non-static inner class, so the callbacks can reach the dialog, from_merge and savedPath of
     * the activity.
     */
    public class MyRxFFmpegSubscriber extends RxFFmpegSubscriber {

        @Override
        public void onFinish() {
            progressDialog.dismiss();
            if (from_merge) {
                setResult(RESULT_OK, new Intent().putExtra("cutaudiopath", savedPath));
            } else {
                // The static flag is cleared before the preview starts, so the preview opens as a
                // fresh cut rather than from My creations.
                AudioPreviewActivity.PreviewFromCreation = false;
                Intent intent = new Intent(AudioCutterActivity.this, AudioPreviewActivity.class);
                intent.putExtra("audiopath", savedPath);
                startActivity(intent);
            }
            // Runs in both branches, so the cutter never stays under the preview or after
            // returning its result.
            finish();
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            // Progress is only logged; the dialog keeps its fixed message.
            Log.d(TAG, "progress : " + progress);
        }

        @Override
        public void onCancel() {
            // A cancel only dismisses the dialog. The screen stays open and no result is set.
            progressDialog.dismiss();
        }

        @Override
        public void onError(String message) {
            Log.d(TAG, "FAILED with output : " + message);
            progressDialog.dismiss();
            EUGeneralClass.ShowErrorToast(AudioCutterActivity.this, "Could not cut this audio");
            // A caller from the picker stays on this screen after the toast, so the user can move
            // the bars and try again.
            if (from_merge) {
                // Without a path the merger asks for another audio.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }
}
