package jalmevio

import androidx.lifecycle.a0_2
import kotlin.reflect.KClass

/**
 * A class that contains initialization information about how to create an [a0_2] of a given class.
 *
 * Prepared for use inside [InitializerViewModelFactory].
 *
 * @param [clazz] the class of the [a0_2] that the [initializer] initializes
 * @param [initializer] a lambda that creates a [a0_2] instance of the desired class
 */
public class ViewModelInitializer(
  public val clazz: KClass<*>,
  public val initializer: (MutableCreationExtras) -> a0_2
)
