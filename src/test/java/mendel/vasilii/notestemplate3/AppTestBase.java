package mendel.vasilii.notestemplate3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mendel.vasilii.notestemplate3.data.Note;

/**
 * Gives every test a new NotesList on its own fresh database, as a newly installed app has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected NotesList notes;

    @Before
    public void resetNotesList() throws Exception {
        if (ReflectionHelpers.getStaticField(NotesList.class, "ourInstance") != null) {
            ((SQLiteDatabase) ReflectionHelpers.getField(
                    ReflectionHelpers.getStaticField(NotesList.class, "ourInstance"), "mDatabase")).close();
        }
        for (String name : new String[]{"ourInstance", "sNothingNote", "sLastNote"}) {
            Field field = NotesList.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // As on most devices, the external storage is there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        notes = NotesList.getInstance(app);
    }

    protected Note addNote(int type, String title, String... values) {
        Note note = new Note(app.getString(type));
        note.setTitle(title);
        for (String value : values) {
            NoteBody.NoteItem item = note.getBody().addNoteItem();
            if (type == R.string.text) item.setData("value", value);
            else if (type == R.string.list) {
                item.setData("checkbox", "-");
                item.setData("text", value);
            } else {
                String[] cells = value.split("\\|", -1);
                item.setData("text1", cells[0]);
                item.setData("text2", cells[1]);
            }
        }
        notes.addNote(note);
        return note;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the AsyncTasks the screens started, then what they posted back. */
    protected static void idleAll() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Types into the field of the latest dialog and presses its positive button. */
    protected static void answerDialog(int field, String text) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
