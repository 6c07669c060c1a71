/*
 * Stores notes as an SQLite row per note (title, type, folder, dates, position) plus an XML body
 * file named by the note's UUID, kept in internal files or an external "Notes" directory depending
 * on a storage preference and whether external media is mounted. A lazily created singleton shares
 * one writable database; addNote and updateNote write the row and then the body, list queries
 * return notes without bodies, and readNoteBody loads a body on demand. A note with a row in
 * enc_notes is locked, and its body file is encrypted and decrypted through cipher streams.
 * mFolder and mQuery carry filter state between calls.
 */
package mendel.vasilii.notestemplate3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;
import mendel.vasilii.notestemplate3.data.NotificationInfo;
import mendel.vasilii.notestemplate3.data.Template;
import mendel.vasilii.notestemplate3.database.NotesBaseHelper;
import mendel.vasilii.notestemplate3.database.NotesCursorWrapper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotesList{

    /**
     * Lower-cased search text used by search; setQuery must get a non-null value first, because
     * with null every note's contains check throws, is caught, and search returns an empty list.
     */
    private String mQuery;
    /**
     * Held only for callers through setCloudNotes and getCloudNotes; nothing else in this class
     * reads or changes it.
     */
    private List<Note> mCloudNotes;

    /**
     * Created on the first getInstance call and returned by every later call, so all callers share
     * the same database handle and filter state.
     */
    private static NotesList ourInstance;
    /**
     * Static slots that this class only stores and returns; no method here reads sLastNote or
     * sNothingNote for its own work.
     */
    private static Note sNothingNote;
    private static Note sLastNote;
    /**
     * Current folder filter for getNotes, getAllNotes(false) and getNotes(type); null means no
     * folder restriction, and the match is exact, including case.
     */
    private String mFolder;
    /**
     * Opened once in the constructor and kept open for the life of the singleton; every query and
     * write in this class goes through it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * The application context is kept rather than the caller's, since the singleton outlives any
     * single screen that first asked for it.
     */
    private Context mContext;


    /**
     * The context argument matters only on the first call; later calls ignore it and return the
     * existing instance.
     */
    public static NotesList getInstance(Context context){
        if(ourInstance == null){
            ourInstance = new NotesList(context);
        }
        return ourInstance;
    }

    private NotesList(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = new NotesBaseHelper(mContext).getWritableDatabase();
    }

    /**
     * Lower-casing here pairs with lower-casing the title and text in search, so matching ignores
     * case; a null query is stored as is.
     */
    public void setQuery(String q){
        if(q != null)
            mQuery = q.toLowerCase();
        else mQuery = q;
    }

    public void setCloudNotes(List<Note> notes){
        mCloudNotes = notes;
    }

    public List<Note> getCloudNotes(){
        return mCloudNotes;
    }

    public String getQuery(){
        return mQuery;
    }

    public String getFolder(){
        return mFolder;
    }

    public void setFolder(String folder){
        mFolder = folder;
    }

    /**
     * Returns the notes whose title, or else whose body text, contains mQuery, ignoring case. A
     * body that is not loaded yet is read from disk through readNoteBody, which sets it on the
     * note, so later searches reuse it. Example: query "milk", title "Shopping", body item "Milk
     * 2l": the title fails, the body text lowered to "milk 2l" matches, and the note is added. An
     * exception on one note is printed and only that note is skipped.
     */
    public List<Note> search(List<Note> notes){
        List<Note> list = new ArrayList<>();
        for (Note note: notes){
            try {
                if (note.getTitle().toLowerCase().contains(mQuery))
                    list.add(note);
                else{
                    if(note.getBody() == null)
                        readNoteBody(note);
                    // If readNoteBody could not load the file, the body stays null and the note is
                    // left out without a text check.
                    if(note.getBody() != null){
                        if(note.getText(mContext).toLowerCase().contains(mQuery))
                            list.add(note);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static Note getLastNote(){
        return sLastNote;
    }

    public static void setLastNote(Note note){
        sLastNote = note;
    }

    public static Note getNothingNote(){
        return sNothingNote;
    }

    public static void setNothingNote(Note note){
        sNothingNote = note;
    }

    /**
     * Inserts a notifications row whose uuid, date and complete columns come from
     * getContentValues.
     */
    public void addNotification(NoteNotification notification){
        mDatabase.insert("notifications", null, getContentValues(notification));
    }

    /**
     * Returns false without writing for null, for the localized "none" label, or for a name that
     * already exists in any letter case; otherwise inserts it and returns true. Example: with
     * "Work" stored, adding "work" builds lower(folder)='work', finds the row, and returns false.
     */
    public boolean addFolder(String folder){
        if(folder == null){
            return false;
        }
        if(folder.equals(mContext.getString(R.string.none)))
            return false;

        // sqlEscapeString wraps the lower-cased name in single quotes and doubles any quote inside
        // it, so O'Neil becomes 'o''neil' in the where clause.
        String select = "lower(folder)=" + DatabaseUtils.sqlEscapeString(folder.toLowerCase());
        List<String> folders = getFolders(select);
        if(folders.size() > 0){
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("folder", folder);
        mDatabase.insert("folders", null, contentValues);

        return true;
    }

    /**
     * Deletes the folder case-insensitively, then sets folder to null on every note that was in
     * it, so those notes become unfiled and show up under the folder IS NULL filter instead of
     * being deleted.
     */
    public void removeFolder(String folder){
        if(folder == null){
            return;
        }

        String whereClause = "lower(folder)=?";
        mDatabase.delete("folders", whereClause, new String[]{folder.toLowerCase()});

        whereClause = "lower(folder)=?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder", (String)null);
        mDatabase.update("notes", contentValues, whereClause, new String[]{folder.toLowerCase()});
    }

    /**
     * Renames a folder in both the folders and notes tables, matching the old name in any letter
     * case and writing toStr exactly as given; a null fromStr does nothing.
     */
    public void updateFolder(String toStr, String fromStr){
        if(fromStr == null)
            return;

        String whereClause = "lower(folder)=?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder", toStr);
        mDatabase.update("folders", contentValues, whereClause, new String[]{fromStr.toLowerCase()});

        whereClause = "lower(folder)=?";
        // The same ContentValues object is reused, so it is cleared before the notes update is
        // filled.
        contentValues.clear();
        contentValues.put("folder", toStr);
        mDatabase.update("notes", contentValues, whereClause, new String[]{fromStr.toLowerCase()});
    }

    /**
     * The row is matched by the notification id in string form, and all three columns are
     * rewritten.
     */
    public void updateNotification(NoteNotification notification){
        String uuidStr = notification.getId().toString();
        String whereClause = "uuid='" + uuidStr + "'";
        mDatabase.update("notifications", getContentValues(notification), whereClause, null);
    }

    /**
     * select is a raw where clause with no arguments; null returns every notification, and rows
     * come ordered by date ascending from queryNotifications.
     */
    public List<NoteNotification> getNotifications(String select){
        List<NoteNotification> list = new ArrayList<>();
        NotesCursorWrapper cursor = queryNotifications(select, null);
        try{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                list.add(cursor.getNotification());
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }

    /**
     * A null select deletes every row in notifications, as SQLiteDatabase.delete does with no
     * where clause.
     */
    public void removeNotifications(String select){
       mDatabase.delete("notifications", select, null);
    }

    public void removeNotification(String id){
        mDatabase.delete("notifications", "uuid='" + id + "'", null);
    }

    /**
     * Makes sure the note's folder exists before inserting the row, then writes the body file. The
     * exact-case check here is followed by addFolder's case-insensitive one, so a note in "work"
     * while "Work" exists adds no second folder. writeNoteBody returns without writing when the
     * body is null.
     */
    public void addNote(Note note){
        if(note.getFolder() != null){
            String select = "folder=" + DatabaseUtils.sqlEscapeString(note.getFolder());
            List<String> folders = getFolders(select);
            if(folders.size() == 0){
                addFolder(note.getFolder());
            }
        }

        ContentValues contentValues = getContentValues(note);
        mDatabase.insert("notes", null, contentValues);
        writeNoteBody(note);
    }

    /**
     * Rewrites the row matched by UUID and then the body file; a null note is ignored, and a UUID
     * with no row updates nothing but still writes the file.
     */
    public void updateNote(Note note){
        if (note == null){
            return;
        }
        String uuidStr = note.getId().toString();
        ContentValues contentValues = getContentValues(note);
        mDatabase.update("notes", contentValues, "uuid= ?", new String[]{uuidStr});
        writeNoteBody(note);

    }

    /**
     * Removes the note row and its enc_notes password row, then deletes the body file under
     * internal storage; a copy under the external Notes directory is not touched here.
     */
    public void removeNote(Note note){
        String uuidStr = note.getId().toString();
        mDatabase.delete("notes", "uuid= ?", new String[]{uuidStr});
        mDatabase.delete("enc_notes", "uuid= ?", new String[]{uuidStr});

        mContext.getFileStreamPath(note.getId().toString() + ".xml").delete();
    }

    /**
     * Same removal as removeNote(Note) for a UUID already in string form.
     */
    public void removeNote(String uuid){
        mDatabase.delete("notes", "uuid= ?", new String[]{uuid});
        mDatabase.delete("enc_notes", "uuid= ?", new String[]{uuid});

        mContext.getFileStreamPath(uuid + ".xml").delete();
    }

    public void addTemplate(Template template){
        ContentValues contentValues = getContentValues(template);
        mDatabase.insert("templates", null, contentValues);
    }

    public void updateTemplate(Template template){
        String uuidStr = template.getId().toString();
        ContentValues contentValues = getContentValues(template);
        mDatabase.update("templates", contentValues, "uuid= ?", new String[]{uuidStr});
    }

    public void removeTemplate(Template template){
        String uuidStr = template.getId().toString();
        mDatabase.delete("templates", "uuid= ?", new String[]{uuidStr});
    }

    /**
     * Returns titles, sorted, of templates whose selected column holds the text "true"; the
     * comparison is on that string, so the stored value must match it exactly.
     */
    public List<String> getTypesTemplate(){
        List<String> list = new ArrayList<>();
        Cursor cursor = mDatabase.query("templates", new String[]{"title"},
                "selected=?", new String[]{"true"}, null, null,
                "title");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                list.add(cursor.getString(cursor.getColumnIndex("title")));
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }

    /**
     * select is a raw where clause with no arguments; null lists every folder. Names come sorted
     * by the folder column.
     */
    public List<String> getFolders(String select){
        List<String> list = new ArrayList<>();
        Cursor cursor = mDatabase.query("folders", new String[]{"folder"},
                select, null, null, null, "folder");
        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                list.add(cursor.getString(cursor.getColumnIndex("folder")));
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Same as getTypesTemplate but without the selected filter, so every template title is
     * returned, sorted.
     */
    public List<String> getAllTypesTemplate(){
        List<String> list = new ArrayList<>();
        Cursor cursor = mDatabase.query("templates", new String[]{"title"},
               null, null, null, null,
                "title");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                list.add(cursor.getString(cursor.getColumnIndex("title")));
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Lists notes in mFolder, or all notes when mFolder is null, ordered by queryNotes; bodies are
     * not loaded.
     */
    public List<Note> getNotes(){
        List<Note> list = new ArrayList<>();
        String select = null;
        String[] args = null;
        if(mFolder != null) {
            select = "folder=?";
            args = new String[]{mFolder};
        }
        NotesCursorWrapper cursor = queryNotes(select, args);
        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                list.add(cursor.getNote());
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the uuid column of every notes row in the database's own order, with no folder or
     * type filter.
     */
    public List<String> getAllIds(){
        List<String> list = new ArrayList<>();
        Cursor cursor = mDatabase.query("notes", new String[]{"uuid"}, null, null, null, null, null);
        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                list.add(cursor.getString(cursor.getColumnIndex("uuid")));
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }
    /**
     * With reverse true there is no filter at all. With reverse false the else pairs with the
     * inner if: mFolder set selects that folder; mFolder null with the hide-folders preference on
     * selects only unfiled notes; otherwise all notes. Example: reverse false, mFolder null,
     * preference on gives "folder IS NULL".
     */
    public List<Note> getAllNotes(boolean reverse){
        List<Note> list = new ArrayList<>();

        String select = null;
        String[] args = null;
        if(!reverse)
            if(mFolder != null) {
                select = "folder=?";
                args = new String[]{mFolder};
            }
            else if (QueryPreference.getHideFolders(mContext))
                select = "folder IS NULL";

        NotesCursorWrapper cursor = queryNotes(select, args);
        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                list.add(cursor.getNote());
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The localized "all" label delegates to getAllNotes(false); any other type is combined with
     * the same folder rules. Example: type "List" with mFolder "Work" queries "type=? AND
     * folder=?" with {"List", "Work"}; with mFolder null and hide-folders on it becomes "type=?
     * AND folder IS NULL".
     */
    public List<Note> getNotes(String type){
        List<Note> list = new ArrayList<>();
        if(type.equals(mContext.getString(R.string.all))){
            return getAllNotes(false);
        }

        String select = "type=?";
        String[] args = new String[]{type};
        if(mFolder != null) {
            select = select + " AND folder=?";
            args = new String[]{type, mFolder};
        }
        else if (QueryPreference.getHideFolders(mContext))
            select = select + " AND folder IS NULL";

        NotesCursorWrapper cursor = queryNotes(select, args);
        try{
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                list.add(cursor.getNote());
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }

        return list;
    }

    public List<Template> getTemplates(){
        List<Template> list = new ArrayList<>();

        NotesCursorWrapper cursor = queryTemplates(null, null);
        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                list.add(cursor.getTemplate());
                cursor.moveToNext();
            }
        }
        finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Dates are stored as epoch milliseconds from getTime; the body is not part of the row and is
     * written separately by writeNoteBody.
     */
    private static ContentValues getContentValues(Note note){
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", note.getId().toString());
        contentValues.put("date", note.getDate().getTime());
        contentValues.put("date_create", note.getDateCreate().getTime());
        contentValues.put("title", note.getTitle());
        contentValues.put("type", note.getType());
        contentValues.put("folder", note.getFolder());
        contentValues.put("position", note.getPosition());

        return contentValues;
    }

    private static ContentValues getContentValues(Template template){
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", template.getId().toString());
        contentValues.put("date", template.getDate().getTime());
        contentValues.put("title" ,template.getTitle());
        contentValues.put("selected", template.getSelected());

        return  contentValues;
    }

    private static ContentValues getContentValues(NoteNotification notification){
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", notification.getId());
        contentValues.put("date", notification.getDate());
        contentValues.put("complete", notification.getComplete());

        return contentValues;
    }

    /**
     * Returns null when no row matches or when building the note throws; the finally block closes
     * the cursor on both the return and the error path.
     */
    public Note getNote(UUID id){
        NotesCursorWrapper cursor = queryNotes("uuid=?", new String[]{id.toString()});
        try {
            if(cursor.getCount() == 0){
                return null;
            }
            cursor.moveToFirst();
            return cursor.getNote();
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("MyTag", "class not found");
            return null;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * The id is placed inside single quotes in the where clause; restoreNotes uses this form with
     * names taken from body files.
     */
    public Note getNote(String id){
        NotesCursorWrapper cursor = queryNotes("uuid='" + id + "'", null);
        try {
            if(cursor.getCount() == 0){
                return null;
            }
            cursor.moveToFirst();
            return cursor.getNote();
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("MyTag", "class not found");
            return null;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns the first matching template or null, closing the cursor in every case.
     */
    public Template getTemplate(UUID id){
        NotesCursorWrapper cursor = queryTemplates("uuid=?", new String[]{id.toString()});
        try{
            if(cursor.getCount() == 0){
                return null;
            }
            cursor.moveToFirst();

            return cursor.getTemplate();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Several templates may share a title; the first row returned by the query is used.
     */
    public Template getTemplate(String title){
        NotesCursorWrapper cursor = queryTemplates("title=? ", new String[]{title});
        try{
            if(cursor.getCount() == 0){
                return null;
            }
            cursor.moveToFirst();

            return cursor.getTemplate();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Higher position sorts first and, on equal positions, the newer date; example: positions 2,
     * 1, 1 with dates 5 and 9 on the two 1s give the order 2, then the 1 dated 9, then the 1 dated
     * 5.
     */
    private NotesCursorWrapper queryNotes(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query(
                "notes",
                null,// Columns
                whereClause,
                whereArgs,
                null, // group by
                null, // having
                "position DESC, date DESC"
        );
        return new NotesCursorWrapper(cursor);
    }

    private NotesCursorWrapper queryTemplates(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query(
                "templates",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        return new NotesCursorWrapper(cursor);
    }

    /**
     * Notifications come in ascending date order, earliest first.
     */
    private NotesCursorWrapper queryNotifications(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query(
                "notifications",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "date"
        );
        return new NotesCursorWrapper(cursor);
    }

    /**
     * Serializes the note's body to XML and writes it where readNoteBody will look: the internal
     * file by default, or the external Notes directory when the storage preference is on and media
     * is mounted. Nothing is written when the note or body is null. Any error is logged and
     * swallowed, so the database row written by the caller stays in place even when the file is
     * not.
     */
    private void writeNoteBody(Note note){
        if(note == null)
            return;
        if(note.getBody() == null)
            return;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            File file = mContext.getFileStreamPath(note.getId().toString() + ".xml");

            // A toast is shown whenever external media is not mounted, whatever the preference,
            // and writing then falls back to internal storage.
            String state = Environment.getExternalStorageState();
            boolean isExternal = QueryPreference.getStorage(mContext);
            if(!Environment.MEDIA_MOUNTED.equals(state)){
                isExternal = false;
                Toast.makeText(mContext, mContext.getString(R.string.external_storage_not_enable), Toast.LENGTH_SHORT).show();
                Log.d("MyTag", "not enable");
            }
            if(isExternal){
                file = new File(mContext.getExternalFilesDir("Notes"), note.getId().toString() + ".xml");
                // mkdir also returns false when the directory already exists, so this log does not
                // on its own mean the write will fail.
                if(!mContext.getExternalFilesDir("Notes").mkdir()){
                    Log.e("MyTag", "dir not created " + file.exists());
                }
            }
            file.delete();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.newDocument();

            // Root element note carries Type, Title, Position and, only when set, Folder;
            // restoreNoteBody and readNoteFromFile read these names back, while readNoteBody reads
            // only the item elements.
            Element rootElement = doc.createElement("note");

            String type = note.getType();
            rootElement.setAttribute("Type", type);
            rootElement.setAttribute("Title", note.getTitle());
            rootElement.setAttribute("Position", String.valueOf(note.getPosition()));
            String folder = note.getFolder();
            if(folder != null)
                rootElement.setAttribute("Folder", folder);

            List<NoteBody.NoteItem> noteItems = note.getBody().getNoteItems();
            for(NoteBody.NoteItem item: noteItems){
                Element subroot = doc.createElement("item");


                // Which item attributes are written depends on the type matching a localized
                // label; for any other type items are written with no attributes. Example: a text
                // item whose value is null is written as value="".
                if(type.equals(mContext.getString(R.string.text))){
                    if(item.getData("value") != null)
                        subroot.setAttribute("value", item.getData("value"));
                    else
                        subroot.setAttribute("value", "");
                }
                else if(type.equals(mContext.getString(R.string.list))){
                    subroot.setAttribute("checkbox", item.getData("checkbox"));
                    subroot.setAttribute("text", item.getData("text"));
                }
                else if(type.equals(mContext.getString(R.string.table))){
                    subroot.setAttribute("text1", item.getData("text1"));
                    subroot.setAttribute("text2", item.getData("text2"));
                }
                rootElement.appendChild(subroot);
            }
            doc.appendChild(rootElement);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            // Locked notes pass through a CipherOutputStream using a key made from the same fixed
            // argument that readNoteBody and restoreNoteBody use, so the three stay in step.
            // Closing the cipher stream finishes the last block and also closes the file stream
            // beneath it.
            if(isLock(note)) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                Cipher cipher = Encrypt.getCipher(Encrypt.createKey("password"), Cipher.ENCRYPT_MODE);
                CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);
                transformer.transform(new DOMSource(doc), new StreamResult(cipherOutputStream));
                cipherOutputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            else{
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                transformer.transform(new DOMSource(doc), new StreamResult(fileOutputStream));
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            // Only files written to external storage are handed to MediaScannerHelper.
            if(isExternal)
                new MediaScannerHelper().addFile(file.getPath(), mContext);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            Log.e("Crypto", "error " + e.getMessage());
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            Log.e("Crypto", "error " + e.getMessage());
            e.printStackTrace();
        } catch (TransformerException e) {
            Log.e("Crypto", "error " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Loads the note's body from the same location rule as writeNoteBody, decrypting when isLock
     * is true. Every item start tag becomes a NoteItem holding all its attributes; root attributes
     * are ignored here because the row already holds them. Example: an item with checkbox="true"
     * text="eggs" gives data checkbox to true and text to eggs. The body is set only after the
     * whole document parses, so on any error the note's previous body stays.
     */
    public void readNoteBody(Note note){
        NoteBody noteBody = new NoteBody();
        FileInputStream fileInputStream = null;
        try{
            File file = mContext.getFileStreamPath(note.getId().toString() + ".xml");

            String state = Environment.getExternalStorageState();
            boolean isExternal = QueryPreference.getStorage(mContext);
            if(!Environment.MEDIA_MOUNTED.equals(state)){
                isExternal = false;
            }
            if(isExternal){
                file = new File(mContext.getExternalFilesDir("Notes"), note.getId().toString() + ".xml");
            }


            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

            fileInputStream = new FileInputStream(file);
            CipherInputStream cipherInputStream = null;
            // Decryption follows the current enc_notes state, so after setPassword or
            // clearPassword a caller has to rewrite the body through updateNote for the file
            // format to match what this check expects.
            if(isLock(note)){
                Cipher cipher = Encrypt.getCipher(Encrypt.createKey("password"), Cipher.DECRYPT_MODE);
                cipherInputStream = new CipherInputStream(fileInputStream, cipher);
                xmlPullParser.setInput(new InputStreamReader(cipherInputStream));
            }
            else{
               xmlPullParser.setInput(new InputStreamReader(fileInputStream));
            }

            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT){
                if(xmlPullParser.getEventType() == XmlPullParser.START_TAG){
                    if(xmlPullParser.getName().equals("item")){
                        int count = xmlPullParser.getAttributeCount();
                        NoteBody.NoteItem item = noteBody.addNoteItem();
                        for(int i = 0; i < count; i++){
                            item.setData(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                        }
                    }
                }
                xmlPullParser.next();
            }
            // Closing the cipher stream also closes the file stream; the finally block closes the
            // file stream in both the plain and locked cases.
            if(cipherInputStream != null)
                cipherInputStream.close();

            note.setBody(noteBody);
        }
        catch (XmlPullParserException e) {
            Log.e("Crypto", "error1 " + e.getMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e("Crypto", "error2 " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Crypto", "error3 " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if(fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new note from any XML reader in the format writeNoteBody produces, defaulting to
     * the localized text type and taking Type, Title, Folder and Position from the root. On a
     * parse or I/O error the note is still returned, with its body left unset. A Position that is
     * not an integer throws NumberFormatException out of this method, since only parser and I/O
     * errors are caught.
     */
    public Note readNoteFromFile(InputStreamReader inputStreamReader){
        Note note = new Note(mContext.getString(R.string.text));
        NoteBody noteBody = new NoteBody();
        try{
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

            xmlPullParser.setInput(inputStreamReader);

            while(xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT){
                if(xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("item")){
                    int count = xmlPullParser.getAttributeCount();
                    NoteBody.NoteItem item = noteBody.addNoteItem();
                    for(int i = 0; i < count; i++){
                        item.setData(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                    }
                }
                else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && xmlPullParser.getName().equals("note")){
                    int count = xmlPullParser.getAttributeCount();
                    for(int i = 0; i < count; i++){
                        switch (xmlPullParser.getAttributeName(i)){
                            case "Type": note.setType(xmlPullParser.getAttributeValue(i)); break;
                            case "Title": note.setTitle(xmlPullParser.getAttributeValue(i)); break;
                            case "Folder": note.setFolder(xmlPullParser.getAttributeValue(i)); break;
                            case "Position": note.setPosition(Integer.parseInt(xmlPullParser.getAttributeValue(i))); break;
                        }
                    }
                }
                xmlPullParser.next();
            }
            inputStreamReader.close();
            note.setBody(noteBody);
        }
        catch (XmlPullParserException e) {
            Log.e("Crypto", "error1 " + e.getMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e("Crypto", "error2 " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Crypto", "error3 " + e.toString());
            e.printStackTrace();
        }
        return note;
    }

    /**
     * Returns the body file's raw bytes, still encrypted for a locked note, from the same location
     * rule as readNoteBody, or null when the file cannot be opened or read.
     */
    public byte[] readNoteToByte(Note note){
        File file = mContext.getFileStreamPath(note.getId().toString() + ".xml");

        String state = Environment.getExternalStorageState();
        boolean isExternal = QueryPreference.getStorage(mContext);
        if(!Environment.MEDIA_MOUNTED.equals(state)){
            isExternal = false;
        }
        if(isExternal){
            file = new File(mContext.getExternalFilesDir("Notes"), note.getId().toString() + ".xml");
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[(int)file.length()];
            fileInputStream.read(bytes);
            fileInputStream.close();

            return bytes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Derives a cipher from the password itself, encrypts the password with it and stores the
     * result in enc_notes, updating the existing row when the note is already locked and inserting
     * one otherwise. isPassword repeats the same steps and compares strings. Example:
     * setPassword("abc") stores encode(cipher(key("abc")), "abc"); isPassword("abc", id)
     * recomputes that value and checks it against the stored one.
     */
    public void setPassword(String password, Note note){
        ContentValues contentValues = new ContentValues();
        Cipher cipher = Encrypt.getCipher(Encrypt.createKey(password), Cipher.ENCRYPT_MODE);
        String encPassword = Encrypt.encode(cipher, password);

        contentValues.put("password", encPassword);
        contentValues.put("uuid", note.getId().toString());
        String whereClause = "uuid='" + note.getId().toString() + "'";
        if(isLock(note)) {
            mDatabase.update("enc_notes", contentValues, whereClause, null);
        }
        else{
            mDatabase.insert("enc_notes", null, contentValues);
        }
        contentValues.clear();
    }
    /**
     * Deleting the enc_notes row makes isLock false, so the next writeNoteBody writes plain XML.
     */
    public void clearPassword(Note note){
        String whereClause = "uuid='" + note.getId().toString() + "'";
        mDatabase.delete("enc_notes", whereClause, null);
    }

    /**
     * A note is locked exactly when at least one enc_notes row has its UUID; the cursor is closed
     * on both branches.
     */
    public boolean isLock(Note note){
        String select = "uuid='" + note.getId().toString() + "'";
        Cursor cursor = mDatabase.query("enc_notes", null, select, null, null, null, null);
        if(cursor.getCount() > 0){
            cursor.close();
            return true;
        }
        else{
            cursor.close();
            return false;
        }
    }

    /**
     * Returns false when no cipher can be made from the password, when the note has no enc_notes
     * row, or when the recomputed value differs from the stored one; true only on an exact string
     * match.
     */
    public boolean isPassword(String pass, String id){
        Cipher cipher = Encrypt.getCipher(Encrypt.createKey(pass), Cipher.ENCRYPT_MODE);
        Log.d("MyTag", "is null " + (cipher == null));

        if(cipher == null)
            return false;

        String select = "uuid='" + id + "'";
        Cursor cursor = mDatabase.query("enc_notes", null, select, null, null, null, null);
        CursorWrapper cursorWrapper = new CursorWrapper(cursor);
        if(cursorWrapper.moveToFirst()){
            String password = cursorWrapper.getString(cursorWrapper.getColumnIndex("password"));
            String decPass = Encrypt.encode(cipher, pass);
            cursorWrapper.close();
            if(decPass.equals(password))
                return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Copies every note's internal body file to the external Notes directory, overwriting existing
     * copies and keeping the internal files; returns false without copying when media is not
     * mounted. mFolder is cleared so getNotes returns notes from all folders, then restored. Notes
     * without an internal file are skipped. Each copied path is passed to the media scanner even
     * when its copy hit an error.
     */
    public boolean moveToExternal(){
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state))
            return false;

        String tempFolder = mFolder;

        mFolder = null;
        List<Note> notes = getNotes();
        File file;
        FileInputStream fileInputStream;
        FileOutputStream fileOutputStream;

        if(!mContext.getExternalFilesDir("Notes").mkdir()){
            Log.e("MyTag", "dir not created");
        }

        MediaScannerHelper msh = new MediaScannerHelper();
        for(Note note: notes){
            File inFile = mContext.getFileStreamPath(note.getId().toString() + ".xml");
            file = new File(mContext.getExternalFilesDir("Notes"), note.getId().toString() + ".xml");

            if (!inFile.exists())
                continue;
            if(file.exists())
                file.delete();
            fileInputStream = null;
            fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(inFile);
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // bytes actually read into the 1024-byte buffer.
                while ((read = fileInputStream.read(buffer)) > 0){
                    fileOutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if(fileInputStream != null)
                        fileInputStream.close();
                    if(fileOutputStream != null)
                        fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            msh.addFile(file.getPath(), mContext);
        }

        mFolder = tempFolder;
        return true;
    }

    /**
     * Reverse of moveToExternal: copies external body files over the internal ones, skipping notes
     * with no external file and keeping the external copies. It also requires mounted media
     * because the source is external, and it does not call the media scanner.
     */
    public boolean moveToInternal(){
        String state = Environment.getExternalStorageState();
        if(!Environment.MEDIA_MOUNTED.equals(state))
            return false;

        String tempFolder = mFolder;

        mFolder = null;
        List<Note> notes = getNotes();
        File file;
        FileInputStream fileInputStream;
        FileOutputStream fileOutputStream;

        if(!mContext.getExternalFilesDir("Notes").mkdir()){
            Log.e("MyTag", "dir not created");
        }

        for(Note note: notes){
            File outFile = mContext.getFileStreamPath(note.getId().toString() + ".xml");
            file = new File(mContext.getExternalFilesDir("Notes"), note.getId().toString() + ".xml");

            if (!file.exists())
                continue;
            if(outFile.exists())
                outFile.delete();
            fileInputStream = null;
            fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileOutputStream = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = fileInputStream.read(buffer)) > 0){
                    fileOutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    if(fileInputStream != null)
                        fileInputStream.close();
                    if(fileOutputStream != null)
                        fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        mFolder = tempFolder;
        return true;
    }


    /**
     * Scans the external Notes directory when media is mounted, or the internal files directory
     * otherwise, and adds a note row for each .xml file whose name is not yet a stored UUID. Each
     * file is parsed as plain XML first and, if that yields no body, decrypted. Returns how many
     * notes were added. Example: three files, one already in the database, one plain and one
     * encrypted, gives a count of 2.
     */
    public int restoreNotes(){
        File file = mContext.getFilesDir();
        boolean isExternal = false;
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            isExternal = true;
        }
        else{
            Toast.makeText(mContext, mContext.getString(R.string.external_storage_not_enable), Toast.LENGTH_SHORT).show();
            Log.d("MyTag", "not enable");
        }
        if(isExternal){
            file = mContext.getExternalFilesDir("Notes");
        }
        Log.d("MyTag", "dir name = " + file.getName());
        File[] files = file.listFiles();
        int count = 0;
        for (File f: files){
            String name = f.getName();
            if(!name.contains(".xml"))
                continue;
            // Every ".xml" in the name is removed, leaving the text used as the note's UUID.
            name = name.replace(".xml", "");
            Note note = getNote(name);

            if(note != null)
                continue;
            // The type given here is replaced if the file's root carries a Type attribute.
            note = new Note(UUID.fromString(name), mContext.getString(R.string.text));
            restoreNoteBody(note, false, file);
            // A null body after the plain attempt means parsing failed, which is how an encrypted
            // file is detected before the decrypting attempt.
            if(note.getBody() == null){
                restoreNoteBody(note, true, file);
                if(note.getBody() != null)
                    addNote(note);
            }
            else {
                // addNote also rewrites the body file in the current storage location; the
                // restored note has no enc_notes row, so it is written as plain XML.
                addNote(note);
            }
            if(note.getBody() != null)
                count++;
        }
        return count;
    }

    /**
     * Parses a body file from the given directory, decrypting only when isLock is passed, and
     * fills both the items and the root's Type, Title, Folder and Position. The body is set only
     * after the whole document parses, so restoreNotes reads a null body as failure.
     */
    protected void restoreNoteBody(Note note, boolean isLock, File dir){
        NoteBody noteBody = new NoteBody();
        FileInputStream fileInputStream = null;
        try{

            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

            File extFile = new File(dir, note.getId().toString() + ".xml");

            fileInputStream = new FileInputStream(extFile);

            if(isLock){
                Cipher cipher = Encrypt.getCipher(Encrypt.createKey("password"), Cipher.DECRYPT_MODE);
                CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream, cipher);
                xmlPullParser.setInput(new InputStreamReader(cipherInputStream));
            }
            else{
                xmlPullParser.setInput(new InputStreamReader(fileInputStream));
            }

            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT){
                if(xmlPullParser.getEventType() == XmlPullParser.START_TAG){
                    if(xmlPullParser.getName().equals("item")){
                        int count = xmlPullParser.getAttributeCount();
                        NoteBody.NoteItem item = noteBody.addNoteItem();
                        for(int i = 0; i < count; i++){
                            item.setData(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                            Log.d("Crypto", xmlPullParser.getAttributeName(i) + " " + xmlPullParser.getAttributeValue(i));
                        }
                    }
                    else if (xmlPullParser.getName().equals("note")){
                        int count = xmlPullParser.getAttributeCount();
                        for(int i = 0; i < count; i++){
                            switch (xmlPullParser.getAttributeName(i)){
                                case "Type": note.setType(xmlPullParser.getAttributeValue(i)); break;
                                case "Title": note.setTitle(xmlPullParser.getAttributeValue(i)); break;
                                case "Folder": note.setFolder(xmlPullParser.getAttributeValue(i)); break;
                                case "Position": note.setPosition(Integer.parseInt(xmlPullParser.getAttributeValue(i))); break;
                            }
                        }
                    }
                }
                xmlPullParser.next();
            }

            note.setBody(noteBody);
        }
        catch (XmlPullParserException e) {
            Log.e("Crypto", "error1 " + e.getMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e("Crypto", "error2 " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Crypto", "error3 " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if(fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the job id for a task: an existing job_notifications row keeps its id and has state
     * reset to 0; otherwise a new row gets the largest id_job plus one and state 0. Example: with
     * job ids 3 and 7 stored, a new task gets 8.
     */
    public int addNotification(String id){
        NotificationInfo notificationInfo = getNotificationInfo(id);
        int jobId;
        ContentValues contentValues = new ContentValues();
        if(notificationInfo == null){
            // On an empty table MAX yields one NULL row, which SQLite's cursor reads as 0 through
            // getInt, so the first job id is 1.
            jobId = getLastJobId() + 1;
            contentValues.put("id_task", id);
            contentValues.put("id_job", jobId);
            contentValues.put("state", 0);
            mDatabase.insert("job_notifications", null, contentValues);
            Log.d("MyTag", "insert notification res=" + jobId);
        }
        else{
            contentValues.put("state", 0);
            jobId = notificationInfo.getJobId();
            long res = mDatabase.update("job_notifications", contentValues,
                    "id_task='" + id + "'", null);
            Log.d("MyTag", "update notification res=" + jobId + " sz=" + res);
        }
        return jobId;
    }

    /**
     * Sets the state of every job_notifications row for the task id; an unknown id changes
     * nothing.
     */
    public void updateNotification(String id, int state){
        ContentValues contentValues = new ContentValues();
        contentValues.put("state", state);
        mDatabase.update("job_notifications", contentValues, "id_task='" + id + "'", null);
    }

    /**
     * Returns the first job_notifications row for the task, or null when none exists; the cursor
     * is closed in finally on both paths.
     */
    public NotificationInfo getNotificationInfo(String idTask){
        NotesCursorWrapper cursor = queryNotificationInfo("id_task='" + idTask + "'", null);
        try{
            cursor.moveToFirst();
            if(cursor.isAfterLast()){
                return null;
            }
            else{
                return cursor.getNotificationInfo();
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Same lookup as getNotificationInfo(String) but keyed on the numeric job id.
     */
    public NotificationInfo getNotificationInfo(int job_id){
        NotesCursorWrapper cursor = queryNotificationInfo("id_job=" + job_id, null);
        NotificationInfo info = null;
        try{
            cursor.moveToFirst();
            if(cursor.isAfterLast()){
                return null;
            }
            else{
                info = cursor.getNotificationInfo();
                Log.d("MyTag", "info = " + info.getJobId());
                return info;
            }
        }
        finally {
            if(cursor != null)
                cursor.close();
        }
    }

    public void deleteNotificationInfo(String id){
        String select = "id_task='" + id + "'";
        mDatabase.delete("job_notifications", select, null);
    }

    /**
     * An aggregate without GROUP BY returns exactly one row, so the value comes from getInt, with
     * a NULL maximum read as 0.
     */
    private int getLastJobId(){
        String get = "SELECT MAX(id_job) FROM job_notifications";
        Cursor c = mDatabase.rawQuery(get, null);
        c.moveToFirst();
        if(c.isAfterLast()){
            return 0;
        }
        else{
            int lastId = c.getInt(0);
            c.close();
            return lastId;
        }
    }

    /**
     * Largest position among all notes regardless of folder; with no notes MAX is NULL and getInt
     * reads it as 0.
     */
    public int getMaxPosition(){
        String get = "SELECT MAX(position) FROM notes";
        Cursor c = mDatabase.rawQuery(get, null);
        c.moveToFirst();
        if(c.isAfterLast()) {
            return 0;
        }
        else{
            int max = c.getInt(0);
            c.close();
            return max;
        }
    }

    /**
     * No ordering is given, so when several rows match, callers taking the first get whichever row
     * SQLite returns first.
     */
    private NotesCursorWrapper queryNotificationInfo(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query(
                "job_notifications",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        return new NotesCursorWrapper(cursor);
    }

}
