/*
 * Runs the store's main screen. It reads the signed-in client from preferences, or guest details
 * from the launching intent, then downloads the catalog in the background and shows its distinct
 * divisions as a grid. Choosing a division fills a family spinner and a brand grid, and choosing a
 * brand or submitting a search loads paged products into an endless list. The division, family and
 * brand selection, the loaded product list and the age-consent flags are shared fields. Every
 * load, resume and removal copies the cart stored in CartPreferences back into the products, and
 * back presses step out from brand to division to leaving the screen.
 */
package com.ralsatia.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralsatia.app.IdlingResource.DivisionIdlingResource;
import com.ralsatia.app.R;
import com.ralsatia.app.ViewModels.MainViewModel;
import com.ralsatia.app.adapter.BrandAdapter;
import com.ralsatia.app.adapter.DivisionAdapter;
import com.ralsatia.app.adapter.ProductAdapter;
import com.ralsatia.app.broadcast.InternetConnectionReceiver;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.dialog.PromotionDialog;
import com.ralsatia.app.dialog.RemoveAlertDialog;
import com.ralsatia.app.dialog.YesNoAlertDialog;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Catalog;
import com.ralsatia.app.model.entity.Division;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.sale.OrderDetail;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.EndlessRecyclerViewScrollListener;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;
import com.ralsatia.app.util.GlideOptions;
import com.ralsatia.app.util.ImagesPaths;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Column count for the brand grid built in loadBrands.
     */
    private static final int BRAND_NUMBER_COLUMNS = 3;
    /**
     * Column count for the division grid built in initDivisionGrid.
     */
    private static final int GRID_NUMBER_COLUMNS = 3;
    /**
     * Request code used when MyCartActivity is started from the drawer or the cart button.
     * onActivityResult does not act on it.
     */
    private static final int RESULT_ORDER = 1;
    /**
     * Request code for ProfileActivity. A RESULT_OK reply with this code reloads the client and
     * redraws the drawer header.
     */
    public static final int RESULT_UPDATED_PROFILE = 10002;
    private static final String PRODUCTS_INSTANCE = "products";
    /**
     * Intent extra holding the serialized promotion list that initPromotions shows.
     */
    public static final String KEY_PROMOTIONS = "PROMOTIONS";
    /**
     * Intent extra with the guest's email, read only when no client is stored.
     */
    public static final String KEY_EMAIL_GUEST = "email_guest";
    /**
     * Intent extra telling whether the user is a guest. It decides which drawer items show and
     * which Service endpoints are called.
     */
    public static final String KEY_USER_GUEST = "user_guest";
    /**
     * Optional intent extra. When it is true, the promotion dialog is not shown on create.
     */
    public static final String KEY_BANNER_IS_HIDDEN = "bannerIsHidden";


    @BindView(R.id.items)
    TextView items;
    @BindView(R.id.totalInCart)
    Button totalInCart;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.bannerImage)
    ImageView bannerImage;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.categoryMenu)
    RecyclerView categoryMenu;
    @BindView(R.id.progress_loading)
    ProgressBar loading;
    @BindView(R.id.progress_load_more)
    ProgressBar loadMore;

    @BindView(R.id.message_no_products)
    TextView messageNoProducts;

    @BindView(R.id.familyBanner)
    RelativeLayout familyBanner;

    @BindView(R.id.menus)
    LinearLayout menus;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    /**
     * Swipe control
     */
    SwipeRefreshLayout swipeLayout;

    /**
     * Member variables
     */
    private Client client;
    /**
     * Raw catalog rows from the service. Divisions, families and brands are all derived from this
     * list by filtering on their ids.
     */
    private List<Catalog> families = new ArrayList<>();
    /**
     * Distinct divisions derived from families. Both division adapters index into this list by
     * click position.
     */
    private List<Division> divisions = new ArrayList<>();

    /**
     * Products currently listed. A first page replaces the list, later pages are appended, and
     * cart values are written into the items.
     */
    private List<Product> products = new ArrayList<>();
    private List<Promotion> promotions = new ArrayList<>();

    /**
     * Current selection. A null brand, family or division tells onBackPressed, onResume and the
     * menu animations which level is showing.
     */
    private Division division;
    private Catalog family;
    private Catalog brand;
    private DividerItemDecoration dividerItemDecoration;
    private EndlessRecyclerViewScrollListener scrollListener;

    private PromotionDialog promotionDialog;

    /**
     * Age dialog
     */
    private List<Long> blockDivisionsByAlcohol = new ArrayList<>();
    /**
     * Division ids that need smoking-age consent, filled from remote config.
     */
    private List<Long> blockDivisionsBySmoke = new ArrayList<>();
    /**
     * Consent flags for the alcohol and smoking prompts. They are passed to ProductAdapter and
     * hold until loadBlockDivisions resets them.
     */
    private boolean isAdult = false;
    /**
     * The alreadyAsk flags stop initProductRecyclerList from prompting twice for one load. They
     * are cleared once the list is built, so the next load may ask again.
     */
    private boolean alreadyAskForAlcohol = false;
    private boolean isAdultAndSmoke = false;
    private boolean alreadyAskForSmoke = false;
    public boolean isUserGuest;
    public String emailUserGuest = "";

    /**
     * Espresso idling resource. It exists only after getIdlingResource is called, and getCatalog
     * marks it busy and then idle around the download.
     */
    private DivisionIdlingResource divisionIdlingResource;

    private FirebaseAnalytics mFirebaseAnalytics;
    private InternetConnectionReceiver receiver = null;

    /**
     * Set from an intent extra. When it is true, initPromotions is skipped in onCreate.
     */
    private boolean bannerIsHidden = false;

    private void caretDown() {
        // Rotation 0 points the caret of the family banner down, matching a hidden menu.
        findViewById(R.id.caret).animate().rotation(0).start();
    }

    private void caretUp() {
        // Rotation 180 flips the caret, matching an open menu.
        findViewById(R.id.caret).animate().rotation(180).start();
    }

    private void changeItemsBackgroundColor() {
        SharedPreferences pref = getSharedPreferences("ralsatiaApp", MODE_PRIVATE);
        // Defaults to the normal type when no type is stored, which gives the green badge.
        Long userType = pref.getLong("userType", Enumerators.ClientType.normal);

        // Green is the starting value, so any type that is not institutional, such as employee,
        // also gets green.
        int backgroundColor = R.drawable.badge_green;
        if (userType.equals(Enumerators.ClientType.normal) || userType.equals(Enumerators.ClientType.pdv)) {
            backgroundColor = R.drawable.badge_green;
        } else if (userType.equals(Enumerators.ClientType.institutional)) {
            backgroundColor = R.drawable.badge_blue;
        }

        items.setBackground(getResources().getDrawable(backgroundColor));
    }

    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        // POST_NOTIFICATIONS only exists from Android 13 (TIRAMISU). Older versions ask for
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                permissions.add(android.Manifest.permission.POST_NOTIFICATIONS);
        }
        // Request code 101 is the one onRequestPermissionsResult checks to warn about a denial.
        if (!permissions.isEmpty()) ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 101);
    }

    /**
     * Signs the user out locally. It clears Glide's memory cache, the cart and the stored client,
     * then the listed account keys of the shared preferences.
     */
    private void clean() {
        Glide.get(this).clearMemory();
        CartPreferences.cleanCart(this);
        ClientPreferences.logout(this);
        SharedPreferences.Editor editor = getSharedPreferences("ralsatiaApp", MODE_PRIVATE).edit();
        editor.remove("userType");
        editor.remove("default");
        editor.remove("address");
        editor.remove("invoice_name");
        editor.apply();
    }

    private void displayNoProducts() {
        // Needs an adapter to be set on the list already, which every caller's path has done.
        if (recyclerView.getAdapter().getItemCount() == 0)
            messageNoProducts.setVisibility(View.VISIBLE);
        else
            messageNoProducts.setVisibility(View.GONE);
    }

    private void displayTotalCart() {
        if (CartPreferences.getCart(this).isEmpty()) {
            totalInCart.setVisibility(View.GONE);
        } else {
            totalInCart.setVisibility(View.VISIBLE);
            // Sums the line totals of the cart. For example, lines of 10.5 and 4.5 give 15.0,
            // which Util.formatDouble formats into the button label.
            Double total = StreamSupport.stream(CartPreferences.getCart(this)).mapToDouble(OrderDetail::getTotal).sum();
            totalInCart.setText(Html.fromHtml("Ver mi pedido (<b>Bs. " + Util.formatDouble(total) + "</b>)"));
        }

        // The listener is set again on every call, so the button always opens the cart through
        // openCart's guest and empty-cart checks.
        totalInCart.setOnClickListener(v -> openCart());
    }

    private boolean evaluateAlcoholAgeDivision() {
        // True as soon as any loaded product belongs to an alcohol-protected division. An empty
        // product list gives false.
        for (Product product : products) {
            if (blockDivisionsByAlcohol.contains(product.getDivisionId())) return true;
        }
        return false;
    }

    private boolean evaluateSmokeAgeDivision() {
        // Same test as evaluateAlcoholAgeDivision, against the smoking list.
        for (Product product : products) {
            if (blockDivisionsBySmoke.contains(product.getDivisionId())) return true;
        }
        return false;
    }

    private void getCatalog() {
        // Hides the list behind the spinner until the post listener calls loadingOff.
        loadingOn();

        if (divisionIdlingResource != null) divisionIdlingResource.setIdlState(false);

        ProgressAsync<Boolean, Object> async = new ProgressAsync<>(this);
        async.setHideProgressDialog(true);
        async.setOnBackgroundListener(vs -> {
            try {
                Service service = new Service(this);
                // For a signed-in client, the login replaces the guest email, so the catalog
                // request is always keyed by one user string.
                if (client != null) emailUserGuest = client.getLogin();

                families = service.getCatalogv2(emailUserGuest);
                // A null reply becomes an empty list, so loadDivisions finds no divisions and the
                // grid shows empty rather than failing.
                if (families == null) families = new ArrayList<>();
                return true;
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
            }

            return false;
        });
        async.setOnPostListener(b -> {
            loadingOff();

            if (b) {
                Log.i("ralsatiaApp", "Se descargo correctamente el catalogo");
                // Resets divisions before loadDivisions appends to it, so a reload through the
                // back button does not duplicate the grid.
                divisions = new ArrayList<>();
                loadDivisions();
                initDivisionGrid();

                if (divisionIdlingResource != null) divisionIdlingResource.setIdlState(true);

            } else
                Toast.makeText(this, getApplicationContext().getString(R.string.message_error),
                        Toast.LENGTH_LONG).show();
        });

        // The serial executor runs this download one at a time with the product loads that use the
        // same executor.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Maps the four known client type ids to remote-config labels for the account chooser. Any
     * other id gets an empty label.
     */
    private String getClientTypeDescription(long clientTypeId) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (clientTypeId == Enumerators.ClientType.normal) return mFirebaseRemoteConfig.getString("user_type_normal");
        if (clientTypeId == Enumerators.ClientType.pdv) return mFirebaseRemoteConfig.getString("user_type_pdv");
        if (clientTypeId == Enumerators.ClientType.institutional) return mFirebaseRemoteConfig.getString("user_type_institution");
        if (clientTypeId == Enumerators.ClientType.employee) return mFirebaseRemoteConfig.getString("user_type_employee");
        return "";
    }

    /**
     * Runs in the ProgressAsync background listener and replaces products with one page. A
     * division id of 0 selects the text-search endpoints and any other id selects the browse
     * endpoints, and guests use the guest versions of each. Cart values are then copied into the
     * result. Any exception is logged and gives false, which makes loadProducts show an error and
     * go back to the division grid.
     */
    private boolean getProducts(long divisionId, long familyId, long brandId, int pageNumber, String query) {
        try {
            Service service = new Service(this);
            if (client != null) emailUserGuest = client.getLogin();

            if (divisionId != 0) {
                products = isUserGuest ? service.getProductsAndGuest(divisionId, familyId, brandId, pageNumber, emailUserGuest,
                        Util.getClientType(this)) :
                        service.getProducts(divisionId, familyId, brandId, pageNumber, emailUserGuest,
                                Util.getClientType(this));
                // Browse results are matched against cart lines of the same division, brand and,
                // if set, family.
                updateValuesFromCart(divisionId, familyId, brandId);
            } else {
                products = isUserGuest ? service.getSearchByDescProductAndGuest(query, pageNumber, emailUserGuest,
                        Util.getClientType(this)) :
                        service.getSearchByDescProduct(query, pageNumber, emailUserGuest,
                                Util.getClientType(this));
                // Search results can span divisions, so the unfiltered cart sync is used.
                updateValuesFromCart();
            }

            Log.d("ralsatiaApp", "Productos descargados = " + products.size());

            return true;
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
        }

        return false;
    }

    private void getTokenFCM() {
        // Asynchronous. On success the token is sent by updateToken on its own thread, and on
        // failure it is only logged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d("ralsatiaApp", "Token Firebase recibido");
                updateToken(task.getResult());
            } else
                Log.e("ralsatiaApp", "Error generando Firebase Token", task.getException());
        });
    }

    private void hideBannerTitle() {
        Drawable background = toolbar.getBackground();
        // Full alpha makes the toolbar background opaque again while the banner is hidden.
        background.setAlpha(255);
        familyBanner.setVisibility(View.GONE);
    }

    private void initDivisionGrid() {
        // Shows the top level: a grid of divisions built from the divisions list, with no
        // products.
        messageNoProducts.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(this, GRID_NUMBER_COLUMNS));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setPadding(10, 10, 10, 10);
        DivisionAdapter adapter = new DivisionAdapter(this, divisions);
        // A tap on a protected division without consent opens the age dialog and returns.
        // Confirming sets the flag and replays the click through performClick, so the second pass
        // gets past the check. Declining leaves the grid as it is.
        adapter.setClickListener((view, position) -> {
            division = divisions.get(position);
            if (blockDivisionsByAlcohol.contains(division.getId()) && !isAdult) {
                YesNoAlertDialog.show(this, R.layout.dialog_age_ralsatia, 0, 0, false, b -> {
                    if (b) {
                        isAdult = true;
                        view.performClick();
                    }
                });
                return;
            }

            if (blockDivisionsBySmoke.contains(division.getId()) && !isAdultAndSmoke) {
                YesNoAlertDialog.show(this, R.layout.dialog_age_citsa, 0, 0, false, b -> {
                    if (b) {
                        isAdultAndSmoke = true;
                        view.performClick();
                    }
                });
                return;
            }

            // Opening the menu starts its animation, whose end loads the brands of the chosen
            // division, while the row and family spinner are set up here.
            menuSlideDown();
            loadingOn();

            initDivisionRow();
            caretUp();
            loadFamilies(division.getId());
            showBannerTitle();
        });
        recyclerView.setAdapter(adapter);
    }

    private void initDivisionRow() {
        // Horizontal strip of divisions shown above the families once a division is open. It lets
        // the user switch divisions without going back.
        categoryMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryMenu.addItemDecoration(dividerItemDecoration);
        DivisionAdapter adapter = new DivisionAdapter(this, divisions, true);
        adapter.setClickListener((view, position) -> {
            // The division list comes from the catalog already loaded, but the brands and products
            // behind it need the network, so a missing connection stops the switch early.
            if (!Util.isConnected(this)) {
                ErrorMessageDialog.show(this, R.string.message_no_connection);
                return;
            }

            division = divisions.get(position);
            if (blockDivisionsByAlcohol.contains(division.getId()) && !isAdult) {
                YesNoAlertDialog.show(this, R.layout.dialog_age_ralsatia, 0, 0, false,
                        new YesNoAlertDialog.OnSelectionListener() {
                    @Override
                    public void onConfirm(Boolean confirmed) {
                        if (confirmed) {
                            isAdult = true;
                            view.performClick();
                        }
                    }
                });
                return;
            }

            if (blockDivisionsBySmoke.contains(division.getId()) && !isAdultAndSmoke) {
                YesNoAlertDialog.show(this, R.layout.dialog_age_citsa, 0, 0, false,
                        new YesNoAlertDialog.OnSelectionListener() {
                    @Override
                    public void onConfirm(Boolean confirmed) {
                        if (confirmed) {
                            isAdultAndSmoke = true;
                            view.performClick();
                        }
                    }
                });
                return;
            }

            loadingOn();

            // Switching division clears brand and family, so the menu animations and onResume do
            // not act on choices from the old division.
            brand = null;
            family = null;

            loadFamilies(divisions.get(position).getId());
        });
        categoryMenu.setAdapter(adapter);
    }

    private void initFamilyBanner() {
        // Tapping the banner toggles the family and brand menu. Hiding it also reshows the brand's
        // products if a brand is chosen.
        familyBanner.setOnClickListener(view -> {
            if (menus.getVisibility() == View.VISIBLE)
                menuSlideUp();
            else
                menuSlideDown();
        });
    }

    /**
     * Builds the product list from the products already loaded and adds infinite scroll. When
     * products include a protected division without consent, one dialog per kind is shown. Its
     * answer sets the asked flag and calls this method again, so the list is built only after both
     * questions are settled. ProductAdapter receives the consent flags and decides per item what
     * to show.
     */
    private void initProductRecyclerList(long divisionId, long familyId, long brandId, String query) {
        if (evaluateAlcoholAgeDivision() && !isAdult && !alreadyAskForAlcohol) {
            YesNoAlertDialog.show(this, R.layout.dialog_age_ralsatia, 0, 0, false,
                    new YesNoAlertDialog.OnSelectionListener() {
                @Override
                public void onConfirm(Boolean confirmed) {
                    if (confirmed) isAdult = true;
                    alreadyAskForAlcohol = true;
                    initProductRecyclerList(divisionId, familyId, brandId, query);
                }
            });
            return;
        }

        if (evaluateSmokeAgeDivision() && !isAdultAndSmoke && !alreadyAskForSmoke) {
            YesNoAlertDialog.show(this, R.layout.dialog_age_citsa, 0, 0, false,
                    new YesNoAlertDialog.OnSelectionListener() {
                @Override
                public void onConfirm(Boolean confirmed) {
                    if (confirmed) isAdultAndSmoke = true;
                    alreadyAskForSmoke = true;
                    initProductRecyclerList(divisionId, familyId, brandId, query);
                }
            });
            return;
        }

        // Both asked flags are cleared once the list is built, so a later load can prompt again if
        // consent was refused.
        alreadyAskForSmoke = false;
        alreadyAskForAlcohol = false;

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        ProductAdapter adapter = new ProductAdapter(this, products, brand, blockDivisionsByAlcohol, blockDivisionsBySmoke,
                isAdult, isAdultAndSmoke);
        adapter.setAddClickListener(this::openProductDialogv2);
        adapter.setRemoveClickListener(this::removeDialog);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        // Each list gets its own listener: the one of the list shown before is taken off first.
        if (scrollListener != null) recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("ralsatiaApp", "Page -> " + page);

                // The loaded page is asked for as page + 1, so the listener's page 1 fetches page
                // 2 after the first load used page 1.
                if (page > 0) {
                    ProgressAsync<Boolean, Object> async = new ProgressAsync<>(MainActivity.this);
                    if (async.getStatus() == AsyncTask.Status.RUNNING) return;

                    loadMore.setVisibility(View.VISIBLE);

                    async.setHideProgressDialog(true);
                    async.setOnBackgroundListener(vs -> loadMoreProducts(divisionId, familyId, brandId, page + 1, query));
                    async.setOnPostListener(b -> {
                        loadingOff();

                        // A new page can bring protected products the first page lacked. In that
                        // case the refresh is left to the dialogs' answers, and if both questions
                        // apply, both dialogs are shown and each one refreshes the list.
                        if (evaluateAlcoholAgeDivision() || evaluateSmokeAgeDivision()) {
                            boolean askAlcohol = evaluateAlcoholAgeDivision() && !isAdult;
                            boolean askSmoke = evaluateSmokeAgeDivision() && !isAdultAndSmoke;

                            if (askAlcohol || askSmoke) {
                                if (askAlcohol) {
                                    YesNoAlertDialog.show(MainActivity.this, R.layout.dialog_age_ralsatia, 0, 0, false,
                                            new YesNoAlertDialog.OnSelectionListener() {
                                        @Override
                                        public void onConfirm(Boolean confirmed) {
                                            if (confirmed) isAdult = true;
                                            updatesProducts();
                                        }
                                    });
                                }

                                if (askSmoke) {
                                    YesNoAlertDialog.show(MainActivity.this, R.layout.dialog_age_citsa, 0, 0, false,
                                            new YesNoAlertDialog.OnSelectionListener() {
                                        @Override
                                        public void onConfirm(Boolean confirmed) {
                                            if (confirmed) isAdultAndSmoke = true;
                                            updatesProducts();
                                        }
                                    });
                                }
                                return;
                            }
                        }

                        updatesProducts();
                    });
                    async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }

            @Override
            public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
                super.onScrolled(mRecyclerView, dx, dy);

                // Scrolling down (dy > 0) folds the menu away without rebuilding the product list.
                if (dy > 0) {
                    if (menus.getVisibility() == View.VISIBLE) menuSlideUp(false);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        displayNoProducts();
    }

    private void initPromotions() {
        try {
            MainViewModel viewModel = new ViewModelProvider(this).get(MainViewModel.class);
            // The displayed flag lives in MainViewModel, so the promotions are shown once for that
            // model's lifetime, not on every recreation. Both cancelling and dismissing set it.
            if (!viewModel.getPromotionDisplayed()) {
                // Needs a non-empty promotion list from the intent extras and no dialog already
                // built.
                if (promotions != null && promotions.size() > 0 && promotionDialog == null) {
                    promotionDialog = new PromotionDialog(this, promotions);
                    promotionDialog.setOnCancelListener(dialogInterface -> {
                        viewModel.setPromotionDisplayed(true);
                        promotionDialog.setPromotionOpen(false);
                        dialogInterface.dismiss();
                    });
                    promotionDialog.setOnDismissListener(dialogInterface -> {
                        viewModel.setPromotionDisplayed(true);
                        promotionDialog.setPromotionOpen(false);
                        dialogInterface.dismiss();
                    });
                    promotionDialog.show();
                }
            }
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
        }
    }

    private void initSearchView() {
        androidx.appcompat.widget.SearchView searchView =
                (androidx.appcompat.widget.SearchView) findViewById(R.id.searchView);
        searchView.setIconified(true);
        // Closing the search goes back to the division grid. Returning false lets SearchView run
        // its default close handling.
        searchView.setOnCloseListener(() -> {
            hideBannerTitle();
            menuSlideUp();
            initDivisionGrid();
            return false;
        });

        // Hides the toolbar title while the search field is expanded.
        searchView.setOnSearchClickListener(view ->
                findViewById(R.id.toolbarTitle).setVisibility(View.INVISIBLE));

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing brand and family makes later cart syncs and back presses treat the list
                // as a search result.
                brand = null;
                family = null;
                // This overload passes division 0, which sends getProducts to the text search for
                // page 1.
                loadProducts(query, 1);
                hideBannerTitle();
                menuSlideUp();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Fills the two protected-division lists from the comma-separated remote-config strings. Empty
     * pieces are skipped, so ",5,,7," gives ids 5 and 7.
     */
    private void loadBlockDivisions() {
        blockDivisionsByAlcohol.clear();
        blockDivisionsBySmoke.clear();
        // Each id in these two comma-separated config lists is parsed with Long.parseLong, so a
        // non-numeric entry throws NumberFormatException here; an empty or unset list protects no
        // division. Both lists are cleared first so that a repeat call replaces them rather than
        // appending duplicates.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        for (String s : mFirebaseRemoteConfig.getString("divisions_protected_by_alcohol").split(",")) {
            if (s.isEmpty()) continue;
            // Each protected entry found resets the matching consent flag, so loading the lists
            // also revokes earlier consent.
            isAdult = false;
            blockDivisionsByAlcohol.add(Long.parseLong(s));
        }

        for (String s : mFirebaseRemoteConfig.getString("divisions_protected_by_smoke").split(",")) {
            if (s.isEmpty()) continue;
            isAdultAndSmoke = false;
            blockDivisionsBySmoke.add(Long.parseLong(s));
        }
    }

    private void loadBrands(Long divisionId, Long familyId) {
        messageNoProducts.setVisibility(View.GONE);
        // Protected divisions without consent show no brands. The age dialogs in the division
        // adapters must be passed first.
        if (blockDivisionsByAlcohol.contains(divisionId) && !isAdult) return;
        if (blockDivisionsBySmoke.contains(divisionId) && !isAdultAndSmoke) return;

        Log.e("ralsatiaApp", "divisionIDS ->   " + divisionId);

        loadingOff();

        // For family 0, the brand grid gets every catalog row of the division, sorted by brand
        // order. For a family, it gets that family's rows in catalog order. noRepeatedBrands then
        // keeps one row per brand name.
        List<Catalog> brands = (familyId.equals(0L) ? StreamSupport.stream(families)
                .filter(item -> item.getDivisionId().equals(divisionId))
                .sorted((item1, item2) -> item1.getBrandOrder().compareTo(item2.getBrandOrder())) :
                StreamSupport.stream(families)
                        .filter(item -> item.getDivisionId().equals(divisionId) && item.getFamilyId().equals(familyId)))
                .collect(Collectors.toList());
        recyclerView.setLayoutManager(new GridLayoutManager(this, BRAND_NUMBER_COLUMNS));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setPadding(10, 10, 10, 10);
        BrandAdapter adapter = new BrandAdapter(this, noRepeatedBrands(brands));
        adapter.setClickListener((view, position, item) -> {
            if (!Util.isConnected(this)) {
                ErrorMessageDialog.show(this, R.string.message_no_connection);
                return;
            }

            caretDown();
            menuSlideUp(false);
            this.brand = item;

            // The family id is sent only when a family is chosen, so brands from the all-families
            // view load across all families of the division.
            long fid = family == null ? 0 : this.brand.getFamilyId();
            loadProducts(this.brand.getDivisionId(), fid, this.brand.getBrandId(), 1);
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadDivisions() {
        // distinct keeps the first-seen order, so divisions appear in the order of the catalog
        // rows. Each division's name is taken from its first row.
        List<Long> divisionsIds = StreamSupport.stream(families).map(Catalog::getDivisionId)
                .collect(Collectors.toList());
        divisionsIds = StreamSupport.stream(divisionsIds).distinct().collect(Collectors.toList());

        for (Long divisionId : divisionsIds) {
            Catalog catalog = StreamSupport.stream(families).filter(item -> item.getDivisionId().equals(divisionId))
                    .findFirst().orElse(null);

            if (catalog != null)
                divisions.add(new Division(catalog.getDivisionId(), catalog.getDivisionDescripcion(), ""));
        }
    }

    private void loadFamilies(Long divisionId) {
        messageNoProducts.setVisibility(View.GONE);
        // Collects the distinct family ids of the division in first-seen order, to fill the
        // spinner.
        List<Long> familiesIds = StreamSupport.stream(families)
                .filter(item -> item.getDivisionId().equals(divisionId))
                .map(Catalog::getFamilyId)
                .collect(Collectors.toList());
        familiesIds = StreamSupport.stream(familiesIds).distinct().collect(Collectors.toList());

        Log.e("ralsatiaApp", "divisionIDS ->   " + divisionId);
        Log.e("ralsatiaApp", "familyIDS ->   " + familiesIds.toString());

        List<String> familyDescriptions = new ArrayList<>();
        // The first spinner entry is the placeholder string. Selecting it means no family, shown
        // as family id 0.
        familyDescriptions.add(getString(R.string.select_your_category));
        for (Long familyId : familiesIds) {
            Catalog catalog = StreamSupport.stream(families).filter(item -> item.getFamilyId().equals(familyId) &&
                    item.getDivisionId().equals(divisionId))
                    .findFirst().orElse(null);

            if (catalog != null) familyDescriptions.add(catalog.getFamilyDescription());
        }

        Spinner spinner = findViewById(R.id.familySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, familyDescriptions);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                brand = null;
                Long divisionID = null;
                Long familyID = null;

                // Detects the placeholder by its text, since the family entries are names and not
                // ids.
                if (spinner.getSelectedItem().toString().equals(getString(R.string.select_your_category))) {
                    family = null;
                    setBannerTitle(division.getDescription(), "");
                    divisionID = division.getId();
                    familyID = 0L;
                } else {
                    // The family is matched by its description within this division, since the
                    // same description can stand in two divisions.
                    family = StreamSupport.stream(families)
                            .filter(item -> item.getDivisionId().equals(divisionId)
                                    && item.getFamilyDescription().equals(spinner.getSelectedItem().toString()))
                            .findFirst().orElse(null);

                    Log.d("ralsatiaApp", "Family selected -> (" + i + ") " + family.getFamilyDescription());

                    setBannerTitle(family.getDivisionDescripcion(), family.getFamilyDescription());
                    divisionID = family.getDivisionId();
                    familyID = family.getFamilyId();
                }

                // Reloads the brand grid for the new choice. brand was cleared above, so closing
                // the menu does not reshow old products.
                loadBrands(divisionID, familyID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Starts on the all-families view of the division, whatever the spinner's first callback
        // does later.
        family = null;
        brand = null;
        setBannerTitle(division.getDescription(), "");
        loadBrands(division.getId(), 0L);
    }

    private void loadHeaderInfo() {
        View headerView = navigationView.getHeaderView(0);

        // A signed-in client shows only the name, while a guest shows only the guest email.
        if (client != null) {
            ((TextView) headerView.findViewById(R.id.name)).setText(client.getName());
            ((TextView) headerView.findViewById(R.id.email)).setText(client.getEmail());
            headerView.findViewById(R.id.email).setVisibility(View.GONE);
        } else {
            ((TextView) headerView.findViewById(R.id.email)).setText(emailUserGuest);
            ((TextView) headerView.findViewById(R.id.email)).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.name).setVisibility(View.GONE);
        }
    }

    /**
     * This appends the next page to products instead of replacing them. The cart sync runs after
     * the append, so the new page's items are marked as well.
     */
    private boolean loadMoreProducts(long divisionId, long familyId, long brandId, int pageNumber, String query) {
        try {
            Service service = new Service(this);
            if (client != null) emailUserGuest = client.getLogin();

            List<Product> productsAux;
            if (divisionId != 0) {
                productsAux = isUserGuest ? service.getProductsAndGuest(divisionId, familyId, brandId, pageNumber,
                        emailUserGuest, Util.getClientType(this)) :
                        service.getProducts(divisionId, familyId, brandId, pageNumber, emailUserGuest,
                                Util.getClientType(this));
                // Appending keeps the earlier pages in the list that ProductAdapter holds through
                // setmData in updatesProducts.
                products.addAll(productsAux);
                updateValuesFromCart(divisionId, familyId, brandId);
            } else {
                productsAux = isUserGuest ? service.getSearchByDescProductAndGuest(query, pageNumber, emailUserGuest,
                        Util.getClientType(this)) :
                        service.getSearchByDescProduct(query, pageNumber, emailUserGuest, Util.getClientType(this));
                products.addAll(productsAux);
                updateValuesFromCart();
            }

            Log.d("ralsatiaApp", "Productos descargados = " + products.size());

            return true;
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
        }

        return false;
    }

    private void loadProducts(long divisionId, long familyId, long brandId, int pageNumber) {
        loadProducts(divisionId, familyId, brandId, pageNumber, "");
    }

    /**
     * Loads page pageNumber into a fresh product list, then builds the list view. On failure, it
     * shows an error and falls back to the division grid. loadingOff runs on both paths.
     */
    private void loadProducts(long divisionId, long familyId, long brandId, int pageNumber, String query) {
        messageNoProducts.setVisibility(View.GONE);
        loadingOn();
        // Emptying products first means any other reader sees no stale items while the request is
        // running.
        products = new ArrayList<>();

        ProgressAsync<Boolean, Object> async = new ProgressAsync<>(this);
        async.setHideProgressDialog(true);
        async.setOnBackgroundListener(vs -> getProducts(divisionId, familyId, brandId, pageNumber, query));
        async.setOnPostListener(b -> {
            if (b) {
                initProductRecyclerList(divisionId, familyId, brandId, query);
            } else {
                ErrorMessageDialog.show(this, R.string.message_error_loading_products);
                initDivisionGrid();
            }

            loadingOff();
        });

        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void loadProducts(String query, int pageNumber) {
        loadProducts(0, 0, 0, pageNumber, query);
    }

    private void loadingOff() {
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the list's space in the layout while the spinner shows.
     */
    private void loadingOn() {
        loading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void menuGone() {
        menus.setVisibility(View.GONE);
    }

    /**
     * Fades the family and brand menu in. When the animation ends, the menu is made visible and
     * the brand grid is reloaded for the chosen family, or for the whole division if no family is
     * chosen. With no division the reload is skipped.
     */
    private void menuSlideDown() {
        menus.animate()
                .translationY(0)
                .alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menus.setVisibility(View.VISIBLE);

                Long divisionID;
                Long familyID;
                if (family != null) {
                    divisionID = family.getDivisionId();
                    familyID = family.getFamilyId();
                } else {
                    if (division == null) return;
                    divisionID = division.getId();
                    familyID = 0L;
                }

                loadBrands(divisionID, familyID);
            }
        });
        caretUp();
    }

    private void menuSlideUp() {
        menuSlideUp(true);
    }

    /**
     * Fades the menu out and hides it at the end. When loadProducts is true and a brand is chosen,
     * the product list is rebuilt from the products already in memory, with no new download.
     */
    private void menuSlideUp(boolean loadProducts) {
        menus.animate()
                .translationY(0)
                .alpha(0)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                menus.setVisibility(View.GONE);

                                if (brand != null && loadProducts)
                                    initProductRecyclerList(brand.getDivisionId(), brand.getFamilyId(), brand.getBrandId(), "");
                            }
                        });
        caretDown();
    }

    private void menuVisible() {
        menus.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps one catalog row per brand name, comparing names after trimming. For example, "Alpha",
     * "Alpha " and "Beta" give two rows: the first "Alpha" row and the "Beta" row.
     */
    private List<Catalog> noRepeatedBrands(List<Catalog> brands) {
        List<Catalog> catalogs = new ArrayList<>();

        List<String> brandsDescription = StreamSupport.stream(brands).map(Catalog::getBrandDescription)
                .distinct().collect(Collectors.toList());
        brandsDescription = StreamSupport.stream(brandsDescription).map(String::trim)
                .distinct().collect(Collectors.toList());
        for (String item: brandsDescription) {
            Catalog catalog = StreamSupport.stream(brands)
                    .filter(item1 -> item1.getBrandDescription().trim().equals(item.trim())).findFirst().orElse(null);
            if (catalog != null) catalogs.add(catalog);
        }

        return catalogs;
    }

    /**
     * Guests cannot edit the cart. For a client, the quantity already in the cart for this product
     * and company is written into the product before it is sent to MyProductActivity.
     */
    private void openProductDialogv2(Product product) {
        if (client == null) {
            ErrorMessageDialog.show(this, R.string.message_cart_guest);
            return;
        }
        OrderDetail detail = StreamSupport.stream(CartPreferences.getCart(this))
                .filter(d -> d.getProductId().equals(product.getId()) && d.getCompanyId().equals(product.getCompanyId()))
                .findFirst().orElse(null);

        if (detail != null) {
            product.setQuantityRequested(detail.getQuantity());
        }

        Intent myProduct = new Intent(this, MyProductActivity.class);
        myProduct.putExtra("product", product);
        startActivity(myProduct);
    }

    /**
     * Rewrites the stored cart without the lines of this product and company. The cart is cleared
     * first and then saved with the remaining lines.
     */
    private void remove(Product product) {
        List<OrderDetail> newCart = StreamSupport.stream(CartPreferences.getCart(this))
                .filter(item -> !(item.getProduct().getId().equals(product.getId()) &&
                        item.getProduct().getCompanyId().equals(product.getCompanyId())))
                .collect(Collectors.toList());
        CartPreferences.cleanCart(this);
        CartPreferences.saveInCart(this, newCart);
    }

    private void removeDetail(Product product) {
        // The cart line is looked up before it is removed, so its quantity can still be reported
        // to analytics below.
        OrderDetail detail = StreamSupport.stream(CartPreferences.getCart(this))
                .filter(d -> d.getProduct().getId().equals(product.getId()) && d.getProduct().getCompanyId().equals(product.getCompanyId()))
                .findFirst().orElse(null);
        remove(product);
        updateCounter();
        displayTotalCart();

        /* Firebase Analytics */
        Bundle firebaseItem = new Bundle();
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_ID, product.getCode().toString());
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getName().toString());
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, product.getUnitDescription().toString());
        firebaseItem.putString(FirebaseAnalytics.Param.ITEM_BRAND, product.getBrandDescription());
        firebaseItem.putString(FirebaseAnalytics.Param.PRICE, Util.formatDouble(product.getUnitPrice()));
        firebaseItem.putLong(FirebaseAnalytics.Param.QUANTITY, detail.getQuantity());

        Bundle bundle = new Bundle();
        // The event reports the currency as BOB, and the value as the unit price rounded to 2
        // decimals, with one item bundle.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BOB");
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, Util.round(product.getUnitPrice(), 2));
        bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{firebaseItem});

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle);

        // Resyncs the cart into the listed products the same way they were loaded: filtered by
        // brand when a brand is chosen, unfiltered otherwise. The adapter is then redrawn.
        if (brand != null) {
            long fid = family == null ? 0 : brand.getFamilyId();
            updateValuesFromCart(brand.getDivisionId(), fid, brand.getBrandId());
            ((ProductAdapter) recyclerView.getAdapter()).updateParameters(blockDivisionsByAlcohol, blockDivisionsBySmoke,
                    isAdult, isAdultAndSmoke);
            ((ProductAdapter) recyclerView.getAdapter()).setmData(products);
        } else {
            updateValuesFromCart();
            if (recyclerView.getAdapter() == null) return;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void removeDialog(Product product) {
        if (client == null) {
            ErrorMessageDialog.show(this, R.string.message_cart_guest);
            return;
        }

        RemoveAlertDialog.show(this, b -> {
            if (b) removeDetail(product);
        });
    }

    private void resetTempValues() {
        family = null;
        brand = null;
        products = new ArrayList<>();
    }

    /**
     * A null or blank title leaves the banner as it is. Otherwise the subtitle is hidden when
     * blank, the banner is shown, and its image is chosen from the division title.
     */
    private void setBannerTitle(String title, String subtile) {
        if (title != null && !title.trim().isEmpty()) {
            ((TextView) findViewById(R.id.title)).setText(title);
            if (subtile.trim().isEmpty())
                ((TextView) findViewById(R.id.subTitle)).setVisibility(View.GONE);
            else {
                ((TextView) findViewById(R.id.subTitle)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.subTitle)).setText(subtile);
            }
            showBannerTitle();

            Glide.with(this)
                    .load(ImagesPaths.getDivisionBanner(title))
                    .apply(GlideOptions.optionsBanner())
                    .into(bannerImage);
        }
    }

    private void setVersion() {
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Shown as v.0.0.0 when the package's own info cannot be read.
            version = "0.0.0";
        }

        ((TextView) findViewById(R.id.version)).setText("v." + version);
    }

    private void showBannerTitle() {
        familyBanner.setVisibility(View.VISIBLE);
    }

    private void subscribeTopic() {
        if (client != null) {
            // The topic name is the client's topic turned into a string. Success and failure are
            // only logged.
            FirebaseMessaging.getInstance().subscribeToTopic("" + client.getTopic())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String msg = getString(R.string.msg_subscribed, client.getTopic());
                            if (!task.isSuccessful())
                                msg = getString(R.string.msg_subscribe_failed, client.getTopic());
                            Log.d("ralsatiaApp", msg);
                        }
                    });
        }
    }

    private void updateCounter() {
        // The badge shows the number of cart lines, not units. openCart later parses this text to
        // decide whether the cart is empty.
        items.setText(String.valueOf(CartPreferences.getCart(this).size()));
    }

    private void updateToken(String token) {
        // Service.putClient runs on a plain thread, outside the main thread. Only clients with a
        // positive id send a token, and the updated client is saved back to preferences.
        Thread thread = new Thread(() -> {
            try {
                if (client != null && client.getId() != null && client.getId() > 0) {
                    client.setToken(token);
                    new Service(this).putClient(client);
                    ClientPreferences.save(this, client);
                } else {
                    Log.i("ralsatiaApp", "Usuario invitado, no se genero Token");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ralsatiaApp", e.getMessage(), e);
            }
        });
        thread.start();
    }

    /**
     * Clears every product's cart marks, then marks each product that matches a cart line on id,
     * company, family and division, copying its quantity and total. Products with no match keep
     * their earlier total.
     */
    private void updateValuesFromCart() {
        if (products != null && products.size() > 0) {
            List<OrderDetail> cart = CartPreferences.getCart(this);

            for (Product p : products) {
                p.setInCart(false);
                p.setQuantityRequested(0);
            }

            for (OrderDetail detail : cart) {
                for (Product p : products) {
                    if (detail.getProduct().getId().equals(p.getId()) &&
                            detail.getProduct().getCompanyId().equals(p.getCompanyId()) &&
                            detail.getProduct().getFamilyId().equals(p.getFamilyId()) &&
                            detail.getProduct().getDivisionId().equals(p.getDivisionId())) {
                        p.setInCart(true);
                        p.setQuantityRequested(detail.getQuantity());
                        p.setTotal(detail.getTotal());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps only the cart lines of the current view before matching. With family 0 it keeps lines
     * of the division and brand, otherwise lines of the family, division and brand. For example,
     * division 5, family 0 and brand 7 keep only lines whose product has division 5 and brand 7.
     * Matching is then on id and company only, and totals are reset too.
     */
    private void updateValuesFromCart(Long divisionID, Long familyID, Long brandID) {
        if (products != null && products.size() > 0) {
            List<OrderDetail> cart = CartPreferences.getCart(this);
            cart = familyID.equals(0L) ? StreamSupport.stream(cart)
                    .filter(item -> item.getProduct().getDivisionId().equals(divisionID) && item.getProduct().getBrandId().equals(brandID))
                    .collect(Collectors.toList()) : StreamSupport.stream(cart)
                    .filter(item -> item.getProduct().getFamilyId().equals(familyID) && item.getProduct().getDivisionId().equals(divisionID)
                            && item.getProduct().getBrandId().equals(brandID)).collect(Collectors.toList());

            for (Product p : products) {
                p.setInCart(false);
                p.setQuantityRequested(0);
                p.setTotal(0d);
            }

            for (OrderDetail detail : cart) {
                for (Product p : products) {
                    if (detail.getProduct().getId().equals(p.getId()) &&
                            detail.getProduct().getCompanyId().equals(p.getCompanyId())) {
                        p.setInCart(true);
                        p.setQuantityRequested(detail.getQuantity());
                        p.setTotal(detail.getTotal());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only runs while the product list is showing. It gives the adapter the current consent flags
     * and the product list, hides the load-more spinner and updates the empty message.
     */
    private void updatesProducts() {
        if (recyclerView.getAdapter() instanceof ProductAdapter) {
            ((ProductAdapter) recyclerView.getAdapter()).updateParameters(blockDivisionsByAlcohol, blockDivisionsBySmoke,
                    isAdult, isAdultAndSmoke);
            ((ProductAdapter) recyclerView.getAdapter()).setmData(products);
            recyclerView.getAdapter().notifyDataSetChanged();
            loadMore.setVisibility(View.GONE);
            displayNoProducts();
        }
    }

    /**
     * Creates the {@link DivisionIdlingResource} on first use and returns it.
     */
    public androidx.test.espresso.IdlingResource getIdlingResource() {
        if (divisionIdlingResource == null) {
            divisionIdlingResource = new DivisionIdlingResource();
        }
        return divisionIdlingResource;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ProfileActivity reloads the stored client, so an edited
        // name shows in the drawer.
        if(resultCode == Activity.RESULT_OK && requestCode == RESULT_UPDATED_PROFILE) {
            client = ClientPreferences.get(this);
            loadHeaderInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Each press steps back one level: close the drawer, then leave the products back to the
        // brand menu, then leave the division back to a freshly downloaded catalog, and only then
        // leave the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (brand != null) {
            showBannerTitle();
            menuSlideDown();
            brand = null;
        } else if (division != null) {
            hideBannerTitle();
            getCatalog();
            menuGone();
            brand = null;
            family = null;
            division = null;
            resetTempValues();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout is inflated with it.
        Util.loadTheme(this);

        setContentView(R.layout.activity_main);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Binding must come before any use of the annotated views below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.app_name));

        Log.d("ralsatiaApp", "MainActivity run OnCreate");

        // Client from loggin
        client = ClientPreferences.get(this);
        // Guest details are read only when no client is stored, so isUserGuest stays false for
        // clients.
        if (client == null) {
            emailUserGuest = (String) getIntent().getSerializableExtra(KEY_EMAIL_GUEST);
            isUserGuest = (Boolean) getIntent().getSerializableExtra(KEY_USER_GUEST);
        }
        if (getIntent().getSerializableExtra(KEY_BANNER_IS_HIDDEN) != null) bannerIsHidden = (Boolean) getIntent().getSerializableExtra(KEY_BANNER_IS_HIDDEN);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        promotions = (List<Promotion>) getIntent().getSerializableExtra(KEY_PROMOTIONS);

        // For clients with account types, the first type is stored if none is stored yet, then the
        // account chooser may be shown.
        if (client != null && client.getClientTypes() != null && !client.getClientTypes().isEmpty()) {
            SharedPreferences pref = getSharedPreferences("ralsatiaApp", MODE_PRIVATE);
            // 999 means no user type has been stored yet
            Long userType = pref.getLong("userType", 999L);
            if (userType.equals(999L)) {
                getSharedPreferences("ralsatiaApp", MODE_PRIVATE)
                        .edit()
                        .putLong("userType", client.getClientTypes().get(0).getTypeId())
                        .apply();
            }
            switchAccounts(false);
        }

        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_decorator));

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Guests see only the login item, and clients see every item except login.
            if (isUserGuest) {
                if (item.getItemId() == R.id.nav_login) item.setVisible(true);
                else item.setVisible(false);
            } else {
                if (item.getItemId() == R.id.nav_login) item.setVisible(false);
                else item.setVisible(true);
            }
        }

        setVersion();
        // The protected lists are loaded before the catalog download, so they are filled before
        // any division can be tapped.
        loadBlockDivisions();
        getCatalog();
        loadHeaderInfo();
        menuGone();
        initSearchView();
        initFamilyBanner();
        changeItemsBackgroundColor();

        receiver = new InternetConnectionReceiver();
        // Watches connectivity changes for the life of the activity. onDestroy removes the
        // receiver.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        checkPermissions();
        getTokenFCM();
        subscribeTopic();

        if (!bannerIsHidden) initPromotions();

        Log.d("ralsatiaApp", "MainActivity finished OnCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("ralsatiaApp", "MainActivity run OnDestroy");

        // The null check covers a destroy that happens before onCreate has registered the
        // receiver.
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_sign_out) {
            // Signing out needs confirmation. It then clears local data, sends the user to the
            // splash screen and finishes this activity.
            YesNoAlertDialog.show(this, R.string.message_logout_user_consecuenses, R.drawable.ic_remove_shopping_cart_black_128dp,
                    true, b -> {
                if (b) {
                    clean();
                    startActivity(new Intent(this, SplashActivity.class));
                    finish();
                }
            });
            return true;
        } else if (id == R.id.nav_orders) {
            Intent ordersHistory = new Intent(this, OrdersHistoryActivity.class);
            startActivity(ordersHistory);
        } else if (id == R.id.nav_shopping_cart) {
            Intent myCart = new Intent(this, MyCartActivity.class);
            startActivityForResult(myCart, RESULT_ORDER);
        } else if (id == R.id.nav_profile) {
            Intent profileIntent = new Intent(this, ProfileActivity.class);
            startActivityForResult(profileIntent, RESULT_UPDATED_PROFILE);
        } else if (id == R.id.nav_address) {
            Intent newAddress = new Intent(this, PickAddressActivity.class);
            newAddress.putExtra(PickAddressActivity.KEY_ACTION_REQUIRED, PickAddressActivity.ACTION_EDIT_ADDRESS);
            startActivity(newAddress);
        } else if (id == R.id.nav_question) {
            String urlToOpen = FirebaseRemoteConfig.getInstance().getString("frequent_questions");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
            startActivity(browserIntent);
        } else if (id == R.id.nav_whatsapp) {
            String whatsAppPhoneNumber = client.getWhatsapp();
            if(whatsAppPhoneNumber == null) return false;

            // Strips spaces, plus signs and dashes for the wa.me link. For example, "+12 34-5"
            // becomes "12345". A client with no number stops here and returns false.
            whatsAppPhoneNumber = whatsAppPhoneNumber.replace(" ", "").replace("+", "").replace("-", "");
            String textToOpen = "Hola";

            String urlToOpen = "https://wa.me/" + whatsAppPhoneNumber + "?text=" + textToOpen;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(urlToOpen));
            startActivity(browserIntent);
        } else if (id == R.id.nav_login) {
            Intent loginIntent = new Intent(this, SplashActivity.class);
            startActivity(loginIntent);
        }

        // Returning true marks the drawer item as selected. onResume clears those marks again.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 matches the request made in checkPermissions. An empty result or a denial leads to a
        // long toast about notifications.
        if (requestCode == 101) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, getString(R.string.message_notification_permission), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ralsatiaApp", "MainActivity run OnResume");

        // The cart may have changed in another screen, so the listed products are resynced: by
        // brand when a brand is chosen, unfiltered otherwise.
        if (brand != null) {
            long fid = family == null ? 0 : brand.getFamilyId();
            updateValuesFromCart(brand.getDivisionId(), fid, brand.getBrandId());
            if (recyclerView.getAdapter() instanceof ProductAdapter) {
                ((ProductAdapter) recyclerView.getAdapter()).updateParameters(blockDivisionsByAlcohol, blockDivisionsBySmoke,
                        isAdult, isAdultAndSmoke);
                ((ProductAdapter) recyclerView.getAdapter()).setmData(products);
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            updateValuesFromCart();
            if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        }

        updateCounter();
        displayTotalCart();

        // Unchecks every drawer item so none stays highlighted after coming back.
        int size = navigationView.getMenu().size();
        for (int i = 0; i < size; i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
    }

    @OnClick(R.id.shoppingCart)
    public void openCart() {
        // Guests get the guest message, and clients with a count of 0 get the empty-cart message.
        // The count comes from the badge text set by updateCounter.
        int message = 0;
        if (client == null)
            message = R.string.message_cart_guest;
        else if (Integer.parseInt(items.getText().toString()) > 0) {
            Intent myCart = new Intent(this, MyCartActivity.class);
            startActivityForResult(myCart, RESULT_ORDER);
            return;
        } else
            message = R.string.message_empty_cart;

        ErrorMessageDialog.show(this, message);
    }

    /**
     * Lets a client with several account types pick one. The current type is preselected, and
     * choosing another asks for confirmation, then clears the cart, stores the new type and
     * recreates the activity. With force false, the chooser opens only once per MainViewModel and
     * never for a single type.
     */
    public void switchAccounts(boolean force) {
        Long type = Util.getClientType(this);
        CharSequence[] accountsTypes = new CharSequence[client.getClientTypes().size()];

        int selected = 0;
        for (int i = 0; i < client.getClientTypes().size(); ++i) {
            accountsTypes[i] = getClientTypeDescription(client.getClientTypes().get(i).getTypeId());
            if (client.getClientTypes().get(i).getTypeId().equals(type)) selected = i;
        }

        AlertDialog.Builder alertAddres = new AlertDialog.Builder(this);
        alertAddres.setTitle(getString(R.string.select_your_account));
        alertAddres.setSingleChoiceItems(accountsTypes, selected, (dialog, which) -> {
            // Picking the current type again only closes the dialog.
            if (Util.getClientType(this) != client.getClientTypes().get(which).getTypeId().longValue()) {
                YesNoAlertDialog.show(this, R.string.message_switch_user_consecuenses, R.drawable.ic_remove_shopping_cart_black_128dp,
                        true, b -> {
                    if (b) {
                        CartPreferences.cleanCart(this);
                        getSharedPreferences("ralsatiaApp", MODE_PRIVATE)
                                .edit()
                                .putLong("userType", client.getClientTypes().get(which).getTypeId())
                                .apply();
                        Drawable background = toolbar.getBackground();
                        background.setAlpha(255);
                        recreate();
                    }
                });
            }
            dialog.dismiss();
        });

        Dialog dialog = alertAddres.create();

        if (force) dialog.show();
        else {
            MainViewModel viewModel = new ViewModelProvider(this).get(MainViewModel.class);

            // A single account type is marked as seen without showing the chooser, so later calls
            // with force false skip it as well.
            if(client.getClientTypes().size() == 1) viewModel.setTypeFirstTime(true);
            else if (!viewModel.getTypeFirstTime()) {
                dialog.show();
                viewModel.setTypeFirstTime(true);
            }
        }
    }
}
