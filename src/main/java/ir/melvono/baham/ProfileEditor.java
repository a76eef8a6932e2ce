/*
 * Edits one field of the user's profile, chosen by the integer extra "Number", starting from a
 * User parsed from the JSON extra "MyUser". onCreate inflates the layout for that field, prefills
 * it from the parsed User, and wires a save row that stays disabled until the input changes or
 * grows long enough. Most fields are sent from a plain background Thread through
 * WebService_Manager, with the reply parked in serverResponse and handled back on the UI thread.
 * Username, grade and field of study go through MainNetwork instead and are answered by the Volley
 * listener fields declared after onCreate. Most save paths end with a dialog whose button sets the
 * activity result and finishes, while cancel, back and home finish with RESULT_CANCELED.
 */
package ir.melvono.baham;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.melvono.baham.classes.ServerJson;
import ir.melvono.baham.classes.User;
import ir.melvono.baham.classes.mToast;
import ir.melvono.baham.dialogs.LoginOrRegister;
import ir.melvono.baham.network.MainNetwork;
import ir.melvono.baham.network.WebService_Manager;
import ir.melvono.baham.share.Public_Function;
import ir.melvono.baham.share.ShareData;

/**
 * An instance serves exactly one field for its lifetime: editType is read once in onCreate and
 * decides the layout and every listener wired afterwards.
 */
public class ProfileEditor extends AppCompatActivity {
/**
 * Looked up after setContentView in each branch that has a save row; its colour is switched
 * between MyBlack and MySimpleColor to mirror whether saveLayout is enabled.
 */
TextView saveText;
/**
 * Acts as the save button for the current field; branches disable it right after wiring its click
 * handler and re-enable it from change listeners. The education branch never looks it up, so it
 * stays null there.
 */
RelativeLayout saveLayout;
/**
 * Assigned in every case from 0 to 12 because the listener after the switch attaches to it
 * unconditionally.
 */
RelativeLayout cancelLayout;
/**
 * Written by the worker thread and then read inside the runOnUiThread callback posted by that same
 * thread, so the read always follows the write of that save attempt; another save overwrites it.
 */
String serverResponse;
/**
 * Bundle.getInt returns 0 for a missing key, so an intent without "Number" opens the sex editor
 * just like one that asks for index 0.
 */
int editType = 0;
/**
 * This instance is replaced in onCreate by whatever Gson parses from the "MyUser" extra, or by an
 * empty User when nothing can be parsed.
 */
User user=new User();
/**
 * Kept as a field, unlike the other inputs, because the username Volley listeners below read it
 * again when saving "uname" and building the result Intent; only case 10 assigns it.
 */
EditText usernameField;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // Starts empty so that, with no extras at all, Gson is handed empty JSON; both that and a
    // missing "MyUser" key make fromJson return null, which the check below turns into a fresh
    // User.
    String MyUser="";
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
        editType = extras.getInt("Number");
        MyUser = extras.getString("MyUser");
    }

    // Created before any layout or listener so every save path and every network listener can show
    // and dismiss the same dialog instance.
    progressDialog = Public_Function.DefinePD(this);
    user = new GsonBuilder()
            .create().fromJson(MyUser,
                    new TypeToken<User>() {
                    }.getType());
    if (user == null)
        user = new User();

    // Each case from 0 to 12 pairs one layout with one field; any other value matches no case and
    // sets no layout.
    switch (editType){
        case 0:
            // Sex editor: two radio buttons, with the value sent as "0" or "1" by the
            // Send_Profile_Sex call.
            setContentView(R.layout.activity_profile_editor_sex);
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            RadioButton male=findViewById(R.id.rdo_male);
            RadioButton female=findViewById(R.id.rdo_female);
            // The saved sex (0 male, 1 female) is checked before the change listeners are attached.
            switch (user.get_Sex()){
                case 0:
                    male.setChecked(true);
                    break;
                case 1:
                    female.setChecked(true);
                    break;
            }

            saveLayout.setOnClickListener(view -> {
                // The save only goes ahead when the stored "login" preference parses to 1; with
                // the default "0" a tap does nothing and shows nothing.
                if (Integer.valueOf(ShareData.getData(ProfileEditor.this, "login", "0")) == 1) {
                    // Built with the error title first; the success path below overwrites title
                    // and message, so this one dialog serves both outcomes of the request.
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();
                    // The web call blocks, so it runs on a new thread; all dialog and view work is
                    // posted back to the UI thread with runOnUiThread.
                    new Thread(() -> {
                        // Female wins over male in the check order; with neither checked an empty
                        // string is sent, e.g. a User whose sex is neither 0 nor 1 and an
                        // untouched form.
                        serverResponse = WebService_Manager.Send_Profile_Sex(ProfileEditor.this, female.isChecked() ? "1" : male.isChecked() ? "0" : "");

                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            // Only a trimmed reply of exactly "0" counts as failure; any other
                            // text, including an empty reply, takes the success path.
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                // Showing a dialog on a finishing activity can fail with a window
                                // error, so each show in these callbacks is guarded by
                                // isFinishing.
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            // Returns silently when the user already left; no result is set in
                            // that case.
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            // The result is set only when the user acknowledges the success
                            // dialog, so the caller sees RESULT_OK after that tap and not before.
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK);
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });
            // Disabled after the click handler is attached, so the form opens with save greyed out
            // until a radio button changes.
            saveLayout.setEnabled(false);

            // Fires for both the newly checked and the newly unchecked button; the flag is
            // ignored, so once enabled, save never turns off again in this branch.
            male.setOnCheckedChangeListener((compoundButton, b) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            female.setOnCheckedChangeListener((compoundButton, b) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            break;
        case 1:
            // Marital status editor with three buttons whose order gives the values 0, 1 and 2.
            setContentView(R.layout.activity_profile_editor_status);
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            RadioButton mojarad= findViewById(R.id.rdo_mojarad);
            RadioButton namzad= findViewById(R.id.rdo_namzad);
            RadioButton moteahel= findViewById(R.id.rdo_moteahel);


            // Status values other than 0, 1 and 2 leave no button checked, so saving without a
            // change is impossible (save is still disabled).
            switch (user.get_Status()){
                case 0:
                    mojarad.setChecked(true);
                    break;
                case 1:
                    namzad.setChecked(true);
                    break;
                case 2:
                    moteahel.setChecked(true);
                    break;
            }

            saveLayout.setOnClickListener(view -> {
                if (Integer.valueOf(ShareData.getData(ProfileEditor.this, "login", "0")) == 1) {

                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();
                    // Only this branch changes cancelability: back dismisses the progress dialog,
                    // a touch outside does not, and the worker thread keeps running either way.
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    new Thread(() -> {
                        // Computed on the worker thread from the button states; stays empty when
                        // none is checked, and that empty string is sent as is.
                        String Status = "";
                        if (mojarad.isChecked()) {
                            Status = "0";
                        } else if (namzad.isChecked()) {
                            Status = "1";
                        } else if (moteahel.isChecked()) {
                            Status = "2";
                        }

                        // Uses the same reply handling as the sex branch, but through
                        // Send_Profile_Status.
                        serverResponse = WebService_Manager.Send_Profile_Status(ProfileEditor.this, Status);


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK);
                                finish();
                            });
                            if (!isFinishing()) {
                                alert.show();
                            }
                        });
                    }).start();
                }
            });

            saveLayout.setEnabled(false);
            // Any of the three buttons changing state enables save; nothing in this branch
            // disables it again.
            mojarad.setOnCheckedChangeListener((compoundButton, b) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            namzad.setOnCheckedChangeListener((compoundButton, b) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            moteahel.setOnCheckedChangeListener((compoundButton, b) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            break;
        case 2:
            // Free-text alias editor; unlike the radio branches, save can be disabled again while
            // typing.
            setContentView(R.layout.activity_profile_editor_othername);
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            EditText otherName = findViewById(R.id.edt_othername);
            // Filled before the TextWatcher is added, so the prefill does not count as an edit and
            // save stays disabled.
            otherName.setText(user.get_OtherName());
            saveLayout.setOnClickListener(view -> {
                if(Integer.valueOf(ShareData.getData(ProfileEditor.this,"login","0"))==1) {
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    new Thread(() -> {
                        // Sends the untrimmed text; the trim below is only used to decide whether
                        // save is enabled.
                        serverResponse = WebService_Manager.Send_Profile_OtherName(ProfileEditor.this, otherName.getText().toString());


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                // Unlike the sex and status branches, the OK result carries an
                                // empty Intent as data.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });

            saveLayout.setEnabled(false);
            otherName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save needs more than two characters after trimming: " ab " trims to 2 and
                    // keeps save disabled, while "abc" enables it.
                    if (otherName.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        // MySimpleColor is the disabled look of the save label, paired with
                        // setEnabled(false) each time.
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 3:
            // Birth date editor; the date is sent as typed with no parsing or format check in this
            // class.
            setContentView(R.layout.activity_profile_editor_birthday);
            EditText birthDate = findViewById(R.id.edt_birthdate);
            // Set before the watcher is attached, so an existing date alone does not enable save.
            birthDate.setText(user.get_BirthDay());
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            saveLayout.setOnClickListener(view -> {
                if(Integer.valueOf(ShareData.getData(ProfileEditor.this,"login","0"))==1) {
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    new Thread(() -> {
                        // Same thread, reply and dialog flow as the other-name branch, but through
                        // Send_Profile_BirthDate.
                        serverResponse = WebService_Manager.Send_Profile_BirthDate(ProfileEditor.this, birthDate.getText().toString());


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });

            saveLayout.setEnabled(false);
            birthDate.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The same three-character threshold as the other text fields, so a short date
                    // string such as "1/2" keeps save disabled.
                    if (birthDate.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 4:
            // Occupation editor; the flow mirrors the other-name branch with Send_Profile_Work.
            setContentView(R.layout.activity_profile_editor_work);
            EditText work = findViewById(R.id.edt_work);
            work.setText(user.get_work());
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            saveLayout.setOnClickListener(view -> {
                if(Integer.valueOf(ShareData.getData(ProfileEditor.this,"login","0"))==1) {
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    new Thread(() -> {
                        // Text is read on the worker thread at send time, so it reflects whatever
                        // the field holds when the thread starts running.
                        serverResponse = WebService_Manager.Send_Profile_Work(ProfileEditor.this, work.getText().toString());


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });

            saveLayout.setEnabled(false);
            work.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Enables save above two trimmed characters and disables it again at two or
                    // fewer.
                    if (work.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 5:
            // Skills editor sharing the single-text-field flow, sent through Send_Profile_Skills.
            setContentView(R.layout.activity_profile_editor_skills);
            EditText skills = findViewById(R.id.edt_skills);
            skills.setText(user.get_skills());
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            saveLayout.setOnClickListener(view -> {
                if(Integer.valueOf(ShareData.getData(ProfileEditor.this,"login","0"))==1) {
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    new Thread(() -> {
                        // A trimmed reply of "0" shows the error text; anything else leads to the
                        // success dialog with RESULT_OK.
                        serverResponse = WebService_Manager.Send_Profile_Skills(ProfileEditor.this, skills.getText().toString());


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });

            saveLayout.setEnabled(false);
            skills.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save toggles with the trimmed length, so deleting back to two characters
                    // greys it out again.
                    if (skills.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 6:
            // Workplace editor, sent through Send_Profile_WorkPlace with the same confirmation
            // dialog.
            setContentView(R.layout.activity_profile_editor_workplace);
            EditText workplace = findViewById(R.id.edt_workplace);
            workplace.setText(user.get_workplace());
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            saveLayout.setOnClickListener(view -> {
                if(Integer.valueOf(ShareData.getData(ProfileEditor.this,"login","0"))==1) {
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    new Thread(() -> {
                        // The raw field text is sent, including leading or trailing spaces.
                        serverResponse = WebService_Manager.Send_Profile_WorkPlace(ProfileEditor.this, workplace.getText().toString());


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });

            saveLayout.setEnabled(false);
            workplace.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same threshold rule: "xy" disables save and "xyz" enables it.
                    if (workplace.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 7:
            // Only the layout and the cancel row are set up; no save handler or field is wired in
            // this branch.
            setContentView(R.layout.activity_profile_editor_education);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            break;
        case 8:
            // Location editor with two fields, state and city, sent together in one request.
            setContentView(R.layout.activity_profile_editor_location);
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            EditText state = findViewById(R.id.edt_state);
            EditText city = findViewById(R.id.edt_city);
            // Any exception while reading the stored location is printed and leaves both fields
            // empty instead of stopping the activity.
            try {
                String NewState = user.get_UserLocation().get_State();
                String NewCity = user.get_UserLocation().get_City();
                // A state stored as the literal text "null" is treated as no location; city is
                // filled only together with a real state.
                if (!NewState.trim().equals("null")) {
                    state.setText(NewState);
                    city.setText(NewCity);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            saveLayout.setOnClickListener(view -> {
                if(Integer.valueOf(ShareData.getData(ProfileEditor.this,"login","0"))==1) {
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    new Thread(() -> {
                        // Sends both fields as typed, even when only one of them was edited.
                        serverResponse = WebService_Manager.Send_Profile_Location(ProfileEditor.this, state.getText().toString(), city.getText().toString());


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });



            // This branch never disables save up front, and only edits to state toggle it;
            // changing city alone leaves save in whatever state it was.
            state.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (state.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 9:
            // Tagline editor; its text input reuses the edt_othername id inside the tagline
            // layout.
            setContentView(R.layout.activity_profile_editor_tagline);
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            EditText statusText = findViewById(R.id.edt_othername);
            // Prefilled from the status text before the watcher is attached, so it does not enable
            // save.
            statusText.setText(user.get_StatusText());

            saveLayout.setOnClickListener(view -> {
                if(Integer.valueOf(ShareData.getData(ProfileEditor.this,"login","0"))==1) {
                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    new Thread(() -> {
                        // Same reply handling as the other text fields, through
                        // Send_Profile_StatusText.
                        serverResponse = WebService_Manager.Send_Profile_StatusText(ProfileEditor.this, statusText.getText().toString());


                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            if (serverResponse.trim().equals("0")) {
                                alert.setMessage(getResources().getString(R.string.err_save_profile));
                                if (!isFinishing())
                                    alert.show();
                                return;
                            }
                            if (isFinishing())
                                return;
                            alert.setTitle(getString(R.string.Success));
                            alert.setMessage(getResources().getString(R.string.success_saveProfile));
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "قبول", (dialogInterface, i) -> {
                                setResult(RESULT_OK, new Intent());
                                finish();
                            });
                            if (!isFinishing())
                                alert.show();
                        });
                    }).start();
                }
            });

            saveLayout.setEnabled(false);
            statusText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save enabled only above two trimmed characters, so a one- or two-character
                    // tagline cannot be sent.
                    if (statusText.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 10:
            // Username editor; unlike the other text fields it filters the name locally and sends
            // it through MainNetwork with Volley listeners.
            setContentView(R.layout.activity_profile_editor_username);

            Button btnGolden = findViewById(R.id.btn_only_golden_users);
            // Opens GoldenUsersActivity when Public_Function.IsLogin reports a session, otherwise
            // shows the LoginOrRegister dialog; this check is separate from the "login" preference
            // used by save.
            btnGolden.setOnClickListener(view -> {
                if (Public_Function.IsLogin(getBaseContext()))
                    startActivity(new Intent(getBaseContext(), GoldenUsersActivity.class));
                else
                    new LoginOrRegister().show(getSupportFragmentManager(), "LoginOrRegister");
            });

            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            // Stored in the field rather than a local so usernameListener and
            // changeUsernameListener can read the name after the reply arrives.
            usernameField = findViewById(R.id.edt_othername);
            saveLayout.setOnClickListener(view -> {
                // Both word lists come from resources, so the filter changes with the app's
                // resources, not with this code.
                String[] badWords = getResources().getStringArray(R.array.bad_words);
                String[] badChars = getResources().getStringArray(R.array.bad_chars);

                String uname = usernameField.getText().toString().trim();

                // strip ignored characters before looking for banned words
                for (String a : badChars) {
                    // Removing the listed characters first means a name padded with them still
                    // matches: with "." listed and "abc" banned, "a.b.c" becomes "abc" and is
                    // rejected.
                    uname = uname.replace(a, "");
                }

                // Becomes true when a banned word is found, and true blocks the save.
                boolean ok = false;

                for (String a : badWords) {
                    // A plain substring test on the cleaned name, so a banned word anywhere inside
                    // the name matches.
                    if (uname.contains(a)) {
                        ok = true;
                        break;
                    }
                }

                // The rejection dialog has no buttons, and the method returns before the login
                // check, so even a logged-out user sees it.
                if (ok) {
                    AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));
                    alert.setMessage(getResources().getString(R.string.err_username_badwords));
                    alert.show();

                    return;
                }

                // The login check comes after the word filter; without the "login" flag set to 1 a
                // clean name is neither sent nor reported.
                if (Integer.valueOf(ShareData.getData(ProfileEditor.this, "login", "0")) == 1) {
                    progressDialog.show();
                    // Sends the trimmed field text, not the cleaned uname, with mode 0; the reply
                    // goes to usernameListener, which may ask to confirm and resend with mode 1.
                    MainNetwork.ChangeUsername(getBaseContext(), usernameListener, usernameErrorListener,
                            usernameField.getText().toString().trim(), 0);
                }
            });

            saveLayout.setEnabled(false);
            usernameField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Above two trimmed characters save is enabled; the word filter only runs when
                    // save is tapped.
                    if (usernameField.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });
            break;
        case 11:
            // Education grade editor with six buttons whose order gives the values 1 to 6.
            setContentView(R.layout.activity_profile_editor_maghta);
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            RadioButton Radio_UnderDiplom = findViewById(R.id.Radio_UnderDiplom);
            RadioButton Radio_Diplom = findViewById(R.id.Radio_Diplom);
            RadioButton Radio_FogheDiplom = findViewById(R.id.Radio_FogheDiplom);
            RadioButton Radio_Lisans = findViewById(R.id.Radio_Lisans);
            RadioButton Radio_FogheLisans = findViewById(R.id.Radio_FogheLisans);
            RadioButton Radio_Dr = findViewById(R.id.Radio_Dr);

            // Grade 0, or any value outside 1 to 6, leaves every button unchecked.
            switch (user.getGrade()) {
                case 1:
                    Radio_UnderDiplom.setChecked(true);
                    break;
                case 2:
                    Radio_Diplom.setChecked(true);
                    break;
                case 3:
                    Radio_FogheDiplom.setChecked(true);
                    break;
                case 4:
                    Radio_Lisans.setChecked(true);
                    break;
                case 5:
                    Radio_FogheLisans.setChecked(true);
                    break;
                case 6:
                    Radio_Dr.setChecked(true);
                    break;
            }

            saveLayout.setOnClickListener(view -> {
                if (Integer.valueOf(ShareData.getData(ProfileEditor.this, "login", "0")) == 1) {

                    String grade="";
                                   /* 1= زیر دیپلم ,
                            2= دیپلم ,
                            3= فوق دیپلم ,
                            4= لیسانس ,
                            5= فوق لیسانس ,
                            6= دکتری*/
                    if (Radio_UnderDiplom.isChecked()) {
                        // The first checked button in this order wins; with none checked grade
                        // stays empty and is still sent.
                        grade = "1";
                    } else if (Radio_Diplom.isChecked()) {
                        grade = "2";
                    } else if (Radio_FogheDiplom.isChecked()) {
                        grade = "3";
                    } else if (Radio_Lisans.isChecked()) {
                        grade = "4";
                    } else if (Radio_FogheLisans.isChecked()) {
                        grade = "5";
                    } else if (Radio_Dr.isChecked()) {
                        grade = "6";
                    }

                    // The dialog is dismissed by maghtaListener or maghtaErrorListener, which also
                    // close the activity.
                    progressDialog.show();
                    // Sends the grade with an empty second argument; the field of study branch
                    // below uses the same call the other way round.
                    MainNetwork.SetMaghtaAndReshte(getBaseContext(), maghtaListener, maghtaErrorListener, grade, "");
                }
            });

            saveLayout.setEnabled(false);
            // Any button change, whether checking or unchecking, enables save; the isChecked flag
            // is ignored.
            Radio_UnderDiplom.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            Radio_Diplom.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            Radio_FogheDiplom.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            Radio_Lisans.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            Radio_FogheLisans.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            Radio_Dr.setOnCheckedChangeListener((buttonView, isChecked) -> {
                saveLayout.setEnabled(true);
                saveText.setTextColor(getResources().getColor(R.color.MyBlack));
            });
            break;
        case 12:
            // Field of study editor; it shares the MainNetwork call and listeners with the grade
            // editor.
            setContentView(R.layout.activity_profile_editor_reshte);
            EditText Reshte = findViewById(R.id.edt_Reshte);
            // Prefilled before the watcher is attached, so the stored text does not enable save.
            Reshte.setText(user.getFstudy());
            saveText = findViewById(R.id.txt_save);
            cancelLayout = findViewById(R.id.Cancel_Rel);
            saveLayout = findViewById(R.id.Save_Rel);

            saveLayout.setOnClickListener(view -> {
                if (Integer.valueOf(ShareData.getData(ProfileEditor.this, "login", "0")) == 1) {

                    final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
                    alert.setTitle(getString(R.string.Error));

                    progressDialog.show();

                    // Sends an empty grade and the typed text; the reply goes to maghtaListener,
                    // which shows the server's dialog and returns RESULT_OK.
                    MainNetwork.SetMaghtaAndReshte(getBaseContext(), maghtaListener, maghtaErrorListener, "", Reshte.getText().toString());
                }
            });

            saveLayout.setEnabled(false);
            Reshte.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Save needs more than two trimmed characters, as in the other text fields.
                    if (Reshte.getText().toString().trim().length() > 2) {
                        saveLayout.setEnabled(true);
                        saveText.setTextColor(getResources().getColor(R.color.MyBlack));
                    } else {
                        saveLayout.setEnabled(false);
                        saveText.setTextColor(getResources().getColor(R.color.MySimpleColor));
                    }
                }
            });

    }

    // Attached for every case from 0 to 12, since each of them looks up Cancel_Rel; the result is
    // RESULT_CANCELED with an empty Intent.
    cancelLayout.setOnClickListener(view -> {
        finish();
        setResult(RESULT_CANCELED, new Intent());
    });

}

/**
 * Declared after onCreate but assigned at its start, so it exists before any listener that shows
 * or dismisses it can run.
 */
ProgressDialog progressDialog;
/**
 * Handles the reply to the mode 1 username request made from usernameListener's confirmation
 * dialog.
 */
com.android.volley.Response.Listener<String> changeUsernameListener = response -> {
    progressDialog.dismiss();
    // On the first dialog button the new name is stored as "uname", returned under "UName" and
    // announced with the local "baham_login" broadcast before finishing; the second button only
    // closes the dialog.
    Public_Function.ShowJsonDialog(ProfileEditor.this, response, (dialogInterface, i) -> {
        ShareData.saveData(getBaseContext(), "uname", usernameField.getText().toString().trim());
        setResult(RESULT_OK, new Intent().putExtra("UName", usernameField.getText().toString().trim()));
        LocalBroadcastManager.getInstance(ProfileEditor.this).sendBroadcast(new Intent("baham_login"));
        finish();
    }, (dialogInterface, i) -> {
    });
};
/**
 * A failed mode 1 request closes the editor with RESULT_CANCELED, unlike usernameErrorListener,
 * which keeps it open.
 */
com.android.volley.Response.ErrorListener changeUsernameErrorListener = VolleyError -> {
    progressDialog.dismiss();
    setResult(RESULT_CANCELED, new Intent());
    finish();
};
/**
 * Handles the reply to the first, mode 0 username request and decides between a confirmation step
 * and the final result dialog.
 */
com.android.volley.Response.Listener<String> usernameListener = response -> {
    // Any exception while parsing or showing dialogs is swallowed; if it happens after the
    // dismiss, the screen simply stays open with no feedback.
    try {
        progressDialog.dismiss();
        ServerJson responseJson = (ServerJson) Public_Function.CreateObjectFromJson(ServerJson.class, response);
        // When MID is 777 the server's text is shown with yes and no: no closes the editor, yes
        // resends the same name with mode 1 and routes the reply to changeUsernameListener.
        if (responseJson.getMID() == 777) {
            final AlertDialog alert = new AlertDialog.Builder(ProfileEditor.this).create();
            alert.setMessage(responseJson.getStr());
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialoginterface, i) -> {
                finish();
            });
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), (dialoginterface, i) -> {
                progressDialog.show();
                MainNetwork.ChangeUsername(getBaseContext(), changeUsernameListener, changeUsernameErrorListener, usernameField.getText().toString().trim(), 1);
            });
            alert.show();
        } else {
            // Any other MID goes straight to the server's JSON dialog; its first button saves,
            // returns and broadcasts the name exactly as changeUsernameListener does.
            Public_Function.ShowJsonDialog(ProfileEditor.this, response, (dialogInterface, i) -> {
                ShareData.saveData(getBaseContext(), "uname", usernameField.getText().toString().trim());
                setResult(RESULT_OK, new Intent().putExtra("UName", usernameField.getText().toString().trim()));
                LocalBroadcastManager.getInstance(ProfileEditor.this).sendBroadcast(new Intent("baham_login"));
                finish();
            }, (dialogInterface, i) -> {
            });
        }
    } catch (Exception e) {
    }
};
/**
 * A network error only shows a toast and leaves the editor open, so the user can tap save again.
 */
com.android.volley.Response.ErrorListener usernameErrorListener = VolleyError -> {
    progressDialog.dismiss();
    mToast.ShowToast(ProfileEditor.this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
};

@Override
public boolean onOptionsItemSelected (
        MenuItem item) {
    // The toolbar home button ends the screen with RESULT_CANCELED, the same as the back button.
    switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }

}

@Override
public void onBackPressed() {
    // Sets the result before finish so the caller always receives RESULT_CANCELED with an empty
    // Intent.
    setResult(RESULT_CANCELED, new Intent());
    finish();
}
/**
 * Shared by the grade and field of study editors; it runs on the UI thread, as Volley delivers
 * responses there.
 */
com.android.volley.Response.Listener<String> maghtaListener = response -> {
    progressDialog.dismiss();
    // Skips showing a dialog on an activity that is already closing.
    if (isFinishing())
        return;

    try {

        // Both dialog buttons set RESULT_OK and finish, so the caller gets OK whichever button the
        // user picks.
        Public_Function.ShowJsonDialog(this, response, (dialogInterface, i) -> {
            setResult(RESULT_OK, new Intent());
            finish();

        }, (dialogInterface, i) -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });
    } catch (Exception e) {
        // If the JSON dialog cannot be shown the activity just closes, without setting a result
        // here.
        finish();
    }

};

/**
 * On a network error the editor shows a toast and closes; no result is set here, so the caller
 * gets the activity's default RESULT_CANCELED unless one was set earlier.
 */
com.android.volley.Response.ErrorListener maghtaErrorListener = VolleyError -> {
    progressDialog.dismiss();
    mToast.ShowToast(ProfileEditor.this, android.R.drawable.ic_dialog_alert, getString(R.string.http_error));
    finish();
};

/**
 * The grade page's save (ProfileEditorMaghtaSaveListener): sends the checked grade, 1 to 6 in the
 * buttons' order, when logged in.
 */
static void onMaghtaSaveClick(ProfileEditor editor, RadioButton b1, RadioButton b2, RadioButton b3, RadioButton b4, RadioButton b5, RadioButton b6, android.view.View view) {
    // Compares the stored flag to the text "1" directly, so values such as "01" that
    // Integer.valueOf would read as 1 do not pass here.
    if (!ShareData.getData(editor, "login", "0").equals("1")) return;
    // The array order fixes the grade numbers: the first button is grade 1 and the sixth is grade
    // 6.
    RadioButton[] buttons = {b1, b2, b3, b4, b5, b6};
    String grade = "";
    // Scans every button and keeps the last checked one, e.g. only b4 checked gives i equal to 3
    // and grade "4"; with none checked grade stays empty.
    for (int i = 0; i < buttons.length; i++)
        if (buttons[i].isChecked()) grade = String.valueOf(i + 1);
    // Uses the editor's own dialog and Volley listeners, so the reply is handled exactly like the
    // inline grade save in onCreate.
    editor.progressDialog.show();
    MainNetwork.SetMaghtaAndReshte(editor.getBaseContext(), editor.maghtaListener, editor.maghtaErrorListener, grade, "");
}
}
