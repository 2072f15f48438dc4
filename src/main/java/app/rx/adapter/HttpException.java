package app.rx.adapter;

import c.r;

/**
 * Adds nothing to c.i; the constructor only passes the response up.
 */
@Deprecated public final class HttpException extends c.i {
  public HttpException(r<?> response) {
    super(response);
  }
}
