// Stand-in for the multi-image WeChat helper (not served; WeChat is a host program): saves the
// pictures, calls the listener and starts WeChat's timeline share with them and the text.
package com.sch.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class WXShareMultiImageHelper {

    public static void shareToTimeline(Activity activity, Bitmap[] bitmaps, Options options) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WXShare");
        dir.mkdirs();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < bitmaps.length; i++) {
            File file = new File(dir, "share_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmaps[i].compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                continue;
            }
            uris.add(Uri.fromFile(file));
        }
        if (options.getOnPrepareOpenWXListener() != null) {
            options.getOnPrepareOpenWXListener().onPrepareOpenWX();
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra("Kdescription", options.getText());
        activity.startActivity(intent);
    }
}
