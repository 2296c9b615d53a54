/*
 * Keeps one floating "E" button per activity, 48dp square, on the activity's content frame. show
 * creates the button once, re-attaches it if it is detached and places it from FloatPositionStore.
 * The Drag listener moves the button with the finger, snaps it to the left or right edge on
 * release and saves the new place back to the store. release detaches the button and drops the
 * activity's manager, so the next get builds a fresh one.
 */
package com.zalbezo.gp.floats;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮按钮：盖在界面上，可拖动，松手后靠到较近的一边；位置存在 FloatPositionStore
 */
public class FloatManager {
    /**
     * Keyed by activity instance, so each activity gets its own button and store; only release
     * removes an entry.
     */
    private static final Map<Activity, FloatManager> managers = new HashMap<Activity, FloatManager>();

    private final Activity activity;
    private final FloatPositionStore store;
    private TextView button;

    private FloatManager(Activity activity) {
        this.activity = activity;
        this.store = new FloatPositionStore(activity);
    }

    public static synchronized FloatManager get(Activity activity) {
        // A null activity yields null, so callers must check before calling init or show.
        if (activity == null) {
            return null;
        }
        FloatManager manager = managers.get(activity);
        if (manager == null) {
            manager = new FloatManager(activity);
            managers.put(activity, manager);
        }
        return manager;
    }

    public void init(String serverId, String uid, String token) {
        LogUtil.d("float init srv=" + serverId + " uid=" + uid);
        show();
    }

    public void show() {
        if (button == null) {
            button = new TextView(activity);
            button.setText("E");
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            // The background is looked up by name; if no "eyou_float" drawable exists the id is 0
            // and the button has no background.
            button.setBackgroundResource(MResource.getIdByName(activity, "drawable", "eyou_float"));
            button.setOnTouchListener(new Drag());
        }
        // The content width is 0 until layout, and then a right-docked button falls back to the
        // stored X instead of the live width.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Converts 48dp to pixels, e.g. 48 × 3.0 = 144 px at density 3.0.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // Adding a view that already has a parent throws IllegalStateException, hence the check
        // before addView.
        if (button.getParent() == null) {
            content.addView(button, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        }
        // 靠右时按当前界面宽度放到右边
        button.setX(store.isRight() && content.getWidth() > 0 ? content.getWidth() - size : store.getFloatX());
        // Y is restored as it was saved on the last release, with no clamping to the current
        // height.
        button.setY(store.getFloatY());
        button.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    public synchronized void release() {
        // The view is detached before the manager leaves the map, so no orphaned button stays on
        // screen.
        if (button != null && button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
        managers.remove(activity);
    }

    /**
     * Remembers the offset between view and finger at touch-down, so the button follows the finger
     * without jumping under it.
     */
    private class Drag implements View.OnTouchListener {
        private float dx;
        private float dy;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            View parent = (View) v.getParent();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-based, so the offset stays valid while the view
                    // itself moves.
                    dx = v.getX() - e.getRawX();
                    dy = v.getY() - e.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setX(e.getRawX() + dx);
                    v.setY(e.getRawY() + dy);
                    return true;
                case MotionEvent.ACTION_UP:
                    // The side is chosen by comparing the button's centre with the parent's
                    // centre; e.g. parent 1080 wide, button 144 at x=500 gives centre 572 > 540,
                    // so the button snaps to x=936.
                    boolean right = v.getX() + v.getWidth() / 2f > parent.getWidth() / 2f;
                    store.setRight(right);
                    // The saved right-edge X fits the parent width at this moment; show recomputes
                    // it from the live width.
                    store.setFloatX(right ? parent.getWidth() - v.getWidth() : 0);
                    store.setFloatY(v.getY());
                    v.setX(store.getFloatX());
                    return true;
            }
            // Other actions, such as ACTION_CANCEL, are not consumed and leave the button where it
            // was dragged.
            return false;
        }
    }
}
