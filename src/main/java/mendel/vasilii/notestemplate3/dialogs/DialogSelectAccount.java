/*
 * Dialog that lists the device accounts whose type equals NetworkHelper.ACCOUNT_TYPE and saves the
 * one the user taps. onCreateDialog reads the matching names once into mAccounts, which the
 * adapter and holders then read. A tap stores the name with QueryPreference.setAccountName, sends
 * RESULT_OK with no intent to the target fragment and dismisses the dialog. If no account matches,
 * the list is empty and nothing is shown.
 */
package mendel.vasilii.notestemplate3.dialogs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mendel.vasilii.notestemplate3.NetworkHelper;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;

public class DialogSelectAccount extends DialogFragment {

    private List<String> mAccounts;


    public static DialogSelectAccount newInstance() {
        return new DialogSelectAccount();
    }

    /**
     * Static, so it needs only a context. It keeps the order that getAccounts returns and gives an
     * empty list when no account matches.
     */
    public static List<String> getGoogleAccounts (Context context) {

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        Account[] allAccounts = accountManager.getAccounts();
        List<String> accounts = new ArrayList<>();

        for (Account account : allAccounts) {

            // Only the name of each matching account is kept, and accounts of any other type are
            // dropped.
            if (account.type.equals(NetworkHelper.ACCOUNT_TYPE)){
                accounts.add(account.name);
            }
        }

        return accounts;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // This is filled before the adapter is set, because getItemCount and onBindViewHolder read
        // mAccounts directly.
        mAccounts = getGoogleAccounts(getActivity());

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_select_account_fragment, null);

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SelectAccountAdapter adapter = new SelectAccountAdapter();
        recyclerView.setAdapter(adapter);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
   }

   private class SelectAccountHolder extends RecyclerView.ViewHolder{

        private TextView mTextView;
        private String mAccount;

        public SelectAccountHolder(View v){
            super(v);
            mTextView = v.findViewById(R.id.account_text);
            // The listener reads mAccount at click time, so a recycled holder saves the account it
            // was last bound to, not the one it was created for.
            v.setOnClickListener((v1) -> {
                QueryPreference.setAccountName(getActivity(), mAccount);
                // No intent is sent, so the chosen name exists only in the saved preference.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                DialogSelectAccount.this.dismiss();
            });
        }
        public void bindItem(String accountName){
            mAccount = accountName;
            mTextView.setText(accountName);
        }
   }

   private class SelectAccountAdapter extends RecyclerView.Adapter<SelectAccountHolder>{

       @NonNull
       @Override
       public SelectAccountHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
           View v = LayoutInflater.from(getActivity())
                   .inflate(R.layout.item_account, viewGroup, false);
           return new SelectAccountHolder(v);
       }

       @Override
       public void onBindViewHolder(@NonNull SelectAccountHolder selectAccountHolder, int i) {
            selectAccountHolder.bindItem(mAccounts.get(i));
       }

       @Override
       public int getItemCount() {
           return mAccounts.size();
       }
   }
}
