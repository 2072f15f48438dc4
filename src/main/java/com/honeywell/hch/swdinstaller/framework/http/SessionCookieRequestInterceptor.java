/*
 * Replaces any Cookie header on each outgoing request with one SESSION cookie carrying
 * SessionManager's current session id.
 */
package com.honeywell.hch.swdinstaller.framework.http;

import com.honeywell.hch.swdinstaller.framework.session.SessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SessionCookieRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().removeHeader("Cookie").addHeader("Cookie", "SESSION="+ SessionManager
                .getSessionId()).build());
    }
}
