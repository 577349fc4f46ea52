/*
 * Coroutine body that fetches notifications through the client held by an ApiClient and returns
 * them as the coroutine's result. invoke first calls create to build a fresh copy bound to the
 * caller's continuation, then runs invokeSuspend on it. The body has no suspension point, so the
 * fetched value comes back directly. A failed fetch is logged and then rethrown.
 */
package app.model;

import kotlinx.coroutines.CoroutineScope;

import android.util.Log;

import app.alarm.billing.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class LoadNotifyModelsContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient repository;

    public LoadNotifyModelsContinuation(ApiClient apiClient, Continuation completion) {
        super(2, completion);
        this.repository = apiClient;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LoadNotifyModelsContinuation(this.repository, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        LoadNotifyModelsContinuation continuation = (LoadNotifyModelsContinuation)this.create((CoroutineScope)p1, (Continuation)p2);
        return continuation.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure handed in as the resumed result is rethrown here, before any fetch is tried.
        ResultKt.throwOnFailure(result);

        try {
            result = this.repository.getClient().getNotifications();
        } catch (Exception e) {
            // The exception's message serves as the log tag; rethrowing afterwards makes the
            // coroutine itself fail.
            Log.d(e.getMessage(), e.toString());
            throw e;
        }

        return result;
    }
}
