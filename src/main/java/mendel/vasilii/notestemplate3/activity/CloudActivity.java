/*
 * Shows the cloud_activity layout as a plain AppCompatActivity, with nothing beyond inflating it
 * in onCreate.
 */
package mendel.vasilii.notestemplate3.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mendel.vasilii.notestemplate3.R;

public class CloudActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity);
    }
}
