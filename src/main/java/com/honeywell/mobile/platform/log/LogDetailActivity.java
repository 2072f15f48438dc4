/*
 * Shows the text of one log file. buildIntent puts the path into an Intent extra, and onCreate
 * reads it back and titles the screen with the file name. onCreate then reads the file on a
 * background thread and posts the text to the view, hiding the progress bar, on the UI thread.
 * onDestroy interrupts that thread.
 */
package com.honeywell.mobile.platform.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.honeywell.mobile.platform.R;
import com.honeywell.mobile.platform.base.util.FileUtils;

public class LogDetailActivity extends Activity
{
    private Thread mLoadThread;

    /**
     * The path must not be null, since onCreate calls substring on it; the extra key "filePath"
     * must match the key onCreate reads.
     */
    public static Intent buildIntent(String filePath, Context context)
    {
        Intent intent = new Intent(context, LogDetailActivity.class);
        intent.putExtra("filePath", filePath);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);
        final TextView contentView = findViewById(R.id.tv_content);
        String filePath = getIntent().getStringExtra("filePath");
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        ((TextView)findViewById(R.id.tv_title)).setText(filePath.substring(filePath.lastIndexOf("/") + 1));
        // the file is read off the main thread
        mLoadThread = new Thread()
        {
            @Override
            public void run()
            {
                final String content = FileUtils.readTextFile(filePath);
                // Views may only be changed on the UI thread, so the result is posted back there.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        contentView.setText(content);
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });
            }
        };
        mLoadThread.start();
    }

    @Override
    protected void onDestroy()
    {
        // This only sets the loader thread's interrupt flag; any exception is just printed, so
        // super.onDestroy still runs.
        try
        {
            mLoadThread.interrupt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
