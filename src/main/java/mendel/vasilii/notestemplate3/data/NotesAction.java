package mendel.vasilii.notestemplate3.data;

import android.app.Activity;

/**
 * абстрактный класс, описывающий работу
 * класса NotesAction и далее дочерних классов*/
public abstract class NotesAction {

    /**
     * Activity the action works on. Subclasses implement run.
     */
    protected Activity mActivity;

    public NotesAction(Activity activity){
        mActivity = activity;
    }

    abstract public void run();
}
