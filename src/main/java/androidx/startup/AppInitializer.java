/*
 * Runs app-startup initializers once each and caches what they create. Initializer classes come
 * either from meta-data entries on the InitializationProvider component whose value equals the
 * androidx_startup string resource, or from direct initializeComponent calls. Each initializer's
 * dependencies are created first, depth-first, and a per-run set of in-progress classes rejects
 * cycles. Results live in mInitialized, keyed by class, on the single instance that getInstance
 * hands out.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.tracing.Trace;

import com.mobile.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile AppInitializer sInstance;
    private static final Object sLock = new Object();
    final Context mContext;
    /**
     * Classes found through manifest meta-data; only these count as eagerly initialized.
     */
    final Set mDiscovered;
    /**
     * Maps initializer class to its create() result; a present key, not a non-null value, marks a
     * class as done.
     */
    final Map mInitialized;

    AppInitializer(Context context) {
        this.mContext = context.getApplicationContext();
        this.mDiscovered = new HashSet();
        this.mInitialized = new HashMap();
    }

    private Object doInitialize(Class cls, Set initializing) {
        boolean isTracingEnabled = Trace.isEnabled();
        try {
            if (isTracingEnabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            // Example: A depends on B and B depends on A; the set grows to {A, B}, B asks for A, A
            // is already in the set, so this throws.
            if (initializing.contains(cls)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", cls.getName()));
            }
            Object result;
            if (!this.mInitialized.containsKey(cls)) {
                initializing.add(cls);
                try {
                    // Any failure here, in dependencies(), in create() or in a nested cycle check
                    // is caught below and rethrown as StartupException.
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!this.mInitialized.containsKey(dependency)) {
                                this.doInitialize(dependency, initializing);
                            }
                        }
                    }

                    result = initializer.create(this.mContext);
                    // The class leaves the in-progress set only after create() succeeds, so a
                    // sibling that shares this dependency later hits the cache instead of the
                    // cycle check.
                    initializing.remove(cls);
                    this.mInitialized.put(cls, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                result = this.mInitialized.get(cls);
            }
            return result;
        } finally {
            Trace.endSection();
        }
    }

    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    void discoverAndInitialize() {
        try {
            Trace.beginSection("Startup");
            // Reads the meta-data of this package's InitializationProvider entry; if that
            // component is not declared, the lookup exception becomes a StartupException.
            Bundle metadata = this.mContext.getPackageManager().getProviderInfo(new ComponentName(this.mContext.getPackageName(), InitializationProvider.class.getName()), PackageManager.GET_META_DATA).metaData;
            discoverAndInitialize(metadata);
        } catch (PackageManager.NameNotFoundException e) {
            throw new StartupException(e);
        } finally {
            Trace.endSection();
        }
    }

    void discoverAndInitialize(Bundle metadata) {
        String startupKey = this.mContext.getString(R.string.androidx_startup);
        // With no meta-data, nothing is discovered and nothing is initialized.
        if (metadata != null) {
            try {
                Set<Class<?>> initializing = new HashSet();
                Iterator<String> keys = metadata.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The null default means entries whose value is not a string are skipped.
                    if (startupKey.equals(metadata.getString(key, null))) {
                        Class<?> clazz = Class.forName(key);
                        // Named classes that do not implement Initializer are ignored rather than
                        // rejected.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            this.mDiscovered.add(clazz);
                        }
                    }
                }
                // One in-progress set is shared across every discovered class; classes already
                // built as dependencies come back from the cache.
                Iterator<Class<?>> componentsIterator = this.mDiscovered.iterator();
                while (true) {
                    if (componentsIterator.hasNext()) {
                        Class<?> component = componentsIterator.next();
                        doInitialize(component, initializing);
                    } else {
                        return;
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    Object doInitialize(Class cls) {
        Object result;
        // Uses the same lock as getInstance, so on-demand initializations run one at a time.
        synchronized (sLock) {
            result = this.mInitialized.get(cls);
            // If create() returned null, this re-enters the recursive method, which finds the key
            // present and returns null without creating again.
            if (result == null) {
                result = doInitialize(cls, new HashSet());
            }
        }
        return result;
    }

    public Object initializeComponent(Class cls) {
        return doInitialize(cls);
    }

    /**
     * True only for meta-data classes, not for those initialized on demand.
     */
    public boolean isEagerlyInitialized(Class cls) {
        return this.mDiscovered.contains(cls);
    }
}
