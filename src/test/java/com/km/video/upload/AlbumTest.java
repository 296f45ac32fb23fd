package com.km.video.upload;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.CreateAlbumActivity;
import com.km.video.activity.upload.AlbumOwnListActivity;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.km.video.upload.UploadRunner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** The titles of the albums the server holds. */
    static String titles() {
        java.util.List<String> out = new java.util.ArrayList<>();
        KmServer.table("upload_albums").forEach(a -> out.add(a.getAsJsonObject().get("title").getAsString()));
        return out.toString();
    }

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        login("13800000002", "1");
    }

    /** J42: my works lists the own albums; renaming and deleting an album change the server's list. */
    @Test
    public void ownAlbumsRenameAndDelete() throws Exception {
        Navigator.openAlbumOwnListGate(caller());
        Activity list = next(AlbumOwnListActivity.class);
        shows(list, "专辑(3)");
        shows(list, "旅行日记");

        longPress((ListView) list.findViewById(R.id.production_listview), "旅行日记");
        click(popup(), "编辑");
        Activity edit = next(CreateAlbumActivity.class);
        shows(edit, "一路走一路拍");
        ((EditText) edit.findViewById(R.id.add_bank_name_et)).setText("西行记");
        click(edit.getWindow().getDecorView(), "保存");
        assertTrue(AppRunner.idleUntil(edit::isFinishing, 8000));
        shows(list, "西行记");

        longPress((ListView) list.findViewById(R.id.production_listview), "西行记");
        click(popup(), "删除");
        click(dialog().getWindow().getDecorView(), "确认");
        assertTrue(AppRunner.idleUntil(() -> !AppRunner.screenText(list).contains("西行记"), 5000));
        assertEquals("[默认专辑, 编辑推荐]", titles());
    }
}
