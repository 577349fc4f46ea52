/*
 * A view model with no state or behaviour beyond its base class.
 */
package app.alarm;

import jp.taltevia.peacelite.models.ViewModel;

public final class PlaceholderViewModel extends ViewModel {
}
