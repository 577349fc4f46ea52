package app.alarm;

import app.alarm.billing.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import coroutines.CoroutineScope;
import results.ResultKt;
import continuation.Continuation;
import suspension.CoroutineSingletons;
import lambdas.SuspendBlock;

/**
 * Returns the repository contract without suspending, on a fresh instance per invocation.
 */
public final class LoadSettingsCoroutine extends SuspendBlock implements Function2 {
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
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in on resume is thrown before the contract is read.
        ResultKt.throwOnFailure(obj);
        return this.repository.getContract();
    }
}
