/*
 * Coroutine body that fetches the call configuration from the app service setting endpoint and
 * returns it as a CallConfigModel. create builds a fresh instance around each continuation with
 * the same ApiClient. invoke creates one and runs invokeSuspend with Unit, and invokeSuspend calls
 * getJson directly without suspending.
 */
package app.alarm;

import android.util.Log;


import app.alarm.billing.ApiClient;

import jp.taltevia.peacelite.models.CallConfigModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class FetchCallConfigCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient repository;

    public FetchCallConfigCoroutine(ApiClient apiClient, Continuation continuation) {
        super(2, continuation);
        this.repository = apiClient;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchCallConfigCoroutine(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((FetchCallConfigCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2;
        // If the resumed value carries a failure, it is rethrown here, before any request is sent.
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.repository;
        try {
            app.network.ApiClient appServiceApi = apiClient.getClient();
            obj2 = appServiceApi.getJson(CallConfigModel.class, "api/appservice/setting/");
        } catch (Exception e) {
            // The exception message is used as the log tag, and the exception is then rethrown so
            // the launching coroutine fails instead of receiving a missing config.
            Log.d(e.getMessage(), e.toString());
            throw e;
        }
        return obj2;
    }
}
