package com.honeywell.hch.swdinstaller.framework.http;

import a.ac;
import a.u;

import com.honeywell.hch.swdinstaller.framework.session.SessionManager;

import java.io.IOException;

public class SessionCookieResponseInterceptor implements u {

    @Override
    public ac a(u.a_2 chain) throws IOException {
        ac response = chain.a(chain.a());

        if (!response.a("Set-Cookie").isEmpty()) {
            // If several cookies match, the last one stored wins.
            for (String cookie : response.a("Set-Cookie")) {
                // The match ignores case. Text from "SESSION=" up to the first ';' is stored, so
                // "SESSION=abc; Path=/" stores "SESSION=abc".
                if (cookie.toUpperCase().contains("SESSION=")) {
                    int end = cookie.indexOf(";");
                    if (end < 0) {
                        end = cookie.length();
                    }
                    SessionManager.setSessionId(cookie.substring(cookie.toUpperCase()
                            .indexOf("SESSION="), end));
                }
            }
        }

        return response;
    }
}
