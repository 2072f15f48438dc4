/*
 * Tests the call adapter against a local MockWebServer. Each test enqueues canned replies, builds
 * a Retrofit service through a chosen factory variant, and checks how success, HTTP errors and
 * connection failures surface on Observable, Single and Completable. The server hands out replies
 * one per request in the order they were enqueued, so the order of calls in a test must match the
 * order of enqueues.
 */
package app.rx.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.observers.AssertableSubscriber;
import rx.schedulers.Schedulers;

/**
 * Calls a Retrofit service on a local MockWebServer through the adapter. readmeExample is the
 * example that the README shows. Robolectric hosts it because RxJava looks for android.os.Build,
 * which the class path holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RxJavaCallAdapterFactoryTest {
  /**
   * As a JUnit rule, the server starts before each test and shuts down after it, so queued replies
   * never leak between tests.
   */
  @Rule public final MockWebServer server = new MockWebServer();

  /**
   * All five methods hit the same path, so only the declared return type decides how the adapter
   * presents a reply.
   */
  interface Service {
    @GET("hello") Observable<ResponseBody> body();
    @GET("hello") Observable<Result<ResponseBody>> result();
    @GET("hello") Single<ResponseBody> single();
    @GET("hello") Single<Response<ResponseBody>> response();
    @GET("hello") Completable completable();
  }

  /**
   * Lets a test choose the factory variant and the client; unsubscribeCancelsTheCall passes its
   * own client so it can inspect that client's dispatcher.
   */
  private Service service(RxJavaCallAdapterFactory factory, OkHttpClient client) {
    return new Retrofit.Builder()
        .baseUrl(server.url("/"))
        .client(client)
        .addCallAdapterFactory(factory)
        .build()
        .create(Service.class);
  }

  /**
   * Four replies in order: the first two feed the two body() calls, and the last two feed the two
   * result() calls.
   */
  @Test public void readmeExample() throws Exception {
    server.enqueue(new MockResponse().setBody("hi"));
    server.enqueue(new MockResponse().setResponseCode(404));
    server.enqueue(new MockResponse().setBody("hi"));
    server.enqueue(new MockResponse().setResponseCode(404));
    Service service = new Retrofit.Builder()
        .baseUrl(server.url("/"))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()
        .create(Service.class);

    // 200: the body, read on the scheduler's thread.
    String thread = service.body()
        .map(body -> Thread.currentThread().getName())
        .toBlocking().single();
    // Schedulers.io() names its threads RxIoScheduler-n; on failure the thread name is the
    // assertion message.
    assertTrue(thread, thread.startsWith("RxIoScheduler"));
    // 404: an HttpException.
    try {
      service.body().toBlocking().single();
      // Reached only if the 404 produced a value instead of an error.
      fail();
    } catch (HttpException e) {
      assertEquals(404, e.code());
    }
    // With Result both replies are values.
    List<Result<ResponseBody>> results =
        service.result().concatWith(service.result()).toList().toBlocking().single();
    assertEquals("hi", results.get(0).response().body().string());
    assertEquals(404, results.get(1).response().code());
  }

  @Test public void singleResponseAndCompletable() throws Exception {
    Service service = service(RxJavaCallAdapterFactory.create(), new OkHttpClient());
    server.enqueue(new MockResponse().setBody("one"));
    assertEquals("one", service.single().toBlocking().value().string());
    server.enqueue(new MockResponse().setResponseCode(404));
    // With Response as the type, a 404 is delivered as a value, not as an error.
    assertEquals(404, service.response().toBlocking().value().code());
    server.enqueue(new MockResponse());
    // Completable.get() blocks and returns null on completion or the Throwable it ended with.
    assertNull(service.completable().get());
    server.enqueue(new MockResponse().setResponseCode(500));
    assertEquals(500, ((HttpException) service.completable().get()).code());
  }

  @Test public void networkFailureIsErrorOrResultOnBothPaths() {
    Service sync = service(RxJavaCallAdapterFactory.create(), new OkHttpClient());
    Service async = service(RxJavaCallAdapterFactory.createAsync(), new OkHttpClient());
    // The same checks run on the synchronous and the asynchronous factory, and each pass enqueues
    // its own two replies.
    for (Service service : new Service[] {sync, async}) {
      // The server drops the connection before answering, so the call fails with an IOException.
      server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
      service.body().test().awaitTerminalEvent().assertError(IOException.class);
      server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
      // Wrapped in Result, the failure becomes one value followed by completion, with no onError.
      AssertableSubscriber<Result<ResponseBody>> ts = service.result().test().awaitTerminalEvent();
      ts.assertNoErrors().assertCompleted().assertValueCount(1);
      assertTrue(ts.getOnNextEvents().get(0).error() instanceof IOException);
    }
  }

  @Test public void responseWaitsForRequest() {
    server.enqueue(new MockResponse().setBody("later"));
    // test(0) subscribes with no initial demand, so nothing may be emitted until requestMore.
    AssertableSubscriber<ResponseBody> ts =
        service(RxJavaCallAdapterFactory.create(), new OkHttpClient()).body().test(0);
    ts.assertNoValues().assertNotCompleted();
    ts.requestMore(1);
    // Asserted right after requestMore without waiting, which relies on the synchronous factory
    // delivering within that call.
    ts.assertValueCount(1).assertCompleted();
  }

  @Test public void unsubscribeCancelsTheCall() throws Exception {
    // The server accepts the request and never answers, so the call stays running until it is
    // cancelled.
    server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
    OkHttpClient client = new OkHttpClient();
    CountDownLatch idle = new CountDownLatch(1);
    // The dispatcher calls this once no calls are running, which marks the cancelled call as fully
    // finished.
    client.dispatcher().setIdleCallback(idle::countDown);
    AssertableSubscriber<ResponseBody> ts =
        service(RxJavaCallAdapterFactory.createAsync(), client).body().test();
    // Blocks until the request arrives, so the call is already in runningCalls when it is read
    // below.
    server.takeRequest();
    okhttp3.Call call = client.dispatcher().runningCalls().get(0);

    ts.unsubscribe();
    assertTrue(call.isCanceled());
    // The cancelled call fails at once; its failure reaches no one.
    assertTrue(idle.await(5, TimeUnit.SECONDS));
    ts.assertNoValues().assertNoTerminalEvent();
  }
}
