package app.rx.adapter;

import retrofit2.Response;

/**
 * Adds nothing to retrofit2.HttpException; the constructor only passes the response up.
 */
@Deprecated public final class HttpException extends retrofit2.HttpException {
  public HttpException(Response<?> response) {
    super(response);
  }
}
