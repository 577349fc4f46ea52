/*
 * Resolves the lazy owner only when invoked and casts it to the type its kind code needs, so a
 * kind paired with the wrong owner fails with ClassCastException.
 */
package app.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry

// Supplies the view model store, creation extras or factory of a lazily resolved owner, chosen by kind.
class LazyViewModelLambda(val lazy: Lazy<*>, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Owners without a default factory give CreationExtras.Empty instead of null.
            0, 2, 7, 12, 17, 19, 21, 23 ->
                ((lazy.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty

            1, 6, 11, 16, 18, 20, 22 -> (lazy.value as ViewModelStoreOwner).viewModelStore

            // Kinds not listed in any branch fall through to the factory case below.
            3, 8, 13, 24, 27 -> (lazy.value as NavBackStackEntry).viewModelStore

            4, 9, 14, 25, 28 -> (lazy.value as NavBackStackEntry).defaultViewModelCreationExtras

            else -> (lazy.value as NavBackStackEntry).defaultViewModelProviderFactory
        }
    }
}
