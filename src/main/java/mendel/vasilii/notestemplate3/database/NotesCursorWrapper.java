/*
 * Turns the current row of a query cursor into a model object, with one method per table: notes,
 * templates, notifications and job notifications. Each method finds its columns by the names in
 * NotesDbSchema, so the cursor must come from a query on the matching table and include those
 * columns. Callers position the cursor and call the method once for each row.
 */
package mendel.vasilii.notestemplate3.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;
import java.util.UUID;

import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;
import mendel.vasilii.notestemplate3.data.NotificationInfo;
import mendel.vasilii.notestemplate3.data.Template;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.JobNotificationsTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.NotesTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.NotificationsTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.TemplatesTable;

public class NotesCursorWrapper extends CursorWrapper {

    public NotesCursorWrapper(Cursor cursor){
        super(cursor);
    }

    /**
     * Builds a Note from the current row. The stored uuid text must be a valid UUID string for
     * UUID.fromString, and both dates are read as epoch milliseconds for new Date(long).
     */
    public Note getNote(){
        String uuidString = getString(getColumnIndex(NotesTable.Cols.UUID));
        String title = getString(getColumnIndex(NotesTable.Cols.TITLE));
        String type = getString(getColumnIndex(NotesTable.Cols.TYPE));
        String folder = getString(getColumnIndex(NotesTable.Cols.FOLDER));
        long dateCreate = getLong(getColumnIndex(NotesTable.Cols.DATE_CREATE));
        long date = getLong(getColumnIndex(NotesTable.Cols.DATE));
        int position = getInt(getColumnIndex(NotesTable.Cols.POSITION));

        Note note = new Note(UUID.fromString(uuidString), type);
        note.setTitle(title);
        note.setDateCreate(new Date(dateCreate));
        note.setDate(new Date(date));
        note.setFolder(folder);
        note.setPosition(position);
        return note;
    }

    public Template getTemplate(){
        String uuidString = getString(getColumnIndex(TemplatesTable.Cols.UUID));
        String title = getString(getColumnIndex(TemplatesTable.Cols.TITLE));
        long date = getLong(getColumnIndex(TemplatesTable.Cols.DATE));
        // The selected value is read as text and handed to the Template as it is, with no
        // conversion.
        String selected = getString(getColumnIndex(TemplatesTable.Cols.SELECTED));

        Template template = new Template(UUID.fromString(uuidString));
        template.setTitle(title);
        template.setDate(new Date(date));
        template.setSelected(selected);
        return template;
    }
    /**
     * Unlike getNote, nothing is parsed here: the id stays a string, the date a raw long and the
     * complete flag an int.
     */
    public NoteNotification getNotification(){
        String id = getString( getColumnIndex(NotificationsTable.Cols.UUID));
        long date = getLong(getColumnIndex(NotificationsTable.Cols.DATE));
        int complete = getInt(getColumnIndex(NotificationsTable.Cols.COMPLETE));

        NoteNotification notification = new NoteNotification();

        notification.setId(id);
        notification.setDate(date);
        notification.setComplete(complete);

        return notification;
    }
    /**
     * Reads a job_notifications row, in which the note's id sits in the id_task column and the job
     * id is read as an int.
     */
    public NotificationInfo getNotificationInfo(){
        String id = getString( getColumnIndex(JobNotificationsTable.Cols.ID_TASK));
        int jobId = getInt(getColumnIndex(JobNotificationsTable.Cols.ID_JOB));
        int state = getInt(getColumnIndex(JobNotificationsTable.Cols.STATE));

        NotificationInfo info = new NotificationInfo();

        info.setNoteId(id);
        info.setJobId(jobId);
        info.setState(state);

        return info;
    }
}
