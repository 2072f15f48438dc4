/*
 * Wraps an upstream Response source so that every outcome arrives as a Result item. A response of
 * any status becomes Result.fromResponse. An upstream error becomes one Result.fromError item
 * followed by completion, so downstream does not receive the upstream error itself. Downstream
 * gets onError only when delivering that item throws.
 */
package app.rx.adapter;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.CompositeException;
import rx.exceptions.Exceptions;
import rx.exceptions.OnCompletedFailedException;
import rx.exceptions.OnErrorFailedException;
import rx.exceptions.OnErrorNotImplementedException;
import rx.plugins.RxJavaPlugins;

final class ResultOnSubscribe<T> implements Observable.OnSubscribe<Result<T>> {
  private final Observable.OnSubscribe<Response<T>> upstream;

  ResultOnSubscribe(Observable.OnSubscribe<Response<T>> upstream) {
    this.upstream = upstream;
  }

  @Override public void call(Subscriber<? super Result<T>> subscriber) {
    upstream.call(new ResultSubscriber<T>(subscriber));
  }

  private static class ResultSubscriber<R> extends Subscriber<Response<R>> {
    private final Subscriber<? super Result<R>> downstream;

    ResultSubscriber(Subscriber<? super Result<R>> downstream) {
      // Sharing the downstream subscription means unsubscribing downstream also stops this
      // subscriber.
      super(downstream);
      this.downstream = downstream;
    }

    @Override public void onNext(Response<R> response) {
      downstream.onNext(Result.fromResponse(response));
    }

    @Override public void onError(Throwable throwable) {
      try {
        downstream.onNext(Result.<R>fromError(throwable));
      } catch (Throwable inner) {
        // If downstream.onNext throws, that exception is sent to downstream.onError. If onError
        // also fails, the failure goes to the plugin handler: as-is for the three wrapper
        // exception types, otherwise joined with the first exception.
        try {
          downstream.onError(inner);
        } catch (OnCompletedFailedException | OnErrorFailedException | OnErrorNotImplementedException t2) {
          RxJavaPlugins.getInstance().getErrorHandler().handleError(t2);
        } catch (Throwable t2) {
          Exceptions.throwIfFatal(t2);
          CompositeException composite = new CompositeException(inner, t2);
          RxJavaPlugins.getInstance().getErrorHandler().handleError(composite);
        }
        // Returning here skips onCompleted, because downstream has already received its terminal
        // error.
        return;
      }
      downstream.onCompleted();
    }

    @Override public void onCompleted() {
      downstream.onCompleted();
    }
  }
}
