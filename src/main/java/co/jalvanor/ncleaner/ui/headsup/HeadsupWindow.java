/*
 * Horizontal layout that hosts the inflated heads-up view and any HeadsupMenuItem children, and
 * turns touches into a numbered state reported to one listener. Moves past the touch slop are
 * intercepted from children. A leftward drag scrolls the content to reveal the menu items (state 2
 * once fully open), and a rightward drag past half the width hands the swipe to the listener
 * (state 3). A vertical drag hides pending data. Settle animations run on a Scroller advanced in
 * computeScroll, with touch disabled until it ends. ClickHandler turns taps into cancelling the
 * notification (state 4) or requesting state 3.
 */
package co.jalvanor.ncleaner.ui.headsup;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import logging.Logger;
import co.jalvanor.core.util.NotificationHelper;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.databinding.HeadsupLayout;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import co.jalvanor.ncleaner.ui.notifications.headsup.HeadsupData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Headsup Window handles all touch interactions.
 * Every UX of Headsup will be managed in this class.
 */
public class HeadsupWindow extends LinearLayout {
  public static interface StateChangeListener {
    public void onStateChanged(int state, int previousState);
  }

  /**
   * Platform minimum movement in pixels before a touch counts as a drag; interception uses half of
   * it for sideways moves.
   */
  private final int touchSlop;
  private final int startMargin;
  /**
   * Start of the current gesture; axis choice and the direction on release are measured from here.
   */
  private final PointF downPoint = new PointF();
  /**
   * Position of the previous event, so each move scrolls by the change since that event rather
   * than since the down point.
   */
  private final PointF lastPoint = new PointF();
  private final Scroller scroller;
  public final int endMargin;
  public final int topMargin;
  public final int bottomMargin;
  public final HeadsupLayout headsupView;
  private final VelocityTracker velocityTracker;
  private StateChangeListener stateListener;
  /**
   * Sum of the menu items' widths plus one endMargin each, set in onSizeChanged; it is the
   * furthest the content may scroll left.
   */
  private int contentWidth;
  /**
   * 0 idle, 1 dragging, 2 menu fully revealed, 3 swipe or menu action for the listener, 4
   * dismissed by a click.
   */
  public int state = 0;
  // 0: not decided yet, 1: horizontal, 2: vertical
  private int gestureAxis = 0;
  /**
   * Cleared while a settle animation runs and set again once the scroller finishes, so touches
   * during the animation skip the gesture logic.
   */
  final AtomicBoolean touchEnabled = new AtomicBoolean(true);
  public final ClickHandler clickHandler = new ClickHandler();

  public HeadsupWindow(Context context) {
    this(context, null, 0);
  }

  public HeadsupWindow(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    startMargin = context.getResources().getDimensionPixelSize(R.dimen.headsup_start_margin);
    endMargin = context.getResources().getDimensionPixelSize(R.dimen.headsup_end_margin);
    topMargin = context.getResources().getDimensionPixelSize(R.dimen.headsup_top_margin);
    bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.headsup_bottom_margin);
    // The inflater comes from the application context rather than the one passed in, so inflated
    // views resolve theme and resources from the application.
    LayoutInflater inflater = LayoutInflater.from(NCleanerApplication.instance.getApplicationContext());
    setOrientation(LinearLayout.HORIZONTAL);

    scroller = new Scroller(context);
    velocityTracker = VelocityTracker.obtain();
    // Attaching to this window makes the heads-up layout one of its children, laid out side by
    // side with any menu items.
    headsupView = HeadsupLayout.inflate(inflater, this, true/* append */);
  }

  /**
   * Animates from the current scroll to the absolute offset dx over 800 ms; at scrollX 120 with dx
   * 0 it scrolls by -120. Touch stays off until computeScroll sees the scroller finish.
   */
  private void smoothScrollTo(int dx) {
    int currentScrollX = getScrollX();
    int deltaX = dx - currentScrollX;
    scroller.startScroll(currentScrollX, 0, deltaX, 0, 800);
    touchEnabled.compareAndSet(true, false);
    invalidate();
  }

  /**
   * Menu item types that ClickHandler acts on: 1 requests state 3 and 0 dismisses.
   */
  public static int[] getSupportTypes() {
    return new int[] { 1, 0 };
  }

  /**
   * Steps the scroller until it reports completion. It is synchronized with computeScroll so the
   * two don't advance it at the same time.
   */
  public final synchronized void finishScroll() {
    while (scroller.computeScrollOffset());
  }

  public final boolean hasData() {
    return headsupView.data != null;
  }

  public final void enableTouch() {
    touchEnabled.compareAndSet(false, true);
  }

  /**
   * Runs on each redraw. While the scroller is running it applies the next offset and requests
   * another frame; once it is done it turns touch back on.
   */
  @Override public synchronized void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
    } else {
      enableTouch();
    }
  }

  int getHeadsupMainHeight() {
    return headsupView.mainView.getMeasuredHeight();
  }

  /**
   * Takes the gesture from children once a move exceeds half the slop sideways or the full slop
   * downward; upward moves are left to children. With a slop of 16, a 9 px sideways move is
   * intercepted. Taps still reach children.
   */
  @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    boolean ret = false;
    if (!touchEnabled.get()) {
      ret = super.onTouchEvent(event);
    } else {
      float currentX = event.getX();
      float currentY = event.getY();
      int action = event.getAction();
      try {
        switch (action) {
          case MotionEvent.ACTION_DOWN:
            downPoint.set(currentX, currentY);
            gestureAxis = 0;
            break;
          case MotionEvent.ACTION_MOVE:
            float distX = currentX - downPoint.x;
            float distY = currentY - downPoint.y;
            boolean intercept = (Math.abs(distX) > touchSlop / 2) || (distY > touchSlop);
            if (intercept) {
              Logger.log(this, "onInterceptTouchEvent action:%d (%f,%f) ==> intercept!!!", action, currentX, currentY);
              ret = true;
              break;
            }
        }
      } finally {
        // Updated for every event, so the first move delta in onTouchEvent starts from the last
        // position seen here.
        lastPoint.set(currentX, currentY);
      }
      if (!ret) {
        Logger.log(this, "onInterceptTouchEvent action:%d (%f,%f)", action, currentX, currentY);
        ret = super.onInterceptTouchEvent(event);
      }
    }
    return ret;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int height = getMeasuredHeight();
    int specHeight = MeasureSpec.getSize(heightMeasureSpec);
    int mainHeight = headsupView.mainView.getMeasuredHeight();
    Logger.log(this, "onMeasure:%d, %d, %d", height, specHeight, mainHeight);
  }

  /**
   * Only HeadsupMenuItem children count toward the sum: two 120 px items with a 16 px endMargin
   * give contentWidth 272.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    Logger.log(this, "onSizeChanged:(%d : %d), (%d : %d) ", w, h, oldw, oldh);
    int width = 0;
    int count = getChildCount();
    int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child instanceof HeadsupMenuItem) {
        width += child.getMeasuredWidth();
        width += endMargin;
        // Measured again at the window's height; each item keeps its own width.
        child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), heightSpec);
      }
    }
    contentWidth = width;
  }

  /**
   * Each handled event computes a desired state, and the listener is told only when that state
   * differs from the current one. Events other than down, move and up go to the base class without
   * a state change.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean ret = false;
    if (!touchEnabled.get()) {
      ret = super.onTouchEvent(event);
    } else {
      float currentX = event.getX();
      float currentY = event.getY();
      velocityTracker.addMovement(event);
      int desiredState = 3;
      boolean delegate = false;
      try {
        switch (event.getAction()) {
          // On release after a horizontal drag with the content at or left of its rest position, a
          // rightward release closes the menu and a leftward one opens it fully in state 2.
          // Vertical or undecided gestures end in state 0.
          case MotionEvent.ACTION_UP:
            desiredState = 0;
            if (gestureAxis == 1) {
              if (getScrollX() >= 0) {
                if ((currentX - downPoint.x) > 0) {
                  smoothScrollTo(0);
                } else {
                  smoothScrollTo(contentWidth);
                  desiredState = 2;
                }
              } else if ((currentX - downPoint.x) > 0) {
                // With 500 as the unit the velocity is in pixels per half second, but only its
                // sign is used.
                velocityTracker.computeCurrentVelocity(500);
                int velocity = (int) velocityTracker.getXVelocity();
                if (velocity > 0) {
                  // delegate animation to swipe listener
                  desiredState = 3;
                } else {
                  smoothScrollTo(0);
                }
              }
            }
            break;
          case MotionEvent.ACTION_DOWN:
            downPoint.set(currentX, currentY);
            gestureAxis = 0;
            desiredState = 0;
            break;
          case MotionEvent.ACTION_MOVE:
            if (gestureAxis == 0) {
              float distX = Math.abs(currentX - downPoint.x);
              float distY = Math.abs(currentY - downPoint.y);
              // With a slop of 16, a move of (30, 20) picks horizontal because both values exceed
              // the slop and 30 > 20, while (10, 40) picks vertical. The axis then holds for the
              // rest of the gesture.
              if (distX > touchSlop && distY > touchSlop) {
                gestureAxis = (distX > distY) ? 1 : 2;
              } else if (distX > touchSlop) {
                gestureAxis = 1;
              } else if (distY > touchSlop) {
                gestureAxis = 2;
              }
            }
            switch (gestureAxis) {
              case 1:
                desiredState = 1;
                // dx is positive when the finger moves left, which scrolls the content left toward
                // the menu.
                float dx = lastPoint.x - currentX;
                int scrollX = getScrollX();
                // Scrolling right of the rest position is unbounded, and past half the width the
                // gesture becomes state 3; at a width of 1080 that is beyond -540. Scrolling left
                // is clamped to 0..contentWidth.
                if ((scrollX + dx) < 0) {
                  scrollBy((int) dx, 0);
                  if (getScrollX() < -(getMeasuredWidth() / 2)) {
                    // delegate to swipe listener
                    desiredState = 3;
                  }
                } else {
                  int scrollTo = (int) (scrollX + dx);
                  if (scrollTo > contentWidth) scrollTo = contentWidth;
                  else if (scrollTo < 0) scrollTo = 0;
                  scrollTo(scrollTo, 0);
                }
                break;
              case 2:
                desiredState = state;
                // A vertical drag hides pending data once and moves to state 1. In state 2 the
                // state stays as it is.
                if (state != 2) {
                  HeadsupData data = headsupView.data;
                  if (data.pending.get()) {
                    data.pending.set(false);
                    data.setVisibility(View.GONE);
                  }
                  desiredState = 1;
                }
                break;
              default:
                desiredState = 0;
                break;
            }
            break;
          default:
            delegate = true;
            break;
        }
      } catch (Throwable e) {
        // a failed gesture puts the window back to its initial state
        desiredState = 0;
      }
      if (delegate) {
        ret = super.onTouchEvent(event);
      } else {
        // Only events handled here move lastPoint. The listener receives the new state and the
        // previous one.
        lastPoint.set(currentX, currentY);
        if (desiredState != state) {
          final int prev = this.state;
          state = desiredState;
          if (stateListener != null) stateListener.onStateChanged(this.state, prev);
        }
        ret = true;
      }
    }
    return ret;
  }

  public void setOnHeadsupStateChangedListener(StateChangeListener listener) {
    this.stateListener = listener;
  }

  /**
   * Acts as the click listener for the main view and the menu items. A tap does something only
   * when the window is idle or the menu is fully open.
   */
  public final class ClickHandler implements OnClickListener {
    /**
     * Sets state 4 before cancelling the notification by its tag and id, then informs the
     * listener; does nothing when there is no data.
     */
    private void dismissHeadsup() {
      HeadsupData data = headsupView.data;
      if (data != null) {
        final int previous = state;
        state = 4;
        NotificationHelper.cancel(data.tag, data.id);
        if (stateListener != null) stateListener.onStateChanged(state, previous);
      }
    }

    @Override public final void onClick(View v) {
      if (v == headsupView.mainView) {
        // The main view dismisses only while idle and with no animation running, so the release of
        // a drag is not taken as a tap.
        if (touchEnabled.get() && state == 0) {
          dismissHeadsup();
        }
      } else if (v instanceof HeadsupMenuItem) {
        Logger.log(this, "Menu click state:%d", state);
        // Menu items respond only while the menu is fully revealed.
        if (state == 2) {
          switch (((HeadsupMenuItem) v).getType()) {
            case 0:
              dismissHeadsup();
              break;
            case 1:
              final int previous = state;
              state = 3;
              if (stateListener != null) stateListener.onStateChanged(state, previous);
              break;
          }
        }
      }
    }
  }
}
