/*
 * Base view model adding a shared busy flag and four empty lifecycle hooks for subclasses to
 * override, none of which is called here.
 */
package jp.taltevia.peacelite.models;

import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.NotNull;

public class ViewModel extends androidx.lifecycle.ViewModel {
    public static final int $stable = 8;
    /**
     * Starts false and, being final, is never replaced, so observers attach once.
     */
    @NotNull
    private final MutableLiveData<Boolean> IsBusy = new MutableLiveData<>(false);

    @NotNull
    public final MutableLiveData<Boolean> getIsBusy() {
        return this.IsBusy;
    }

    public void onResume() {

    }

    public void onStop() {
    }


    public void onViewModelAttached() {
    }

    public void onViewModelDetached() {
    }
}
