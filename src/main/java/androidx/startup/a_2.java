package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import startup.Initializer;
import startup.StartupException;
import startup.StartupResources;
import tracing.Tracer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class a_2 {
    private static volatile a_2 d;
    private static final Object e = new Object();
    final Context c;
    final Set b;
    final Map a;

    a_2(Context context) {
        this.c = context.getApplicationContext();
        this.b = new HashSet();
        this.a = new HashMap();
    }

    private Object d(Class cls, Set initializing) {
        boolean isTracingEnabled = Tracer.isEnabled();
        try {
            if (isTracingEnabled) {
                Tracer.beginSection(cls.getSimpleName());
            }
            if (initializing.contains(cls)) {
                String simpleName = cls.getName();
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", simpleName));
            }
            Object result;
            if (!this.a.containsKey(cls)) {
                initializing.add(cls);
                try {
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!this.a.containsKey(dependency)) {
                                this.d(dependency, initializing);
                            }
                        }
                    }

                    result = initializer.create(this.c);
                    initializing.remove(cls);
                    this.a.put(cls, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                result = this.a.get(cls);
            }
            return result;
        } finally {
            Tracer.endSection();
        }
    }

    public static a_2 e(Context context) {
        if (d == null) {
            synchronized (e) {
                if (d == null) {
                    d = new a_2(context);
                }
            }
        }
        return d;
    }

    void a() {
        try {
            Tracer.beginSection("Startup");
            Bundle metadata = this.c.getPackageManager().getProviderInfo(new ComponentName(this.c.getPackageName(), InitializationProvider.class.getName()), PackageManager.GET_META_DATA).metaData;
            b(metadata);
        } catch (PackageManager.NameNotFoundException e) {
            throw new StartupException(e);
        } finally {
            Tracer.endSection();
        }
    }

    void b(Bundle metadata) {
        String startupKey = this.c.getString(StartupResources.STARTUP_KEY);
        if (metadata != null) {
            try {
                Set<Class<?>> initializing = new HashSet();
                Iterator<String> keys = metadata.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (startupKey.equals(metadata.getString(key, null))) {
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            this.b.add(clazz);
                        }
                    }
                }
                Iterator<Class<?>> componentsIterator = this.b.iterator();
                while (true) {
                    if (componentsIterator.hasNext()) {
                        Class<?> component = componentsIterator.next();
                        d(component, initializing);
                    } else {
                        return;
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    Object c(Class cls) {
        Object result;
        synchronized (e) {
            result = this.a.get(cls);
            if (result == null) {
                result = d(cls, new HashSet());
            }
        }
        return result;
    }

    public Object f(Class cls) {
        return c(cls);
    }

    public boolean g(Class cls) {
        return this.b.contains(cls);
    }
}
