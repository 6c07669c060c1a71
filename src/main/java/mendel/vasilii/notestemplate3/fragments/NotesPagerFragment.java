/*
 * Hosts a ViewPager with one page per note type: "all" first, then each type chosen in
 * preferences. Each page is a list fragment whose style (short, sketch or detailed) comes from the
 * view-type setting. createPagerAdapter builds the titles and the fragment factory, setAdapter
 * rebuilds the pager when the query changes, and updateList only refreshes fragments next to the
 * current page. The current page title is saved to QueryPreference on pause and before each
 * rebuild or dialog, and a newly built adapter moves back to it. onResume also handles the last
 * removed note and the nothing note, which NotesList holds statically.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.NotesPagerActivity;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.activity.SettingActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NotesAction;
import mendel.vasilii.notestemplate3.dialogs.DialogSelectTypes;
import mendel.vasilii.notestemplate3.noteview.SnackbarGenerate;

public class NotesPagerFragment extends Fragment {

    private ViewPager mViewPager;
    /**
     * Label of the chosen list style, set in createPagerAdapter and updateList and read by getItem
     * whenever a page is created, so a change only affects pages created afterwards.
     */
    private String mTypeView;
    /**
     * Replaced on each setAdapter call; updateList works on whichever adapter is current.
     */
    private PagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_fragment, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                ((NotesPagerActivity)getActivity()).setIcon(mAdapter.getPageTitle(i).toString());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Runs after the listener is attached, so later page changes reach the activity.
        setAdapter();
        return view;
    }

    public void setAdapter(){
        mAdapter = createPagerAdapter();
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * On a type page, a note of that type is created at once. On the "all" page, a dialog asks for
     * the type first. In both cases the note is added to NotesList with the current folder before
     * NoteActivity opens with its id.
     */
    public void addNewNote(){
        NotesList notesList = NotesList.getInstance(getActivity());
        List<String> listTypes = notesList.getAllTypesTemplate();
        // setItems needs an array, so the type list is copied into one.
        final String types [] = new String[listTypes.size()];
        int i = 0;
        for (String s : listTypes) types[i++] = s;
        // Page 0 is "all"; any other page is titled with its note type
        int k = mViewPager.getCurrentItem() - 1;
        if (k >= 0) {
            Note note = new Note(getCurrentPage());
            note.setFolder(notesList.getFolder());
            notesList.addNote(note);
            Intent intent = NoteActivity.newIntent(getActivity(), note.getId(), note.getType(), "");
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.type_note));
            builder.setItems(types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    NotesList notesList = NotesList.getInstance(getActivity());
                    Note note = new Note(types[i]);
                    note.setFolder(notesList.getFolder());
                    notesList.addNote(note);
                    Intent intent = NoteActivity.newIntent(getActivity(), note.getId(), types[i], "");
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    public String getCurrentPage(){
        int i = mViewPager.getCurrentItem();
        // The page title is the note type, so it doubles as the type name for new notes.
        return mAdapter.getPageTitle(i).toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the visible type on pause lets the next adapter build reopen the same page.
        QueryPreference.setCurrentType(getActivity(),
                mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored last note means its snackbar is still due. The action clears it and refreshes,
        // so it is not shown again on the next resume.
        if (NotesList.getLastNote() != null){
            SnackbarGenerate.getAfterRemove(mViewPager, new NotesAction(getActivity()) {
                @Override
                public void run() {
                    NotesList.setLastNote(null);
                    updateList();
                }
            }).show();
        }
        if (NotesList.getNothingNote() != null){
            // The nothing note is removed from the list and cleared, so this runs once per stored
            // note.
            NotesList.getInstance(getActivity()).removeNote(NotesList.getNothingNote());
            NotesList.setNothingNote(null);
            updateList();
        }
    }

    /**
     * The factory in createPagerAdapter captures the query when it is built, so after storing the
     * query the page is saved and a new adapter is built to recreate the pages.
     */
    public void setQuery(String query){
        NotesList.getInstance(getActivity()).setQuery(query);
        QueryPreference.setCurrentType(getActivity(),
                mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());

        setAdapter();
    }

    public void clearQuery(){
        // Same as setQuery with a null query, which turns filtering off in
        // NotesListFragment.updateUI.
        NotesList.getInstance(getActivity()).setQuery(null);
        QueryPreference.setCurrentType(getActivity(),
                mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());

        setAdapter();
    }

    public void setTypesNote(){
        // Saved before the type-selection dialog opens so the pager can return to this page
        // afterwards.
        QueryPreference.setCurrentType(getActivity(),
                mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());

        FragmentManager fManager = getActivity().getSupportFragmentManager();
        DialogSelectTypes dialog = DialogSelectTypes.newInstance();
        dialog.show(fManager,"select");
    }

    public void saveCurrentState(){
        // Lets the activity save the visible type on demand, as onPause does.
        QueryPreference.setCurrentType(getActivity(),
                mViewPager.getAdapter().getPageTitle(mViewPager.getCurrentItem()).toString());
    }

    public void updateList(){
        // Rereads the view style, so pages created after this use the current setting.
        String [] typesView = getResources().getStringArray(R.array.list_types_view);
        int typeView = SettingActivity.VIEW_DETAILED_LIST;
        try {
            // Falls back to the detailed list when the preference is not a number.
            typeView = Integer.parseInt(QueryPreference.getTypeView(getActivity()));
        } catch (Exception ex){
        }
        mTypeView = typesView[typeView];
        int i = mViewPager.getCurrentItem();
        // Only fragments next to the current page are refreshed; the others reload in onResume or
        // when they are created again.
        mAdapter.update(i);
    }

    /**
     * Builds the page titles and an adapter whose pages pick their fragment class from mTypeView,
     * then schedules a move back to the saved type.
     */
    protected PagerAdapter createPagerAdapter(){

        NotesList notesList = NotesList.getInstance(getActivity());

        final List<String> listTypes = new ArrayList<>();

        listTypes.add(getString(R.string.all));

        String [] typesFull = getResources().getStringArray(R.array.list_types_notes);

        // Each saved entry is a string index into list_types_notes; for example, "2" adds the
        // third full type name. Entries that are not numbers or fall out of range are logged and
        // skipped.
        List<String> hotTypes = new ArrayList<>(QueryPreference.getTypeNotes(getActivity()));
        for (String hot : hotTypes){
                Log.d("MyTag","set adapter " + hot);
                try {
                    int i = Integer.parseInt(hot);
                    listTypes.add(typesFull[i]);
                } catch (Exception ex){
                    Log.e("MyTag","set adapter exception " + ex.getMessage());
                }
        }

        String [] typesView = getResources().getStringArray(R.array.list_types_view);
        int typeView = SettingActivity.VIEW_DETAILED_LIST;
        try {
            typeView = Integer.parseInt(QueryPreference.getTypeView(getActivity()));
            Log.d("MyTag", "typeView = " + typesView);
        } catch (Exception ex){
            Log.e("MyTag",ex.getMessage());
        }

        mTypeView = typesView[typeView];

        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Captured once, so every page of this adapter gets the same query until the adapter is
        // rebuilt.
        final String query = notesList.getQuery();
        PagerAdapter pagerAdapter = new PagerAdapter(fm){

            @Override
            public int getCount() {
                return listTypes.size();
            }

            @Override
            public Fragment getItem(int position) {
                NotesBaseFragment fragment;

                // A null style gives the detailed list, the short label gives NotesListFragment,
                // the sketch label gives the sketch list, and anything else falls back to
                // detailed.
                if (mTypeView == null){
                    fragment = NotesDetailedListFragment.newInstance(listTypes.get(position),query);
                } else if (mTypeView.equals(getString(R.string.type_view_short))){
                        fragment = NotesListFragment.newInstance(listTypes.get(position),query);
                } else if (mTypeView.equals(getString(R.string.type_view_sketch))){
                    fragment = NotesSketchListFragment.newInstance(listTypes.get(position),query);
                } else {
                    fragment = NotesDetailedListFragment.newInstance(listTypes.get(position),query);
                }

                if (mBaseFragments.containsKey(position)){
                    mBaseFragments.remove(position);
                }
                // FragmentStatePagerAdapter calls getItem only when it creates a page, so the map
                // keeps the newest fragment for each position for update to reach.
                mBaseFragments.put(position,fragment);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return listTypes.get(position);
            }
        };

        String currentType = QueryPreference.getCurrentType(getActivity());
        // Only a saved type other than "all" moves the pager, once the new adapter is set. A missing
        // title gives -1 and leaves it alone.
        if (currentType != null){
            int n = listTypes.indexOf(currentType);
            // Posted so that it runs after setAdapter has attached the adapter this method is
            // still building.
            if (n > 0) mViewPager.post(() -> mViewPager.setCurrentItem(n));
        }

        return pagerAdapter;
    }

    /**
     * Adds a position-to-fragment map and neighbour refresh; the anonymous subclass in
     * createPagerAdapter overrides getItem and getCount.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each page position to the fragment last created for it.
         */
        protected Map<Integer,NotesBaseFragment> mBaseFragments = new HashMap<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 0;
        }

        // Refreshes the current page and its neighbours
        public void update(int currentPosition){
            for (Integer i : mBaseFragments.keySet()){
                // For example, with currentPosition 2, fragments at positions 1, 2 and 3 are
                // refreshed if they are in the map.
                if (i == currentPosition || i == currentPosition - 1 || i == currentPosition + 1) {
                    mBaseFragments.get(i).update();
                }
            }

        }
    }

}
