package com.calravel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calravel.commons.func.Consumer;

/**
 * Builds the start intent of one activity; subclasses add typed setters and getters over
 * {@link #extras()}.
 */
public abstract class BaseIntentBuilder<T extends BaseIntentBuilder<T>> {

    private final Class<? extends Activity> activityClass;
    private final Bundle extras = new Bundle();

    protected BaseIntentBuilder(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    protected Bundle extras() {
        return extras;
    }

    /**
     * Unchecked; it holds only while each subclass passes itself as T.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** Copies the intent's extras into this builder. */
    public T copyFrom(Intent intent) {
        // Incoming extras overwrite those with the same key; an intent without extras leaves the
        // builder unchanged.
        Bundle source = intent.getExtras();
        if (source != null) {
            extras.putAll(source);
        }
        return self();
    }

    public T accept(Consumer<? super T> consumer) {
        consumer.accept(self());
        return self();
    }

    public Intent intent(Context context) {
        // Each call copies the current extras into a new intent.
        return new Intent(context, activityClass).putExtras(extras);
    }

    public void start(Context context) {
        start(context, 0);
    }

    /** A context that is not an activity needs a new task to start one. */
    public void start(Context context, int flags) {
        // The caller's flags are kept, and NEW_TASK is added on top when needed.
        Intent intent = intent(context).addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
