/*
 * Runs a clone of the stored call synchronously on the subscribing thread and passes the response
 * or failure to a CallArbiter. The arbiter is registered as both subscription and producer before
 * execute() starts.
 */
package app.rx.adapter;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

final class CallExecuteOnSubscribe<T> implements Observable.OnSubscribe<Response<T>> {
  private final Call<T> call;

  CallExecuteOnSubscribe(Call<T> call) {
    this.call = call;
  }

  @Override public void call(Subscriber<? super Response<T>> subscriber) {
    Call<T> callCopy = call.clone();
    CallArbiter<T> arbiter = new CallArbiter<>(callCopy, subscriber);

    subscriber.add(arbiter);
    subscriber.setProducer(arbiter);

    Response<T> response;
    try {
      response = callCopy.execute();
    } catch (Throwable t) {
      // Fatal errors are rethrown; any other failure goes to the arbiter, and the method stops
      // there.
      Exceptions.throwIfFatal(t);
      arbiter.emitError(t);
      return;
    }
    arbiter.emitResponse(response);
  }
}
