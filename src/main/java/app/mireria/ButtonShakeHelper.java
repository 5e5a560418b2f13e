/*
 * Runs a two-stage shake over a list screen. startShake animates one button with a ValueAnimator
 * whose end listener, ShakeAnimatorListener, hides the button and starts looping jiggle sets on
 * the visible RecyclerView rows, which are kept in animatorSets. resetAnimation and
 * cancelAnimatorSets undo that state, and computeShakeDelay sets the wait from the number of
 * visible rows.
 */
package app.mireria;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ButtonShakeHelper {

    public Button shakingButton;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public List<AnimatorSet> animatorSets = new ArrayList<>();
    public ValueAnimator animator;

    public ButtonShakeHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The cast needs a LinearLayoutManager that is already attached. The visible positions
        // used for the delay and for the row jiggle are read through it.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    public final void resetAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        if (shakingButton != null) {
            shakingButton.setTranslationY(0);
            shakingButton = null;
        }
        cancelAnimatorSets();
    }

    public void cancelAnimatorSets() {
        for (AnimatorSet set : animatorSets) {
            if (set != null) {
                set.cancel();
            }
        }
    }

    public long computeShakeDelay() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Each visible row adds two 200 ms steps, with a floor of 3000 ms. Rows 2 to 9 give 8 ×
        // 400 = 3200 ms, while 5 rows give 2000 ms, which is raised to 3000.
        long duration = (layoutManager.findLastVisibleItemPosition() - firstVisibleItem + 1) * 2 * 200L;

        if (duration < 3000) {
            duration = 3000;
        }
        return duration;
    }

    public final void startShake(Button button) {

        if (animator != null)
            animator.cancel();

        if (shakingButton != null) {
            shakingButton.setTranslationY(0);
            shakingButton = null;
        }

        shakingButton = button;

        float middleDistance = 2 * button.getHeight();
        animator = ValueAnimator.ofFloat(0, middleDistance);
        animator.addUpdateListener(new ShakeUpdateListener(button));
        animator.addListener(new ShakeAnimatorListener(this, button));
        animator.start();
    }
}
