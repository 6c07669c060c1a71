/*
 * One callback, onUp; the text fragment uses it to focus its editor.
 */
package mendel.vasilii.notestemplate3.interfaces;

public interface OnTouchListenerMy {
    void onUp();
}
