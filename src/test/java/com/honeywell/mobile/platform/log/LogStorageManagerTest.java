/*
 * Tests log storage end to end. AppLogger writes on a background thread into files under
 * filesDir/log named by today's date and an index, so awaitText polls until the text is there.
 * LogFileListActivity holds the storage switch, lists the files newest first and has a select mode
 * for mailing and copying. LogDetailActivity reads a file on its own thread and hands the text to
 * the UI thread. Further tests cover rolling over to a new index when a file is over
 * MAX_FILE_SIZE, removal at init of files untouched for over ten days, and a write that fails.
 */
package com.honeywell.mobile.platform.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.honeywell.mobile.platform.R;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStorageManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The log folder under the app's internal files directory; today's files are named yyyy-MM-dd
     * followed by .N.log.
     */
    private final File logDir = new File(app.getFilesDir(), "log");
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Waits for the log thread to append the text to the file.
     */
    private static void awaitText(File file, String text) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s; a null read, as before the file exists,
        // counts as not there yet.
        for (int i = 0; i < 100; i++) {
            String content = FileUtils.readTextFile(file);
            if (content != null && content.contains(text)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(file.getName() + " lacks " + text);
    }

    private static View firstRow(LogFileListActivity list) {
        // Idling first lets the adapter bind its rows; child 0 is then the newest file, as the
        // list is ordered newest first.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) list.findViewById(R.id.rv_content)).getChildAt(0);
    }

    @Test
    public void storedLogsAreListedAndShown() throws Exception {
        LogFileListActivity list = Robolectric.buildActivity(LogFileListActivity.class).setup().get();
        Switch storage = list.findViewById(R.id.sw_enable_storage);
        // Storage starts off; checking the switch is what makes the following log calls reach the
        // file.
        assertFalse(storage.isChecked());
        storage.setChecked(true);
        AppLogger.logInfo("Test", "first line", null);
        AppLogger.logErrorMessage("Test", "second line", null);
        // The first file of the day has index 1.
        File file = new File(logDir, today + ".1.log");
        awaitText(file, "E/Test: second line");

        // A second instance is built to show that the switch state outlives the first instance.
        list = Robolectric.buildActivity(LogFileListActivity.class).setup().get();
        assertTrue(((Switch) list.findViewById(R.id.sw_enable_storage)).isChecked());
        View row = firstRow(list);
        assertEquals(file.getName(), ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
        // The size column shows the byte count of the file followed by " B".
        assertEquals(file.length() + " B", ((TextView) row.findViewById(R.id.tv_file_size)).getText().toString());

        row.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class, open).setup().get();
        // The detail loads on a thread, so the loop sleeps and idles up to 100 rounds of 20 ms
        // until the progress bar is gone.
        for (int i = 0; i < 100 && detail.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
        assertEquals(file.getName(), ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        String shown = ((TextView) detail.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(shown, shown.contains("I/Test: first line\n") && shown.contains("E/Test: second line\n"));
    }

    @Test
    public void detailLeavesItsViewsToTheUiThread() throws Exception {
        File log = new File(logDir, today + ".1.log");
        FileUtils.writeString(log, "a line\n");
        LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class,
                LogDetailActivity.buildIntent(log.getPath(), app)).create().get();
        // Joining the private load thread makes sure the file has been read without running the
        // main looper.
        Field load = LogDetailActivity.class.getDeclaredField("mLoadThread");
        load.setAccessible(true);
        ((Thread) load.get(detail)).join();
        TextView content = detail.findViewById(R.id.tv_content);
        // Even with the read done, the text is still empty, which shows the thread posts its
        // result instead of touching the view.
        assertEquals("", content.getText().toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a line\n", content.getText().toString());
    }

    @Test
    public void writingToAFullDiskFails() {
        // /dev/full fails each write as a full disk does; isFile lets FileUtils open it as a file
        File full = new File("/dev/full") {
            @Override
            public boolean isFile() {
                return true;
            }
        };
        assertFalse(FileUtils.writeString(full, "a line\n"));
    }

    @Test
    public void fullFilesRollToTheNextIndexAndListNewestFirst() throws Exception {
        // new char[] is all '\0', and replacing that gives MAX_FILE_SIZE + 1 'x' characters, one
        // past the limit, so the file counts as full.
        String oneMegabyte = new String(new char[LogStorageManager.MAX_FILE_SIZE + 1]).replace('\0', 'x');
        File first = new File(logDir, today + ".1.log");
        FileUtils.writeString(first, oneMegabyte);
        // a full file of today is passed over when storage is turned on
        LogStorageManager.setEnableLogStorage(true);
        AppLogger.logInfo("Test", "in the second", null);
        File second = new File(logDir, today + ".2.log");
        awaitText(second, "in the second");

        // the current file is full, so the next entry starts the third
        FileUtils.writeString(second, oneMegabyte, true);
        AppLogger.logInfo("Test", "in the third", null);
        File third = new File(logDir, today + ".3.log");
        awaitText(third, "in the third");

        // Files of the same day come back highest index first: 3, then 2, then 1.
        List<File> files = LogStorageManager.getLogFileList(app);
        assertEquals(Arrays.asList(third.getName(), second.getName(), first.getName()),
                Arrays.asList(files.get(0).getName(), files.get(1).getName(), files.get(2).getName()));
    }

    @Test
    public void filesUntouchedForTenDaysAreDeletedAtStart() throws Exception {
        // One day in milliseconds; the long literal keeps the later multiplications in long.
        long day = 24 * 60 * 60 * 1000L;
        File old = new File(logDir, "2000-01-01.1.log");
        File recent = new File(logDir, "2000-01-02.1.log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // At 11 and 9 days old the two files fall on either side of the ten-day limit that init
        // applies.
        old.setLastModified(System.currentTimeMillis() - 11 * day);
        recent.setLastModified(System.currentTimeMillis() - 9 * day);

        LogStorageManager.init(app);

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void selectedLogsAreCopiedAndMailedAsContentUris() {
        File log = new File(logDir, today + ".1.log");
        FileUtils.writeString(log, "a line\n");
        LogFileListActivity list = Robolectric.buildActivity(LogFileListActivity.class).setup().get();
        View operations = list.findViewById(R.id.ll_operation);
        assertEquals(View.GONE, operations.getVisibility());

        // A long click selects the row and enters select mode, which shows the operation bar.
        firstRow(list).performLongClick();
        assertEquals(View.VISIBLE, operations.getVisibility());

        list.findViewById(R.id.btn_mail).performClick();
        // The mail intent is started wrapped in a chooser, so the real send intent is taken out of
        // EXTRA_INTENT.
        Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // Each selected file is shared as a content URI through the app's FileProvider, not as a
        // file path.
        assertEquals(Arrays.asList(Uri.parse("content://com.honeywell.hch.swdinstaller.FileProvider/log/Log/" + log.getName())),
                mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Copying needs write access to external storage, granted here on the shadow application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.findViewById(R.id.btn_copy).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "SWD Installer/Log/" + log.getName());
        assertEquals("a line\n", FileUtils.readTextFile(copy));

        // Back leaves select mode first
        list.onBackPressed();
        assertEquals(View.GONE, operations.getVisibility());
        assertFalse(list.isFinishing());
    }
}
