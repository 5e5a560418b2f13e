/*
 * Applies each animation frame's value as the button's vertical translation in pixels.
 */
package app.mireria;

import android.animation.ValueAnimator;
import android.widget.Button;

/**
 * Moves the clean button down by the animated value, so it slides out of view.
 */
public final class ShakeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Button button;

    public ShakeUpdateListener(Button button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator; an int-valued ValueAnimator would throw
        // ClassCastException here.
        button.setTranslationY((Float) animation.getAnimatedValue());
    }
}
