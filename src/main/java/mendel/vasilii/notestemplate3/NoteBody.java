/*
 * Holds one note as an id, a string-keyed map of note-level fields and an ordered list of items,
 * each with its own string map; items are created only through addNoteItem, which appends them.
 */
package mendel.vasilii.notestemplate3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NoteBody implements Serializable {
    private UUID mId;
    private List<NoteItem> mNoteItems;
    Map<String, String> mMap;

    public NoteBody() {
        mNoteItems = new ArrayList<>();
        mMap = new HashMap<>();
    }

    public UUID getId() {
        return mId;
    }

    public void setId(UUID id) {
        mId = id;
    }

    public NoteItem addNoteItem() {
        NoteItem noteItem = new NoteItem();
        mNoteItems.add(noteItem);
        return noteItem;
    }

    /**
     * An index at or past the end gives null; a negative index still reaches List.get and throws.
     */
    public NoteItem getNoteItem(int i) {
        if (i < mNoteItems.size()) {
            return mNoteItems.get(i);
        } else return null;
    }

    public void removeNoteItem(NoteItem item) {
        // NoteItem has no equals of its own, so this removes that exact instance.
        mNoteItems.remove(item);
    }

    public int size() {
        return mNoteItems.size();
    }

    public List<NoteItem> getNoteItems() {
        return mNoteItems;
    }

    public void setData(String key, String value) {
        mMap.put(key, value);
    }

    public String getData(String key) {
        if (mMap.containsKey(key)) {
            return mMap.get(key);
        } else return null;
    }

    /**
     * As an inner class, each item keeps a reference to its NoteBody, so serializing an item also
     * serializes the whole note.
     */
    public class NoteItem implements Serializable {
        Map<String, String> mMap;

        private NoteItem() {
            mMap = new HashMap<>();
        }

        public void setData(String key, String value) {
            mMap.put(key, value);
        }

        public String getData(String key) {
            if (mMap.containsKey(key)) {
                return mMap.get(key);
            } else return null;
        }
    }
}
