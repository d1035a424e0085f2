/*
 * Fills MainActivity's thirteen view fields from a root view, wires the shopping cart view to
 * openCart, and undoes both in unbind. Each lookup throws when its id is missing or has the wrong
 * type, naming the field or method in the message.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsatia.app.R;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;
  /**
   * Kept only so unbind can remove the click listener from the cart view.
   */
  private View view7f0a0211;

  /**
   * Uses the activity's decor view as the root, so the content view must already be set or the
   * required lookups throw.
   */
  public MainActivity_ViewBinding(MainActivity mainActivity) {
    this(mainActivity, mainActivity.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.categoryMenu = Utils.findRequiredViewAsType(source, R.id.categoryMenu, "field 'categoryMenu'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'loading'", ProgressBar.class);
    target.items = Utils.findRequiredViewAsType(source, R.id.items, "field 'items'", TextView.class);
    target.totalInCart = Utils.findRequiredViewAsType(source, R.id.totalInCart, "field 'totalInCart'", Button.class);
    target.messageNoProducts = Utils.findRequiredViewAsType(source, R.id.message_no_products, "field 'messageNoProducts'", TextView.class);
    target.familyBanner = Utils.findRequiredViewAsType(source, R.id.familyBanner, "field 'familyBanner'", RelativeLayout.class);
    target.menus = Utils.findRequiredViewAsType(source, R.id.menus, "field 'menus'", LinearLayout.class);
    target.loadMore = Utils.findRequiredViewAsType(source, R.id.progress_load_more, "field 'loadMore'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.bannerImage, "field 'bannerImage'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.shoppingCart, "method 'openCart'");
    view7f0a0211 = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a burst of rapid
    // taps calls openCart only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openCart();
      }
    });
  }

  /**
   * Throws if called a second time. Otherwise it clears target first, then sets every bound field
   * to null so the activity no longer holds these views.
   */
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.drawer = null;
    target.recyclerView = null;
    target.categoryMenu = null;
    target.loading = null;
    target.items = null;
    target.totalInCart = null;
    target.messageNoProducts = null;
    target.familyBanner = null;
    target.menus = null;
    target.loadMore = null;
    target.toolbar = null;
    target.navigationView = null;
    target.bannerImage = null;

    // The listener is removed before the reference is dropped, so the cart view no longer calls
    // into the activity.
    view7f0a0211.setOnClickListener(null);
    view7f0a0211 = null;
  }
}
