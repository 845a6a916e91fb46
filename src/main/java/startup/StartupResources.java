package startup;

import com.mobile.R;

public final class StartupResources {
    /** The meta-data value that marks an initializer of InitializationProvider. */
    public static final int STARTUP_KEY = R.string.androidx_startup;

    private StartupResources() {
    }
}
