/*
 * A reminder request for one note: the note id, the time in epoch milliseconds at which it is due,
 * and a completion flag holding NOT_COMPLETE or COMPLETE.
 */
package mendel.vasilii.notestemplate3.data;

public class NoteNotification{ //уведомление о конкретной заметке

    public static final int NOT_COMPLETE = 0;
    public static final int COMPLETE = 1;

    protected String mId;
    /**
     * Read by NotificationInfo.addNotification, which subtracts System.currentTimeMillis from it
     * to get the delay.
     */
    protected long mDate = 0;
    protected int mComplete = NOT_COMPLETE;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public int getComplete() {
        return mComplete;
    }

    public void setComplete(int complete) {
        mComplete = complete;
    }
}
