/*
 * Wraps the platform ScrollView, with the same name, to tell an optional listener when the finger
 * is lifted. The event is still passed to the base class afterwards, so scrolling is unchanged.
 */
package mendel.vasilii.notestemplate3.noteview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import mendel.vasilii.notestemplate3.interfaces.OnTouchListenerMy;

/**
 * The superclass is fully qualified because this class's name hides the platform one.
 */
public class ScrollView extends android.widget.ScrollView {
    protected OnTouchListenerMy mOnTouchListenerMy;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mOnTouchListenerMy != null) mOnTouchListenerMy.onUp();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchListenerMy(OnTouchListenerMy onTouchListenerMy) {
        mOnTouchListenerMy = onTouchListenerMy;
    }
}
