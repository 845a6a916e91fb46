package androidx.startup;

import android.content.Context;

import java.util.List;

/**
 * A component initialized at application start; its dependencies are initialized first.
 */
public interface Initializer<T> {
    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
