/*
 * Lists the signed-in client's addresses, fetched from the service and cached in
 * AddressPreferences, and lets the user pick, edit, delete or add one. Intent extras read in
 * onCreate choose the mode. With ACTION_RETURN_ADDRESS, a tap either returns the address as the
 * activity result or, with KEY_SHOW_BACK, makes it the default and opens MainActivity. With
 * ACTION_EDIT_ADDRESS, a tap opens an edit/delete context menu. The fields list and selected carry
 * state between list taps, the background tasks and their callbacks, and every OK result from the
 * address form triggers a reload.
 */
package com.ralsatia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.dialog.PromotionDialog;
import com.ralsatia.app.dialog.YesNoAlertDialog;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PickAddressActivity extends AppCompatActivity {
	/**
	 * Intent extra keys; for KEY_SHOW_NEW and KEY_SHOW_BACK only their presence is checked, never
	 * their value.
	 */
	public static final String KEY_GOTO_MAIN = "goto_main";
	public static final String KEY_ACTION_REQUIRED = "need_return";
	public static final String KEY_NEW_ADDRESS = "new_address";
	public static final String KEY_ADDRESS_SELECTED = "selected";
	public static final String KEY_SHOW_NEW = "show_new";
	public static final String KEY_PROMOTIONS = "PROMOTIONS";
	public static final String KEY_SHOW_BACK = "show_back";
	/**
	 * Request codes given to startActivityForResult for NewAddressActivity; onActivityResult
	 * reloads after an OK result from either.
	 */
	public static final int RESULT_NEW_ADDRESS = 1001;
	public static final int RESULT_EDIT_ADDRESS = 1002;

	@BindView(R.id.list) ListView listView;
	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.message_empty_cart) TextView emptyList;

	private List<Promotion> promotions = new ArrayList<>();

	/**
	 * Backing list of the current adapter; load replaces this reference from its background step,
	 * while deleteAddress removes from it in place.
	 */
	private List<Address> list = new ArrayList<>();
	/**
	 * Read from KEY_ACTION_REQUIRED; stays 0 when absent, which installs no tap handler, so rows
	 * are display only.
	 */
	private int actionRequired = 0;
	/**
	 * Cleared when KEY_SHOW_NEW is present; it also suppresses the options menu and the context
	 * menu.
	 */
	private boolean showNew = true;

	// Used to pass the selected address from the context menu
	private Address selected;
	/**
	 * Values of KEY_ACTION_REQUIRED that onCreate and the Adapter compare against.
	 */
	public static final int ACTION_RETURN_ADDRESS = 100;
	public static final int ACTION_EDIT_ADDRESS = 101;

	private PromotionDialog promotionDialog;

	@SuppressLint("SimpleDateFormat")
	private void confirmAddress(final Address address){
		// A non-null cost means the note is shown first, with _MONTO_ replaced by the formatted
		// cost and _FECHA_ by the delivery date as dd/MM/yyyy. The address becomes the default
		// only when the user accepts, and only this branch forwards promotions to MainActivity.
		if(address.getCost() != null){
			
			ErrorMessageDialog.show(this,
					address.getNote().replace("_MONTO_", Util.formatDouble(address.getCost())).replace("_FECHA_", new SimpleDateFormat("dd/MM/yyyy").format(address.getDeliveryDate())),
					getString(R.string.accept), b->{
						AddressPreferences.setDefault(this, address);
						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtra(KEY_PROMOTIONS, (Serializable) promotions);
						startActivity(intent);
						finish();
					});
		}else{
			AddressPreferences.setDefault(this, address);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	private void deleteAddress(){
		// The background step maps its outcome to HTTP status codes: 401 for an invalid token, 200
		// when the service reports the delete done, and 500 for a refusal or any exception.
		ProgressAsync<Integer, Object> async = new ProgressAsync<>(this, getString(R.string.deleting));
		async.setOnBackgroundListener(vs->{
			try {
				Service service = new Service(this);
				if(!service.isValidToken())
					return HttpURLConnection.HTTP_UNAUTHORIZED;
				if(service.deleteAddress(selected))
					return HttpURLConnection.HTTP_OK;
			} catch (Exception e){
				Log.e("ralsatiaApp", e.getMessage(), e);
			}
			return HttpURLConnection.HTTP_INTERNAL_ERROR;
		});

		async.setOnPostListener(integer->{
			if(integer == HttpURLConnection.HTTP_UNAUTHORIZED)
				App.runLoginActivity(this);
			else if(integer == HttpURLConnection.HTTP_OK){
				ErrorMessageDialog.show(this, R.string.message_address_deleted);
				// If selected is not found in the current list, a full reload is done instead of
				// patching the adapter and the cache.
				if(list.remove(selected)) {
					((Adapter)listView.getAdapter()).notifyDataSetChanged();
					AddressPreferences.save(this, list);
				} else
					load();
				// Cleared so a later context menu cannot act on the deleted address.
				selected = null;
			} else
				ErrorMessageDialog.show(this, R.string.message_error_deleting_address);
		});
		async.execute();
	}

	/**
	 * Only sets the result; the caller must finish the activity for the opener to receive it.
	 */
	private void returnAddress(Address address){
		Intent intent = new Intent();
		intent.putExtra(KEY_ADDRESS_SELECTED, address);
		setResult(Activity.RESULT_OK, intent);
	}

	//Muestra antes de eliminar la dirección
	private void showAlertDelete(){
		// Deletion is refused while one address remains, so this screen never removes the last
		// address.
		if(list.size() == 1) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.message_not_posible_delete_last_address))
					.setPositiveButton(android.R.string.ok, (di, i) -> di.dismiss()).show();
		}else{
			YesNoAlertDialog.show(this, R.string.message_confirm_delete_address, R.drawable.ic_delete_forever_gray_128dp, true,
					b -> {
						if(b)
							deleteAddress();
					});
		}
	}

	/**
	 * Shows the empty message in place of the list when there are no addresses; called after each
	 * load.
	 */
	private void updateEmptyMessage(){
		if(list.isEmpty()){
			emptyList.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			emptyList.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.addAddress)
	public void addAddress() {
		// Fixed cap on stored addresses; at 1000 or more, a non-cancelable dialog is shown instead
		// of opening the form.
		Long limit_add = 1000L;
		Log.d("ralsatiaApp", "Limit Address : "+limit_add);
		if (list.size() < limit_add){


			Intent intent = new Intent(this, NewAddressActivity.class);
			// Prefills the new form's phone fields from the first address, turned into strings by
			// the + "" concatenation.
			if(list != null && !list.isEmpty()) {
				intent.putExtra("address_phone", list.get(0).getTelephone() + "");
				intent.putExtra("address_cellphone", list.get(0).getCellphone() + "");
			}
			startActivityForResult(intent, RESULT_NEW_ADDRESS);

		}else {

			new AlertDialog.Builder(this).setMessage(getString(R.string.message_limit_address, String.valueOf(limit_add)))
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, (di, i) ->{

					di.dismiss();

					}).show();
		}
	}

	public void load(){
		// Runs on the serial executor so overlapping loads, such as one from onCreate and one from
		// onActivityResult, run one after another.
		ProgressAsync<Integer, Object> async = new ProgressAsync<>(this);
		async.setOnBackgroundListener(vs->{
			try{
				Client client = ClientPreferences.get(this);
				Service service = new Service(this);
				if(!service.isValidToken())
					return HttpURLConnection.HTTP_UNAUTHORIZED;

				// Without a client or login, an empty list is shown and also saved to the cache.
				if(client != null && client.getLogin() != null)
					list = service.getAddress(client.getLogin());
				else
					list = new ArrayList<>();

				AddressPreferences.save(this, list);
				return HttpURLConnection.HTTP_OK;
			} catch (Exception e) {
				Log.e("ralsatiaApp", e.getMessage(), e);
			}
			return HttpURLConnection.HTTP_INTERNAL_ERROR;
		});
		// Any result but 401, including 500 after an error, rebuilds the adapter from the current
		// list, so a failed fetch shows the previous or initial list again.
		async.setOnPostListener((integer)->{
			if(integer == HttpURLConnection.HTTP_UNAUTHORIZED)
				App.runLoginActivity(this);
			else {
				listView.setAdapter(new Adapter(this, list));
				updateEmptyMessage();
			}
		});
		async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; any OK result, from either request code, clears the
		// selection and reloads.
		if(resultCode != Activity.RESULT_OK)
			return;

		if(requestCode == RESULT_NEW_ADDRESS){
			if(data.hasExtra(KEY_NEW_ADDRESS)){
				Address newAddress = (Address) data.getSerializableExtra(KEY_NEW_ADDRESS);
				ErrorMessageDialog.show(this, R.string.message_address_created);
			}
		}
		selected = null;
		load();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.edit:
				Intent intent = new Intent(this, NewAddressActivity.class);
				intent.putExtra("address_template", selected);
				startActivityForResult(intent, PickAddressActivity.RESULT_EDIT_ADDRESS);
				break;
			case R.id.delete:
				showAlertDelete();
				break;
		}
		return true;
	}

	@Override protected void onCreate(Bundle state) {
		super.onCreate(state);
		Util.loadTheme(this);
		setContentView(R.layout.activity_pickaddress);
		ButterKnife.bind(this);

		// Forces the toolbar background fully opaque (alpha 255).
		toolbar.getBackground().setAlpha(255);
		setSupportActionBar(toolbar);

		if(getIntent().hasExtra(KEY_ACTION_REQUIRED))
			actionRequired = getIntent().getIntExtra(KEY_ACTION_REQUIRED, 0);
		if(getIntent().hasExtra(KEY_SHOW_NEW)) {
			showNew = false;
			findViewById(R.id.addAddress).setVisibility(View.GONE);
		}

		// Null when the extra is absent; confirmAddress then forwards null to MainActivity.
		promotions = (List<Promotion>) getIntent().getSerializableExtra(KEY_PROMOTIONS);

		// With KEY_SHOW_BACK there is no up button, and tapping an address confirms it as default
		// instead of returning it.
		if(getIntent().hasExtra(KEY_SHOW_BACK)){
			getSupportActionBar().setTitle(R.string.pick_address);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		} else {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The adapter starts on the empty list; load swaps in a new adapter once the fetch
		// finishes.
		listView.setAdapter(new Adapter(this, list));
		if(actionRequired == ACTION_RETURN_ADDRESS) {
			listView.setOnItemClickListener((p, v, pos, id)->{
				if(getIntent().hasExtra(KEY_SHOW_BACK)){
					confirmAddress(list.get(pos));
				}else{
					returnAddress(list.get(pos));
					finish();
				}

			});
		}

		if(actionRequired == ACTION_EDIT_ADDRESS){
			registerForContextMenu(listView);
			listView.setOnItemClickListener((p, v, pos, id)->{
				selected = list.get(pos);
				openContextMenu(v);
			});
			// Returning false leaves the long press unhandled, so the registered context menu
			// still opens, now with selected set.
			listView.setOnItemLongClickListener((p,v,pos,id)->{
				selected = list.get(pos);
				return false;
			});
		}
		load();
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// With showNew false the menu stays empty, so edit and delete are unavailable.
		if(selected != null && showNew) {
			menu.setHeaderTitle(selected.getDescription());
			getMenuInflater().inflate(R.menu.menu_address, menu);
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		if(showNew)
			getMenuInflater().inflate(R.menu.pick_address, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_add_new:
				addAddress();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Renders one row per address and reads actionRequired from the enclosing activity.
	 */
	public class Adapter extends ArrayAdapter<Address> {
		private final Context context;

		private Adapter(Context context, List<Address> addresses) {
			super(context, R.layout.item_address, addresses);
			this.context = context;
		}

		@Override public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; the recycled view argument is not reused.
			View rowView = inflater.inflate(R.layout.item_pick_address, null);
			TextView address = (TextView)rowView.findViewById(R.id.address);
			TextView reference  = (TextView)rowView.findViewById(R.id.reference);
			TextView phone = (TextView) rowView.findViewById(R.id.phone);

			// Rows read the adapter's own list, which a reload in the background does not replace.
			Address p = getItem(position);
			address.setText(p.getDescription());
			if(p.getReference() != null && !p.getReference().trim().isEmpty()) {
				reference.setVisibility(View.VISIBLE);
				reference.setText(p.getReference());
			}else
				reference.setVisibility(View.GONE);

			phone.setVisibility(View.VISIBLE);
			// Example: telephone 0 and cellphone 5 give "Teléfono: 5"; two nonzero numbers are
			// joined by " - "; both 0 hide the line.
			if(p.getTelephone() != 0 && p.getCellphone() != 0) {
				phone.setText("Teléfono: " + p.getTelephone() + " - " + p.getCellphone());
			}else{
				if(p.getTelephone() == 0 && p.getCellphone() == 0)
					phone.setVisibility(View.GONE);
				else
					phone.setText(p.getTelephone() != 0 ? "Teléfono: "+p.getTelephone() : "Teléfono: "+p.getCellphone());
			}
			// The arrow appears only in the mode where a tap returns or confirms the address.
			if(actionRequired != ACTION_RETURN_ADDRESS)
				rowView.findViewById(R.id.arrow).setVisibility(View.GONE);
			return rowView;
		}


	}
}
