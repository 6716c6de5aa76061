/*
 * Lazily creates one ReadinessState for the whole process and hands that same object to every
 * later caller. The first call checks the application context to decide whether the app supplies
 * the state or PreviewState builds it.
 */
package app.di;

import android.content.Context;

import com.ixtanor.TravelAgentApp;

import app.preview.PreviewState;

// Holds the shared ReadinessState. The application supplies it when it is an
// ImageLoaderProvider, otherwise it is built from the given context.
public final class ServiceLocator {

    public static final ServiceLocator lock = new ServiceLocator();
    public static volatile ReadinessState instance;

    /** Double-checked locking around the shared instance. */
    public static final ReadinessState getService(Context context) {
        ReadinessState local = instance;
        if (local != null) return local;
        synchronized (lock) {
            local = instance;
            if (local == null) {
                // The check uses the application context rather than the one passed in, so every
                // caller gets the same choice; PreviewState still receives the original context.
                Context app = context.getApplicationContext();
                ImageLoaderProvider provider =
                        app instanceof ImageLoaderProvider p ? p : null;
                local = provider != null
                        ? ((TravelAgentApp) provider).newImageLoader()
                        : new PreviewState(context).build();
                instance = local;
            }
            return local;
        }
    }
}
