/*
 * Creates and migrates the SQLite database that stores notes, templates, notifications, per-note
 * passwords, folders and scheduled-job records. SQLiteOpenHelper calls onCreate on a fresh
 * install, which builds every table at the current schema. It calls onUpgrade when a stored
 * database has a lower version, and only the steps that version lacks are applied. Every table and
 * column name comes from NotesDbSchema, so the schema there and the statements here must change
 * together.
 */
package mendel.vasilii.notestemplate3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mendel.vasilii.notestemplate3.database.NotesDbSchema.EncNotesTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.FoldersTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.JobNotificationsTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.NotesTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.NotificationsTable;
import mendel.vasilii.notestemplate3.database.NotesDbSchema.TemplatesTable;

public class NotesBaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, so a table or
     * column added to onCreate also needs a matching upgrade step.
     */
    private static final int VERSION = 10;
    private static final String DATABASE_NAME = "notesBase.db";

    public NotesBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Columns other than _id are declared without a type, so SQLite gives them no type
        // affinity and keeps each value as the type it was written with.
        db.execSQL("create table " + NotesTable.NAME + "(" +
                " _id integer primary key autoincrement, " +
                NotesTable.Cols.UUID + ", " +
                NotesTable.Cols.TITLE + ", " +
                NotesTable.Cols.TYPE + ", " +
                NotesTable.Cols.FOLDER + ", " +
                NotesTable.Cols.DATE_CREATE + ", " +
                NotesTable.Cols.DATE +  ", " +
                NotesTable.Cols.POSITION +
                ")");

        db.execSQL("create table " + TemplatesTable.NAME + "(" +
                " _id integer primary key autoincrement, " +
                TemplatesTable.Cols.UUID + ", " +
                TemplatesTable.Cols.TITLE + ", " +
                TemplatesTable.Cols.DATE +  ", " +
                TemplatesTable.Cols.SELECTED +
                ")" );

        db.execSQL("create table " + NotificationsTable.NAME + "(" +
                " _id integer primary key autoincrement, " +
                NotificationsTable.Cols.UUID + ", " +
                NotificationsTable.Cols.DATE + ", " +
                NotificationsTable.Cols.COMPLETE +
                ")" );

        db.execSQL("create table " + EncNotesTable.NAME + "(" +
                " _id integer primary key autoincrement, " +
                EncNotesTable.Cols.UUID + ", " +
                EncNotesTable.Cols.PASSWORD +
                ")");

        db.execSQL("create table " + FoldersTable.NAME + "(" +
                " _id integer primary key autoincrement, " +
                FoldersTable.Cols.FOLDER +
                ")");

        // Unlike the other tables this one has no _id key column, so rows are told apart only by
        // their values.
        db.execSQL("create table " + JobNotificationsTable.NAME + "(" +
                JobNotificationsTable.Cols.ID_TASK + ", " +
                JobNotificationsTable.Cols.ID_JOB + ", " +
                JobNotificationsTable.Cols.STATE +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A database at version 6 or below gets both the folders table and the folder column on
        // notes, while version 7 gets only the column. Version 8 and later skip both branches.
        if (oldVersion <= 6 && newVersion >= 8){
            sqLiteDatabase.execSQL("create table " + FoldersTable.NAME + "(" +
                    " _id integer primary key autoincrement, " +
                    FoldersTable.Cols.FOLDER + ")");
            sqLiteDatabase.execSQL("alter table " + NotesTable.NAME + " add column " +
                    NotesTable.Cols.FOLDER);
        }
        else if (oldVersion == 7 && newVersion >= 8){
            sqLiteDatabase.execSQL("alter table " + NotesTable.NAME + " add column " +
                    NotesTable.Cols.FOLDER);
        }
        // The later steps are separate ifs rather than else-ifs, so a database several versions
        // behind runs each missing step in order. For example, from version 6 the folder step
        // runs, then this block, then the position step.
        if(oldVersion < 9){
            sqLiteDatabase.execSQL("create table " + JobNotificationsTable.NAME + "(" +
                    JobNotificationsTable.Cols.ID_TASK + ", " +
                    JobNotificationsTable.Cols.ID_JOB + ", " +
                    JobNotificationsTable.Cols.STATE + ")");
        }
        if(oldVersion < 10){
            sqLiteDatabase.execSQL("alter table " + NotesTable.NAME + " add column " +
                    NotesTable.Cols.POSITION);
            // ALTER TABLE leaves the new column NULL in existing rows, so a null where clause sets
            // position to 0 on every note and gives each one a definite value.
            final ContentValues values = new ContentValues();
            values.put(NotesTable.Cols.POSITION, 0);
            sqLiteDatabase.update(NotesTable.NAME, values, null, null);
        }
    }

}
