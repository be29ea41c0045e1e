package com.lanreza.vmplayer.player;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Classifies one touch, from ACTION_DOWN to ACTION_UP, on the player screen.
 */
public class TouchGesture {

    public enum Direction {
        None, UpDown, LeftRight, Click
    }

    /**
     * None until the move passes the touch slop, then the axis that moved more. A touch that ends
     * while still None is a Click.
     */
    public Direction direction = Direction.None;

    /**
     * True when the touch began on the left half of the screen.
     */
    public boolean brightness;

    private final int screenWidth;
    private final int screenHeight;
    private final int slop;

    private float startX, startY;
    private float lastX, lastY;
    private float delta;

    public TouchGesture(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void handle(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                brightness = x < screenWidth / 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (direction == Direction.None) {
                    float dx = Math.abs(x - startX);
                    float dy = Math.abs(y - startY);
                    if (Math.max(dx, dy) > slop) {
                        direction = dy > dx ? Direction.UpDown : Direction.LeftRight;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (direction == Direction.None) direction = Direction.Click;
                break;
        }
        if (direction == Direction.UpDown) {
            delta = (lastY - y) / screenHeight;
        } else if (direction == Direction.LeftRight) {
            delta = (lastX - x) / screenWidth;
        } else {
            delta = 0;
        }
        lastX = x;
        lastY = y;
    }

    /**
     * The move since the previous event as a fraction of the screen's height (UpDown) or width
     * (LeftRight), previous minus current: an upward drag is positive, a drag to the right
     * negative.
     */
    public float getDelta() {
        return delta;
    }
}
