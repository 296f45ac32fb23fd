/*
 * Robolectric tests for a creator's album screens. Each test runs as user 1002, signed in with
 * reg_type "1", under the app() rule from UploadRunner. Each opens the own-album list through
 * Navigator and launches every screen the app starts with next(). It acts through popups, dialogs
 * and text clicks, then checks both the screen text and the server's tables. Those tables are read
 * through server(), under the lock the server's routes hold while they change them. The seed
 * starts with three albums, shown as a count of 3 in the list header.
 */
package com.km.video.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import android.widget.EditText;
import android.widget.ListView;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.CreateAlbumActivity;
import com.km.video.activity.upload.AlbumOwnListActivity;
import com.km.video.activity.upload.AlbumProductsActivity;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.km.video.upload.UploadRunner.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Before and after each test, the rule starts the server and clears the app's static
     * singletons, upload tasks and FileProvider roots.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule app = app();


    /** The titles of the albums the server holds. */
    static String titles() {
        // out is filled inside server() so the table is read under the server's lock. The
        // supplier's return value is not used, and the result reads like "[a, b]".
        java.util.List<String> out = new java.util.ArrayList<>();
        server(() -> {
            KmServer.table("upload_albums").forEach(a -> out.add(a.getAsJsonObject().get("title").getAsString()));
            return out;
        });
        return out.toString();
    }

    @Before
    public void setUp() throws Exception {
        // reg_type "1" is the state GateTest shows passing the upload gate. With a phone set, no
        // phone-binding screen appears.
        login("13800000002", "1");
    }

    /** An album's videos: moving one to another album and deleting one change the server's lists. */
    @Test
    public void albumVideosMoveAndDelete() throws Exception {
        Navigator.openAlbumOwnListGate(caller());
        Activity list = next(AlbumOwnListActivity.class);
        // click climbs from the matched text to the nearest view with a click listener, or to the
        // list row, before tapping.
        click(list.findViewById(R.id.production_listview), "旅行日记");
        Activity videos = next(AlbumProductsActivity.class);
        shows(videos, "洱海日出");
        shows(videos, "雪山徒步");

        ListView rows = (ListView) videos.findViewById(R.id.ablum_product_listview);
        longPress(rows, "洱海日出");
        // The long-press menu's move item opens a second popup listing the target albums.
        click(popup(), "移动到");
        click(popup(), "默认专辑");
        assertTrue(AppRunner.idleUntil(() -> !AppRunner.screenText(videos).contains("洱海日出"), 8000));
        // After the move, video 301 on the server carries ablumId 201, the id this test expects
        // for the default album.
        assertEquals("201", server(() -> com.km.server.Json.find(KmServer.table("videos"), "pid", "301")).get("ablumId").getAsString());

        longPress(rows, "雪山徒步");
        click(popup(), "删除");
        assertTrue(AppRunner.idleUntil(() -> !AppRunner.screenText(videos).contains("雪山徒步"), 8000));
        // Json.find returns null once the video is gone from the table.
        assertEquals(null, server(() -> com.km.server.Json.find(KmServer.table("videos"), "pid", "302")));
        // Moving and deleting videos leave the album count at 3.
        shows(list, "专辑(3)");
    }

    /** A new album with a picked, cropped cover: the cover goes to the upload host, the album to the list. */
    @Test
    public void createAlbumWithCover() throws Exception {
        // Registers free storage space and grants storage and camera permissions before the
        // picture is picked and cropped.
        grantStorage();
        Navigator.openAlbumOwnListGate(caller());
        Activity list = next(AlbumOwnListActivity.class);
        shows(list, "专辑(3)");
        click(list.getWindow().getDecorView(), "新建专辑");
        Activity create = next(CreateAlbumActivity.class);

        AppRunner.tap(create.findViewById(R.id.rl_select_picture));
        click(dialog().getWindow().getDecorView(), "从相册选择");
        assertEquals(Intent.ACTION_PICK, started().getAction());
        // Returns a 300x300 PNG on external storage as the gallery's pick. The app reacts by
        // starting the crop screen read next.
        answer(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/cover.png"), 300, 300))));
        // the system's crop screen writes the cropped picture (outputX by outputY) to the file asked for
        Uri cropOut = started().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // started is the field set by started(). outputX and outputY default to 0 when absent.
        picture(new File(cropOut.getPath()), started.getIntExtra("outputX", 0), started.getIntExtra("outputY", 0));
        // The result intent is empty because the crop screen hands its output over through the
        // file.
        answer(create, Activity.RESULT_OK, new Intent());

        ((EditText) create.findViewById(R.id.add_bank_name_et)).setText("美食地图");
        AppRunner.tap(create.findViewById(R.id.add_bank_type_rl));
        click(popup(), "美食");
        AppRunner.tap(create.findViewById(R.id.rl_tag));
        Activity tags = next(com.km.video.activity.upload.AddVideoTagsActivity.class);
        click(tags.getWindow().getDecorView(), "烘焙");
        AppRunner.tap(((com.km.video.widget.CommTitle) tags.findViewById(R.id.add_video_tag_title_bar)).getmFinish());
        // Passes the tag screen's own result code and intent back to the create screen.
        answer(create, tags);
        ((EditText) create.findViewById(R.id.et_brief)).setText("吃遍大街小巷");
        AppRunner.tap(((com.km.video.widget.CommTitle) create.findViewById(R.id.commtitle)).getmFinish());
        // Finishing the screen comes after both the cover upload and the album save, so the wait
        // is longer, at 10000 ms.
        assertTrue(AppRunner.idleUntil(create::isFinishing, 10000));

        shows(list, "美食地图");
        com.google.gson.JsonObject album = server(() -> com.km.server.Json.find(KmServer.table("upload_albums"), "title", "美食地图"));
        // Category name, category id 9, tag and brief are joined with commas to compare in one
        // step.
        assertEquals("美食,9,烘焙,吃遍大街小巷", album.get("category").getAsString() + "," + album.get("category_id").getAsString()
                + "," + album.get("tag").getAsString() + "," + album.get("desc").getAsString());
        // The bytes stored by the upload host equal the cropped file's bytes, not the 300x300
        // picked picture's.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(cropOut.getPath()).toPath()),
                com.km.server.UploadRoutes.stored(album.get("pic").getAsString()));
    }

    /** My works lists the own albums; renaming and deleting an album change the server's list. */
    @Test
    public void ownAlbumsRenameAndDelete() throws Exception {
        Navigator.openAlbumOwnListGate(caller());
        Activity list = next(AlbumOwnListActivity.class);
        shows(list, "专辑(3)");
        shows(list, "旅行日记");

        longPress((ListView) list.findViewById(R.id.production_listview), "旅行日记");
        click(popup(), "编辑");
        Activity edit = next(CreateAlbumActivity.class);
        // The edit screen opens filled with the album's existing brief.
        shows(edit, "一路走一路拍");
        ((EditText) edit.findViewById(R.id.add_bank_name_et)).setText("西行记");
        click(edit.getWindow().getDecorView(), "保存");
        assertTrue(AppRunner.idleUntil(edit::isFinishing, 8000));
        shows(list, "西行记");

        longPress((ListView) list.findViewById(R.id.production_listview), "西行记");
        click(popup(), "删除");
        // Deleting asks for confirmation in a dialog before the server is called.
        click(dialog().getWindow().getDecorView(), "确认");
        assertTrue(AppRunner.idleUntil(() -> !AppRunner.screenText(list).contains("西行记"), 5000));
        // The remaining titles come back in the order the server's table holds them.
        assertEquals("[默认专辑, 编辑推荐]", titles());
        // The list header's count drops from 3 to 2.
        shows(list, "专辑(2)");
    }
}
