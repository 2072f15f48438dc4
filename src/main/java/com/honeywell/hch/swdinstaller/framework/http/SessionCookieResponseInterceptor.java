/*
 * Reads the Set-Cookie headers of each response and stores the SESSION value in SessionManager,
 * then returns the response unchanged.
 */
package com.honeywell.hch.swdinstaller.framework.http;

import com.honeywell.hch.swdinstaller.framework.session.SessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SessionCookieResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (!response.headers("Set-Cookie").isEmpty()) {
            // Each matching header overwrites the stored id, so when several carry SESSION the
            // last one wins.
            for (String cookie : response.headers("Set-Cookie")) {
                // The match ignores case. Text after "SESSION=" up to the first ';' is stored, so
                // "SESSION=abc; Path=/" stores "abc".
                if (cookie.toUpperCase().contains("SESSION=")) {
                    // The end is the first ';' anywhere in the header, and the header's full
                    // length when there is none.
                    int end = cookie.indexOf(";");
                    if (end < 0) {
                        end = cookie.length();
                    }
                    SessionManager.setSessionId(cookie.substring(cookie.toUpperCase()
                            .indexOf("SESSION=") + "SESSION=".length(), end));
                }
            }
        }

        return response;
    }
}
