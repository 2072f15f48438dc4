/*
 * Saves two templates through TemplateHelper, clears the router's navigation history by reflection
 * and registers the overview page name. It then starts MainActivity on the template tab. It checks
 * that one row is shown per template and that a tap starts CordovaWebViewActivity with a JSON
 * param naming the page, the project and its rooms. Last, it deletes one template and posts
 * DeleteTemplateEvent, which is what makes the list rebind to the remaining template.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.CordovaWebViewActivity;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.model.device.ProjectModel;
import com.honeywell.hch.swdinstaller.model.device.RoomModel;
import com.honeywell.hch.swdinstaller.ui.MainActivity;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.platform.router.RouterManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateFragmentTest {

    /** J8: the tab lists the saved templates; a tap loads one and opens its overview page. */
    @Test
    public void listsTemplatesAndTapOpensTheOverview() throws Exception {
        ProjectModel home = new ProjectModel();
        // Giving "Home A" one kitchen room and "Home B" none lets the roomList length in the param
        // show which template was tapped.
        home.createRoom(RoomModel.ROOM_TYPE_KITCHEN);
        TemplateHelper.saveTemplate("Home A", home);
        TemplateHelper.saveTemplate("Home B", new ProjectModel());
        // The router keeps its history in a private list; clearing it keeps navigation from
        // earlier tests out of this one.
        Field history = RouterManager.class.getDeclaredField("history");
        history.setAccessible(true);
        ((List<?>) history.get(RouterManager.getInstance())).clear();
        // Registering the name lets the tap route to "template-overview", the page later read back
        // from h5_page.
        RouterManager.getInstance().registerH5Page("template-overview", "TemplateOverviewPage");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_template).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = main.findViewById(R.id.rv_content);
        assertEquals(2, list.getChildCount());
        TextView row = (TextView) list.getChildAt(0).findViewById(R.id.tv_name);
        String name = row.getText().toString();
        // The test does not fix which template lands in the first row, so it accepts either name
        // and checks the param against the one shown.
        assertTrue(name.startsWith("Home "));
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CordovaWebViewActivity.class.getName(), next.getComponent().getClassName());
        JSONObject param = new JSONObject(next.getStringExtra("param"));
        assertEquals("template-overview", param.getString("h5_page"));
        assertEquals(name, param.getString("projectName"));
        // Worked case: a tap on "Home A" yields a roomList of length 1 (its kitchen), and a tap on
        // "Home B" yields length 0.
        assertEquals(name.equals("Home A") ? 1 : 0, param.getJSONArray("roomList").length());

        TemplateHelper.deleteTemplate("Home B");
        // The list is expected to change only once the event is posted, and the idle runs the
        // resulting rebind before the row count is read.
        ActivityLifecycleHelper.post(new TemplateFragment.DeleteTemplateEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }
}
