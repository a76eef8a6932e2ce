/*
 * Runs the app's preference screen from R.xml.settings. Clicks open other screens, and change
 * listeners push privacy settings to the server. Gallery and private-message changes go through
 * MainNetwork.SetStatus and are saved locally only when statusListener reads 1. The
 * online-visibility switch uses visibilityListener. Contact visibility has its own callbacks that
 * record the outcome in AppSettings. After each status or visibility reply the screen is rebuilt
 * and every listener rewired, because the gallery and message handlers return false and the
 * widgets show stored values.
 */
package ir.melvono.baham;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;
import ir.melvono.baham.shop.StickerSettingsActivity;

public class SettingActivity extends PreferenceActivity {
    /**
     * Shown when a request starts and dismissed by the reply or error callbacks.
     */
    ProgressDialog progressDialog;
    AppSettings appSettings;


    /**
     * Last value sent as the "picture" status; it is loaded from "myshowgallery" and reset from it
     * when a request fails.
     */
    int showGalleryValue;
    /**
     * Same role for the "private" status, backed by "myallowpmsg".
     */
    int allowPmValue;
    /**
     * Both SetStatus calls share statusListener, so these flags tell it which value to save.
     */
    boolean pmChanged = false;
    boolean galleryChanged = false;

    /**
     * Handles SetStatus replies; parsing and saving run on a new thread, and toasts and the
     * rebuild are posted back to the UI thread.
     */
    Response.Listener<String> statusListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                new Thread(() -> handleResponse(response)).start();
            }
        }

        private void handleResponse(String response) {
            try {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit();
                // The reply is a bare number. 1 means accepted, other numbers mean rejected, and
                // non-numeric text lands in the catch.
                int res = Integer.valueOf(response.trim());
                if (res == 1) {

                    // The value is saved under the key the preference widget reads, so the rebuilt
                    // screen shows it. It also goes into ShareData, which setupGalleryAndPmPrefs
                    // reads back.
                    if (pmChanged) {
                        editor.putString("allowpmsg", String.valueOf(allowPmValue));
                        editor.apply();
                        editor.commit();
                        editor.clear();
                        ShareData.saveData(getBaseContext(), "myallowpmsg", String.valueOf(allowPmValue));
                        pmChanged = false;
                    }
                    if (galleryChanged) {
                        editor = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit();
                        editor.putString("showgallery", String.valueOf(showGalleryValue));
                        editor.commit();
                        editor.clear();
                        ShareData.saveData(getBaseContext(), "myshowgallery", String.valueOf(showGalleryValue));
                        galleryChanged = false;
                    }


                } else
                    runOnUiThread(() -> showRejectedToast());


            } catch (Exception ex) {
                runOnUiThread(() -> showErrorToast());
            }
            // Runs after acceptance, rejection or a parse error alike, so the widgets are redrawn
            // from stored values.
            runOnUiThread(() -> reloadPreferences());
        }

        private void showRejectedToast() {
            mToast.ShowToast(SettingActivity.this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.BackupIsFail));

        }

        private void showErrorToast() {
            mToast.ShowToast(SettingActivity.this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.BackupIsFail));
        }

        // Removing and re-adding the XML drops every listener, so each setup and the contact
        // listener are attached again; setupGalleryAndPmPrefs also reloads both value fields.
        private void reloadPreferences() {
            getPreferenceScreen().removeAll();
            addPreferencesFromResource(R.xml.settings);
            setupBackupPref();
            setupGalleryAndPmPrefs();
            setupSettingsPref();
            setupBlockListPref();
            findPreference("contact_visibility").setOnPreferenceChangeListener(SettingActivity.this::onContactVisibilityChange);
        }
    };
    /**
     * Shared by both SetStatus calls and the offline request; it restores both values from
     * ShareData so the next change compares against the last saved value.
     */
    Response.ErrorListener statusErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            showGalleryValue = Integer.valueOf(ShareData.getData(getBaseContext(), "myshowgallery", "0"));
            allowPmValue = Integer.valueOf(ShareData.getData(getBaseContext(), "myallowpmsg", "0"));
            mToast.ShowToast(SettingActivity.this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.BackupIsFail));
        }
    };


    /**
     * Handles the reply to the offline request sent when MyVisibility is set to 0.
     */
    Response.Listener<String> visibilityListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isFinishing()) {
                progressDialog.dismiss();

                new Thread(() -> handleResponse(response)).start();
            }
        }

        private void handleResponse(String response) {
            try {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit();
                // A reply of 1 stores MyVisibility as "0". Any other number stores "1" and shows a
                // rejection toast, and the rebuild then shows what was stored.
                int res = Integer.valueOf(response.trim());
                if (res == 1)
                    editor.putString("MyVisibility", String.valueOf(0));
                else {
                    editor.putString("MyVisibility", String.valueOf(1));
                    runOnUiThread(() -> showRejectedToast());
                }
                editor.apply();
                editor.commit();
                editor.clear();

            } catch (Exception ex) {
                runOnUiThread(() -> showErrorToast());
            }
            runOnUiThread(() -> reloadPreferences());
        }

        private void showRejectedToast() {
            mToast.ShowToast(SettingActivity.this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.BackupIsFail));

        }

        private void showErrorToast() {
            mToast.ShowToast(SettingActivity.this, android.R.drawable.ic_dialog_alert,
                    getString(R.string.BackupIsFail));
        }

        private void reloadPreferences() {
            getPreferenceScreen().removeAll();
            addPreferencesFromResource(R.xml.settings);
            setupBackupPref();
            setupGalleryAndPmPrefs();
            setupSettingsPref();
            setupBlockListPref();
            findPreference("contact_visibility").setOnPreferenceChangeListener(SettingActivity.this::onContactVisibilityChange);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        progressDialog = Public_Function.DefinePD(this);
        setupBackupPref();
        setupGalleryAndPmPrefs();
        setupSettingsPref();
        setupBlockListPref();
        // Only the contact callbacks use it, and those run after onCreate has returned.
        appSettings = new AppSettings(getBaseContext());



        Preference option = findPreference("contact_visibility");
        option.setOnPreferenceChangeListener(this::onContactVisibilityChange);


    }

    /**
     * Returns true, so the switch flips at once. The callbacks record isVisible in AppSettings on
     * success, or its opposite on failure, without rebuilding the screen.
     */
    private boolean onContactVisibilityChange(Preference preference, Object newValue) {
        boolean isVisible = (boolean) newValue;

        progressDialog.show();
        Context baseContext = getBaseContext();
        MainNetwork.set_contact_visibility(baseContext,
                (response) -> this.onContactVisibilitySaved(isVisible, response),
                (error) -> this.onContactVisibilityFailed(isVisible, error),
                isVisible ? "1" : "0");

        return true;
    }

    private void onContactVisibilitySaved(boolean isVisible, String response) {
        progressDialog.dismiss();
        appSettings.SetContactVisibility(isVisible);
    }

    private void onContactVisibilityFailed(boolean isVisible, VolleyError error) {
        appSettings.SetContactVisibility(!isVisible);
        progressDialog.dismiss();
    }

    private void setupBlockListPref() {
        Preference preference = findPreference("BlockList");
        preference.setOnPreferenceClickListener(this::openBlockList);
    }

    /**
     * Returning false leaves the click unconsumed, so the preference's default click handling
     * still runs after the activity starts.
     */
    private boolean openBlockList(Preference preference) {
        Intent intent = new Intent(this, BlockUsersActivity.class);
        startActivity(intent);
        return false;
    }

    private void setupSettingsPref() {
        Preference preference = findPreference("Settings");
        preference.setOnPreferenceClickListener(this::openStickerSettings);

    }

    private boolean openStickerSettings(Preference preference) {
        Intent intent = new Intent(this, StickerSettingsActivity.class);
        startActivity(intent);
        return false;
    }

    private void setupBackupPref() {
        Preference preference = findPreference("Backup");
        preference.setOnPreferenceClickListener(this::openBackup);
    }

    private boolean openBackup(Preference preference) {
        Intent intent = new Intent(this, BackUpActivity.class);
        startActivity(intent);
        return false;
    }

    private void setupGalleryAndPmPrefs() {

        // The "0" defaults cover missing keys; stored non-numeric text would throw.
        showGalleryValue = Integer.valueOf(ShareData.getData(getBaseContext(), "myshowgallery", "0"));
        allowPmValue = Integer.valueOf(ShareData.getData(getBaseContext(), "myallowpmsg", "0"));


        Preference preference = findPreference("showgallery");
        preference.setOnPreferenceChangeListener(this::onShowGalleryChanged);

        preference = findPreference("allowpmsg");
        preference.setOnPreferenceChangeListener(this::onAllowPmChanged);

        preference = findPreference("MyVisibility");
        preference.setOnPreferenceChangeListener(this::onVisibilityChanged);
    }

    /**
     * Only a different value sends a request: stored 0 and picked 1 sends ("picture", 1) and sets
     * galleryChanged. Returning false stops the widget from saving the pick itself.
     */
    private boolean onShowGalleryChanged(Preference preference, Object newValue) {
        int val = Integer.valueOf(newValue.toString());
        if (showGalleryValue != val) {
            showGalleryValue = val;
            MainNetwork.SetStatus(getBaseContext(), statusListener, statusErrorListener, "picture", val);
            galleryChanged = true;
            progressDialog.show();
        }
        return false;
    }

    /**
     * Same flow as onShowGalleryChanged, using the "private" status and pmChanged.
     */
    private boolean onAllowPmChanged(Preference preference, Object newValue) {
        int val = Integer.valueOf(newValue.toString());
        if (allowPmValue != val) {
            allowPmValue = val;
            MainNetwork.SetStatus(getBaseContext(), statusListener, statusErrorListener, "private", val);
            progressDialog.show();
            pmChanged = true;
        }
        return false;
    }

    /**
     * Picking 0 asks the server to go offline and leaves saving to visibilityListener. Any other
     * value is accepted at once, and the current time in milliseconds is stored under
     * "SetVisibilityTime".
     */
    private boolean onVisibilityChanged(Preference preference, Object newValue) {

        int val = Integer.valueOf(newValue.toString());
        if (val == 0) {
            MainNetwork.set_offline_status(getBaseContext(), visibilityListener, statusErrorListener);
            progressDialog.show();
            return false;
        } else {
            ShareData.saveData(this, "SetVisibilityTime", String.valueOf(System.currentTimeMillis()));
            mToast.ShowToast(this, android.R.drawable.ic_dialog_info,
                    getString(R.string.ChangeStatusMessage));
            return true;
        }
    }
}
