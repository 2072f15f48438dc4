/*
 * Lists the enroll types that EnrollScanEntity holds for the current device, and stores the tapped
 * type back into it before opening the device-info page. Each label's string resource is found by
 * name at run time, so every type needs a matching string.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.model.enroll.EnrollDeviceTypeModel;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.common.EnrollBaseActivity;
import com.honeywell.mobile.platform.base.util.ResourceUtils;
import com.honeywell.platform.router.RouterManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The enroll mode choice ("enroll-mode-choice"): the enroll types of the current device, each
 * labelled by the string "enroll_mode_" + type. A tap selects that type and opens "device-info".
 */
public class ApEnrollModelChoiceActivity extends EnrollBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_enrollchoice);
        initStatusBar();
        ((TextView) findViewById(R.id.title_textview_id)).setText(R.string.enroll_title_selectenrollmode);

        // models is final so the click listener can read it. The labels are built from the same
        // list in the same order, so a tapped position maps straight to its model.
        final List<EnrollDeviceTypeModel> models = EnrollScanEntity.getInstance().getDeviceTypeModels();
        List<String> labels = new ArrayList<>();
        for (EnrollDeviceTypeModel model : models) {
            // For example, type "8" needs a string resource named enroll_mode_8. A missing name
            // makes the lookup fail here.
            labels.add(getString(ResourceUtils.getStringId(this, "enroll_mode_" + model.getType())));
        }
        ListView listView = (ListView) findViewById(R.id.enroll_choose_list_v);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is kept in the shared EnrollScanEntity, which later screens read
                // through getSelectedEnrollType.
                EnrollScanEntity.getInstance().setSelectedEnrollType(models.get(position).getType());
                // No parameters are passed; the next page reads the type from EnrollScanEntity.
                RouterManager.getInstance().navigate(RouterManager.PAGE_ENROLL_DEVICE_INFO, (JSONObject) null);
            }
        });
    }

    @Override
    public void doClick(View v) {
        if (v.getId() == R.id.enroll_back_layout) {
            backIntent();
        }
    }
}
