/*
 * Holds a busy state, a message state and a retry action as plain fields for a status view, with
 * no logic of its own.
 */
package app.status;

import androidx.lifecycle.MutableLiveData;

import jp.taltevia.peacelite.models.ViewModel;

import kotlin.jvm.functions.Function0;

public final class StatusViewModel extends ViewModel {

    public final MutableLiveData busyState = new MutableLiveData();
    public final MutableLiveData messageState = new MutableLiveData();
    public Function0 onRetry;

}
