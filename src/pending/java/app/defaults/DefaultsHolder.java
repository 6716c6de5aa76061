/*
 * Holds one shared PosterAssets, built with argument 3 when this class loads.
 */
package app.defaults;

import app.assets.PosterAssets;

public abstract class DefaultsHolder {
    public static final PosterAssets DEFAULT_INSTANCE = new PosterAssets(3);
}
