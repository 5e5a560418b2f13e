/*
 * Links an Animator to a view Animation. onAnimationEnd runs once the animator has finished, and
 * only then is revealAnim started on actionButton, so the button's animation follows the reveal
 * instead of running beside it.
 */
package junk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import co.jalvanor.ncleaner.ui.junk.MireRiaGuideActivity;

/**
 * End of the guide's circular reveal behind the action button: plays the button's own reveal
 * animation, whose end gives the button its background back.
 */
public class RevealListener extends AnimatorListenerAdapter {
    private final MireRiaGuideActivity activity;

    public RevealListener(MireRiaGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.binding.actionButton.startAnimation(activity.revealAnim);
    }
}
