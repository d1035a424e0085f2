package com.ralsatia.app.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralsatia.app.R;

/**
 * Tarea asíncrona genérica: ejecuta el listener de fondo fuera del hilo principal y entrega su
 * resultado al listener de post en el hilo principal. Mientras corre muestra un diálogo de
 * progreso, salvo que se oculte con setHideProgressDialog(true).
 *
 * @param <T> tipo del resultado
 * @param <P> tipo del progreso publicado con progress(...)
 */
// Parámetros Object: quien guarda un ProgressAsync sin tipos llama a execute() con un Object[],
// que no puede convertirse a Void[].
public class ProgressAsync<T, P> extends AsyncTask<Object, P, T> {

    public interface OnBackground<T, P> {
        T onBackground(Void... params);
    }

    public interface OnPost<T> {
        void onPost(T result);
    }

    public interface OnProgress<P> {
        @SuppressWarnings("unchecked")
        void onProgress(P... values);
    }

    private Context context;
    private String message;
    private boolean hideProgressDialog = false;
    private ProgressDialog progressDialog;

    private OnBackground<T, P> onBackground;
    private OnPost<T> onPost;
    private OnProgress<P> onProgress;

    public ProgressAsync(Context context) {
        this(context, null);
    }

    /**
     * @param message texto del diálogo de progreso; con null se muestra el texto de carga
     */
    public ProgressAsync(Context context, String message) {
        this.context = context;
        // Reads the string resource at construction, so the context must already be usable here.
        this.message = message != null ? message : context.getString(R.string.loading);
    }

    public ProgressAsync(Context context, String message, OnBackground<T, P> onBackground, OnPost<T> onPost) {
        this(context, message);
        this.onBackground = onBackground;
        this.onPost = onPost;
    }

    public void setHideProgressDialog(boolean hideProgressDialog) {
        this.hideProgressDialog = hideProgressDialog;
    }

    public void setOnBackgroundListener(OnBackground<T, P> onBackground) {
        this.onBackground = onBackground;
    }

    public void setOnPostListener(OnPost<T> onPost) {
        this.onPost = onPost;
    }

    public void setOnProgressListener(OnProgress<P> onProgress) {
        this.onProgress = onProgress;
    }

    /**
     * Publica progreso desde el listener de fondo; llega al listener de progreso en el hilo
     * principal.
     */
    @SafeVarargs
    public final void progress(P... values) {
        publishProgress(values);
    }

    @Override
    protected void onPreExecute() {
        if (!hideProgressDialog) {
            // The dialog is indeterminate and cannot be cancelled by the user (last argument
            // false), so only post or cancel dismisses it.
            progressDialog = ProgressDialog.show(context, null, message, true, false);
        }
    }

    @Override
    protected T doInBackground(Object... params) {
        // Without a background listener the task still completes, and post gets null.
        if (onBackground == null) {
            Log.w("ralsatiaApp", "ProgressAsync sin listener de fondo");
            return null;
        }
        // Called with no arguments; whatever was passed to execute() is never handed on.
        return onBackground.onBackground();
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(P... values) {
        // Progress published with no listener set is dropped.
        if (onProgress != null)
            onProgress.onProgress(values);
    }

    @Override
    protected void onPostExecute(T result) {
        dismissProgressDialog();
        // Runs after the dialog is gone, so the listener may show its own dialog.
        if (onPost != null)
            onPost.onPost(result);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so the dialog must be dismissed here too; the post
        // listener is not called.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Cleared even when the dialog was already hidden, so a second dismiss does nothing.
        progressDialog = null;
    }
}
