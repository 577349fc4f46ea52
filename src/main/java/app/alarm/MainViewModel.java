package app.alarm;

import coroutines.CoroutineLauncher;

import dispatch.MainDispatcherHolder;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.alarm.billing.ApiClient;

import jp.taltevia.peacelite.models.ViewModel;

public final class MainViewModel extends ViewModel {
    /**
     * Starts at "0", matching the default FetchQuizPointCoroutine uses for a null response.
     */
    public final MutableLiveData points = new MutableLiveData("0");

    @Override
    public void onResume() {
        super.onResume();
        final ApiClient repository = ApiClient.INSTANCE;
        getIsBusy().k(true);
        // Launched on every resume, after marking the model busy, within viewModelScope.
        CoroutineLauncher.launch(ViewModelKt.getViewModelScope(this), MainDispatcherHolder.dispatcher, null, new BusyScopedCoroutine(this, repository, null), 2);
    }
}
