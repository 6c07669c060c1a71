/*
 * Callbacks for the soft keyboard showing and hiding, each given its height.
 */
package mendel.vasilii.notestemplate3.interfaces;

public interface OnKeyboardShowListener {
    void onSoftKeyboardShow ( int keyboardHeight);
    void onSoftKeyboardHide (int keyboardHeight);
}
