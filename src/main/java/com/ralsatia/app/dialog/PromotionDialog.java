/*
 * Shows a slider of promotion images with page dots and advances it automatically on the main
 * thread. Tapping the offer button opens the product behind the current promotion. show adds one
 * slide per promotion and starts auto-scroll only when there is more than one. Auto-scroll is a
 * repeating main-handler task whose interval comes from the remote config key slider_mills_switch,
 * and promotionOpen and autoScrollChain decide whether each tick continues. The offer button
 * fetches the product for the current slide's product and company ids in the background, then
 * sends the user to login, opens the product screen or shows an error.
 */
package com.ralsatia.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.MyApplication;
import com.ralsatia.app.R;
import com.ralsatia.app.activity.MyProductActivity;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.sale.Product;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Slider;
import com.ralsatia.app.util.ImagesPaths;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PromotionDialog extends AppCompatDialog {


    @BindView(R.id.closeBtn)
    RelativeLayout closeBtn;
    @BindView(R.id.offerBtn)
    Button offerBtn;
    @BindView(R.id.slider)
    Slider slider;

    private Context context;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Product found by the last offer search. It is written in the background step and read in the
     * post step that starts the product screen.
     */
    Product objProd;
    /**
     * Error text from the last failed search, empty when there is none. showErrorMessage falls
     * back to a string resource when it is empty.
     */
    String message;
    /**
     * True while the dialog is shown. onStop or setPromotionOpen clears it, which ends the
     * auto-scroll.
     */
    private boolean promotionOpen ;
    List<Promotion> promotions = new ArrayList<>();
    /**
     * Auto-scroll interval in milliseconds, read from remote config on each show.
     */
    private long delay;
    /**
     * The index the auto-scroll moves from. Only the scroll task updates it.
     */
    private int currentPage = 0;
    // Counts the auto-scroll chains started; only the newest one keeps moving the slider.
    private int autoScrollChain = 0;

    /**
     * The list is held, not copied. searchOffer indexes it by the slider's current item, so its
     * order must match the slides added in show.
     */
    public PromotionDialog(@NonNull Context context, List<Promotion> promotions) {
        super(context);
        this.context = context;
        this.promotions = promotions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promotion);

        // Binding needs the content view set just above. The window background is then made
        // transparent so only the layout's own shape shows.
        ButterKnife.bind(this);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        message = "";
        closeBtn.setOnClickListener(view -> dismiss());
        offerBtn.setOnClickListener(v -> searchOffer());
    }

    private void autoMove() {
        ProgressAsync<Object, Integer> async = new ProgressAsync<>(context);
        async.setHideProgressDialog(true);
        async.setOnBackgroundListener(params -> {
            int page = 0;
            try {
                while (promotionOpen) {
                    Thread.sleep(remoteConfig.getLong("slider_mills_switch"));
                    page = slider.getCurrentItem();
                    Log.d("ralsatiaApp", "Current post " + page);
                    Log.d("ralsatiaApp", "Size slider " + slider.getAdapter().getCount());
                    if (page >= slider.getAdapter().getCount() - 1) {
                        page = 0;
                    } else
                        page += 1;
                    async.progress(page);
                }
            } catch (InterruptedException e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
            }
            return null;
        });

        async.setOnProgressListener(integers -> {
            Log.i("ralsatiaApp", "intengers: " + integers);
            slider.setCurrentItem(integers[0]);
        });

        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void searchOffer() {

        Log.i("ralsatiaApp", "click: " + slider.getCurrentItem());

        ProgressAsync<Integer, Integer> ex = new ProgressAsync<>(context);
        ex.setOnBackgroundListener(params -> {
            // Reset so that a failure from an earlier search is not shown for this one.
            message = "";
            try {
                Service service = new Service(context);
                // An invalid token returns 401 at once, and the post step turns that into the
                // login screen.
                if (!service.isValidToken()) {
                    return HttpURLConnection.HTTP_UNAUTHORIZED;
                }
                Client client = ClientPreferences.get(context);
                // Product and company ids come from the promotion at the slider's current
                // position.
                Long productIdSearch = promotions.get(slider.getCurrentItem()).getProductId();
                Long companySearch = promotions.get(slider.getCurrentItem()).getCompanyId();
                Long type = ClientPreferences.getType(context);
                String email = client.getLogin();
                objProd = service.getProductBanner(productIdSearch+"",companySearch.toString(),email,type+"");
                if (objProd != null) {
                    return HttpURLConnection.HTTP_OK;
                }
            } catch (Exception e) {
                message = e.getMessage() != null ? e.getMessage() : "";
                Log.e("ralsatiaApp", e.getMessage(), e);
            }
            // Reached both when the service returns no product and when it throws. Both cases end
            // in the error dialog.
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });
        ex.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(context);
            } else if (result == HttpURLConnection.HTTP_OK) {
                // The dialog is dismissed before the product screen starts, and the found product
                // is passed as the product extra.
                this.dismiss();
                Intent intent = new Intent(context, MyProductActivity.class);
                intent.putExtra("product", objProd);
                context.startActivity(intent);
            } else {
                showErrorMessage();
            }
        });

        ex.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void showErrorMessage() {
        new AlertDialog.Builder(context)
                .setMessage(message.isEmpty() ? context.getString(R.string.message_notfound_product):  message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }


    @Override
    public void show() {
        // super.show runs onCreate on the first show, which binds the slider and reads remote
        // config. Both are used below.
        super.show();
        promotionOpen = true;
        delay = remoteConfig.getLong("slider_mills_switch");
        slider.setSliderDots(findViewById(R.id.SliderDots));
        for (Promotion promotion : promotions) {
            // One slide is appended per promotion in list order, with a full image path and a
            // thumbnail path built from its name.
            slider.add(ImagesPaths.getPromotions(promotion.getName()), ImagesPaths.getPromotionsThumb(promotion.getName()));
        }
        slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                LinearLayout sliderDotspanel = findViewById(R.id.SliderDots);
                int dotscount = sliderDotspanel.getChildCount();
                for (int o = 0; o < dotscount; o++) {
                    ImageView slideView = (ImageView) sliderDotspanel.getChildAt(o);
                    slideView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonactive_dot));
                    if (o == i) {
                        slideView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A single promotion does not scroll. With no promotions, show adds no slides.
        if (promotions != null && promotions.size() > 1) {
            Log.d("ralsatiaApp", "INICIANDO EL AUTOSCROLL");
            startAutoScroll();
        } else {
            Log.d("ralsatiaApp", "NO SE INICIO EL AUTOSCROLL");

        }
    }

    public void setPromotionOpen(boolean promotionOpen) {
        this.promotionOpen = promotionOpen;
    }

    @Override
    protected void onStop() {
        // Stops the auto-scroll at its next tick rather than removing the posted task.
        super.onStop();
        promotionOpen = false;
    }

    private void startAutoScroll() {
        // The first step waits one delay before moving. Each tick then reposts itself after delay
        // for as long as it remains the current chain.
        final int chain = ++autoScrollChain;
        MyApplication.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                // Stops once the dialog is closed (onStop or setPromotionOpen(false)), or when a
                // later show() started another chain.
                if (!promotionOpen || chain != autoScrollChain) return;
                int numPages = slider.getAdapter().getCount();
                // Wraps to the first page after the last: with 3 pages, the index goes 1, 2, 0, 1.
                currentPage = (currentPage + 1) % numPages;
                Log.d("ralsatiaApp", "slider - currentpage: " + currentPage);
                Log.d("ralsatiaApp", "Delay: " + delay);
                slider.setCurrentItem(currentPage, true);
                MyApplication.getMainHandler().postDelayed(this, delay);
            }
        }, delay);
    }


}
