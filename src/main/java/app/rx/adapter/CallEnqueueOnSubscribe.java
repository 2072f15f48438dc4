package app.rx.adapter;

import c.r;

import d.f_2;
import d.j;
import d.k;

final class CallEnqueueOnSubscribe<T> implements d.d_2.a_2<r<T>> {
  private final c.b_2<T> call;

  CallEnqueueOnSubscribe(c.b_2<T> call) {
    this.call = call;
  }

  @Override public void a(final j<? super r<T>> subscriber) {
    // Each subscription calls call.d() and uses its result; the stored call itself is never
    // started here.
    final c.b_2<T> callCopy = call.d();
    final CallArbiter<T> arbiter = new CallArbiter<>(callCopy, subscriber);

    // The casts choose between two overloads. The arbiter is registered both ways before the
    // request starts, so it is in place before any callback.
    subscriber.a((k) arbiter);
    subscriber.a((f_2) arbiter);

    callCopy.a(new c.d_2<T>() {
      @Override
      public void a(c.b_2<T> call, r<T> response) {
        arbiter.emitResponse(response);
      }

      @Override
      public void a(c.b_2<T> call, Throwable t) {
        d.b.b_2.a(t);
        arbiter.emitError(t);
      }
    });
  }
}
