/*
 * Detects the soft keyboard by watching this layout's measured height change between measure
 * passes. A drop of more than 100 pixels is reported as a show and a rise of more than 100 as a
 * hide. The isKeyboardShow flag lets each report fire once per change, and mLastHeight keeps the
 * previous height for the next comparison.
 */
package mendel.vasilii.notestemplate3.noteview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import mendel.vasilii.notestemplate3.interfaces.OnKeyboardShowListener;

public class LayoutShowKeyboard extends CoordinatorLayout {
    public LayoutShowKeyboard(Context context) {
        super(context);
    }

    public LayoutShowKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutShowKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected OnKeyboardShowListener mOnKeyboardShowListener;
    /**
     * Starts false, so the first report can only be a show.
     */
    protected boolean isKeyboardShow = false;

    public void setOnKeyboardShowListener(OnKeyboardShowListener onKeyboardShowListener) {
        mOnKeyboardShowListener = onKeyboardShowListener;
    }

    /**
     * Stays 0 until the first measure, and the mLastHeight > 0 check skips comparison on that
     * pass.
     */
    protected int mLastHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        // Positive when the layout shrank; e.g. 1800 to 1100 gives 700, which counts as a keyboard
        // show.
        int rec = mLastHeight - proposedheight;
        // Only consecutive measures are compared, so a change split into steps of 100 pixels or
        // less is never reported.
        if(mOnKeyboardShowListener != null && mLastHeight > 0) {
            if (rec > 100){
                if(!isKeyboardShow) {
                    mOnKeyboardShowListener.onSoftKeyboardShow(proposedheight);
                    isKeyboardShow = true;
                }
            }

            else if(rec < -100) {
                if(isKeyboardShow) {
                    mOnKeyboardShowListener.onSoftKeyboardHide(proposedheight);
                    isKeyboardShow = false;
                }
            }
        }
        // Updated whether or not a listener is set, so a listener added later compares against a
        // current height.
        mLastHeight = proposedheight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
