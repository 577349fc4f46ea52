package jalmevio

import androidx.lifecycle.a0_2
import androidx.lifecycle.c0_2
import o2.b_2

/**
 * A [c0_2] that creates [a0_2] instances
 * by using a dynamic list of [ViewModelInitializer] instances.
 *
 * @param [initializers] a list of [ViewModelInitializer]s responsible for creating desired a0_2 instances
 */
public class InitializerViewModelFactory(
  vararg val initializers: ViewModelInitializer
) : c0_2 {

  override fun <T : a0_2> b(
    modelClass: Class<T>,
    extras: MutableCreationExtras
  ): T {
    // Exact class match only; the first matching initializer wins.
    val initializer = initializers.find { it.clazz == modelClass.kotlin }

    // A lambda producing another type gives null here and fails below like a missing initializer.
    @Suppress("UNCHECKED_CAST")
    val viewModel = initializer?.initializer?.invoke(extras) as? T

    // Throws IllegalArgumentException naming the class.
    return requireNotNull(viewModel) { "No initializer set for given class ${b_2.m(modelClass.kotlin)}" }
  }
}
