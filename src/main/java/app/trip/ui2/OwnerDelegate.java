/*
 * ViewModelStoreOwner that keeps view models in the store returned by the plan view model's
 * getJobTracker, while creating them with the activity's default factory and creation extras. The
 * store is read once in the constructor, so later changes to what getJobTracker returns are not
 * seen. Factory and extras are looked up on the activity at each call, not cached.
 */
package app.trip.ui2;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.activity.ComponentActivity;

public final class OwnerDelegate implements ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    public final ComponentActivity owner;
    public final ViewModelStore viewModelStore;

    public OwnerDelegate(PlanViewModel planViewModel, ComponentActivity backCallbackOwner) {
        this.owner = backCallbackOwner;
        this.viewModelStore = planViewModel.getJobTracker();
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
