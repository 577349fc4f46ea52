/*
 * Coroutine body that fetches the quiz point total from the app service as text. create builds a
 * new instance around each continuation with the same ApiClient. invoke runs invokeSuspend once
 * with Unit, and invokeSuspend performs the fetch directly.
 */
package app.alarm;

import android.util.Log;


import app.alarm.billing.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class FetchQuizPointCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient repository;

    public FetchQuizPointCoroutine(ApiClient apiClient, Continuation continuation) {
        super(2, continuation);
        this.repository = apiClient;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchQuizPointCoroutine(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((FetchQuizPointCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str;
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.repository;
        try {
            app.network.ApiClient appServiceApi = apiClient.getClient();
            str = appServiceApi.fetchString("api/appservice/quize/point/");
            // A null response becomes "0", so a successful call never returns null and matches the
            // "0" starting value of MainViewModel.points.
            if (str == null) {
                str = "0";
            }
        } catch (Exception e) {
            // The message-tagged exception is logged and then rethrown, so no fallback value is
            // returned on a failure.
            Log.d(e.getMessage(), e.toString());
            throw e;
        }
        return str;
    }
}
