package jalmevio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * A class that contains initialization information about how to create an [ViewModel] of a given class.
 *
 * Prepared for use inside [InitializerViewModelFactory].
 *
 * @param [clazz] the class of the [ViewModel] that the [initializer] initializes
 * @param [initializer] a lambda that creates a [ViewModel] instance of the desired class
 */
public class ViewModelInitializer(
  public val clazz: KClass<*>,
  public val initializer: (CreationExtras) -> ViewModel
)
