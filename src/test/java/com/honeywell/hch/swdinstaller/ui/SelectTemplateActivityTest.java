/*
 * Drives SelectTemplateActivity under Robolectric against templates saved through TemplateHelper
 * and a RouterManager page stack that the test builds itself. The first test empties the router's
 * private history by reflection, pushes the dashboard and template-select pages and registers the
 * configure page. It then ticks two rows in turn to show that only one choice stays ticked,
 * confirms, and checks both the current project and the intent handed to CordovaWebViewActivity.
 * The second test recreates the screen and counts its rows again.
 */
package com.honeywell.hch.swdinstaller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.honeywell.hch.swdinstaller.CordovaWebViewActivity;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.model.device.ProjectModel;
import com.honeywell.platform.router.RouterManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectTemplateActivityTest {

    /** J9: Confirm is off until one template is ticked; it loads that one and opens "configure" with its name. */
    @Test
    public void confirmLoadsTheTickedTemplateAndOpensConfigure() throws Exception {
        TemplateHelper.saveTemplate("Home A", new ProjectModel());
        TemplateHelper.saveTemplate("Home B", new ProjectModel());
        // The history list is private, so reflection is used to empty it and the stack starts
        // empty before the two pushes below, whatever earlier tests left in the singleton.
        Field history = RouterManager.class.getDeclaredField("history");
        history.setAccessible(true);
        ((List<?>) history.get(RouterManager.getInstance())).clear();
        RouterManager.getInstance().addPageToStack("dashboard", "", false);
        RouterManager.getInstance().addPageToStack("template-select", "", false);
        RouterManager.getInstance().registerH5Page("configure", "ConfigurePage");
        SelectTemplateActivity select = Robolectric.setupActivity(SelectTemplateActivity.class);
        assertFalse(select.findViewById(R.id.btn_confirm).isEnabled());

        RecyclerView list = select.findViewById(R.id.rv_content);
        assertEquals(2, list.getChildCount());
        CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.tv_name);
        CheckBox second = (CheckBox) list.getChildAt(1).findViewById(R.id.tv_name);
        // Ticking the second row after the first must leave only the second ticked, and idling the
        // main looper lets any posted update to the first box run before the checks.
        first.performClick();
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        select.findViewById(R.id.btn_confirm).performClick();

        // The row's label is the template name, so it serves as the expected project name and as
        // the projectName in the param JSON.
        String name = second.getText().toString();
        assertEquals(name, InstallerApplication.getCurrentProject().getProjectName());
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(CordovaWebViewActivity.class.getName(), next.getComponent().getClassName());
        JSONObject param = new JSONObject(next.getStringExtra("param"));
        assertEquals("configure", param.getString("h5_page"));
        assertEquals(name, param.getString("projectName"));
    }

    /** A screen recreated from its saved state is set up again. */
    @Test
    public void recreatedScreenListsTheTemplatesAgain() {
        TemplateHelper.saveTemplate("Home A", new ProjectModel());
        SelectTemplateActivity select = Robolectric.buildActivity(SelectTemplateActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) select.findViewById(R.id.rv_content)).getChildCount());
    }
}
