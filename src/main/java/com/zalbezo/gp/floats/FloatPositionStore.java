/*
 * Persists a floating element's x and y position and a right-side flag in the private preferences
 * file "prefer_floating". Each getter reads the stored value fresh, and each setter commits its
 * value synchronously.
 */
package com.zalbezo.gp.floats;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatPositionStore {


    private Context context;

    public FloatPositionStore(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("prefer_floating", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor() {
        return prefs().edit();
    }

    /**
     * Returns 0.0f when nothing has been saved yet, so a fresh install starts at the origin.
     */
    public float getFloatX() {
        return prefs().getFloat("float_x", 0.0f);
    }

    public void setFloatX(float x) {
        // commit() writes to disk on the calling thread. x and y are committed separately, so a
        // read between two setter calls can see a new x with an old y.
        SharedPreferences.Editor editor = editor();
        editor.putFloat("float_x", x);
        editor.commit();
    }

    public float getFloatY() {
        return prefs().getFloat("float_y", 0.0f);
    }

    public void setFloatY(float y) {
        SharedPreferences.Editor editor = editor();
        editor.putFloat("float_y", y);
        editor.commit();
    }

    public boolean isRight() {
        return prefs().getBoolean("is_right", false);
    }

    public void setRight(boolean right) {
        SharedPreferences.Editor editor = editor();
        editor.putBoolean("is_right", right);
        editor.commit();
    }
}
