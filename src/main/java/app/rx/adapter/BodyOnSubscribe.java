package app.rx.adapter;

import c.r;

import d.j;

/**
 * Exposes only the bodies from upstream values. A value whose response.c() is false becomes an
 * HttpException error, and nothing more is passed downstream after it.
 */
final class BodyOnSubscribe<T> implements d.d_2.a_2<T> {
  private final d.d_2.a_2<r<T>> upstream;

  BodyOnSubscribe(d.d_2.a_2<r<T>> upstream) {
    this.upstream = upstream;
  }

  @Override public void a(j<? super T> subscriber) {
    upstream.a(new BodySubscriber<T>(subscriber));
  }

  private static class BodySubscriber<R> extends j<r<R>> {
    private final j<? super R> downstream;
    private boolean terminated;

    BodySubscriber(j<? super R> downstream) {
      super(downstream);
      this.downstream = downstream;
    }

    @Override public void onNext(r<R> response) {
      if (response.c()) {
        downstream.onNext(response.d());
      } else {
        // Set before delivering the error so that a later onError or onCompleted from upstream
        // cannot give downstream a second terminal event.
        terminated = true;
        Throwable t = new HttpException(response);
        try {
          downstream.onError(t);
        } catch (d.b.d_2 | d.b.e | d.b.f inner) {
          d.f.f.a().b().a(inner);
        } catch (Throwable inner) {
          d.b.b_2.a(inner);
          d.b.a_2 composite = new d.b.a_2(t, inner);
          d.f.f.a().b().a(composite);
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
        d.f.f.a().b().a(broken);
      }
    }

    @Override public void onCompleted() {
      // After an error produced in onNext, upstream completion is dropped.
      if (!terminated) {
        downstream.onCompleted();
      }
    }
  }
}
