package jalmevio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * A [ViewModelProvider.Factory] that creates [ViewModel] instances
 * by using a dynamic list of [ViewModelInitializer] instances.
 *
 * @param [initializers] a list of [ViewModelInitializer]s responsible for creating desired ViewModel instances
 */
public class InitializerViewModelFactory(
  vararg val initializers: ViewModelInitializer
) : ViewModelProvider.Factory {

  override fun <T : ViewModel> create(
    modelClass: Class<T>,
    extras: CreationExtras
  ): T {
    // Exact class match only; the first matching initializer wins.
    val initializer = initializers.find { it.clazz == modelClass.kotlin }

    // A lambda producing another type gives null here and fails below like a missing initializer.
    @Suppress("UNCHECKED_CAST")
    val viewModel = initializer?.initializer?.invoke(extras) as? T

    // Throws IllegalArgumentException naming the class.
    return requireNotNull(viewModel) { "No initializer set for given class ${modelClass.kotlin.qualifiedName}" }
  }
}
