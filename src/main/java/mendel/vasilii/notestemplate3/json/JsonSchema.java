/*
 * Holds the string keys used when notes and related data are written as JSON, grouped by where
 * they appear. Main names the top-level sections, Note names the fields of each note, and Text,
 * List and Table name the fields of each body type.
 */
package mendel.vasilii.notestemplate3.json;

public class JsonSchema {
    public final static class Main {
        public final static String NOTES = "notes";
        public final static String ACCOUNT = "account";
        public final static String APP = "app";
    }
    public final static class Note {
        public final static String UUID = "uuid";
        public final static String TITLE = "title";
        public final static String TYPE = "type";
        public final static String FOLDER = "folder";
        public final static String DATE_CREATE = "date_create";
        public final static String DATE = "date";
        public final static String POSITION = "position";
        /**
         * Text.NAME, Text.TEXT and List.TEXT all equal "text", so these keys are told apart only
         * by the object they sit in.
         */
        public final static class Text {
            public final static String NAME = "text";
            public final static String TEXT = "text";
        }
        public final static class List {
            public final static String NAME = "list";
            public final static String TEXT = "text";
            public final static String STATE = "state";
        }
        public final static class Table {
            public final static String NAME = "table";
            public final static String TEXT1 = "text1";
            public final static String TEXT2 = "text2";
        }
    }
}
