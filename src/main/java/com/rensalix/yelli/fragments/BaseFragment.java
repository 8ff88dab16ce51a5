/*
 * Gives fragments a press effect for buttons. A view shrinks while it is touched and springs back
 * with a bounce when the touch is released. One shared touch listener serves every view passed to
 * setupButton. The listener keeps no per-view state, because each animation targets the view that
 * received the event.
 */
package com.rensalix.yelli.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public class BaseFragment extends Fragment {

    /**
     * Replaces any touch listener the view already had, since a view holds only one.
     */
    public void setupButton(View button) {
        button.setOnTouchListener(mButtonPressListener);
    }


    /**
     * Each event starts a new animator on the same scale properties, so a quick release takes over
     * from the shrink that is still running.
     */
    private View.OnTouchListener mButtonPressListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down shrinks the view to 80% over 200 ms. Up, or a cancelled gesture, restores full
            // size with an overshoot bounce. Other actions leave the scale unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.8f);

                    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
                    anim.setDuration(200).setInterpolator(new DecelerateInterpolator());
                    anim.start();
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f);

                    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
                    anim.setDuration(200).setInterpolator(new OvershootInterpolator());
                    anim.start();
                    break;
                }
            }

            // Returning false leaves the event unconsumed, so the view still runs its own handling
            // and its click listeners still fire.
            return false;
        }
    };
}
