/*
 * Extends RecyclerView to report each finger lift to an optional listener, while the base class
 * still handles the touch for scrolling. It also holds an item decoration that adds a fixed gap
 * below every item.
 */
package mendel.vasilii.notestemplate3.noteview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import mendel.vasilii.notestemplate3.interfaces.OnTouchListenerMy;

public class RecyclerTemplate extends RecyclerView {
    protected OnTouchListenerMy mOnTouchListenerMy;

    public RecyclerTemplate(Context context) {
        super(context);
    }

    public RecyclerTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerTemplate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Plain ACTION_UP matches only the last pointer leaving the screen, so a secondary finger
        // lifting is not reported.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mOnTouchListenerMy != null) mOnTouchListenerMy.onUp();
                break;
        }
        // Called after the listener on every event, so scrolling and flinging still work.
        return super.onTouchEvent(ev);
    }

    public void setOnTouchListenerMy(OnTouchListenerMy onTouchListenerMy) {
        mOnTouchListenerMy = onTouchListenerMy;
    }

    /**
     * Non-static inner class, so it is created through an instance, e.g. recycler.new
     * VerticalSpaceItemDecoration(8).
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Applies to every item, the last one included, and leaves the other sides at zero.
            outRect.bottom = verticalSpaceHeight;
        }
    }

}
