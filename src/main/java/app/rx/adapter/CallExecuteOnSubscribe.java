package app.rx.adapter;

import c.r;

import d.f_2;
import d.j;
import d.k;

final class CallExecuteOnSubscribe<T> implements d.d_2.a_2<r<T>> {
  private final c.b_2<T> call;

  CallExecuteOnSubscribe(c.b_2<T> call) {
    this.call = call;
  }

  /**
   * Runs the request on the subscribing thread and blocks until it returns or throws.
   */
  @Override public void a(j<? super r<T>> subscriber) {
    c.b_2<T> callCopy = call.d();
    CallArbiter<T> arbiter = new CallArbiter<>(callCopy, subscriber);

    subscriber.a((k) arbiter);
    subscriber.a((f_2) arbiter);

    r<T> response;
    try {
      response = callCopy.a();
    } catch (Throwable t) {
      d.b.b_2.a(t);
      arbiter.emitError(t);
      return;
    }
    // Kept outside the try, so a throw from emitResponse is not reported as a request failure.
    arbiter.emitResponse(response);
  }
}
