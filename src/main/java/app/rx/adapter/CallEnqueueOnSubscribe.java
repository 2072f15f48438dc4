package app.rx.adapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

final class CallEnqueueOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
  private final Call<T> call;

  CallEnqueueOnSubscribe(Call<T> call) {
    this.call = call;
  }

  @Override public void call(final Subscriber<? super Response<T>> subscriber) {
    // Each subscription calls call.clone() and uses its result; the stored call itself is never
    // started here.
    final Call<T> callCopy = call.clone();
    final CallArbiter<T> arbiter = new CallArbiter<>(callCopy, subscriber);

    // The arbiter is registered both ways before the request starts, so it is in place before
    // any callback.
    subscriber.add(arbiter);
    subscriber.setProducer(arbiter);

    callCopy.enqueue(new Callback<T>() {
      @Override
      public void onResponse(Call<T> call, Response<T> response) {
        arbiter.emitResponse(response);
      }

      @Override
      public void onFailure(Call<T> call, Throwable t) {
        Exceptions.throwIfFatal(t);
        arbiter.emitError(t);
      }
    });
  }
}
