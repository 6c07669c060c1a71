/*
 * Shows the folder names in a RecyclerView and lets the user add, rename or remove folders through
 * DialogFolder and a popup menu on each row. Each change is applied to the NotesList singleton
 * first and then mirrored into the adapter's list by name. The host activity's result starts as
 * RESULT_CANCELED and becomes RESULT_OK once a change succeeds, so the caller can tell whether
 * folders changed. Dialog answers arrive in onActivityResult and are told apart by request code.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.dialogs.DialogFolder;
import mendel.vasilii.notestemplate3.noteview.FABHideOnScroll;

public class EditFoldersFragment extends Fragment {
  /**
   * Request codes that separate new-folder answers from rename answers in onActivityResult.
   */
  private static final int REQUEST_NEW_FOLDER = 0;
  private static final int REQUEST_EDIT_FOLDER = 1;
  protected RecyclerView mRecyclerView;
  protected FolderAdapter mAdapter;
  protected FloatingActionButton mFabAdd;
  protected FABHideOnScroll mFabHideOnScroll;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Cancelled is the default result, so leaving without a change reports nothing changed.
    getActivity().setResult(Activity.RESULT_CANCELED);
    View v = inflater.inflate(R.layout.edit_folder_fragment, container, false);
    Toolbar toolbar = v.findViewById(R.id.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

    mFabAdd = v.findViewById(R.id.fab_add);
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mFabAdd.getLayoutParams();
    // The FAB's coordinator behavior must be a FABHideOnScroll, or this cast throws
    // ClassCastException.
    mFabHideOnScroll = (FABHideOnScroll) params.getBehavior();
    mFabHideOnScroll.setHided(true);
    mFabAdd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        newFolder();
      }
    });

    mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    NotesList notesList = NotesList.getInstance(getActivity());
    // The adapter keeps this same list object and edits it in place for every add, rename and
    // remove.
    List<String> folders = notesList.getFolders(null);
    mAdapter = new FolderAdapter(folders);
    mRecyclerView.setAdapter(mAdapter);

    return v;
  }

  public void newFolder() {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    // Shown on the activity's fragment manager but targeted at this fragment, so the answer
    // returns here with REQUEST_NEW_FOLDER.
    DialogFolder dialogFolder = DialogFolder.newInstance(DialogFolder.TYPE_NEW, null, null);
    dialogFolder.setTargetFragment(EditFoldersFragment.this, REQUEST_NEW_FOLDER);
    dialogFolder.show(fm, "folder");
  }

  public void editFolder(String folder) {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    // Passes the current name so the rename answer can carry it back; onActivityResult reads it as
    // old_folder and the new name as folder.
    DialogFolder dialogFolder = DialogFolder.newInstance(DialogFolder.TYPE_EDIT, folder, null);
    dialogFolder.setTargetFragment(EditFoldersFragment.this, REQUEST_EDIT_FOLDER);
    dialogFolder.show(fm, "folder");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result but OK returns before data is touched, since a cancelled dialog may send no
    // intent.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    if (requestCode == REQUEST_NEW_FOLDER) {
      NotesList notesList = NotesList.getInstance(getActivity());
      String newFolder = data.getStringExtra("folder");
      // A false result is shown as an already-existing folder; then neither the list nor the
      // activity result changes.
      boolean result = notesList.addFolder(newFolder);
      if (result) {
        getActivity().setResult(Activity.RESULT_OK);
        mAdapter.addFolder(newFolder);
      } else {
        Toast.makeText(getActivity(), getString(R.string.folder_exists), Toast.LENGTH_SHORT).show();
      }
    }

    if (requestCode == REQUEST_EDIT_FOLDER) {
      NotesList notesList = NotesList.getInstance(getActivity());
      String oldFolder = data.getStringExtra("old_folder");
      String editedFolder = data.getStringExtra("folder");
      // The arguments go new name first, then old name, and the rename is applied without any
      // duplicate check.
      notesList.updateFolder(editedFolder, oldFolder);
      getActivity().setResult(Activity.RESULT_OK);
      // The adapter finds the row by the old name; if that name is missing, the list stays as it
      // was.
      mAdapter.editFolder(editedFolder, oldFolder);
    }
  }

  /**
   * The holder keeps the bound name, so the menu actions act on whatever folder the row shows at
   * click time.
   */
  private class FolderHolder extends RecyclerView.ViewHolder {
    protected TextView mTextView;
    protected ImageButton mImageButton;
    protected String mFolder;
    protected View mView;

    public FolderHolder(View itemView) {
      super(itemView);
      mView = itemView;
      mImageButton = (ImageButton) itemView.findViewById(R.id.button_edit);
      mImageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showPopupMenu(mImageButton);
        }
      });
      mTextView = itemView.findViewById(R.id.text_folder);
    }

    public void bindHolder(String folder) {
      mFolder = folder;
      mTextView.setText(folder);
    }

    private void showPopupMenu(View view) {
      PopupMenu popupMenu = new PopupMenu(getActivity(), view);
      MenuInflater menuInflater = popupMenu.getMenuInflater();
      menuInflater.inflate(R.menu.edit_folder_menu, popupMenu.getMenu());

      final NotesList notesList = NotesList.getInstance(getActivity());
      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          switch (menuItem.getItemId()) {
            case R.id.menu_item_remove:
              // Removal happens at once with no confirmation: the store is updated first, then the
              // row, then the activity result.
              notesList.removeFolder(mFolder);
              mAdapter.removeFolder(mFolder);
              getActivity().setResult(Activity.RESULT_OK);
              break;

            case R.id.menu_item_edit:
              // Renaming only opens the dialog; the change itself is applied later in
              // onActivityResult.
              editFolder(mFolder);
              break;
          }
          // Returns true for every item, so the click counts as handled even for an unknown id.
          return true;
        }
      });

      popupMenu.show();
    }
  }

  private class FolderAdapter extends RecyclerView.Adapter<FolderHolder> {
    protected List<String> mFolders;

    public FolderAdapter(List<String> folders) {
      mFolders = folders;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      View view = inflater.inflate(R.layout.edit_folder_item, parent, false);
      return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
      String folder = mFolders.get(position);
      holder.bindHolder(folder);
    }

    public void addFolder(String folder) {
      mFolders.add(folder);
      // New folders always go to the end, so the inserted position is size minus one, for example
      // 2 after adding a third name.
      notifyItemInserted(mFolders.size() - 1);
    }

    public void editFolder(String newFolder, String oldFolder) {
      // indexOf matches the first equal name; renaming B to C in [A, B] gives where 1, and the
      // entry at index 1 is replaced and redrawn.
      int where = mFolders.indexOf(oldFolder);
      if (where >= 0) {
        mFolders.remove(where);
        mFolders.add(where, newFolder);
        notifyItemChanged(where);
      }
    }

    public void removeFolder(String folder) {
      int where = mFolders.indexOf(folder);
      if (where >= 0) {
        // remove(Object) drops the first equal entry, which is the same index as where, so the
        // notified position matches.
        mFolders.remove(folder);
        notifyItemRemoved(where);
      }
    }

    @Override
    public int getItemCount() {
      return mFolders.size();
    }
  }
}
