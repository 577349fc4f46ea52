package app.alarm;

import android.util.Log;

import api.AppServiceApi;

import app.alarm.billing.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import coroutines.CoroutineScope;
import results.ResultKt;
import continuation.Continuation;
import suspension.CoroutineSingletons;
import lambdas.SuspendBlock;

/**
 * Fetches the quiz point total as text. The request runs without suspending, so the result is
 * returned directly.
 */
public final class FetchQuizPointCoroutine extends SuspendBlock implements Function2 {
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
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.repository;
        try {
            AppServiceApi appServiceApi = apiClient.client;
            str = AppServiceApi.requestText(appServiceApi, "api/appservice/quize/point/");
            // A null response becomes "0", the same value MainViewModel.points starts with.
            if (str == null) {
                str = "0";
            }
        } catch (Exception e) {
            // Logged and rethrown, so the launching coroutine still sees the failure.
            Log.d(e.getMessage(), e.toString());
            throw e;
        }
        return str;
    }
}
