/*
 * Drives the AndroidKeyboard input dialog the way Unity does, with each open, close, clear or
 * caret call made from a "UnityMain" thread, and the main looper idled after each one. Text is
 * typed by appending to the EditText that has focus in the latest dialog, and the test then reads
 * the keyboard's state through its static getters: visible, done, canceled, action press and text.
 */
package com.valrovan.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valrovan.common.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Unity keyboard, called as Unity calls it, off the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {

    @Before
    public void setUp() {
        // Each test starts from a set-up CommonActivity, the activity the keyboard's dialog is
        // expected to appear over.
        Robolectric.buildActivity(CommonActivity.class).setup();
    }

    /**
     * Joins the thread first and then idles the main looper, so anything the call posted to the UI
     * thread has run before the asserts.
     */
    private static void unity(Runnable r) throws Exception {
        Thread t = new Thread(r, "UnityMain");
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The field is taken as the focused view of the most recently shown dialog, so it depends on
     * the dialog having given focus to its EditText.
     */
    private static EditText field() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (EditText) d.getWindow().getDecorView().findFocus();
    }

    @Test
    public void typeAndSend() throws Exception {
        unity(() -> AndroidKeyboard.open("ab"));
        assertTrue(AndroidKeyboard.isVisible());
        assertFalse(AndroidKeyboard.isDone());
        field().getText().append("cd");
        assertEquals("abcd", AndroidKeyboard.getText());
        // Opening again while the dialog is shown must keep the same field, and the typed "e"
        // lands after "abcd".
        unity(() -> AndroidKeyboard.open("abcd")); // again while it is shown
        field().getText().append("e");
        assertEquals("abcde", AndroidKeyboard.getText());

        Dialog d = ShadowDialog.getLatestDialog();
        // The Enter key is sent as a full down and up pair; afterwards the action press and done
        // flags are set, but the dialog stays visible until close is called.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(AndroidKeyboard.isActionPress());
        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());
        assertTrue(AndroidKeyboard.isVisible());

        unity(AndroidKeyboard::clearInputField);
        assertEquals("", AndroidKeyboard.getText());
        unity(AndroidKeyboard::close);
        assertFalse(AndroidKeyboard.isVisible());
    }

    @Test
    public void backCancels() throws Exception {
        unity(() -> AndroidKeyboard.open(""));
        field().getText().append("xyz");
        // The caret index is counted in characters, so 1 puts the cursor after the "x" of "xyz".
        unity(() -> AndroidKeyboard.updateEditIndex(1));
        assertEquals(1, field().getSelectionStart());
        // Back is caught before the IME: it hides the dialog and reports done and canceled, and
        // the typed text is kept.
        field().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(AndroidKeyboard.isVisible());
        assertTrue(AndroidKeyboard.isDone());
        assertTrue(AndroidKeyboard.isCanceled());
        assertEquals("xyz", AndroidKeyboard.getText());
    }
}
