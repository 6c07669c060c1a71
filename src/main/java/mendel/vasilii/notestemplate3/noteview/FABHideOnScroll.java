/*
 * Turns a floating action button's vertical nested scroll into slide-out and slide-back
 * animations, but only while the flag set through setHided is true. onStartNestedScroll accepts
 * only vertical scrolls, so onNestedScroll runs for nothing else. Content scrolling down tells the
 * listener and pushes the button down out of place, and scrolling up returns it. upFAB brings the
 * button back from outside the scroll path, whatever the flag holds.
 */
package mendel.vasilii.notestemplate3.noteview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mendel.vasilii.notestemplate3.interfaces.FabHidedListener;

public class FABHideOnScroll extends FloatingActionButton.Behavior {
    /**
     * Gates every animation in onNestedScroll; while false, scrolling leaves the button where it
     * is.
     */
    protected boolean mHided = false;
    protected FabHidedListener mFabHidedListener;

    public FABHideOnScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isHided() {
        return mHided;
    }

    public void setHided(boolean hided) {
        mHided = hided;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        // The base behavior is still called before the early return, so it runs even when this
        // class ignores the scroll.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if(!mHided)
            return;
        // dyConsumed is the distance the target really scrolled; a positive value means content
        // moved up as the finger went up.
        if (dyConsumed > 0) {
            if(mFabHidedListener != null)
                mFabHidedListener.onFabHide();

            CoordinatorLayout.LayoutParams coordinatorLayoutLayoutParams =
                    (CoordinatorLayout.LayoutParams) child.getLayoutParams();

            int bottomMargin = coordinatorLayoutLayoutParams.bottomMargin;

            // Moves the button down by its own height plus its bottom margin, e.g. 56 + 16 = 72
            // pixels, so the margin gap is crossed as well.
            child.animate().translationY(child.getHeight() + bottomMargin)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        } else if (dyConsumed < 0) {

            // Returns to translation 0, the laid-out position, with the same linear timing.
            child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();

        }

    }

    public void upFAB(FloatingActionButton child) {
        child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
    }

    public void setFabHidedListener(FabHidedListener fabHidedListener) {
        mFabHidedListener = fabHidedListener;
    }
}
