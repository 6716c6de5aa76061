/*
 * Context that forwards every call to the base context except getAssets and getResources, which
 * come from localContext. Resource and asset lookups therefore follow the second context, while
 * everything else uses the first.
 */
package app.trip.ui2;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

public final class LocalizedContextWrapper extends ContextWrapper {
    public final Context localContext;

    public LocalizedContextWrapper(Context context, Context context2) {
        super(context);
        this.localContext = context2;
    }

    @Override // android.content.ContextWrapper, android.content.Context
    public final AssetManager getAssets() {
        return this.localContext.getAssets();
    }

    @Override // android.content.ContextWrapper, android.content.Context
    public final Resources getResources() {
        return this.localContext.getResources();
    }
}
