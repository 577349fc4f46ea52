/*
 * Mutable holder for two coordinates, a zoom starting at 1.0, and a no-argument callback.
 */
package app.model;

import jp.taltevia.peacelite.models.ViewModel;

import kotlin.jvm.functions.Function0;

public final class MapViewModel extends ViewModel {
   public double latitude;
   public double longitude;
   public float zoom = 1.0F;
   public Function0 callback;

   public MapViewModel() {
   }
}
