// Stand-in for Facebook Login (cannot reach Facebook's servers here): the login result callback.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
