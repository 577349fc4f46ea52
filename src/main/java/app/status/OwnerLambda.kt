/*
 * Returns, depending on the selector i, one view-model object taken from the owner held in
 * lazyOwner: its ViewModelStore, its default CreationExtras or, for back stack entries, its
 * default ViewModelProvider factory. Reading lazyOwner.value forces the Lazy on the first call, so
 * all selectors sharing one Lazy see the same owner. The result is typed Any?, leaving callers to
 * cast it.
 */
package app.status

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry as ViewModelHolder

/**
 * lazyOwner must hold a NavBackStackEntry for selectors 10 to 21 and 26 to 28, and at least a
 * ViewModelStoreOwner for the rest. A null value or another type makes the cast throw instead of
 * returning.
 */
class OwnerLambda(val lazyOwner: Lazy<Any?>, val i: Int) : () -> Any? {

    override fun invoke(): Any? {
        when(i) {
            // Selectors 26 to 28, and each triple from 10 to 21, return the factory, extras and
            // store of the same entry in descending order; for example 12 gives the factory, 11
            // the extras and 10 the store.
            28 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelProviderFactory  }
            27 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelCreationExtras  }
            26 -> { return (lazyOwner.value as ViewModelHolder).viewModelStore  }
            // When the owner is not a HasDefaultViewModelProviderFactory, this falls back to
            // CreationExtras.Empty instead of throwing.
            25 -> { return ((lazyOwner.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty  }
            // Only ViewModelStoreOwner is needed for the store. Selectors 0, 2, 4, 6, 8, 22 and 24
            // read it this way, and 1, 3, 5, 7, 9, 23 and 25 read extras with the Empty fallback.
            24 -> { return (lazyOwner.value as ViewModelStoreOwner).viewModelStore  }
            23 -> { return ((lazyOwner.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty  }
            22 -> { return (lazyOwner.value as ViewModelStoreOwner).viewModelStore  }
            21 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelProviderFactory  }
            20 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelCreationExtras  }
            19 -> { return (lazyOwner.value as ViewModelHolder).viewModelStore  }
            18 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelProviderFactory  }
            17 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelCreationExtras  }
            16 -> { return (lazyOwner.value as ViewModelHolder).viewModelStore  }
            15 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelProviderFactory  }
            14 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelCreationExtras  }
            13 -> { return (lazyOwner.value as ViewModelHolder).viewModelStore  }
            12 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelProviderFactory  }
            11 -> { return (lazyOwner.value as ViewModelHolder).defaultViewModelCreationExtras  }
            10 -> { return (lazyOwner.value as ViewModelHolder).viewModelStore  }
            9 -> { return ((lazyOwner.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty  }
            8 -> { return (lazyOwner.value as ViewModelStoreOwner).viewModelStore  }
            7 -> { return ((lazyOwner.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty  }
            6 -> { return (lazyOwner.value as ViewModelStoreOwner).viewModelStore  }
            5 -> { return ((lazyOwner.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty  }
            4 -> { return (lazyOwner.value as ViewModelStoreOwner).viewModelStore  }
            3 -> { return ((lazyOwner.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty  }
            2 -> { return (lazyOwner.value as ViewModelStoreOwner).viewModelStore  }
            1 -> { return ((lazyOwner.value as ViewModelStoreOwner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty  }
            // Any selector outside 0 to 28 also takes the store path, with the same
            // ViewModelStoreOwner requirement.
            0 -> { return (lazyOwner.value as ViewModelStoreOwner).viewModelStore  }
            else -> return (lazyOwner.value as ViewModelStoreOwner).viewModelStore
        }
    }
}
