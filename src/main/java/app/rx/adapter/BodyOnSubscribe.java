/*
 * Wraps an upstream source of Response values so the downstream subscriber receives only bodies.
 * call puts a BodySubscriber around the downstream subscriber and hands it to the upstream.
 * BodySubscriber forwards each successful body and turns the first unsuccessful response into an
 * error. It then sets a terminated flag, so a later completion is dropped and a later error goes
 * to the plugin error handler instead of downstream.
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

/**
 * Exposes only the bodies from upstream values. A value whose response.isSuccessful() is false becomes an
 * HttpException error, and nothing more is passed downstream after it.
 */
final class BodyOnSubscribe<T> implements Observable.OnSubscribe<T> {
  private final Observable.OnSubscribe<Response<T>> upstream;

  BodyOnSubscribe(Observable.OnSubscribe<Response<T>> upstream) {
    this.upstream = upstream;
  }

  @Override public void call(Subscriber<? super T> subscriber) {
    upstream.call(new BodySubscriber<T>(subscriber));
  }

  private static class BodySubscriber<R> extends Subscriber<Response<R>> {
    private final Subscriber<? super R> downstream;
    private boolean terminated;

    BodySubscriber(Subscriber<? super R> downstream) {
      // Passing downstream to super shares its subscription list, so unsubscribing downstream also
      // unsubscribes this subscriber.
      super(downstream);
      this.downstream = downstream;
    }

    @Override public void onNext(Response<R> response) {
      if (response.isSuccessful()) {
        downstream.onNext(response.body());
      } else {
        // Set before onError is delivered, so an upstream onCompleted or onError arriving
        // afterwards is not passed downstream as a second terminal event.
        terminated = true;
        Throwable t = new HttpException(response);
        try {
          downstream.onError(t);
        } catch (OnCompletedFailedException | OnErrorFailedException | OnErrorNotImplementedException inner) {
          RxJavaPlugins.getInstance().getErrorHandler().handleError(inner);
        } catch (Throwable inner) {
          // Fatal errors such as VirtualMachineError are rethrown here rather than reported.
          Exceptions.throwIfFatal(inner);
          // Any other failure of downstream.onError is joined with the HTTP error, so the handler
          // sees both causes.
          CompositeException composite = new CompositeException(t, inner);
          RxJavaPlugins.getInstance().getErrorHandler().handleError(composite);
        }
      }
    }

    @Override public void onError(Throwable throwable) {
      if (!terminated) {
        downstream.onError(throwable);
      } else {
        // This should never happen! onNext handles and forwards errors automatically.
        Throwable broken = new AssertionError("This should never happen! Report as a Retrofit bug with the full stacktrace.");
        broken.initCause(throwable);
        RxJavaPlugins.getInstance().getErrorHandler().handleError(broken);
      }
    }

    @Override public void onCompleted() {
      // Completion is suppressed once an unsuccessful response has been sent as an error.
      if (!terminated) {
        downstream.onCompleted();
      }
    }
  }
}
