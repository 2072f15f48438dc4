package app.rx.adapter;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;

import java.lang.reflect.Type;

import javax.annotation.Nullable;

final class RxJavaCallAdapter<R> implements CallAdapter<R, Object> {
  private final Type responseType;
  private final @Nullable Scheduler scheduler;
  private final boolean isAsync;
  private final boolean isResult;
  private final boolean isBody;
  private final boolean isSingle;
  private final boolean isCompletable;

  RxJavaCallAdapter(Type responseType, @Nullable Scheduler scheduler, boolean isAsync,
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

  @Override public Type responseType() {
    return responseType;
  }

  /**
   * isAsync chooses the callback-based source over the blocking one. isResult is checked before
   * isBody, and with neither set the Response values are emitted unchanged.
   */
  @Override public Object adapt(Call<R> call) {
    Observable.OnSubscribe<Response<R>> onSubscribe = isAsync
        ? new CallEnqueueOnSubscribe<>(call)
        : new CallExecuteOnSubscribe<>(call);

    Observable.OnSubscribe<?> func;
    if (isResult) {
      func = new ResultOnSubscribe<>(onSubscribe);
    } else if (isBody) {
      func = new BodyOnSubscribe<>(onSubscribe);
    } else {
      func = onSubscribe;
    }

    Observable<?> observable = Observable.create(func);

    // With no scheduler, subscription runs wherever the subscriber subscribes.
    if (scheduler != null) {
      observable = observable.subscribeOn(scheduler);
    }

    // isSingle is checked first, so if both flags are set the toSingle() form is returned.
    if (isSingle) {
      return observable.toSingle();
    }
    if (isCompletable) {
      return observable.toCompletable();
    }
    return observable;
  }
}
