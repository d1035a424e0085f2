package com.ralsatia.app.IdlingResource;

import androidx.annotation.Nullable;
import androidx.test.espresso.IdlingResource;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Idling resource for tests: busy while MainActivity loads the catalog, idle once the division
 * grid is drawn.
 */
public class DivisionIdlingResource implements IdlingResource {

    @Nullable
    private volatile ResourceCallback callback;

    /**
     * Starts idle, so a test that runs before any loading begins does not wait.
     */
    private final AtomicBoolean isIdleNow = new AtomicBoolean(true);

    @Override
    public String getName() {
        return this.getClass().getName();
    }

    @Override
    public boolean isIdleNow() {
        return isIdleNow.get();
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * @param isIdleNow false while the work runs, true when it is done; a waiting test is told
     *                  when it turns idle.
     */
    public void setIdlState(boolean isIdleNow) {
        this.isIdleNow.set(isIdleNow);
        // The field is read once, so the check and the call use the same callback.
        ResourceCallback current = callback;
        // Turning busy notifies nobody, because Espresso polls isIdleNow. Setting idle again while
        // already idle notifies a second time.
        if (isIdleNow && current != null) {
            current.onTransitionToIdle();
        }
    }
}
