/*
 * Downloads the guest users on a background task, shows their city names in a list and, when a row
 * is tapped, starts MainActivity with that guest's user id and a guest flag. The guests list is
 * shared by the loader and the click handler. Row positions match list indexes because the
 * adapter's names are mapped from that list in the same order. A failed load shows an error
 * dialog.
 */
package com.ralsatia.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.model.entity.app.UserGuest;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Lets a visitor without an account pick a city; the catalog then opens as that city's guest user.
 */
public class CityActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.message_empty_cities)
    TextView messageEmpty;

    /**
     * Starts empty so the click handler and isEmpty never see a null; the loader replaces it with
     * the downloaded list.
     */
    private List<UserGuest> guests = new ArrayList<>();

    /**
     * Fetches the guest users, one per city. The background step returns 200 on success and 500
     * for any exception.
     */
    private void loadCities() {
        if (!Util.isConnected(this)) {
            ErrorMessageDialog.show(this, R.string.message_no_connection);
            return;
        }

        ProgressAsync<Integer, Object> async = new ProgressAsync<>(this);
        async.setOnBackgroundListener(vs -> {
            try {
                Service service = new Service(this);
                guests = service.getUserGuest();
                // A null result from the service is treated as having no cities, so the post step
                // shows the empty message instead of failing.
                if (guests == null) guests = new ArrayList<>();
                return HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
            }
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });
        async.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_OK) {
                // The adapter holds a new list of names, not the guests themselves, so openCatalog
                // still looks up the guest in guests by position.
                list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                        StreamSupport.stream(guests).map(UserGuest::getCityName).collect(Collectors.toList())));
                // The empty message appears only after a successful load that returned zero
                // guests.
                messageEmpty.setVisibility(guests.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // Every failure, including a server error, is reported with the no-connection
                // message.
                ErrorMessageDialog.show(this, R.string.message_no_connection);
            }
        });
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Opens the catalog as the chosen city's guest: MainActivity reads both extras when no client
     * is stored.
     */
    private void openCatalog(UserGuest guest) {
        Log.i("ralsatiaApp", "Ciudad elegida: " + guest.getCityName());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.KEY_EMAIL_GUEST, guest.getUserId());
        intent.putExtra(MainActivity.KEY_USER_GUEST, Boolean.TRUE);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_city);
        ButterKnife.bind(this);

        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_cities);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Taps are matched to guests by position. Before the first load the list has no rows, so
        // no tap can arrive.
        list.setOnItemClickListener((parent, view, position, id) -> openCatalog(guests.get(position)));

        // Loading starts on every creation, rotation included, because the guests are not saved
        // across it.
        loadCities();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
