package mendel.vasilii.notestemplate3.data;

import java.util.Date;
import java.util.UUID;

/**
 * One row of the templates table: a note type title and whether it is selected ("true"/"false").
 */
public class Template {
    private UUID mId;
    private String mTitle;
    private Date mDate;
    private String mSelected;

    public Template(UUID id) {
        mId = id;
        mDate = new Date();
    }

    public UUID getId() {
        return mId;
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

    public String getSelected() {
        return mSelected;
    }

    public void setSelected(String selected) {
        mSelected = selected;
    }
}
