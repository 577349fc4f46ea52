/*
 * Supplies a ViewModelProvider.Factory through a no-argument function, picking the factory only
 * when invoked.
 */
package app.status

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryLambda(
    val owner: Fragment,
    val lazyOwner: Lazy<ViewModelStoreOwner>,
    val caseIndex: Int
) :
    kotlin.jvm.functions.Function0<ViewModelProvider.Factory> {
    override fun invoke(
    ): ViewModelProvider.Factory {
        // Reading value creates the lazy owner if needed, so invoke must not run before that owner
        // exists.
        val storeOwner = lazyOwner.value
        val factoryOwner: HasDefaultViewModelProviderFactory? = if (storeOwner is HasDefaultViewModelProviderFactory) storeOwner else null
        val factory: ViewModelProvider.Factory? = factoryOwner?.defaultViewModelProviderFactory

        // Prefer the store owner's own factory, else fall back to the fragment's
        if (factory != null) return factory
        // This fallback is used when the store owner has no default factory.
        return owner.defaultViewModelProviderFactory
    }

}
