/*
 * Lets this edit text show the editor action on the keyboard's enter key by clearing the
 * no-enter-action flag after the base class has filled in the editor info.
 */
package mendel.vasilii.notestemplate3.noteview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class ListEditText extends AppCompatEditText {
    public ListEditText(Context context) {
        super(context);
    }

    public ListEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection con = super.onCreateInputConnection(outAttrs);
        // Cleared after super, because the base class can set this flag for multi-line text and
        // would otherwise turn enter into a plain newline.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return con;
    }
}
