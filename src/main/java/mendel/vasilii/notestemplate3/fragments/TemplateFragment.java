/*
 * Base fragment for note editing screens that shares a note's tools bar, reminder, password and
 * folder handling. Dialogs are opened with this fragment as their target under negative request
 * codes, and activityResult reads the intents they send back, updating mNote, the shared NotesList
 * and the toolbar buttons. A reminder takes three steps: setDate, then setTime once the date
 * returns, then createNotification with the combined time. On every pause, isNothing tells
 * NotesList whether the note is empty. Subclasses must assign mNote and the views before these
 * methods run, and must implement sendNote.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import mendel.vasilii.notestemplate3.NoteBody;
import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.NotificationService;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;
import mendel.vasilii.notestemplate3.data.NotificationInfo;
import mendel.vasilii.notestemplate3.dialogs.DialogFolder;
import mendel.vasilii.notestemplate3.dialogs.DialogMoveToFolder;
import mendel.vasilii.notestemplate3.dialogs.DialogNotificationEdit;
import mendel.vasilii.notestemplate3.dialogs.DialogPassword;
import mendel.vasilii.notestemplate3.dialogs.DialogSetDate;
import mendel.vasilii.notestemplate3.dialogs.DialogSetTime;
import mendel.vasilii.notestemplate3.interfaces.OnKeyboardShowListener;
import mendel.vasilii.notestemplate3.noteview.LayoutShowKeyboard;

public abstract class TemplateFragment extends Fragment implements OnKeyboardShowListener {
    public static final String ID = "uuid";
    public static final String NOTHING = "nothing";
    protected static final String PASSWORD = "password";
    protected static final String MINUTES = "minutes";
    protected static final String HOURS = "hours";
    protected static final String DAY = "day";
    protected static final String MONTH = "month";
    protected static final String YEAR = "year";
    /**
     * Bundle key under which onSaveInstanceState stores isToolsVision.
     */
    protected static final String TOOLS = "tools";

    /**
     * Date picked in the date dialog, kept here until the time dialog returns and the two are
     * combined; 0 until a date arrives.
     */
    protected int mDay = 0;
    protected int mMonth = 0;
    protected int mYear = 0;

    protected ImageButton mButtonToFolder;
    protected ImageButton mButtonAlarm;
    protected ImageButton mButtonLock;
    protected LinearLayout mLayoutTemplate;
    protected LinearLayout mToolBarImg;

    /**
     * Y offset of mLayoutTemplate, captured when the tools bar slides in; the animations and the
     * keyboard height formula both use it.
     */
    protected float mHeightToolBar;
    /**
     * When true, the next setVisibleTools call slides the tools bar in above the body; when false,
     * it slides it back out. The menu icon and the keyboard sizing branch on this flag.
     */
    protected boolean isToolsVision = true;
    protected boolean isLock = false;
    protected boolean mIsRemind = false;
    protected boolean isEdit;

    protected Note mNote;

    protected Toolbar mToolbar;
    protected EditText mEditTitle;

    protected LayoutShowKeyboard mRootLayout;

    /**
     * Passed to setTargetFragment so activityResult can tell which dialog answered.
     */
    protected static final int REQUEST_SET_DATE = -1;
    protected static final int REQUEST_SET_TIME = -2;
    protected static final int REQUEST_PASSWORD = -3;
    protected static final int REQUEST_NOTIFICATION = -4;
    protected static final int REQUEST_FOLDER = -5;
    private static final int REQUEST_NEW_FOLDER = -6;

    /**
     * Builds the result intent for a password dialog; activityResult reads only the PASSWORD extra
     * from it.
     */
    public static Intent createPasswordIntent(String password, String id){
        Intent i = new Intent();
        i.putExtra(PASSWORD, password);
        i.putExtra(ID, id);
        return i;
    }

    /**
     * The month is passed unchanged to Calendar.set, which counts months from 0.
     */
    public static Intent createDateIntent(int day, int month, int year){
        Intent i = new Intent();
        i.putExtra(DAY, day);
        i.putExtra(MONTH, month);
        i.putExtra(YEAR, year);
        return i;
    }

    public static Intent createTimeIntent(int minutes, int hours){
        Intent i = new Intent();
        i.putExtra(MINUTES, minutes);
        i.putExtra(HOURS, hours);
        return i;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(TOOLS, isToolsVision);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        isNothing();
    }

    /**
     * Marks the note as empty in NotesList by passing it to setNothingNote, or passes null
     * otherwise. It returns without touching NotesList if the note or its body is null. For
     * example, a text note with title "" and first item value "" counts as empty, but any title at
     * all does not.
     */
    protected void isNothing(){
        if(mNote == null)
            return;
        boolean nothing = true;
        String type = mNote.getType();
        boolean isTitle = false;
        // A null title counts as empty, just like "".
        if(mNote.getTitle() == null){
            isTitle = true;
        }
        if(!isTitle){
            isTitle = mNote.getTitle().equals("");
        }
        if(mNote.getBody() == null){
            return;
        }
        //Если тип заметки текст
        if(type.equals(getString(R.string.text))){
            NoteBody.NoteItem item = mNote.getBody().getNoteItem(0);
            // Without a first item, only the title decides.
            nothing = isTitle;
            if(item != null){
                //Получаем текст из item
                String text = item.getData("value");
                // A first item with no "value" leaves the decision to the title alone.
                if(text == null){
                    nothing = isTitle;
                }else{
                    if(!isTitle){
                        nothing = false;
                    }else {
                        nothing = text.equals("");
                    }
                }
            }
        }else{
            //Если заметка чек лист
            if(isTitle && mNote.getBody().getNoteItems().size() == 0){
                nothing = true;
            }else{
                nothing = false;
            }
        }
        if(nothing){
            NotesList.setNothingNote(mNote);
        }else{
            NotesList.setNothingNote(null);
        }
    }

    /**
     * First step of setting a reminder; the chosen date comes back under REQUEST_SET_DATE, and
     * activityResult then opens the time dialog.
     */
    protected void setDate(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogSetDate dialog = new DialogSetDate();
        dialog.setTargetFragment(this, REQUEST_SET_DATE);
        dialog.show(manager, "select");
    }

    protected void setTime(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogSetTime dialog = new DialogSetTime();
        dialog.setTargetFragment(this, REQUEST_SET_TIME);
        dialog.show(manager, "select");
    }

    /**
     * Lets the user remove or reschedule the note's reminder; its answer is read under
     * REQUEST_NOTIFICATION.
     */
    protected void dialogNotification(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogNotificationEdit dialog = DialogNotificationEdit.getInstance(mNote);
        dialog.setTargetFragment(this, REQUEST_NOTIFICATION);
        dialog.show(manager, "select");
    }

    protected void dialogMoveToFolder() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogMoveToFolder dialog = DialogMoveToFolder.newInstance(mNote);
        dialog.setTargetFragment(this, REQUEST_FOLDER);
        dialog.show(manager, "folder");
    }

    /**
     * Opens the folder dialog in new-folder mode; activityResult adds the returned name under
     * REQUEST_NEW_FOLDER.
     */
    public void newFolder() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogFolder dialog = DialogFolder.newInstance(DialogFolder.TYPE_NEW, null, null);
        dialog.setTargetFragment(this, REQUEST_NEW_FOLDER);
        dialog.show(manager, "folder");
    }

    /**
     * First removes every stored notification whose uuid matches the note, then stores one for
     * timeInMillis, so the note keeps a single reminder. setRemind then updates the alarm button.
     * On Lollipop and newer the alarm is scheduled through NotificationInfo; older versions start
     * NotificationService instead.
     */
    protected void createNotification(long timeInMillis){
        Log.d("MyTag", "create notification");
        NotesList notesList = NotesList.getInstance(getActivity());
        notesList.removeNotifications("uuid='" + mNote.getId().toString() + "'");
        NoteNotification noteNotification = new NoteNotification();
        noteNotification.setId(mNote.getId().toString());
        noteNotification.setDate(timeInMillis);
        notesList.addNotification(noteNotification);
        setRemind();
        Context context = getActivity().getApplicationContext();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            NotificationInfo.addNotification(getActivity(), noteNotification);
        }else {
            context.startService(new Intent(context, NotificationService.class));
        }
    }

    protected void showPasswordDialog(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogPassword dialog = DialogPassword.getInstance(null);
        dialog.setTargetFragment(this, REQUEST_PASSWORD);
        dialog.show(manager, "select");
    }

    @Override
    public void onSoftKeyboardShow(int keyboardHeight) {
        // With the tools bar in place, the body gets a fixed height. For example, keyboardHeight
        // 1200, a 120 px tools bar and an offset of 168 give 1200 − 120 − 168 = 912. Otherwise the
        // body goes back to MATCH_PARENT. onSoftKeyboardHide repeats the same calculation.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) mLayoutTemplate.getLayoutParams();
        if(!isToolsVision){
            Log.d("MyTag", "root height = " + mRootLayout.getHeight());
            params.height = keyboardHeight - mToolBarImg.getHeight() - (int)mHeightToolBar;
        }else{
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mLayoutTemplate.setLayoutParams(params);
    }

    @Override
    public void onSoftKeyboardHide(int keyboardHeight) {
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) mLayoutTemplate.getLayoutParams();
        if(!isToolsVision){
            Log.d("MyTag", "root height = " + mRootLayout.getHeight());
            params.height = keyboardHeight - mToolBarImg.getHeight() - (int)mHeightToolBar;
        }else{
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mLayoutTemplate.setLayoutParams(params);
    }

    /**
     * Runs three 500 ms animations together. They move the tools bar, shift the body by the tools
     * bar's height, and resize the body by the same amount. For example, showing a 120 px bar
     * shrinks a 1500 px body to 1380; hiding it grows the body back.
     */
    protected void setVisibleTools(){
        if(isToolsVision){
            // The offset has to be read before the body moves, because the hiding branch slides
            // the body back up to this same value.
            mHeightToolBar = mLayoutTemplate.getY();
            float layoutToAnimHeight = mLayoutTemplate.getHeight() - mToolBarImg.getHeight();
            Log.d("MyTag", "to vision height = " + mLayoutTemplate.getHeight());

            ObjectAnimator animatorToolsUp = ObjectAnimator.ofFloat(mToolBarImg, "y",
                    0, mHeightToolBar).setDuration(500);
            ObjectAnimator animatorBodyUp = ObjectAnimator.ofFloat(mLayoutTemplate, "y",
                    mHeightToolBar, mHeightToolBar + mToolBarImg.getHeight()).setDuration(500);

            // Height cannot be animated as a view property, so each frame writes the value into
            // the layout params.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(mLayoutTemplate.getMeasuredHeight(), (int) layoutToAnimHeight);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = mLayoutTemplate.getLayoutParams();
                    lp.height = value.intValue();
                    mLayoutTemplate.setLayoutParams(lp);
                }
            });
            heightAnimator.setDuration(500);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorToolsUp).with(animatorBodyUp).with(heightAnimator);
            animatorSet.start();
        }else{
            Log.d("MyTag", "to invision  height = " + mLayoutTemplate.getHeight());
            float layoutTemplateTargetHeight = mLayoutTemplate.getHeight() + mToolBarImg.getHeight();
            ObjectAnimator animatorToolsDown = ObjectAnimator.ofFloat(mToolBarImg, "y",
                    mToolBarImg.getY(), 0).setDuration(500);
            ObjectAnimator animatorBodyDown = ObjectAnimator.ofFloat(mLayoutTemplate, "y",
                    mHeightToolBar + mToolBarImg.getHeight(), mHeightToolBar).setDuration(500);

            ValueAnimator heightAnimator = ValueAnimator.ofInt(mLayoutTemplate.getMeasuredHeight(), (int) layoutTemplateTargetHeight);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = mLayoutTemplate.getLayoutParams();
                    lp.height = value.intValue();
                    mLayoutTemplate.setLayoutParams(lp);
                }
            });
            heightAnimator.setDuration(500);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorToolsDown).with(animatorBodyDown).with(heightAnimator);
            animatorSet.start();
        }
        // The flag flips as soon as the animations start, not when they end.
        isToolsVision = !isToolsVision;
    }

    /**
     * Returns true when it handled the result. Date, time, password and notification results are
     * handled here; a null intent for any of them ends in false.
     */
    protected boolean activityResult(int requestCode, Intent data){
        if (requestCode == REQUEST_SET_DATE && data != null){
            mDay = data.getIntExtra(DAY, 0);
            mMonth = data.getIntExtra(MONTH, 0);
            mYear = data.getIntExtra(YEAR, 0);
            setTime();
            return true;
        }

        if (requestCode == REQUEST_SET_TIME && data != null){
            // Calendar.set here replaces only the date, hour and minute, so seconds and
            // milliseconds stay those of the current moment.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mYear, mMonth, mDay, data.getIntExtra(HOURS, 0),
                    data.getIntExtra(MINUTES, 0));
            createNotification(calendar.getTime().getTime());
            return true;
        }

        if(requestCode == REQUEST_PASSWORD){
            if(data == null){
                return false;
            }
            // Stores the password for the note in NotesList, then switches the lock button to its
            // locked state.
            String pass = data.getStringExtra(PASSWORD);
            NotesList.getInstance(getActivity()).setPassword(pass, mNote);
            setLocked(true);
            return true;
        }


        if(requestCode == REQUEST_NOTIFICATION){
            if(data == null){
                return false;
            }
            // 0 - удалить напоминание, 1 - изменить
            int reqCode = data.getIntExtra("Action", -1);
            // Removing a reminder clears the stored rows and cancels the scheduled alarm (Lollipop
            // and newer only), then resets the alarm button.
            if(reqCode == 0){
                NotesList.getInstance(getActivity())
                        .removeNotifications("uuid='" + mNote.getId() + "'");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    NotificationInfo.cancelNotification(getActivity(), mNote.getId().toString());
                }
                setRemind();
            }else if(reqCode == 1){
                // Rescheduling restarts the date-then-time chain, and createNotification replaces
                // the old reminder at the end.
                setDate();
            }
            return true;
        }

        if(requestCode == REQUEST_FOLDER){
            Log.d("MyTag", "Request folder");
            if(data == null){
                return false;
            }
            // 0 - выбрана папка, 1 - создать новую
            int type = data.getIntExtra("type", -1);

            if(type == DialogMoveToFolder.TYPE_SELECT){
                String folder = data.getStringExtra("folder");
                // Choosing the "none" entry clears both the folder and the toolbar subtitle.
                if(folder.equals(getString(R.string.none))){
                    mToolbar.setSubtitle(null);
                    mNote.setFolder(null);
                }else{
                    mToolbar.setSubtitle(folder);
                    mNote.setFolder(folder);

                }
                // Marks the note as changed, so the new folder is treated as an edit.
                isEdit = true;
            }else if(type == DialogMoveToFolder.TYPE_NEW){
                newFolder();
            }
        }

        // Adds the typed folder to NotesList. If addFolder returns false, a toast says the folder
        // exists and the note keeps its current folder.
        if(requestCode == REQUEST_NEW_FOLDER){
            NotesList notesList = NotesList.getInstance(getActivity());
            String folder = data.getStringExtra("folder");
            boolean result = notesList.addFolder(folder);
            if(result){
                mToolbar.setSubtitle(folder);
                mNote.setFolder(folder);
                isEdit = true;
            }else {
                Toast.makeText(getActivity(), getString(R.string.folder_exists), Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    /**
     * The locked state shows ic_no_lock and the unlocked state shows ic_lock.
     */
    protected void setLocked(boolean lock){
        this.isLock = lock;
        if(isLock){
            mButtonLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_lock));
        }else {
            mButtonLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock));
        }
    }

    /**
     * Loads the note body from NotesList on first use, and falls back to an empty NoteBody so
     * later code can rely on getBody being non-null.
     */
    protected void setBody(){
        NotesList notesList = NotesList.getInstance(getActivity());
        if(mNote.getBody() == null){
            notesList.readNoteBody(mNote);
        }

        if(mNote.getBody() == null){
            mNote.setBody(new NoteBody());
        }
    }

    /**
     * Any stored notification for the note's uuid sets mIsRemind and highlights the alarm button;
     * none resets both.
     */
    protected void setRemind(){

        if(NotesList.getInstance(getActivity())
                .getNotifications("uuid='" + mNote.getId().toString() + "'").size() > 0){
            mIsRemind = true;
            mButtonAlarm
                    .setBackgroundResource(R.drawable.background_img_button_selecetd);
        }else{
            mIsRemind = false;
            mButtonAlarm
                    .setBackgroundResource(R.drawable.background_img_button);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_item_tools:
                // The icon reflects the state that setVisibleTools is about to switch to: the
                // selected icon while the tools bar is sliding in, with a separate drawable before
                // Lollipop.
                if(isToolsVision){
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        item.setIcon(R.drawable.ic_tools_selected_old);
                    } else{
                        item.setIcon(R.drawable.ic_tools_selected);
                    }
                    } else{
                        item.setIcon(R.drawable.ic_tools);
                    }
                setVisibleTools();
                return true;
            case R.id.menu_item_send:
                sendNote();
                return true;
            // The Up arrow closes the whole host activity.
            case android.R.id.home:
                getActivity().finish();
                return true;
                default:
                    return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each subclass supplies its own way of sending the note; it is called from the send menu
     * item.
     */
    protected abstract void sendNote();
}
