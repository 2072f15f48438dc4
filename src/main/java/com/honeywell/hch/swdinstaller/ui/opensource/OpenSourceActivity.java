/*
 * Shows the open source licence list. It gives SimpleActivity the layout id, and initView sets up
 * the title bar, a back arrow that acts like the system Back key, and a vertical RecyclerView. The
 * RecyclerView's adapter reads its entries from the asset named by LICENSE_FILE.
 */
package com.honeywell.hch.swdinstaller.ui.opensource;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.ui.SimpleActivity;
import com.honeywell.mobile.platform.license.OpenSourceLicenseAdapter;

/**
 * Lists the open source libraries the app uses, from the licence-list asset; their links open the
 * browser.
 */
public class OpenSourceActivity extends SimpleActivity {
    /**
     * This must match the name of the asset file that the adapter reads.
     */
    private static final String LICENSE_FILE = "open_source_license.json";

    @Override
    protected int getLayout() {
        return R.layout.activity_open_source;
    }

    @Override
    protected void initView() {
        initStatusBar(R.id.title_id);
        setTitle(R.string.about_open_source);
        // onBackPressed keeps the arrow's behaviour the same as the Back key.
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        RecyclerView recyclerView = findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new OpenSourceLicenseAdapter(this, LICENSE_FILE));
    }
}
