/*
 * Holds the table and column names of the notes database as constants, with one nested class per
 * table and a Cols class inside each. NotesBaseHelper builds its create and alter statements from
 * these names, and NotesCursorWrapper looks columns up by them. Renaming a constant therefore
 * changes the SQL and the reads together, but it does not rename anything already stored in an
 * existing database.
 */
package mendel.vasilii.notestemplate3.database;

public class NotesDbSchema {

    public static final class NotesTable{
        public static final String NAME = "notes";

        public static final class Cols{
            public static final String UUID = "uuid";
            public static final String TITLE = "title";
            public static final String TYPE = "type";
            /**
             * The folders table uses this same column name for its list of folder names.
             */
            public static final String FOLDER = "folder";
            public static final String DATE_CREATE = "date_create";
            public static final String DATE = "date";
            /**
             * This column is added by the version 10 upgrade step, which sets it to 0 on every
             * existing row.
             */
            public static final String POSITION = "position";
        }
    }

    public static final class TemplatesTable{
        public static final String NAME = "templates";
        public static final class Cols{
            public static final String UUID = "uuid";
            public static final String TITLE = "title";
            public static final String DATE = "date";
            public static final String SELECTED = "selected";
        }

    }
    public static final class NotificationsTable{
        public static final String NAME = "notifications";
        public static final class Cols{
            public static final String UUID = "uuid";
            public static final String DATE = "date";
            public static final String COMPLETE = "complete";
        }
    }
    public static final class EncNotesTable{
        public static final String NAME = "enc_notes";
        public static final class Cols{
            public static final String UUID = "uuid";
            public static final String PASSWORD = "password";
        }
    }

    public static final class FoldersTable{
        public static final String NAME = "folders";
        public static final class Cols{
            public static final String FOLDER = "folder";
        }

    }

    /**
     * Unlike the other table classes, this one and its Cols are not final.
     */
    public static class JobNotificationsTable{
        public static final String NAME = "job_notifications";
        public static class Cols{
            public static final String ID_TASK = "id_task";
            public static final String ID_JOB = "id_job";
            public static final String STATE = "state";
        }
    }
}
