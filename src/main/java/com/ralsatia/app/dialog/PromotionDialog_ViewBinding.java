/*
 * Binds the promotion dialog's slider, close area and offer button from a view tree into its
 * fields. unbind nulls them again and may be called only once.
 */
package com.ralsatia.app.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;
import com.ralsatia.app.tools.Slider;

@SuppressWarnings("all")
public class PromotionDialog_ViewBinding implements Unbinder {
    private PromotionDialog target;

    public PromotionDialog_ViewBinding(PromotionDialog target) {
        // Looks views up under the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public PromotionDialog_ViewBinding(PromotionDialog target, View source) {
        this.target = target;

        // A missing id or a wrong view type throws an IllegalStateException naming the field.
        target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", Slider.class);
        target.closeBtn = Utils.findRequiredViewAsType(source, R.id.closeBtn, "field 'closeBtn'", RelativeLayout.class);
        target.offerBtn = Utils.findRequiredViewAsType(source, R.id.offerBtn, "field 'offerBtn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PromotionDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.slider = null;
        target.closeBtn = null;
        target.offerBtn = null;
    }
}
