/*
 * Declares one no-argument callback, onFabHide, for implementers to provide.
 */
package mendel.vasilii.notestemplate3.interfaces;

public interface FabHidedListener {
    void onFabHide();
}
