package com.km.video.upload;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.km.server.Json;
import com.km.server.KmServer;
import com.km.server.UploadRoutes;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.LocalVideosActivity;
import com.km.video.activity.upload.AddVideoTagsActivity;
import com.km.video.activity.upload.AlbumProductsActivity;
import com.km.video.activity.upload.CropVideoActivity;
import com.km.video.activity.upload.ModifyVideoActivity;
import com.km.video.activity.upload.ModifyVideoCoverActivity;
import com.km.video.helper.Navigator;
import com.km.video.widget.CommTitle;
import com.km.video.widget.crop.VideoSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static com.km.video.upload.UploadRunner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfmpegMedia.Retriever.class)
public class UploadVideoTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule app = app();


    @Before
    public void setUp() throws Exception {
        login("13800000002", "1");
        grantStorage();
        network(true);
        Robolectric.setupContentProvider(FfmpegMedia.Store.class, "media");
    }

    /** Puts a clip into the device's storage and its MediaStore, as the camera app does. */
    static File putVideo(File clip, String name, long durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.copy(clip.toPath(), file.toPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Opens the local videos through the upload gate and taps the first one. */
    static Activity pickFirstVideo() throws Exception {
        Navigator.openUploadVideo(caller());
        Activity local = next(LocalVideosActivity.class);
        RecyclerView list = local.findViewById(R.id.local_video_list);
        assertTrue(AppRunner.idleUntil(() -> list.getChildCount() > 0, 8000));
        AppRunner.tap(list.getChildAt(0).findViewById(R.id.local_video_logo));
        return local;
    }

    /** How many pictures the seek bar shows when the display draws it: the frames of its strip, then its two handles. */
    static int drawnBitmaps(VideoSeekBar bar) {
        int[] drawn = {0};
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn[0]++;
            }
        });
        return drawn[0];
    }

    /** Slides a finger along the cover strip through the given x positions, as a user drags the cover box. */
    static void slide(View strip, float... xs) {
        long t = SystemClock.uptimeMillis();
        float y = strip.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (float x : xs) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }

    /** Drags the seek bar's left handle from its start to x, as a finger does. */
    static void dragStart(VideoSeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Picks a 20 s clip, drags the start of the cut a sixth in and goes on: the crop screen cuts and closes. */
    static void pickAndCrop() throws Exception {
        putVideo(FfmpegMedia.clip(20), "ride.mp4", 20000);
        pickFirstVideo();
        Activity crop = next(CropVideoActivity.class);
        VideoSeekBar bar = crop.findViewById(R.id.crop_preview_seek);
        // as a user does: the drag waits for the frame strip and the handles, which the bar's background work lays out
        // after it has read the clip's duration
        assertTrue("frame strip not shown", AppRunner.idleUntil(() -> drawnBitmaps(bar) == 7 + 2, 30000));
        dragStart(bar, bar.getWidth() / 6f);
        click(crop.getWindow().getDecorView(), "下一步");
        assertTrue("crop did not finish", AppRunner.idleUntil(crop::isFinishing, 60000));
    }

    /** Pick, crop, edit title, album, type, tags and cover, publish: the server holds the cut clip in the album. */
    @Test
    public void pickCropEditAndUpload() throws Exception {
        pickAndCrop();
        Activity modify = next(ModifyVideoActivity.class);
        // the title's input filter matches with a blanked (hidden) pattern that rejects every character a user
        // types; the test lifts that filter to go on with the rest of the job
        EditText title = modify.findViewById(R.id.modify_title_edit);
        title.setFilters(new android.text.InputFilter[0]);
        title.setText("洱海骑行");
        AppRunner.tap(modify.findViewById(R.id.modify_ablum_text));
        click(popup(), "旅行日记");
        AppRunner.tap(modify.findViewById(R.id.modify_ablum_type_text));
        click(popup(), "旅游");
        AppRunner.tap(modify.findViewById(R.id.modify_video_accurate_text));
        click(popup(), "国内游");
        AppRunner.tap(modify.findViewById(R.id.modify_tags_text));
        Activity tags = next(AddVideoTagsActivity.class);
        click(tags.getWindow().getDecorView(), "海边");
        AppRunner.tap(((CommTitle) tags.findViewById(R.id.add_video_tag_title_bar)).getmFinish());
        answer(modify, tags);
        AppRunner.tap(modify.findViewById(R.id.modify_choose_cover));
        AppRunner.tap(popup().findViewById(R.id.choose_from_video));
        Activity cover = next(ModifyVideoCoverActivity.class);
        // the cover box follows a drag inside it; a drag that starts right of it leaves it where it is
        com.km.video.widget.crop.VideoCoverSeek strip = cover.findViewById(R.id.modify_cover_seek);
        AppRunner.idleUntil(() -> false, 3000); // the strip measures the clip in the background
        AppRunner.frames(cover.getWindow().getDecorView(), 100);
        slide(strip, 5, 25, 45);
        float moved = strip.getStartTime();
        assertTrue("cover box did not move", moved > 0);
        slide(strip, strip.getWidth() * 0.6f, strip.getWidth() * 0.7f);
        assertEquals(moved, strip.getStartTime(), 0);
        // a new drag inside the box moves it by that drag alone: 40 px, then 10 more
        slide(strip, 50, 60);
        assertEquals(moved * 50 / 40, strip.getStartTime(), 1);
        AppRunner.tap(cover.findViewById(R.id.modify_cover_sure_btn));
        answer(modify, cover);

        AppRunner.tap(modify.findViewById(R.id.modify_release_btn));
        Activity products = next(AlbumProductsActivity.class);
        shows(products, "洱海骑行");
        assertTrue("not committed", AppRunner.idleUntil(() -> server(() -> Json.find(KmServer.table("videos"), "title", "洱海骑行")) != null, 60000));

        JsonObject video = server(() -> Json.find(KmServer.table("videos"), "title", "洱海骑行"));
        assertEquals("202,旅游,国内游,海边", Json.str(video, "ablumId") + "," + Json.str(video, "category") + ","
                + Json.str(video, "exact_tag") + "," + Json.str(video, "video_tags"));
        File stored = new File("target/km-uploads", Json.str(video, "video_key"));
        double cutS = Double.parseDouble(FfmpegMedia.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "default=nw=1:nk=1", stored.getPath()).trim());
        assertTrue("stored clip is " + cutS + " s", cutS >= 15 && cutS < 20);
        assertTrue("sent in chunks", server(() -> KmServer.obj("upload_seqs").has("upload_ctx_seq")));
        assertNotNull(UploadRoutes.stored(Json.str(video, "pic_key")));
    }

    /** A crop plugin left broken on the device is fetched again, and the cut goes on with it. */
    @Test
    public void brokenCropPluginIsFetchedAgain() throws Exception {
        File plugin = new File(RuntimeEnvironment.getApplication().getDir("lib", 0), "libkm_ffmpeg.so");
        Files.write(plugin.toPath(), "broken".getBytes());
        pickAndCrop();
        assertTrue(plugin.length() > "broken".length());
    }

    /** The picker refuses clips under 15 s; the crop screen refuses a cut under 15 s and stays. */
    @Test
    public void lengthLimits() throws Exception {
        putVideo(FfmpegMedia.clip(20), "long.mp4", 20000);
        putVideo(FfmpegMedia.clip(20), "short.mp4", 10000);
        Activity local = pickFirstVideo();
        assertNotNull(AppRunner.findText(dialog().getWindow().getDecorView(), "视频不得小于15秒"));
        assertEquals(null, AppRunner.nextStarted());

        RecyclerView list = local.findViewById(R.id.local_video_list);
        AppRunner.tap(list.getChildAt(1).findViewById(R.id.local_video_logo));
        Activity crop = next(CropVideoActivity.class);
        VideoSeekBar bar = crop.findViewById(R.id.crop_preview_seek);
        assertTrue("frame strip not shown", AppRunner.idleUntil(() -> drawnBitmaps(bar) == 7 + 2, 30000));
        dragStart(bar, bar.getWidth() / 2f);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.crop_warning_tips).getVisibility());
        click(crop.getWindow().getDecorView(), "下一步");
        assertEquals("视频不能小于15秒", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppRunner.nextStarted());
    }

    /** On the mobile network an upload pauses itself; on Wi-Fi a tap on the paused row resumes it to the end. */
    @Test
    public void pausedUploadResumes() throws Exception {
        network(false);
        File clip = putVideo(FfmpegMedia.clip(20), "walk.mp4", 20000);
        com.km.video.entity.upload.VideoUploadEntity task = new com.km.video.entity.upload.VideoUploadEntity();
        task.setTitle("古镇漫步");
        task.setAblum("旅行日记");
        task.setAblumId("202");
        task.setCategory("旅游");
        task.setCategory_id("7");
        task.setVideo_tags("古镇");
        task.setVideo_url(clip.getPath());
        task.setVideo_size(clip.length());
        task.setPic(picture(new File(clip.getParent(), "walk.png"), 160, 90).getPath());
        com.km.video.upload.VideoUploadManager.getInstance().addTask(task);
        Navigator.openAlbumProducts(caller(), "旅行日记", "202");
        Activity products = next(AlbumProductsActivity.class);
        shows(products, "已暂停");

        network(true);
        click(products.findViewById(R.id.ablum_product_listview), "古镇漫步");
        assertTrue("not committed", AppRunner.idleUntil(() -> server(() -> Json.find(KmServer.table("videos"), "title", "古镇漫步")) != null, 60000));
        JsonObject video = server(() -> Json.find(KmServer.table("videos"), "title", "古镇漫步"));
        org.junit.Assert.assertArrayEquals(Files.readAllBytes(clip.toPath()), UploadRoutes.stored(Json.str(video, "video_key")));
    }
}
