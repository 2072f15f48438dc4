package app.rx.adapter;

import c.r;

import d.j;

final class ResultOnSubscribe<T> implements d.d_2.a_2<Result<T>> {
  private final d.d_2.a_2<r<T>> upstream;

  ResultOnSubscribe(d.d_2.a_2<r<T>> upstream) {
    this.upstream = upstream;
  }

  @Override public void a(j<? super Result<T>> subscriber) {
    upstream.a(new ResultSubscriber<T>(subscriber));
  }

  /**
   * Upstream failures reach downstream as values: an error becomes Result.fromError followed by
   * onCompleted, so upstream onError never reaches downstream as onError.
   */
  private static class ResultSubscriber<R> extends j<r<R>> {
    private final j<? super Result<R>> downstream;

    ResultSubscriber(j<? super Result<R>> downstream) {
      super(downstream);
      this.downstream = downstream;
    }

    @Override public void onNext(r<R> response) {
      downstream.onNext(Result.fromResponse(response));
    }

    @Override public void onError(Throwable throwable) {
      try {
        downstream.onNext(Result.<R>fromError(throwable));
      } catch (Throwable inner) {
        try {
          downstream.onError(inner);
        } catch (d.b.d_2 | d.b.e | d.b.f t2) {
          d.f.f.a().b().a(t2);
        } catch (Throwable t2) {
          d.b.b_2.a(t2);
          d.b.a_2 composite = new d.b.a_2(inner, t2);
          d.f.f.a().b().a(composite);
        }
        return;
      }
      downstream.onCompleted();
    }

    @Override public void onCompleted() {
      downstream.onCompleted();
    }
  }
}
