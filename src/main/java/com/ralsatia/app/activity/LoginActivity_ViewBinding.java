/*
 * Connects LoginActivity's email and password fields to their views, looking them up under the
 * decor view by default. Each lookup throws if the id is missing or has another type, and names
 * the field in the message. unbind nulls both fields, and a second call throws
 * IllegalStateException.
 */
package com.ralsatia.app.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsatia.app.R;

public class LoginActivity_ViewBinding implements Unbinder {

    private LoginActivity target;
    public LoginActivity_ViewBinding(LoginActivity loginActivity) {
        this(loginActivity, loginActivity.getWindow().getDecorView());
    }
    public LoginActivity_ViewBinding(LoginActivity loginActivity, View view) {
        this.target = loginActivity;
        loginActivity.email = Utils.findRequiredViewAsType(view, R.id.email, "field 'email'", EditText.class);
        loginActivity.password = Utils.findRequiredViewAsType(view, R.id.password, "field 'password'", EditText.class);
    }
    public void unbind() {
        LoginActivity loginActivity = this.target;
        if (loginActivity != null) {
            this.target = null;
            loginActivity.email = null;
            loginActivity.password = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
