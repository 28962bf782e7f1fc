// Stand-in for RxFFmpeg's RxFFmpegInvoke: runs the command with the system's ffmpeg program.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the command with the system's ffmpeg program on a daemon thread, not the library's bundled
 * ffmpeg, and posts only onFinish or onError to the main looper; unlike the library, it never
 * reports onProgress.
 */
public class RxFFmpegInvoke {

    private static final int ERROR_LINES = 10;

    private static RxFFmpegInvoke instance;

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    /** command[0] is the program's name, as the library expects; the rest are ffmpeg's arguments. */
    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    public static class Command {

        private final String[] command;

        Command(String[] command) {
            this.command = command;
        }

        /**
         * Starts ffmpeg on a background thread. onFinish (exit 0) or onError (ffmpeg's last output
         * lines) is posted to the main looper.
         */
        public void subscribe(final RxFFmpegSubscriber subscriber) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String error = runFFmpeg();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (error == null) {
                                subscriber.onFinish();
                            } else {
                                subscriber.onError(error);
                            }
                        }
                    });
                }
            }, "RxFFmpeg");
            worker.setDaemon(true);
            worker.start();
        }

        /** Returns null on success, otherwise the message for onError. */
        private String runFFmpeg() {
            List<String> args = new ArrayList<>();
            // command[0] is dropped, and -nostdin keeps ffmpeg from reading the console for keys
            // while it runs.
            args.add("ffmpeg");
            args.add("-nostdin");
            for (int i = 1; i < command.length; i++) {
                args.add(command[i]);
            }
            ArrayDeque<String> lastLines = new ArrayDeque<>();
            try {
                Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (lastLines.size() == ERROR_LINES) {
                        lastLines.removeFirst();
                    }
                    lastLines.addLast(line);
                }
                reader.close();
                int exitCode = process.waitFor();
                if (exitCode == 0) {
                    return null;
                }
                StringBuilder message = new StringBuilder("ffmpeg exited with code " + exitCode);
                for (String last : lastLines) {
                    message.append('\n').append(last);
                }
                return message.toString();
            } catch (IOException e) {
                return "ffmpeg could not run: " + e.getMessage();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return "ffmpeg was interrupted";
            }
        }
    }
}
