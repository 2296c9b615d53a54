/*
 * Activity that gets one image for the game. onCreate starts camera capture when the "type" extra
 * is "camera" and a gallery pick otherwise, including when the extra is null. onActivityResult
 * saves the chosen image as photo.png in the app's external files directory. sendResult then sends
 * the saved path, or an empty string, to the Unity object ClientMain and finishes. Both the launch
 * failure in onCreate and every branch of onActivityResult end in sendResult.
 */
package com.valrovan.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拍照或从相册选图 (type "camera" 拍照, 其他从相册选), 存为 png 后把路径发给游戏, 取消或失败时发空串
 */
public class PhotoTools extends Activity {

    private static final String TAG = "PhotoTools";
    private static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        Intent intent = "camera".equals(type) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (ActivityNotFoundException e) {
            // No app handles the intent, so reply with an empty path at once.
            sendResult("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bmp;
                // A returned Uri, as from the gallery, is decoded from the content stream;
                // otherwise the camera's small Bitmap in the "data" extra is used.
                if (data.getData() != null) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    bmp = (Bitmap) data.getExtras().get("data");
                }
                // The file name is fixed, so each photo overwrites the previous one.
                File file = new File(getExternalFilesDir(null), "photo.png");
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                path = file.getAbsolutePath();
            } catch (Exception e) {
                // Any failure leaves the path empty, for example a null bitmap from a non-image
                // stream reaching compress.
                Log.w(TAG, "photo not saved", e);
            }
        }
        sendResult(path);
    }

    private void sendResult(String path) {
        UnityPlayer.UnitySendMessage("ClientMain", "takePhotoCallback", path);
        finish();
    }
}
