/*
 * Holds one note: a random or given UUID, title, type string, item body, change and creation
 * dates, optional folder and list position. The type is compared with localized string resources,
 * so the methods that depend on type take a Context. The body lives in a JSON key chosen by type:
 * "text" for one value item, "list" for checkbox/text items, "table" for two-column items. toJson
 * and the JSON constructor are inverse mappings. toList and toText rebuild the note under the same
 * id as another type, and toText goes through getText.
 */
package mendel.vasilii.notestemplate3.data;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import mendel.vasilii.notestemplate3.NoteBody;
import mendel.vasilii.notestemplate3.NoteBody.NoteItem;
import mendel.vasilii.notestemplate3.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note{
    private UUID mId;
    private String mTitle = "";
    /**
     * Holds the localized text, list or table string from resources; the other methods compare it
     * with those strings.
     */
    private String mType;//тип заметки
    private NoteBody mBody;
    private Date mDate;
    private Date mDateCreate;
    /**
     * Null means no folder; toJson then leaves out the "folder" key.
     */
    private String mFolder = null;
    private int mPosition;




    /**Конструктор без создания тела заметки*/
    public Note(UUID id, String type) {
        mId = id;
        // Both dates start out as the same Date object, and no body is created; the caller sets
        // one before getText, toJson or the conversions use it.
        mDateCreate = mDate = new Date();
        mType = type;
        mPosition = 0;

    }

    /**
     * конструктор новой заметки с пустым телом
     */
    public Note(String type) {
        // The body gets the new random id, so the note and its body share one UUID.
        this(UUID.randomUUID(), type);
        mBody = new NoteBody();
        mBody.setId(mId);
    }

    /**Json-конструктор*/
    public Note(JSONObject json){
        JSONArray jsonArr;
        JSONObject jsonObj;
        int s;

        try{
            Log.d("MyTag","create note!");
            // Reads the header fields first; on any JSONException the rest are skipped, and fields
            // not yet read keep their defaults, such as an empty title or no body.
            mId = UUID.fromString(json.getString("uuid"));
            mDate = new Date(json.getLong("date"));
            mDateCreate = new Date(json.getLong("date_create"));
            mType = json.getString("type");
            mTitle = json.getString("title");
            mPosition = json.getInt("position");
            // An absent or JSON null "folder" leaves mFolder null.
            if (!json.isNull("folder")){
                mFolder = json.getString("folder");
            }
            mBody = new NoteBody();
            mBody.setId(mId);
            // The body comes from the first non-null key among "text", "list" and "table"; if none
            // is present, the body stays empty.
            if (!json.isNull("text")){
                jsonObj = json.getJSONObject("text");
                NoteItem item = mBody.addNoteItem();
                item.setData("value",jsonObj.getString("text"));
            }else if (!json.isNull("list")){
                jsonArr = json.getJSONArray("list");
                s = jsonArr.length();
                for (int i = 0; i < s; i++){
                    jsonObj = jsonArr.getJSONObject(i);
                    NoteItem item = mBody.addNoteItem();
                    item.setData("checkbox",jsonObj.getString("state"));
                    item.setData("text",jsonObj.getString("text"));
                }
            }else if (!json.isNull("table")){
                jsonArr = json.getJSONArray("table");
                s = jsonArr.length();
                for (int i = 0; i < s; i++){
                    jsonObj = jsonArr.getJSONObject(i);
                    NoteItem item = mBody.addNoteItem();
                    item.setData("text1",jsonObj.getString("text1"));
                    item.setData("text2",jsonObj.getString("text2"));
                }
            }
        }catch(JSONException je){
            // The error is only printed, so the caller still gets a note, possibly with only part
            // of its fields read.
            je.printStackTrace();
        }

    }

    public Note toList(Context context){


        // A text note becomes a list under the same id, keeping title, position, folder and
        // creation date; the change date is the time of conversion.
        if (mType.equals(context.getString(R.string.text))) {
            Note note = new Note(mId, context.getString(R.string.list));
            note.setTitle(mTitle);
            note.setPosition(mPosition);
            note.setFolder(mFolder);
            note.setDateCreate(mDateCreate);
            note.setBody(new NoteBody());
            String text = mBody.getNoteItem(0).getData("value");
            // A null text value yields a list with no items.
            if(text == null) return note;
            // Each line becomes an item: "+ milk" gives a checked item with text "milk", "- eggs"
            // an unchecked "eggs", and "bread" an unchecked "bread" left untrimmed; an empty text
            // still gives one empty item.
            String[] lines = text.split("\n");
            for (String line: lines){
                NoteBody.NoteItem item = note.getBody().addNoteItem();

                if(line.indexOf("+") == 0){
                    item.setData("checkbox","+");
                    line = line.substring(1).trim();
                }else if (line.indexOf("-") == 0){
                    item.setData("checkbox","-");
                    line = line.substring(1).trim();
                }else{
                    item.setData("checkbox","-");
                }
                item.setData("text",line);
            }
            return note;
        }else if (mType.equals(context.getString(R.string.table))){
            // A table note becomes a list with one unchecked item per row.
            Note note = new Note(mId, context.getString(R.string.list));
            note.setTitle(mTitle);
            note.setPosition(mPosition);
            note.setFolder(mFolder);
            note.setDateCreate(mDateCreate);
            note.setBody(new NoteBody());
            int lineNum = mBody.size();
            for (int i = 0; i < lineNum; i++){
                String text1 = mBody.getNoteItem(i).getData("text1");
                String text2 = mBody.getNoteItem(i).getData("text2");
                // Row "tea" with "2" gives "tea-2"; an empty second column gives just "tea". A
                // null text2 here throws NullPointerException.
                if(!text2.equals(""))
                    text1 += "-" +text2;

                NoteBody.NoteItem item = note.getBody().addNoteItem();

                item.setData("checkbox","-");
                item.setData("text",text1);
            }
            return note;
        }
        // Any other type, including a note that is already a list, gives null.
        return null;
    }

    public Note toText(Context context){
        // Builds a text note under the same id whose single value is getText's rendering of this
        // note.
        Note note = new Note(mId, context.getString(R.string.text));
        note.setTitle(mTitle);
        note.setPosition(mPosition);
        note.setFolder(mFolder);
        note.setDateCreate(mDateCreate);
        note.setBody(new NoteBody());
        String text = getText(context);
        NoteBody.NoteItem item = note.getBody().addNoteItem();

        item.setData("value",text);
        return note;
    }

    public String getText(Context context){

        // A text note returns its single value; list and table notes are rendered one item per
        // line.
        if (mType.equals(context.getString(R.string.text))){
            return getBody().getNoteItem(0).getData("value");
        }else if (mType.equals(context.getString(R.string.list))){
            String text = "";
            List <NoteItem> items = getBody().getNoteItems();
            for (NoteItem item: items){
                // A checked item "milk" renders as "+ milk\n"; toList reads this back as the same
                // checked item, since it strips the sign and trims.
                text = text + item.getData("checkbox") + " " + item.getData("text")+ "\n";
            }
            return text;
        }else if (mType.equals(context.getString(R.string.table))){
            String text = "";
            List <NoteItem> items = getBody().getNoteItems();
            for (NoteItem item: items){
                // Row "tea" and "2" renders as "tea - 2\n".
                text = text + item.getData("text1") + " - "+ item.getData("text2") + "\n";
            }
            return text;
        }
        // An unknown type gives null, which toText stores as the value.
        return null;

    }


    /**Перевод в целиком формат Json*/
    public JSONObject toJson(Context context){
        // Writes the header fields first; if one fails, the error is printed and the body is still
        // written.
        JSONObject json = new JSONObject();
        JSONObject jsonObj;
        try{
            json.put("uuid",mId.toString());
            json.put("title",mTitle);
            json.put("type",mType);
            json.put("date", mDate.getTime());
            json.put("date_create", mDateCreate.getTime());
            // Folder is written only when set, matching the isNull check in the JSON constructor.
            if (mFolder != null)
                json.put("folder",mFolder);
            json.put("position",mPosition);
        }catch(JSONException je) {
            je.printStackTrace();
        }
        // The body key matches the type, so the JSON constructor picks the same branch when
        // reading it back.
        if (mType.equals(context.getString(R.string.text))){
            String text = getBody().getNoteItem(0).getData("value");
            jsonObj = new JSONObject();
            try{
                jsonObj.put("text",text);
                json.put("text",jsonObj);
            }catch(JSONException je){
                je.printStackTrace();
            }
        }else if (mType.equals(context.getString(R.string.list))){
            JSONArray jsonArr;
            List <NoteItem> items = getBody().getNoteItems();
            jsonArr = new JSONArray();
            try{
                for (NoteItem item: items){
                    jsonObj = new JSONObject();
                    jsonObj.put("state",item.getData("checkbox"));
                    jsonObj.put("text",item.getData("text"));
                    jsonArr.put(jsonObj);
                }
                json.put("list",jsonArr);
            }catch(JSONException je){
                je.printStackTrace();
            }
        }else if (mType.equals(context.getString(R.string.table))){
            JSONArray jsonArr;
            List <NoteItem> items = getBody().getNoteItems();
            jsonArr = new JSONArray();
            try{
                for (NoteItem item: items){
                    jsonObj = new JSONObject();
                    jsonObj.put("text1",item.getData("text1"));
                    jsonObj.put("text2",item.getData("text2"));
                    jsonArr.put(jsonObj);
                }
                json.put("table",jsonArr);
            }catch(JSONException je){
                je.printStackTrace();
            }
        }
        return json;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getFolder() {
        return mFolder;
    }

    public void setFolder(String folder) {
        mFolder = folder;
    }

    public NoteBody getBody() {
        return mBody;
    }

    public void setBody(NoteBody body) {
        // Stamps the body with this note's id; a null body throws NullPointerException here.
        mBody = body;
        mBody.setId(mId);
    }

    public UUID getId() {
        return mId;
    }

    public Date getDateCreate() {
        return mDateCreate;
    }

    public void setDateCreate(Date dateCreate) {
        mDateCreate = dateCreate;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

}
