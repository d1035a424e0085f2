/*
 * Shows and edits the signed-in client's profile, and lets the client change the password or
 * delete the account. onCreate reads the client from ClientPreferences, fills the fields, and
 * downloads document types in the background; when they arrive it fills the spinner and selects
 * the client's type, and the spinner's choice shows or hides the complement field. Saving
 * validates the form and runs updateProfile, which copies the form into the shared client, puts it
 * to the service and stores it locally. Deletion runs two tasks in order: CallValidateAccount
 * emails a four-digit code the user must type back, and only a match starts CallDeleteProfile.
 * Every background step checks the token first and sends the user to login when it is not valid.
 */
package com.ralsatia.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.ClientTypes;
import com.ralsatia.app.model.entity.app.DocumentTypeDto;
import com.ralsatia.app.model.entity.app.FactorAuthentication;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.FieldValidator;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;
import com.bumptech.glide.Glide;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class ProfileActivity extends AppCompatActivity {

    @BindView(R.id.name)
    EditText name;

    @BindView(R.id.legal_name)
    EditText legalName;

    @BindView(R.id.nit)
    EditText nit;

    @BindView(R.id.ci)
    EditText ci;

    @BindView(R.id.email)
    EditText email;

    @BindView(R.id.telephone)
    EditText phone;

    @BindView(R.id.cellphone)
    EditText cellphone;

    @BindView(R.id.complement)
    EditText complement;

    @BindView(R.id.save)
    Button save;

    @BindView(R.id.changePassword)
    Button changePassword;

    @BindView(R.id.delete)
    Button deleteProfile;

    @BindView(R.id.backButton)
    ImageView backButton;

    @BindView(R.id.documentType)
    public AppCompatSpinner documentTypeSpinner;

    /**
     * Starts empty and is replaced by the service list in the download post listener.
     * updateProfile and the spinner listener find codes by matching descriptions against this
     * list, so both rely on the download having finished.
     */
    private List<DocumentTypeDto> documentTypeList;
    /**
     * Holds distinct descriptions, not DocumentTypeDto objects, so a spinner position is found by
     * description and need not equal an index in documentTypeList.
     */
    private ArrayAdapter<String> documentTypeAdapter;

    private ScrollView scrollView;

    /**
     * Loaded once in onCreate; updateProfile changes this same object before saving it, and
     * setClientTypeFeatures and the delete-code dialog read it.
     */
    private Client client = null;

    /**
     * Runs only after a successful deletion, before the splash screen starts: it clears Glide's
     * memory cache, the cart and the stored session, then removes three keys from the
     * "ralsatiaApp" preferences; apply writes them in the background.
     */
    private void clean() {
        Glide.get(this).clearMemory();
        CartPreferences.cleanCart(this);
        ClientPreferences.logout(this);
        SharedPreferences sharedPref = getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("userType");
        editor.remove("default");
        editor.remove("address");
        editor.apply();

    }

    /**
     * An empty or null value returns false before the pattern is tried.
     */
    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Turns off every profile field and the save button when any one of the client's types is
     * employee, pdv or institutional. Nothing here turns them back on, so one matching type is
     * enough. The change-password, delete and back controls stay active.
     */
    private void setClientTypeFeatures() {
        for (ClientTypes t : client.getClientTypes()) {
                if (t.getTypeId().equals(Enumerators.ClientType.employee) || t.getTypeId().equals(Enumerators.ClientType.pdv) || t.getTypeId().equals(Enumerators.ClientType.institutional)) {
                name.setEnabled(false);
                legalName.setEnabled(false);
                ci.setEnabled(false);
                nit.setEnabled(false);
                email.setEnabled(false);
                phone.setEnabled(false);
                cellphone.setEnabled(false);
                save.setEnabled(false);
                complement.setEnabled(false);
                documentTypeSpinner.setEnabled(false);
            }
        }
    }

    private void updateProfile() {

        // The background listener returns an HTTP status code, and the post listener picks the UI
        // outcome from it.
        ProgressAsync<Integer, Object> async = new ProgressAsync<>(this);
        async.setOnBackgroundListener(vs -> {
            try {

                //get fields
                client.setName(name.getText().toString());
                client.setInvoiceName(legalName.getText().toString());
                client.setDocumentNumber(ci.getText().toString());
                client.setEmail(email.getText().toString());
                //set complement
                client.setComplement(complement.getText().toString());
                client.setTelephone(phone.getText().toString());
                client.setCellPhone(cellphone.getText().toString());
                // The selected spinner text is matched against the downloaded descriptions, and
                // the first match supplies the code; the NIT rule on the next lines then uses that
                // code.
                Long selectedDocumentType = StreamSupport.stream(documentTypeList).filter(item -> item.getDescription().equals(documentTypeSpinner.getSelectedItem().toString())).map(DocumentTypeDto::getCode).findFirst().get();
                client.setDocumentTypeId(selectedDocumentType);
                // the NIT is only kept for document type 526
                client.setNIT((client.getDocumentTypeId() == Enumerators.DocumentType.nit) ? nit.getText().toString() : "");
                //create service
                Service service = new Service(this);
                // The token is checked only after the fields are copied, so an unauthorized result
                // leaves the in-memory client changed but not stored.
                if (!service.isValidToken())
                    return HttpURLConnection.HTTP_UNAUTHORIZED;

                service.putClient(client);
                // The client is stored locally only after putClient returns without throwing.
                ClientPreferences.save(this, client);
                return HttpURLConnection.HTTP_OK;
            } catch (Exception ex) {
                Log.e("ralsatiaApp", ex.getMessage(), ex);
                // Any exception, whether from reading the form, the code lookup or the network,
                // becomes 500 and shows the login_no_valid dialog.
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        });
        async.setOnPostListener(result -> {
            switch (result) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    App.runLoginActivity(this);
                    break;
                case HttpURLConnection.HTTP_OK:
                    // RESULT_OK tells the calling screen that the profile changed before this one
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this)
                            .setMessage(R.string.login_no_valid)
                            .setIcon(android.R.drawable.ic_dialog_alert);
                    errorBuilder.show();
                    break;
            }
        });
        // SERIAL_EXECUTOR runs tasks one at a time, so a save started early waits behind the
        // document-type download queued in onCreate.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        client = ClientPreferences.get(this);
        save.setText(getString(R.string.edit_profile));
        //create the arrayList of document types
        documentTypeList = new ArrayList<>();
        //create the arrayList of spinner
        documentTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, StreamSupport.stream(documentTypeList).map(DocumentTypeDto::getDescription).distinct().collect(Collectors.toList()));
        documentTypeSpinner.setAdapter(documentTypeAdapter);

        //set the listener for the button edit profile
        save.setOnClickListener(view -> {
            // Name, legal name, document number and email must pass areCorrectFields with 3, the
            // email must be valid, and at least one phone number must pass. Because of the OR,
            // cellphone is not checked when phone passes. Errors on both phone fields are then
            // cleared, since only one of them is required.
            if (FieldValidator.areCorrectFields(3, name, legalName, ci, email) && FieldValidator.isValidEmail(email) && (FieldValidator.areCorrectFields(phone) || FieldValidator.areCorrectFields(cellphone)))
            {
                phone.setError(null);
                cellphone.setError(null);
                updateProfile();
            }
        });
        //set the listener for the button change password
        changePassword.setOnClickListener(view -> {
            startActivity(new Intent(ProfileActivity.this, ChangePasswordActivity.class));
        });
        //set the listener for the button delete account
        deleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this).setMessage(R.string.action_delete_profile).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming only starts the code check; the account is deleted later,
                        // after the emailed code is entered.
                        new CallValidateAccount().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
        //fill the fields with the client data
        email.setEnabled(false);
        // The email can't be edited, but its text is still sent by updateProfile and used by both
        // deletion tasks.
        email.setFocusable(false);
        name.setText(client.getName());
        legalName.setText(client.getInvoiceName());
        nit.setText(client.getNIT());
        ci.setText(client.getDocumentNumber());
        email.setText(client.getEmail());
        phone.setText(client.getTelephone());
        cellphone.setText(client.getCellPhone());
        //Complement
        if (client.getComplement() != null) {
            // A null complement leaves the field as it is in the layout.
            complement.setText(client.getComplement());
        }
        // Download document types
        ProgressAsync<Integer, Object> progressAsyn = new ProgressAsync<>(this);
        // The download runs without a progress dialog, so the form stays usable while it loads.
        progressAsyn.setHideProgressDialog(true);
        progressAsyn.setOnBackgroundListener(vs -> {
            try {
                Service service = new Service(this);
                if (!service.isValidToken())
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                documentTypeList = service.getDocumentType();
                return HttpURLConnection.HTTP_OK;
            } catch (Exception ex) {
                Log.e("ralsatiaApp", ex.getMessage(), ex);
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        });
        progressAsyn.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else if (result == HttpURLConnection.HTTP_OK) {
                // The adapter is refilled with distinct descriptions, the same way it was built in
                // onCreate.
                documentTypeAdapter.clear();
                documentTypeAdapter.addAll(StreamSupport.stream(documentTypeList).map(DocumentTypeDto::getDescription).distinct().collect(Collectors.toList()));
                documentTypeSpinner.setAdapter(documentTypeAdapter);
                // A null or non-positive stored type selects the first item. Otherwise the type
                // whose code equals the stored id is chosen, falling back to the first entry in
                // documentTypeList; its description then gives the adapter position. For example,
                // if no code matches, the first type's description is looked up.
                if (client.getDocumentTypeId() != null && client.getDocumentTypeId() > 0) {
                    DocumentTypeDto defaultDocumentType = documentTypeList.get(0);
                    DocumentTypeDto selectedDocumentType = StreamSupport.stream(documentTypeList).filter(p -> p.getCode().equals(client.getDocumentTypeId())).findFirst().orElse(defaultDocumentType);
                    documentTypeSpinner.setSelection(documentTypeAdapter.getPosition(selectedDocumentType.getDescription()));
                } else {
                    documentTypeSpinner.setSelection(0);
                }
            } else {
                // Any other result shows an error whose OK button closes the screen, since the
                // form can't map document types without the list.
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this).setMessage(R.string.message_error).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                errorBuilder.show();
            }
        });
        progressAsyn.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // the complement is only shown for document type 522
        documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner lists distinct descriptions, so the type is found by the one chosen.
                long code = StreamSupport.stream(documentTypeList).filter(p -> p.getDescription().equals(parent.getItemAtPosition(position))).findFirst().get().getCode();
                // For the ci type the complement is shown and the document hint reads as CI. For
                // any other type the complement is hidden and emptied, so updateProfile sends an
                // empty complement.
                if (code == Enumerators.DocumentType.ci) {
                    complement.setVisibility(View.VISIBLE);
                    ci.setHint(R.string.ci);
                } else {
                    complement.setVisibility(View.GONE);
                    complement.setText("");
                    ci.setHint(R.string.mydocument);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The password button is shown only when the client has neither a Facebook nor a Google
        // id.
        changePassword.setVisibility(client.getFacebookID() == null && client.getGoogleID() == null ? View.VISIBLE : View.GONE);
        // Regresar
        backButton.setOnClickListener(click -> {
            finish();
        });

        // This runs last, after the fields are filled, so disabling them is not undone by later
        // setup.
        setClientTypeFeatures();
    }

    /**
     * Written by CallValidateAccount's background step and compared in its code dialog; each run
     * of that task makes a new code.
     */
    private String codeAuthentificacion;

    /**
     * Result codes: 0 for an exception, 1 when validateAccount returns false, 2 when the code was
     * sent, 3 for an invalid email, and 401 for a token that is not valid.
     */
    private class CallValidateAccount extends AsyncTask<Integer, Void, Integer> {

        private ProgressDialog progressDialog;
        private String myMessage;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ProfileActivity.this, null, getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // The email is checked before the token, so a bad address never reaches the
                // service.
                if (!isValidEmail(email.getText().toString())) {
                    return 3;
                }
                Service service = new Service(ProfileActivity.this);
                if (!service.isValidToken())
                    return HttpURLConnection.HTTP_UNAUTHORIZED;

                //new code authentication representation
                SecureRandom random = new SecureRandom();
                // The value is in 0–9999, and %04d pads it to four digits; for example, 42 becomes
                // "0042".
                codeAuthentificacion = String.format("%04d", random.nextInt(10000));
                //Set
                FactorAuthentication model = new FactorAuthentication();
                model.setCode(codeAuthentificacion);
                model.setEmail(email.getText().toString());
                model.setPassword("PASSWORD_PLACEHOLDER");
                if (service.validateAccount(model)) {
                    return 2;
                } else {
                    return 1;
                }

            } catch (Exception ex) {
                // The message may be null; onPostExecute then falls back to a resource string.
                myMessage = ex.getMessage();
                ex.printStackTrace();
                Log.e("ralsatiaApp", ex.getMessage());
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is dismissed before any result dialog is shown.
            progressDialog.dismiss();
            AlertDialog.Builder builder;
            switch (result) {
                case 1:
                    builder = new AlertDialog.Builder(ProfileActivity.this).setMessage(myMessage != null ? myMessage : getString(R.string.registry_service_message));
                    builder.show();
                    break;
                case 2:
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(ProfileActivity.this);
                    View mView = getLayoutInflater().inflate(R.layout.dialog_delete_profile, null);
                    mBuilder.setView(mView);
                    final EditText myCode = (EditText) mView.findViewById(R.id.myCode);
                    final TextView message = (TextView) mView.findViewById(R.id.message);
                    // The "@" in the message resource is replaced with the stored client email.
                    message.setText(getString(R.string.registry_sent_code_authentication).replace("@", client.getEmail()));
                    mBuilder.setPositiveButton(R.string.confirm, (dialog, id) -> {
                        // The typed value is trimmed and compared with the sent code. A match
                        // starts deletion, and a mismatch only shows invalid_code, so the user
                        // must press delete again to get a new code.
                        if (codeAuthentificacion.equals(myCode.getText().toString().trim())) {
                            new CallDeleteProfile().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(ProfileActivity.this).setMessage(getString(R.string.invalid_code));
                            mBuilder1.show();
                        }
                    });
                    mBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> {
                        dialog.dismiss();
                    });
                    AlertDialog mDialog = mBuilder.create();
                    mDialog.show();
                    break;
                case 3:
                    builder = new AlertDialog.Builder(ProfileActivity.this).setMessage(getString(R.string.email_invalid));
                    builder.show();
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    App.runLoginActivity(ProfileActivity.this);
                    break;
                case 0:
                    builder = new AlertDialog.Builder(ProfileActivity.this).setMessage(myMessage != null ? myMessage : getString(R.string.message_error));
                    builder.show();
                    break;
            }
        }
    }

    /**
     * Sends the delete request for the email shown on the form. On success a dialog that can't be
     * cancelled appears, and its OK button clears local data and restarts at the splash screen.
     */
    private class CallDeleteProfile extends AsyncTask<Integer, Void, Integer> {

        private ProgressDialog progressDialog;
        /**
         * Starts empty so onPostExecute can tell whether a service error message is available.
         */
        private String errorService = "";

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ProfileActivity.this, null, getString(R.string.loading));
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                Service service = new Service(ProfileActivity.this);
                if (!service.isValidToken())
                    return HttpURLConnection.HTTP_UNAUTHORIZED;

                FactorAuthentication model = new FactorAuthentication();
                model.setEmail(email.getText().toString());
                model.setPassword("PASSWORD_PLACEHOLDER");
                service.deleteAccount(model);
                return HttpURLConnection.HTTP_OK;
            } catch (Exception ex) {
                ex.printStackTrace();
                errorService = ex.getMessage();
                Log.e("ralsatiaApp", ex.getMessage());
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(ProfileActivity.this);
            } else {
                AlertDialog.Builder builder;
                if (result == HttpURLConnection.HTTP_OK) {
                    // Because the dialog can't be cancelled, the user has to press OK, so clean
                    // and the restart always run after a deletion.
                    builder = new AlertDialog.Builder(ProfileActivity.this).setMessage(R.string.delete_profile_done).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Local data is cleared before SplashActivity starts, so the splash
                            // screen sees a logged-out state.
                            clean();
                            startActivity(new Intent(ProfileActivity.this, SplashActivity.class));
                            finish();
                        }
                    }).setCancelable(false);
                } else {
                    // The service error text is preferred; when it is empty, login_no_valid is
                    // shown instead.
                    builder = new AlertDialog.Builder(ProfileActivity.this).setMessage(errorService.isEmpty() ? getString(R.string.login_no_valid) : errorService).setIcon(android.R.drawable.ic_dialog_alert);
                }
                builder.show();
            }

        }
    }

}
