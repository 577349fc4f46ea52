/*
 * Coroutine body that returns the contract data held by the shared ApiClient. create rebuilds it
 * around a new continuation, and invoke runs invokeSuspend once with Unit. Unlike the fetch
 * coroutines, it neither catches nor logs, so any exception from getContract reaches the launching
 * coroutine unchanged.
 */
package app.alarm;

import app.alarm.billing.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class LoadSettingsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient repository;

    public LoadSettingsCoroutine(ApiClient apiClient, Continuation continuation) {
        super(2, continuation);
        this.repository = apiClient;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadSettingsCoroutine(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((LoadSettingsCoroutine) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown here, before getContract is reached.
        ResultKt.throwOnFailure(obj);
        return this.repository.getContract();
    }
}
