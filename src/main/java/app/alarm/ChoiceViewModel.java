/*
 * Holds the three quiz rank labels and the currently selected one for a choice screen. The labels
 * are read once from string resources when the class loads. Each onResume starts a coroutine on
 * the main dispatcher, in the view model scope, that runs RefreshQuizRankCoroutine against the
 * shared ApiClient.
 */
package app.alarm;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Dispatchers;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import app.action.AppHolder;
import app.alarm.billing.ApiClient;

import java.util.ArrayList;

import jp.taltevia.peacelite.R;
import jp.taltevia.peacelite.models.ViewModel;

public final class ChoiceViewModel extends ViewModel {
    public static final String[] LABELS;
    public int selectedIndex;
    public final MutableLiveData<String> selectedLabel;

    static {
        Integer[] labelIds = { R.string.quize_rank_0, R.string.quize_rank_1, R.string.quize_rank_2 };
        // Because LABELS is built in a static initializer, AppHolder must already hold the
        // application the first time this class is used.
        Context context = AppHolder.INSTANCE.getApp();
        ArrayList<String> list = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) {
            int labelId = labelIds[i].intValue();
            list.add(context.getResources().getString(labelId));
        }
        LABELS = list.toArray(new String[0]);
    }

    public ChoiceViewModel() {
        // The screen starts on the first label, which matches the default selectedIndex of 0.
        this.selectedLabel = new MutableLiveData(LABELS[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        final ApiClient repository = ApiClient.INSTANCE;
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getMain(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new RefreshQuizRankCoroutine(repository, this).invoke(continuation));
    }
}
