package com.honeywell.hch.swdinstaller.framework.http;

import a.ac;
import a.u;

import com.honeywell.hch.swdinstaller.framework.session.SessionManager;

import java.io.IOException;

public class SessionCookieRequestInterceptor implements u {

    @Override
    public ac a(u.a_2 chain) throws IOException {
        // SessionManager is read on every call, so a newly stored value is picked up at once.
        return chain.a(chain.a().e().b("Cookie").b("Cookie", "SESSION="+ SessionManager
                .getSessionId()).a());
    }
}
