/*
 * ViewModelStoreOwner whose store is a fresh ViewModelStore made for each instance. View models
 * obtained through it are therefore kept apart from the activity's own store and from other
 * instances. They are still built with the activity's default factory and creation extras, which
 * are fetched from the activity on every call.
 */
package app.trip.ui2;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.activity.ComponentActivity;

public final class OwnerWithStore implements ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    public final ComponentActivity owner;
    public final ViewModelStore viewModelStore = new ViewModelStore();

    public OwnerWithStore(ComponentActivity backCallbackOwner) {
        this.owner = backCallbackOwner;
    }

    @Override // androidx.lifecycle.HasDefaultViewModelProviderFactory
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return this.owner.getDefaultViewModelProviderFactory();
    }

    @Override // androidx.lifecycle.HasDefaultViewModelProviderFactory
    public CreationExtras getDefaultViewModelCreationExtras() {
        return this.owner.getDefaultViewModelCreationExtras();
    }

    @Override // androidx.lifecycle.ViewModelStoreOwner
    public ViewModelStore getViewModelStore() {
        return this.viewModelStore;
    }
}
