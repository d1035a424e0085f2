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
import butterknife.internal.b_2;
import butterknife.internal.c_2;

import com.ralsatia.app.R;
import com.google.android.material.navigation.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;
  private View view7f0a0211;

  public MainActivity_ViewBinding(MainActivity mainActivity) {
    this(mainActivity, mainActivity.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    target.drawer = c_2.c(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.recyclerView = c_2.c(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.categoryMenu = c_2.c(source, R.id.categoryMenu, "field 'categoryMenu'", RecyclerView.class);
    target.loading = c_2.c(source, R.id.progress_loading, "field 'loading'", ProgressBar.class);
    target.items = c_2.c(source, R.id.items, "field 'items'", TextView.class);
    target.totalInCart = c_2.c(source, R.id.totalInCart, "field 'totalInCart'", Button.class);
    target.messageNoProducts = c_2.c(source, R.id.message_no_products, "field 'messageNoProducts'", TextView.class);
    target.familyBanner = c_2.c(source, R.id.familyBanner, "field 'familyBanner'", RelativeLayout.class);
    target.menus = c_2.c(source, R.id.menus, "field 'menus'", LinearLayout.class);
    target.loadMore = c_2.c(source, R.id.progress_load_more, "field 'loadMore'", ProgressBar.class);
    target.toolbar = c_2.c(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.navigationView = c_2.c(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.bannerImage = c_2.c(source, R.id.bannerImage, "field 'bannerImage'", ImageView.class);
    View view = c_2.b(source, R.id.shoppingCart, "method 'openCart'");
    view7f0a0211 = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void doClick(View clicked) {
        target.openCart();
      }
    });
  }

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

    view7f0a0211.setOnClickListener(null);
    view7f0a0211 = null;
  }
}
