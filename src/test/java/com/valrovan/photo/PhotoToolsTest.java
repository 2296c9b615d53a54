/*
 * Checks that PhotoTools, started with a "camera" or "album" type, asks for a capture or a pick.
 * It then sends the game "ClientMain|takePhotoCallback|" followed by the saved file's path, or by
 * nothing when the request is cancelled, and finishes.
 */
package com.valrovan.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The photo screen hands the saved picture's path to the game, or "" when nothing was taken. */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {

    private PhotoTools start(String type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(PhotoTools.class, intent).setup().get();
    }

    private static String lastMessage() {
        // The newest message recorded in UnityPlayer.messages.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void cameraPhotoIsSavedAndSent() {
        PhotoTools photo = start("camera");
        ShadowActivity.IntentForResult req = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());

        Bitmap thumb = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Returns an 8×6 bitmap under "data", as a camera thumbnail result does.
        shadowOf(photo).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        String msg = lastMessage();
        assertTrue(msg, msg.startsWith("ClientMain|takePhotoCallback|"));
        // The path is the text after the last '|', and the file there must hold the saved image.
        assertTrue(new File(msg.substring(msg.lastIndexOf('|') + 1)).length() > 0);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void cancelledPickSendsEmpty() {
        PhotoTools photo = start("album");
        ShadowActivity.IntentForResult req = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        // A cancelled pick with no data still sends the message, with an empty path.
        shadowOf(photo).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals("ClientMain|takePhotoCallback|", lastMessage());
        assertTrue(photo.isFinishing());
    }
}
