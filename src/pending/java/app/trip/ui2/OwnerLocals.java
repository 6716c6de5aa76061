/*
 * Chooses the ViewModelStoreOwner a composable should use. When both a plan view model and a
 * suitable activity owner are present, it returns a remembered OwnerDelegate; otherwise it returns
 * the activity owner or the local owner.
 */
package app.trip.ui2;

import N.X0_2;
import N.l_2;
import N.p_2;
import androidx.lifecycle.ViewModelStoreOwner;
import b.m_2;
import c.g_2;
import v1.b_2;

public abstract class OwnerLocals {
    public static final X0_2 localOwnerProvider = new X0_2(PlanLocalDefault.INSTANCE);

    public static final ViewModelStoreOwner currentOwner(p_2 composer) {
        ViewModelStoreOwner backCallbackOwner;
        composer.W(1647995804);
        PlanViewModel planViewModel = (PlanViewModel) composer.k(localOwnerProvider);
        Object k = composer.k(g_2.a);
        m_2 backCallbackOwner2 = k instanceof m_2 ? (m_2) k : null;
        ViewModelStoreOwner instance = b_2.a(composer);
        // The local owner is required even when it ends up unused, so a missing one throws before
        // any choice is made.
        if (instance == null) {
            throw new IllegalStateException("Required value was null.");
        }
        if (planViewModel == null || backCallbackOwner2 == null) {
            // Without a plan view model the activity itself is preferred over the local owner
            backCallbackOwner = backCallbackOwner2 == null ? instance : backCallbackOwner2;
        } else {
            composer.W(1369001946);
            boolean z = composer.f(planViewModel) | composer.f(backCallbackOwner2);
            Object L = composer.L();
            // A new delegate is built and stored with g0 when either f check reports true or the
            // slot holds l_2.a. Otherwise the stored delegate is reused.
            if (z || L == l_2.a) {
                L = new OwnerDelegate(planViewModel, backCallbackOwner2);
                composer.g0(L);
            }
            backCallbackOwner = (OwnerDelegate) L;
            composer.p(false);
        }
        // Each W call is matched by a p(false) call; the inner pair runs only on the delegate
        // branch.
        composer.p(false);
        return backCallbackOwner;
    }
}
