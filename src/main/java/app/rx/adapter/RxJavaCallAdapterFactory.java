package app.rx.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Completable;
import rx.Observable;
import rx.Scheduler;
import rx.Single;

/**
 * Lets Retrofit return an {@link Observable}, {@link Single} or {@link Completable} from a service
 * method. {@code Observable<Foo>} emits the body (an unsuccessful reply is an {@link HttpException}),
 * {@code Observable<Response<Foo>>} every response, {@code Observable<Result<Foo>>} responses and
 * errors alike as values.
 */
public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
  private final @Nullable Scheduler scheduler;
  private final boolean isAsync;

  private RxJavaCallAdapterFactory(@Nullable Scheduler scheduler, boolean isAsync) {
    this.scheduler = scheduler;
    this.isAsync = isAsync;
  }

  /** Calls run synchronously on the thread that subscribes. */
  public static RxJavaCallAdapterFactory create() {
    return new RxJavaCallAdapterFactory(null, false);
  }

  /** Calls are enqueued on OkHttp's own threads. */
  public static RxJavaCallAdapterFactory createAsync() {
    return new RxJavaCallAdapterFactory(null, true);
  }

  /** Calls run synchronously, subscribed on the given scheduler. */
  public static RxJavaCallAdapterFactory createWithScheduler(Scheduler scheduler) {
    if (scheduler == null) {
      throw new NullPointerException("scheduler == null");
    }
    return new RxJavaCallAdapterFactory(scheduler, false);
  }

  @Override
  public @Nullable CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
    Class<?> rawType = getRawType(returnType);
    boolean isSingle = rawType == Single.class;
    boolean isCompletable = rawType == Completable.class;
    if (rawType != Observable.class && !isSingle && !isCompletable) {
      return null;
    }
    if (isCompletable) {
      return new RxJavaCallAdapter<>(Void.class, scheduler, isAsync, false, true, false, true);
    }
    Type observableType = parameterOf(returnType, rawType);
    Class<?> rawObservableType = getRawType(observableType);
    if (rawObservableType == Response.class || rawObservableType == Result.class) {
      Type responseType = parameterOf(observableType, rawObservableType);
      return new RxJavaCallAdapter<>(responseType, scheduler, isAsync,
          rawObservableType == Result.class, false, isSingle, false);
    }
    return new RxJavaCallAdapter<>(observableType, scheduler, isAsync, false, true, isSingle, false);
  }

  private static Type parameterOf(Type type, Class<?> rawType) {
    if (!(type instanceof ParameterizedType)) {
      String name = rawType.getSimpleName();
      throw new IllegalStateException(name + " return type must be parameterized as " + name + "<Foo>");
    }
    return getParameterUpperBound(0, (ParameterizedType) type);
  }
}
