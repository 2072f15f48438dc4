/*
 * A screen that lists the stored log files, with a switch that turns log storage on or off. It
 * also has two export actions for files picked in the adapter's select mode. copyToSdCard and
 * sendMail take a View so they can serve as click handlers. copyToSdCard copies the selection into
 * an app-named folder on external storage, asking for write permission first if needed. sendMail
 * copies the selection into the external cache and offers content URIs to a mail chooser. The back
 * key leaves select mode before it leaves the screen.
 */
package com.honeywell.mobile.platform.log;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.honeywell.mobile.platform.R;
import com.honeywell.mobile.platform.base.util.AppInfoUtils;
import com.honeywell.mobile.platform.base.util.FileHelper;
import com.honeywell.mobile.platform.base.util.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LogFileListActivity extends Activity
{
    private RecyclerView mRvContent;
    private LogFileAdapter mLogFileAdapter;
    /**
     * The operation bar, shown only while the adapter is in select mode.
     */
    private View mLlOperation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_log);
        mRvContent = findViewById(R.id.rv_content);
        mLlOperation = findViewById(R.id.ll_operation);
        mRvContent.setLayoutManager(new LinearLayoutManager(null));
        // The file list is read once, newest first, and is not reloaded when storage is turned on
        // or off.
        mLogFileAdapter = new LogFileAdapter(LogStorageManager.getLogFileList(this));
        mRvContent.setAdapter(mLogFileAdapter);
        // The adapter reports only true, on a long press; the bar is hidden again in
        // onBackPressed.
        mLogFileAdapter.setOnSelectModeEnableListener(selected -> {
            if (selected)
            {
                findViewById(R.id.ll_operation).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.ll_operation).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        Switch sw = findViewById(R.id.sw_enable_storage);
        // The switch starts from the same preference LogStorageManager reads, and toggling it
        // saves the choice through setEnableLogStorage.
        sw.setChecked(PreferenceUtils.getBoolean(LogStorageManager.SP_NAME, LogStorageManager.SP_KEY, false));
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> LogStorageManager.setEnableLogStorage(isChecked));
        mRvContent.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    public void copyToSdCard(View view)
    {
        // When permission is already granted, the copy runs and a toast with the app name follows,
        // whether or not each file copied.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED)
        {
            copyFile();
            Toast.makeText(this, String.format(getString(R.string.tips_export_log), AppInfoUtils.getAppName(this)), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Runtime permission requests exist only from API 23 (M); on older versions the user
            // only gets a hint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The result handler below does not look at request code 10, so a grant from any
                // request starts the copy.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
            else
            {
                Toast.makeText(LogFileListActivity.this, R.string.tips_log_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            copyFile();
            Toast.makeText(LogFileListActivity.this, String.format(getString(R.string.tips_export_log), AppInfoUtils.getAppName(this)), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(LogFileListActivity.this, R.string.tips_log_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The destination is "<app name>/Log" under external storage, and mkdirs creates both levels
     * if needed.
     */
    private void copyFile()
    {
        File sdCard = Environment.getExternalStorageDirectory();
        File destDir = new File(sdCard, AppInfoUtils.getAppName(LogFileListActivity.this) + "/Log");
        if (!destDir.exists())
        {
            destDir.mkdirs();
        }

        for (File srcFile : mLogFileAdapter.getSelectedFileList())
        {
            File destFile = new File(destDir, srcFile.getName());
            try
            {
                // createNewFile does nothing if the file already exists; an IOException is only
                // printed, and the copy is still attempted.
                destFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            FileHelper.copyFile(srcFile, destFile);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The first back press leaves select mode, clearing the selection and hiding the bar; only
        // the next one closes the screen.
        if (mLogFileAdapter.isSelectMode())
        {
            mLogFileAdapter.setSelectedMode(false);
            mLlOperation.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    public void sendMail(View view)
    {
        // The copies go into the app's external cache so that FileProvider can share them;
        // getUriForFile throws IllegalArgumentException for a path outside the provider's
        // configured roots.
        File destDir = new File(getExternalCacheDir(), "Log");
        ArrayList<Uri> files = new ArrayList<>();
        if (!destDir.exists())
        {
            destDir.mkdirs();
        }

        for (File srcFile : mLogFileAdapter.getSelectedFileList())
        {
            File destFile = new File(destDir, srcFile.getName());
            try
            {
                destFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            FileHelper.copyFile(srcFile, destFile);
            // The authority is the package name plus ".FileProvider" and must match the provider
            // declared in the manifest.
            Uri contentUrl = FileProvider.getUriForFile(LogFileListActivity.this, getPackageName() + ".FileProvider", destFile);
            files.add(contentUrl);
        }

        // The intent is still sent when nothing is selected, just with no attachments.
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_TEXT, "FYI");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // message/rfc822 limits the chooser's targets to mail clients. If the chooser cannot be
        // started, startActivity throws and a toast is shown.
        intent.setType("message/rfc822");
        Intent chooser = Intent.createChooser(intent, "Choose Email Client");
        try
        {
            startActivity(chooser);
        }
        catch (Exception e)
        {
            Toast.makeText(this, R.string.no_mail_client, Toast.LENGTH_SHORT).show();
        }
    }

    public interface SelectModeListener
    {
        void onSelectModeChanged(boolean selected);
    }
}
