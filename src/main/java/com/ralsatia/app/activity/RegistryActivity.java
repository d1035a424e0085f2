/*
 * Drives a sign-up screen. It loads departments, cities and document types from Service in the
 * background into three spinners, and lets the user pick an address on NewAddressActivity. It then
 * validates the form, copies it into a Client, posts it and returns to SplashActivity. When the
 * launching intent carries user_email, the screen becomes a social sign-up: it prefills name and
 * email, hides the password fields and keeps a Google or Facebook id on the Client. The loader
 * fills departments, cities and documentTypeList, which the spinner listeners and buildObject read
 * back to turn selected display text into ids.
 */
package com.ralsatia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.ClientTypes;
import com.ralsatia.app.model.entity.app.DocumentTypeDto;
import com.ralsatia.app.model.entity.app.Place;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.FieldValidator;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class RegistryActivity extends AppCompatActivity {
    @BindView(R.id.scroll)
    public ScrollView scrollView;
    @BindView(R.id.name)
    public EditText name;
    @BindView(R.id.legal_name)
    public EditText legalName;
    @BindView(R.id.nit)
    public EditText nit;
    @BindView(R.id.email)
    public EditText email;
    @BindView(R.id.phone)
    public TextView phoneInAddress;
    @BindView(R.id.cellphone)
    public EditText cellphone;
    @BindView(R.id.telephone)
    public EditText telephone;
    @BindView(R.id.address)
    public TextView address;
    @BindView(R.id.reference)
    public TextView reference;
    @BindView(R.id.password)
    public EditText password;
    @BindView(R.id.confirm_password)
    public EditText confirmPassword;
    @BindView(R.id.state)
    public AppCompatSpinner stateSpinner;
    @BindView(R.id.city)
    public AppCompatSpinner citySpinner;
    @BindView(R.id.documentType)
    public AppCompatSpinner documentTypeSpinner;
    @BindView(R.id.ci)
    public EditText ci;
    @BindView(R.id.complement)
    public EditText complement;
    @BindView(R.id.linePassword)
    public LinearLayout linePassword;

    /**
     * Request code for the address screen; onActivityResult accepts a result only when it is
     * tagged with this code.
     */
    public static final int RESULT_ADDRESS = 101;
    /**
     * Null until the address screen returns one; the register button refuses to build the Client
     * while it is null.
     */
    private Address addressSelected;
    /**
     * Stays null for a normal sign-up; loadSocialProfile creates it early so the social ids
     * survive, and buildObject fills whichever instance is present.
     */
    private Client client = null;
    private List<Place> departments = new ArrayList<>();
    /**
     * Places of the department currently chosen, replaced each time the state spinner changes;
     * buildObject looks up the city id in this list.
     */
    private List<Place> cities = new ArrayList<>();
    private List<DocumentTypeDto> documentTypeList = new ArrayList<>();
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Empty for a normal sign-up and set to the social profile name otherwise; the register button
     * skips the password match when it is not empty.
     */
    private String profile_name = "";

    /**
     * Copies the form into client. Call it only when addressSelected is non-null and all three
     * spinners hold a selection, since both are dereferenced without checks.
     */
    private void buildObject() {

        if (client == null) {
            client = new Client();
        }
        // The name is stored upper-cased, and email and login both take the trimmed email, so the
        // account's login is its email address.
        client.setName(name.getText().toString().toUpperCase());
        client.setActive(false);
        client.setCreated(new Date());
        client.setEmail(email.getText().toString().trim());
        client.setPassword(password.getText().toString().trim());
        client.setLogin(email.getText().toString().trim());
        client.setInvoiceName(legalName.getText().toString());
        client.setDocumentNumber(ci.getText().toString());
        client.setTelephone(String.valueOf(telephone.getText().toString()));
        client.setCellPhone(String.valueOf(cellphone.getText().toString()));
        if(addressSelected.getDescription() == null){
            client.setAddress("");
        }else {
            client.setAddress(addressSelected.getDescription());
        }
        if(addressSelected.getReference() == null){
            client.setReference("");
        }else{
            client.setReference(addressSelected.getReference());
        }

        // Coordinates are set only as a pair; if either one is missing, both become 0.0.
        if(addressSelected.getLatitude() != null && addressSelected.getLongitude() != null ){
            client.setLatitude(addressSelected.getLatitude());
            client.setLongitude(addressSelected.getLongitude());
        }else{
            client.setLatitude(Double.valueOf("0.0"));
            client.setLongitude(Double.valueOf("0.0"));
        }

        client.setActive(true);
        // Replaces any earlier list, so repeated register taps never pile up client types.
        client.setClientTypes(new ArrayList<>());
        client.getClientTypes().add(new ClientTypes("", Enumerators.ClientType.normal, ""));
        // Each id is found by matching the spinner's display text back to the source list, and
        // get() throws if nothing matches. The register button checks first that every spinner
        // has a selection, which it lacks when loading failed or the lists came back empty.
        Long departmentId = StreamSupport.stream(departments). filter (p -> p.getDepartment().equals(stateSpinner.getSelectedItem().toString())).map(Place::getIdDepartment). findFirst () . get ();
        Long citiesId = StreamSupport.stream(cities). filter (p -> p.getCity().equals(citySpinner.getSelectedItem().toString())).map(Place::getIdCity). findFirst () . get ();
        Long documentTypeId = StreamSupport.stream(documentTypeList). filter (p -> p.getDescription().equals(documentTypeSpinner.getSelectedItem().toString())).map(DocumentTypeDto::getCode). findFirst () . get ();
        client.setDepartament(departmentId);
        client.setCity(citiesId);
        client.setComplement(complement.getText().toString());
        client.setDocumentTypeId(documentTypeId);

        // Document type 526 carries a NIT
        client.setNIT(client.getDocumentTypeId() == Enumerators.DocumentType.nit
                ? nit.getText().toString()
                : "");
        Log.d("ralsatiaApp", client.toString());
    }
    /**
     * Fetches the lookup lists off the UI thread and wires the spinners. The post listener runs on
     * the UI thread after the fetch. The two selection listeners are attached right after
     * execute(), so they are already in place when the adapters are set.
     */
    private void loadSpinner() {
        ProgressAsync<Boolean, Object> progressAsync = new ProgressAsync<>(this);
        progressAsync.setOnBackgroundListener((Void[] unused) -> {
            try {
                Service service = new Service(this);
                departments = service.getPlaces();
                // Pre-filters cities to the first place's department, which is also the first
                // entry of the state spinner. For example, places (1,A,x), (1,A,y), (2,B,z) give
                // cities x and y.
                cities = StreamSupport.stream(departments).filter(c -> c.getIdDepartment().equals(departments.get(0).getIdDepartment())).collect(Collectors.toList());
                documentTypeList = service.getDocumentType();
                return true;
            } catch (Exception ex) {
                Log.e("ralsatiaApp", ex.getMessage(), ex);
                return false;
            }
        });
        progressAsync.setOnPostListener((Boolean result) -> {
            if (result) {
                // departments holds one Place per city, so department names repeat; distinct()
                // keeps each state once, in first-seen order.
                List<String> stateList = StreamSupport.stream(departments).map(Place::getDepartment).distinct().collect(Collectors.toList());
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stateList);
                stateSpinner.setAdapter(stateAdapter);

                List<String> cityList = StreamSupport.stream(cities).map(Place::getCity).distinct().collect(Collectors.toList());
                ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityList);
                citySpinner.setAdapter(cityAdapter);

                List<String> documentTypesList = StreamSupport.stream(documentTypeList).map(DocumentTypeDto::getDescription).distinct().collect(Collectors.toList());
                ArrayAdapter<String> documentTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, documentTypesList);
                documentTypeSpinner.setAdapter(documentTypeAdapter);

            } else {
                ErrorMessageDialog.show(this, R.string.message_no_connection);
            }
        });

        progressAsync.execute();
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner lists distinct department names, so match by the selected name
                String department = adapterView.getItemAtPosition(position).toString();
                // A new adapter replaces the city list, so the previous city choice is dropped and
                // the chosen city always belongs to the chosen department.
                cities = StreamSupport.stream(departments).filter(c -> c.getDepartment().equals(department)).collect(Collectors.toList());
                List<String> cityList = StreamSupport.stream(cities).map(Place::getCity).distinct().collect(Collectors.toList());
                ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(RegistryActivity.this, android.R.layout.simple_list_item_1, cityList);
                citySpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Shows the complement field only for the CI type. For every other type it hides the field
        // and clears it, so buildObject then sends an empty complement.
        documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter holds the distinct descriptions, so the type is found by the one
                // chosen.
                long code = StreamSupport.stream(documentTypeList).filter(p -> p.getDescription().equals(adapterView.getItemAtPosition(position))).findFirst().get().getCode();

                // Document type 522 is the CI, which takes a complement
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
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void openNewAddress() {
        Intent intent = new Intent(this, NewAddressActivity.class);
        // The address template is passed in, so the address screen starts from the previous
        // choice. An empty Address is used when none has been chosen yet; the choice itself stays
        // empty until the screen returns one.
        intent.putExtra("require_sent", false);
        intent.putExtra("address_template", addressSelected != null ? addressSelected : new Address());
        // The chosen address comes back through onActivityResult under this request code.
        startActivityForResult(intent, RESULT_ADDRESS);
    }

    /**
     * Metodo principal para guardar un cliente en el servicio.
     */
    private void registerAsync() {
        // Posts client as it stands, so buildObject must have run first.
        ProgressAsync<String, Object> progressAsync = new ProgressAsync<>(this);
        // Returns an empty string on success, or else the text to show. The post listener treats
        // only "" as success, so a failure without an exception message shows the generic error.
        progressAsync.setOnBackgroundListener((Void[] unused) -> {
            // Checked before any request, so an offline device gets the no-connection text at
            // once.
            if(!Util.isConnected(this))
                return getString(R.string.message_no_connection);

            try {

                Service service = new Service(this);

                service.postClient(client);
                return "";
            } catch (Exception ex) {
                Log.e("ralsatiaApp", ex.getMessage(), ex);
                return ex.getMessage() != null ? ex.getMessage() : getString(R.string.message_error);
            }
        });
        progressAsync.setOnPostListener((String message) -> {
            if (message.isEmpty()) {
                // On success the text comes from the Remote Config key message_register_completed;
                // pressing OK opens SplashActivity and closes this screen.
                ErrorMessageDialog.show(this, remoteConfig.getString("message_register_completed"), R.string.ok, accepted -> {
                    startActivity(new Intent(this, SplashActivity.class));
                    finish();
                });
            } else {
                ErrorMessageDialog.show(this, message, getString(R.string.ok));
            }
        });
        // With SERIAL_EXECUTOR, this task waits behind any other task queued on that executor, so
        // quick repeated submits are sent one after another.
        progressAsync.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored, so an earlier address stays selected.
        if (requestCode == RESULT_ADDRESS && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("address_selected")) {
                // A returned null replaces any earlier choice, so the next register tap asks for
                // an address again.
                addressSelected = (Address) data.getSerializableExtra("address_selected");
                if (addressSelected != null) {
                    address.setVisibility(View.VISIBLE);
                    address.setText(addressSelected.getDescription());
                    reference.setVisibility(View.VISIBLE);
                    reference.setText(addressSelected.getReference());
                } else {
                    ErrorMessageDialog.show(this, R.string.message_no_address_selected);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_registry);
        // The bound fields are null until this call, so it must come before any listener or view
        // access below.
        ButterKnife.bind(this);

        profile_name ="";

        // Mirrors every edit of name into legalName, overwriting whatever was typed there.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                legalName.setText(name.getText());
            }
        });

        findViewById(R.id.addressSelected).setOnClickListener((View view) ->
                openNewAddress());
        findViewById(R.id.action_register).setOnClickListener((View v) -> {

            // Social sign-up hides the password fields, so the match check runs only when
            // profile_name is empty.
            Boolean areSamePassword=true;
            if(profile_name.isEmpty()){
                areSamePassword=FieldValidator.areSamePasswords(password, confirmPassword);
            }

            // Name, legal name, document number and email must pass, the email must be well
            // formed, and at least one of the two phone fields must pass.
            if (!FieldValidator.areCorrectFields(3, name, legalName, ci, email) ||
                    !FieldValidator.isValidEmail(email) ||
                    !areSamePassword ||
                    !(FieldValidator.areCorrectFields(telephone) ||
                            FieldValidator.areCorrectFields(cellphone)))
                return;

            // One phone field may have been flagged above even though the other passed, so both
            // errors are cleared.
            telephone.setError(null);
            cellphone.setError(null);

            // The spinners stay empty when their lists did not load.
            if (stateSpinner.getSelectedItem() == null || citySpinner.getSelectedItem() == null
                    || documentTypeSpinner.getSelectedItem() == null) {
                ErrorMessageDialog.show(this, R.string.message_no_connection);
                return;
            }

            // Without an address, the dialog offers to open the address screen directly.
            if (addressSelected != null) {
                buildObject();
                registerAsync();
            } else {
                ErrorMessageDialog.show(this, R.string.message_no_address_selected, R.string.add, accepted -> {
                    openNewAddress();
                });
            }
        });

        // The address line stays hidden until an address is chosen, and reference shows the prompt
        // meanwhile.
        reference.setText(getString(R.string.message_select_address));
        address.setVisibility(View.GONE);
        phoneInAddress.setVisibility(View.GONE);
        // remoteConfig is assigned just after this; registerAsync reads it only in its post
        // listener after a submit.
        loadSpinner();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        loadSocialProfile();
    }

    /**
     * Switches to social sign-up when the intent has user_email: the password row is hidden, the
     * email is locked, and a Client is created early to hold the profile name, email and one
     * social id. Without user_email, the form stays an email-and-password sign-up.
     */
    private void loadSocialProfile() {
        documentTypeSpinner.setSelection(0);
        Intent myIntent = this.getIntent();
        String user_email = myIntent.getStringExtra("user_email");
        if (user_email == null) {
            linePassword.setVisibility(View.VISIBLE);
            email.setEnabled(true);
        }
        else {
            linePassword.setVisibility(View.GONE);
            email.setEnabled(false);
            client = new Client();
            client.setEmail(myIntent.getStringExtra("user_email"));
            client.setName(myIntent.getStringExtra("profile_name"));
            profile_name=client.getName();
            email.setText(client.getEmail().toString());
            name.setText(client.getName());

            // A Google id takes precedence, and the other id is cleared so that only one social id
            // is kept.
            if (myIntent.getStringExtra("google_user_id") != null) {
                client.setGoogleID(myIntent.getStringExtra("google_user_id"));
                client.setFacebookID(null);
            }else if (myIntent.getStringExtra("fb_user_id") != null) {
                client.setFacebookID(myIntent.getStringExtra("fb_user_id"));
                client.setGoogleID(null);
            }else  {
                client.setGoogleID(null);
                client.setFacebookID(null);
            }
        }

    }
}
