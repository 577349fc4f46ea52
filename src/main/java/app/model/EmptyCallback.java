/*
 * No-argument callback that does nothing and returns Kotlin's Unit.
 */
package app.model;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmptyCallback implements Function0 {
   @Override
   public final Object invoke() {
      return Unit.INSTANCE;
   }
}
