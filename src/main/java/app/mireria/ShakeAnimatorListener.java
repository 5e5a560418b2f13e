/*
 * Listens to the ValueAnimator that ButtonShakeHelper.startShake runs on a button. When it ends,
 * the button is hidden and each visible row of the owner's RecyclerView gets an endlessly looping
 * x/y jiggle. Each row further down starts a little later. The sets go into owner.animatorSets so
 * the owner can cancel them.
 */
package app.mireria;

import android.animation.ValueAnimator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.Button;

public class ShakeAnimatorListener extends AnimatorListenerAdapter {
        public final Button button;
        public final ButtonShakeHelper owner;

        public ShakeAnimatorListener(ButtonShakeHelper owner, Button button) {
            super();
            this.owner = owner;
            this.button = button;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ButtonShakeHelper owner = this.owner;
            this.button.setClickable(false);
            this.button.setVisibility(View.GONE);

            // Earlier sets are cancelled before the list is cleared, because clearing alone would
            // leave them looping with no reference left to stop them.
            owner.cancelAnimatorSets();
            int firstVisiblePosition = owner.layoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = owner.layoutManager.findLastVisibleItemPosition();

            owner.animatorSets.clear();

            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                // The child index is the offset from the first visible position, so with rows 4 to
                // 7 visible, position 6 is child 2. A missing child is skipped.
                View itemView = owner.recyclerView.getChildAt(i - firstVisiblePosition);
                if (itemView != null) {
                    AnimatorSet animatorSet = new AnimatorSet();

                    ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(itemView, "translationX", 0, 8, -8, 4, -3, 4);
                    // INFINITE repeats forever, so only cancelAnimatorSets() stops these sets.
                    translateXAnimator.setRepeatCount(ValueAnimator.INFINITE);

                    ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(itemView, "translationY", 0, 8, 4, -6, 5, -4);
                    translateYAnimator.setRepeatCount(ValueAnimator.INFINITE);

                    animatorSet.playTogether(translateXAnimator, translateYAnimator);
                    animatorSet.setDuration(500);
                    // The delay uses the row offset from the first visible row, 50 ms a row.
                    animatorSet.setStartDelay((i - firstVisiblePosition) * 50);

                    animatorSet.start();

                    owner.animatorSets.add(animatorSet);
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The button is unclickable from the start, so it cannot be tapped while it shakes.
            this.button.setClickable(false);
        }
}
