/*
 * Backs up and restores the app's SQLite file jOkev3.db between its database directory and
 * Public_Data.BackupDir under external storage. Backup creates the directory when needed and
 * copies the live database out. Restore asks for confirmation, then copies the backup file over
 * the live database. Either action ends with a success or failure toast and closes the activity;
 * the close button just finishes.
 */
package ir.melvono.baham;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.share.Public_Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackUpActivity extends Activity {
    /**
     * One listener serves all three buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_Backup:
                    try {
                        // BackupDir is appended straight to the storage path string, so it has to
                        // carry its own leading separator.
                        File sd = new File(Environment.getExternalStorageDirectory().toString() + Public_Data.BackupDir);
                        if (!sd.exists())
                            sd.mkdirs();
                        // The result of mkdirs is not checked; canWrite covers a directory that
                        // could not be created.
                        if (sd.canWrite()) {
                            String backupDBPath = "jOkev3.db";
                            // getDatabasePath only resolves the name inside the app's database
                            // directory; the file may not exist, hence the check below.
                            File currentDB = getDatabasePath(backupDBPath);
                            File backupDB = new File(sd, backupDBPath);
                            // A missing database or an unwritable folder throws a bare
                            // IOException, so both end in the same failure toast as a failed copy.
                            if (currentDB.exists()) {
                                copy(currentDB, backupDB);
                            } else
                                throw new IOException();
                        } else
                            throw new IOException();
                        mToast.ShowToast(BackUpActivity.this, android.R.drawable.ic_dialog_info, getString(R.string.BackupIsSuccess));
                    } catch (Exception e) {
                        mToast.ShowToast(BackUpActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.BackupIsFail));
                    }
                    // Runs after either toast, so the activity closes whether the backup worked or
                    // not.
                    finish();
                    break;
                case R.id.btn_Restore:
                    AlertDialog alertDialog = new AlertDialog.Builder(BackUpActivity.this).create();
                    alertDialog.setTitle(getString(R.string.Restore));
                    alertDialog.setMessage(getString(R.string.RestoreWarning));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // No directory is created here; a missing folder makes
                                // backupDB.exists() false and the restore fails.
                                File sd = new File(Environment.getExternalStorageDirectory().toString() + Public_Data.BackupDir);
                                String backupDBPath = "jOkev3.db";
                                File currentDB = getDatabasePath(backupDBPath);
                                File backupDB = new File(sd, backupDBPath);
                                if (backupDB.exists()) {
                                    // Overwrites the live database file in place with the backup's
                                    // bytes.
                                    copy(backupDB, currentDB);
                                } else
                                    throw new IOException();
                                // Restore reuses the backup success and failure messages.
                                mToast.ShowToast(BackUpActivity.this, android.R.drawable.ic_dialog_info, getString(R.string.BackupIsSuccess));
                            } catch (Exception e) {
                                mToast.ShowToast(BackUpActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.BackupIsFail));
                            }
                            finish();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the dialog; the activity stays open.
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    break;
                case R.id.btn_Close:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up);
        TextView btn_Backup = (TextView) findViewById(R.id.btn_Backup);
        TextView btn_Restore = (TextView) findViewById(R.id.btn_Restore);
        TextView btn_Close = (TextView) findViewById(R.id.btn_Close);
        btn_Backup.setOnClickListener(buttonClickListener);
        btn_Restore.setOnClickListener(buttonClickListener);
        btn_Close.setOnClickListener(buttonClickListener);
    }

    /** Copies the file whole; both streams are closed, also when the copy fails. */
    private static void copy(File from, File to) throws IOException {
        // FileOutputStream truncates the target first, and transferFrom writes src.size() bytes
        // starting at position 0.
        try (FileInputStream ds = new FileInputStream(from); FileOutputStream ds2 = new FileOutputStream(to)) {
            FileChannel src = ds.getChannel();
            ds2.getChannel().transferFrom(src, 0, src.size());
        }
    }
}
