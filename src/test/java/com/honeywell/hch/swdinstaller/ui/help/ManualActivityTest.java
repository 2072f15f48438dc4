/*
 * Starts the terms screen and checks the page its web view loads, then calls the web view's client
 * directly to see which links it takes over. A mailto link becomes a send intent with the
 * recipient, subject and copy split out of the link. A tel link becomes a view intent. Any other
 * link is left to the web view. Each started intent is read back from the activity's shadow in the
 * order it was started.
 */
package com.honeywell.hch.swdinstaller.ui.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.honeywell.hch.swdinstaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

    @Test
    public void termsLoadTheEulaAndHandOnMailAndPhoneLinks() {
        // setup() runs the activity through create, start and resume, so the web view has already
        // been told what to load when the shadow is read.
        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class,
                ManualActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get();
        WebView web = manual.findViewById(R.id.webView);
        assertEquals("https://eula-portal.example/hplus/eula/index.html?country=CN&language=en&version=4&prj=swd433installer",
                shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the client consumed the link: the address before the query becomes
        // EXTRA_EMAIL, and the subject and cc parameters become their own extras.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:legal@example.com?subject=Terms&cc=office@example.com"));
        Intent mail = shadowOf(manual).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"legal@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Terms", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"office@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
        Intent phone = shadowOf(manual).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, phone.getAction());
        assertEquals("tel:4001234567", phone.getDataString());
        // a tablet with no dialer: the link does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));

        // any other link stays in the web view
        assertFalse(client.shouldOverrideUrlLoading(web, "https://eula-portal.example/other.html"));
    }
}
