/*
 * Keeps the points text for the main screen, starting at "0". Each onResume marks the model busy
 * and launches BusyScopedCoroutine on the main dispatcher with the shared ApiClient.
 */
package app.alarm;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Dispatchers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.alarm.billing.ApiClient;

import jp.taltevia.peacelite.models.ViewModel;

public final class MainViewModel extends ViewModel {
    public final MutableLiveData<String> points = new MutableLiveData<>("0");

    @Override
    public void onResume() {
        super.onResume();
        final ApiClient repository = ApiClient.INSTANCE;
        // The busy flag is raised before the launch; nothing in this class lowers it again.
        getIsBusy().setValue(true);
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new BusyScopedCoroutine(this, repository).invoke(continuation));
    }
}
