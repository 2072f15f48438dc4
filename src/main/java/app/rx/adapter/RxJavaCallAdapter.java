package app.rx.adapter;

import c.r;

import d.g_2;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

final class RxJavaCallAdapter<R> implements c.c_2<R, Object> {
  private final Type responseType;
  private final @Nullable g_2 scheduler;
  private final boolean isAsync;
  private final boolean isResult;
  private final boolean isBody;
  private final boolean isSingle;
  private final boolean isCompletable;

  RxJavaCallAdapter(Type responseType, @Nullable g_2 scheduler, boolean isAsync,
                           boolean isResult, boolean isBody, boolean isSingle,
                           boolean isCompletable) {
    this.responseType = responseType;
    this.scheduler = scheduler;
    this.isAsync = isAsync;
    this.isResult = isResult;
    this.isBody = isBody;
    this.isSingle = isSingle;
    this.isCompletable = isCompletable;
  }

  @Override public Type a() {
    return responseType;
  }

  /**
   * isAsync chooses the callback-based source over the blocking one. isResult is checked before
   * isBody, and with neither set the r values are emitted unchanged.
   */
  @Override public Object a(c.b_2<R> call) {
    d.d_2.a_2<r<R>> onSubscribe = isAsync
        ? new CallEnqueueOnSubscribe<>(call)
        : new CallExecuteOnSubscribe<>(call);

    d.d_2.a_2<?> func;
    if (isResult) {
      func = new ResultOnSubscribe<>(onSubscribe);
    } else if (isBody) {
      func = new BodyOnSubscribe<>(onSubscribe);
    } else {
      func = onSubscribe;
    }

    d.d_2<?> observable = d.d_2.a(func);

    // With no scheduler, subscription runs wherever the subscriber subscribes.
    if (scheduler != null) {
      observable = observable.b(scheduler);
    }

    // isSingle is checked first, so if both flags are set the observable.a() form is returned.
    if (isSingle) {
      return observable.a();
    }
    if (isCompletable) {
      return observable.b();
    }
    return observable;
  }
}
