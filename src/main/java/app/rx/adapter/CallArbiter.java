package app.rx.adapter;

import retrofit2.Call;
import retrofit2.Response;

import rx.Producer;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.CompositeException;
import rx.exceptions.Exceptions;
import rx.exceptions.OnCompletedFailedException;
import rx.exceptions.OnErrorFailedException;
import rx.exceptions.OnErrorNotImplementedException;
import rx.plugins.RxJavaPlugins;

/**
 * Joins one call to its subscriber: unsubscribing cancels the call, and the response is passed on
 * once the subscriber has requested it, whichever of the two comes first. Errors are passed on at
 * once. Nothing is passed on after the call is cancelled.
 */
final class CallArbiter<T> implements Subscription, Producer {
  private final Call<T> call;
  private final Subscriber<? super Response<T>> subscriber;
  private boolean requested;
  private Response<T> response;

  CallArbiter(Call<T> call, Subscriber<? super Response<T>> subscriber) {
    this.call = call;
    this.subscriber = subscriber;
  }

  @Override public void unsubscribe() {
    call.cancel();
  }

  @Override public boolean isUnsubscribed() {
    return call.isCanceled();
  }

  @Override public void request(long n) {
    if (n < 0) {
      throw new IllegalArgumentException("n < 0: " + n);
    }
    Response<T> ready;
    synchronized (this) {
      if (n == 0 || requested) {
        return;
      }
      requested = true;
      ready = response;
    }
    if (ready != null) {
      deliver(ready);
    }
  }

  void emitResponse(Response<T> response) {
    boolean ready;
    synchronized (this) {
      this.response = response;
      ready = requested;
    }
    if (ready) {
      deliver(response);
    }
  }

  void emitError(Throwable t) {
    if (isUnsubscribed()) {
      return;
    }
    try {
      subscriber.onError(t);
    } catch (OnCompletedFailedException | OnErrorFailedException | OnErrorNotImplementedException e) {
      RxJavaPlugins.getInstance().getErrorHandler().handleError(e);
    } catch (Throwable inner) {
      Exceptions.throwIfFatal(inner);
      RxJavaPlugins.getInstance().getErrorHandler().handleError(new CompositeException(t, inner));
    }
  }

  private void deliver(Response<T> response) {
    try {
      if (!isUnsubscribed()) {
        subscriber.onNext(response);
      }
    } catch (OnCompletedFailedException | OnErrorFailedException | OnErrorNotImplementedException e) {
      RxJavaPlugins.getInstance().getErrorHandler().handleError(e);
      return;
    } catch (Throwable t) {
      // A subscriber that throws from onNext gets the failure as its terminal event.
      Exceptions.throwIfFatal(t);
      emitError(t);
      return;
    }
    try {
      if (!isUnsubscribed()) {
        subscriber.onCompleted();
      }
    } catch (Throwable t) {
      Exceptions.throwIfFatal(t);
      RxJavaPlugins.getInstance().getErrorHandler().handleError(t);
    }
  }
}
