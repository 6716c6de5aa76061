/*
 * Holds the activity and navigator for one screen. presenter and lastInfo start null and can be
 * replaced later, because they are not final.
 */
package app.activity;

import android.app.Activity;

import app.layout.NavigationResult;

import app.navigation.Navigator;
import app.navigation.Presenter;

import app.policy.NavigationPolicy;

public final class ActivityScope {
    public Presenter presenter;
    public NavigationResult lastInfo;
    public final Activity activity;
    public final Navigator navigator;

    public ActivityScope(Activity activity, NavigationPolicy internalPolicy, Navigator internalBuilder) {
        this.activity = activity;
        this.navigator = internalBuilder;
    }
}
