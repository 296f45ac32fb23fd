/*
 * Produces real media for the upload tests by running the machine's ffmpeg and ffprobe. clip()
 * renders and caches mp4 files, and run() executes a command and returns its combined output.
 * Store is a ContentProvider that serves video rows in MediaStore's column layout, and Retriever
 * is a Robolectric shadow of MediaMetadataRetriever. Retriever answers metadata and frame requests
 * by running ffprobe or ffmpeg on the path given to setDataSource. So setDataSource must be called
 * first, and both query methods return null on any failure.
 */
package com.km.video.upload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media side for the upload tests, done with the machine's ffmpeg: real clips, a MediaStore
 * that lists what the test puts in it, and a MediaMetadataRetriever that reads clips with ffprobe/ffmpeg.
 */
public class FfmpegMedia {

    /** Makes (once) a clip of the given length: test pattern and tone, about 100 KB a second. */
    static File clip(int seconds) throws Exception {
        // Clips are cached by length under target/km-media, so a later call with the same seconds
        // reuses the file.
        File file = new File("target/km-media/clip" + seconds + ".mp4");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            // The noise filter keeps frames from compressing away, so the size tracks the 800k bit
            // rate: 800000 bits per second divided by 8 is 100000 bytes per second. -g 15 at rate
            // 15 puts a keyframe every second, -t bounds the endless sine, and -shortest ends at
            // the shorter stream.
            run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc2=size=320x180:rate=15,noise=alls=60:allf=t", "-f", "lavfi",
                    "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "libx264", "-b:v", "800k", "-g", "15",
                    "-c:a", "aac", "-shortest", file.getPath());
        }
        return file;
    }

    static String run(String... command) throws Exception {
        // stderr is merged into stdout so a failure message includes the tool's errors. All output
        // is read before waitFor, so the process cannot stall on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + out);
        }
        return out;
    }

    /** The MediaStore's video table: rows the test inserts, listed back newest first. */
    public static class Store extends ContentProvider {
        /**
         * The order of COLUMNS fixes the cell order both in insert and in the returned cursor.
         */
        static final String[] COLUMNS = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_ADDED};
        /**
         * Rows live in this provider instance, in insertion order.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // Iterating backwards lists the newest row first. projection, selection, args and
            // order are ignored, so every query returns all columns of all rows.
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(rows.get(i));
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Object[] row = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                // A column missing from values leaves null in that cell, and keys outside COLUMNS
                // are dropped.
                row[i] = values.get(COLUMNS[i]);
            }
            rows.add(row);
            // The returned id is the row's 1-based position; the third insert, for example,
            // returns the given uri plus "/3".
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Rows are never removed or changed; delete and update report 0 rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** MediaMetadataRetriever reading the clip's real duration, size, bit rate and frames. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * The path given to setDataSource; null until it is called.
         */
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            // Only duration, bit rate, width and height map to an ffprobe entry. Any other key
            // yields null.
            String entry = key == MediaMetadataRetriever.METADATA_KEY_DURATION ? "format=duration"
                    : key == MediaMetadataRetriever.METADATA_KEY_BITRATE ? "format=bit_rate"
                    : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "stream=width"
                    : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? "stream=height" : null;
            if (path == null || entry == null) {
                return null;
            }
            try {
                // Probes the first video stream. nw=1:nk=1 prints the bare value without section
                // wrappers or key name.
                String value = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                        "-of", "default=nw=1:nk=1", path).trim();
                // ffprobe reports duration in seconds, which is converted to milliseconds:
                // "10.000000" becomes "10000".
                return key == MediaMetadataRetriever.METADATA_KEY_DURATION
                        ? String.valueOf(Math.round(Double.parseDouble(value) * 1000)) : value;
            } catch (Exception e) {
                return null;
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            try {
                File frame = File.createTempFile("frame", ".png");
                // -ss takes seconds, so microseconds are divided by 1e6; 2500000 µs becomes 2.5.
                run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
                        "-frames:v", "1", frame.getPath());
                Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
                // The temporary PNG is deleted once decoded; on failure the method returns null
                // instead.
                frame.delete();
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
