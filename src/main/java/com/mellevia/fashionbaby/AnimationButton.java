/*
 * Image button whose every click first plays a short press animation, then runs the normal click
 * handling.
 */
package com.mellevia.fashionbaby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

/**
 * An image button that shrinks briefly when tapped.
 */
public class AnimationButton extends ImageButton {

    public AnimationButton(Context context) {
        super(context);
    }

    public AnimationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Shrinks to 90% around the view's centre; one reverse repeat of 100 ms each brings it
        // back to full size, so the whole press lasts about 200 ms.
        ScaleAnimation press = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        press.setDuration(100);
        press.setRepeatCount(1);
        press.setRepeatMode(Animation.REVERSE);
        startAnimation(press);
        return super.performClick();
    }
}
