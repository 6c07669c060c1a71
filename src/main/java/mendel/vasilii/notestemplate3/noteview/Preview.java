/*
 * Draws a small read-only picture of a note. setBody stores the note and asks for a redraw. onDraw
 * then shows a lock icon if NotesList reports the note as locked. Otherwise it draws text lines,
 * checkbox rows or two-column rows, depending on which string resource the note's type matches.
 * Each layout counts rows from the top and stops once the next row would pass the view's height.
 */
package mendel.vasilii.notestemplate3.noteview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import mendel.vasilii.notestemplate3.NoteBody;
import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;

public class Preview extends View {
    /**
     * Horizontal margin used by the text and list layouts.
     */
    private float mIndent;
    /**
     * Line height for text notes; line k has its baseline at k times this value.
     */
    private float mIndentText;
    /**
     * Row height shared by list and table layouts.
     */
    private float mIndentList;

    private Paint mTextPaint;
    private Paint mCheckPaint;
    private Paint mLinesPaint;
    private float mTextSize;

    private Note mNote;

    public Preview(Context context) {
        this(context, null);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = getResources();
        mTextSize = r.getDimension(R.dimen.preview_text);
        mIndentText = r.getDimension(R.dimen.preview_indent_text);
        mIndentList = r.getDimension(R.dimen.preview_indent_list);
        mIndent = r.getDimension(R.dimen.preview_indent);
        mTextPaint = new Paint();
        mTextPaint.setColor(r.getColor(R.color.colorText));
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);

        mLinesPaint = new Paint();
        mLinesPaint.setColor(r.getColor(R.color.colorAccent));
        mLinesPaint.setStrokeWidth(2);
        mLinesPaint.setStyle(Paint.Style.STROKE);

        mCheckPaint = new Paint();
        mCheckPaint.setColor(r.getColor(R.color.colorAccent));
        mCheckPaint.setStrokeWidth(3);
    }


    public void setBody(Note note) {
        mNote = note;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Context context = getContext();

        if (mNote == null)
            return;

        // The lock test comes before the body check, so a locked note shows the lock icon even
        // when its body is missing.
        if (NotesList.getInstance(context).isLock(mNote)) {
            drawLock(canvas);
            return;
        }

        if(mNote.getBody() == null)
            return;

        String type = mNote.getType();
        // A type that matches none of the three resources draws nothing.
        if (type.equals(getContext().getString(R.string.text)))
            drawText(canvas);
        else if (type.equals(getContext().getString(R.string.list)))
            drawList(canvas);
        else if (type.equals(getContext().getString(R.string.table)))
            drawTable(canvas);

    }

    private void drawText(Canvas canvas) {
        NoteBody body = mNote.getBody();
        // Line counter shared by all items, so each item's lines continue below the previous
        // item's lines.
        int i = 0;
        for(NoteBody.NoteItem item : body.getNoteItems()) {
            String text = item.getData("value");
            // A missing value stops the whole drawing, including any items after it.
            if (text == null)
                return;
            // E.g. a 300-pixel view with a 16-pixel margin gives 268, and breakText below measures
            // against 268 - 8 = 260.
            int width = (int) (getWidth() - mIndent * 2);
            int height = getHeight();

            String[] lines = text.split("\n");
            for (String line : lines) {
                do {
                    i++;
                    // Finds how many leading characters fit; the rest is carried to the next line
                    // by the substring below.
                    int n = mTextPaint.breakText(line, true, width - mIndent / 2, null);
                    canvas.drawText(line, 0, n, mIndent, i * mIndentText, mTextPaint);
                    // Stops when the line is used up or when one more line would pass the bottom
                    // edge.
                    if (n >= line.length() || (i + 1) * mIndentText > height)
                        break;
                    line = line.substring(n);
                } while (true);
                // Leaves this item's remaining paragraphs once the view is full.
                if ((i + 1) * mIndentText > height)
                    break;
            }
        }
    }

    private void drawList(Canvas canvas) {
        NoteBody body = mNote.getBody();
        int i = 0;
        List<NoteBody.NoteItem> noteItems = body.getNoteItems();

        int width = (int) (getWidth() - mIndent * 2);
        int height = getHeight();

        // Vertical inset that centres a square of text size inside a row; e.g. row 40 and text 24
        // give 8, so row 1's box spans y 8 to 32.
        int dw = (int) ((mIndentList - mTextSize) / 2);
        for (NoteBody.NoteItem item : noteItems) {
            i++;

            Resources res = getResources();
            // A checkbox value of "+" draws the checked icon, and any other value draws the
            // unchecked one.
            if(item.getData("checkbox").equals("+")) {
                Drawable draw = res.getDrawable(R.drawable.ic_checkbox_in);
                draw.setBounds((int) mIndent, (int) ((i - 1) * mIndentList + dw), (int) (mIndent + mTextSize), (int) (i * mIndentList - dw));
                draw.draw(canvas);
            } else {
                Drawable draw = res.getDrawable(R.drawable.ic_checkbox_out);
                draw.setBounds((int) mIndent, (int) ((i - 1) * mIndentList + dw), (int) (mIndent + mTextSize), (int) (i * mIndentList - dw));
                draw.draw(canvas);
            }

            // Underlines the row at its bottom edge, starting after the checkbox column.
            canvas.drawLine(mIndent + mIndentList, i * mIndentList, width, i * mIndentList, mTextPaint);

            String text = item.getData("text");
            // The text is cut to one line; whatever does not fit is not drawn.
            int n = mTextPaint.breakText(text, true, width - dw - mIndentList, null);
            canvas.drawText(text, 0, n, mIndent + mIndentList, i * mIndentList - dw, mTextPaint);

            if ((i + 1) * mIndentList > height)
                break;
        }
    }

    private void drawTable(Canvas canvas) {
        NoteBody body = mNote.getBody();
        int i = 0;
        List<NoteBody.NoteItem> noteItems = body.getNoteItems();

        // Table width leaves a fixed 32 pixels, and the two columns split it at width / 2.
        int width = getWidth() - 32;
        int height = getHeight();

        int dw = (int) ((mIndentList - mTextSize) / 2);
        for (NoteBody.NoteItem item : noteItems) {
            i++;

            // Left underline stops dw before the centre and the right one starts dw after it,
            // leaving a 2 * dw gap between columns.
            canvas.drawLine(mIndent, i * mIndentList, (width / 2) - dw, i * mIndentList, mTextPaint);

            canvas.drawLine((width / 2) + dw, i * mIndentList, mIndent + width, i * mIndentList, mTextPaint);

            String text1 = item.getData("text1");
            String text2 = item.getData("text2");

            // Each cell is cut to a single line that fits half the width minus the gap and margin.
            int n = mTextPaint.breakText(text1, true, (width / 2) - dw - mIndent, null);
            canvas.drawText(text1, 0, n, mIndent,  i * mIndentList - dw, mTextPaint);
            n = mTextPaint.breakText(text2, true, (width / 2) - dw - mIndent, null);
            canvas.drawText(text2, 0, n, (width / 2) + dw,  i * mIndentList - dw, mTextPaint);

            if ((i + 1) * mIndentList > height)
                break;
        }
    }



    private void drawLock(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Icon side equals half of the smaller dimension; e.g. a 200x100 canvas gives 50, with
        // bounds 75,25 to 125,75 around the centre.
        int r = width > height ? height / 2 : width / 2;

        Resources res = getResources();
        Drawable draw = res.getDrawable(R.drawable.ic_lock);
        draw.setBounds(width / 2 - r / 2, height / 2 - r / 2, width / 2 + r / 2, height / 2 + r / 2);
        draw.draw(canvas);
    }
}
