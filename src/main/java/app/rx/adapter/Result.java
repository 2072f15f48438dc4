package app.rx.adapter;

import javax.annotation.Nullable;

import retrofit2.Response;

/**
 * The outcome of one call as a value: the response (successful or not), or the error that kept
 * the call from getting one.
 */
public final class Result<T> {
  private final @Nullable Response<T> response;
  private final @Nullable Throwable error;

  private Result(@Nullable Response<T> response, @Nullable Throwable error) {
    this.response = response;
    this.error = error;
  }

  static <T> Result<T> fromResponse(Response<T> response) {
    return new Result<>(response, null);
  }

  static <T> Result<T> fromError(Throwable error) {
    return new Result<>(null, error);
  }

  /** The response, or null when the call failed with {@link #error()}. */
  public @Nullable Response<T> response() {
    return response;
  }

  /** The I/O or conversion error, or null when a response arrived. */
  public @Nullable Throwable error() {
    return error;
  }
}
