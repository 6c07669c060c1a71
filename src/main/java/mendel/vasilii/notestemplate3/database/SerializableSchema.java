/*
 * Defines three constant key names, row, column and value, grouped under NotesSchema.
 */
package mendel.vasilii.notestemplate3.database;

public class SerializableSchema {

    public static final class NotesSchema {
        public static final String ROW = "row";
        public static final String COLUMN = "column";
        public static final String VALUE = "value";
    }
}
