/*
 * Shows one grid cell for each distinct enroll category in the product configs, and opens the
 * series list for the tapped cell. onCreate sets the layout, then initView wires the click
 * handler, then initData fills mCategoryList and sets the adapter. The click handler looks up
 * mCategoryList by grid position, so the list and the adapter must keep the same order.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.model.config.DeviceConfigManager;
import com.honeywell.hch.swdinstaller.model.config.ProductConfig;
import com.honeywell.hch.swdinstaller.model.enroll.EnrollChoiceModel;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.adapter.MyGridAdapter;
import com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.common.EnrollBaseActivity;
import com.honeywell.platform.router.RouterManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category grid ("enroll-choice-mode"): one cell per enroll category of DeviceConfig.json, in
 * file order. A tap opens the series list "enroll-sub-choice" with {"deviceCategory": category}.
 */
public class ApEnrollChoiceActivity extends EnrollBaseActivity {
    private GridView mGridView;
    private List<EnrollChoiceModel> mCategoryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The series list extends this screen and lays out its own views after this call.
        if (getClass() != ApEnrollChoiceActivity.class) {
            return;
        }
        setContentView(R.layout.activity_enroll_choice_grid);
        initStatusBar();
        initView();
        initData();
    }

    protected void initView() {
        ((TextView) findViewById(R.id.title_textview_id)).setText(R.string.enroll_title_selectdevicecategory);
        mGridView = (GridView) findViewById(R.id.enroll_choose_grid_v);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject param = new JSONObject();
                try {
                    // position indexes mCategoryList directly because the adapter was built from
                    // this same list.
                    param.put("deviceCategory", mCategoryList.get(position).getDeviceCategory());
                } catch (JSONException e) {
                    // If the parameter cannot be built, the tap does nothing.
                    return;
                }
                RouterManager.getInstance().navigate(RouterManager.PAGE_CHOICE_SUB_AP, param);
            }
        });
    }

    /**
     * A category shared by several products gets one cell, with the icon of its first product.
     */
    protected void initData() {
        // LinkedHashSet keeps first-seen order, and add returns false for a repeated category. For
        // example, products A (X), B (Y) and C (X) give cells X and Y, in that order.
        Set<String> categories = new LinkedHashSet<>();
        for (ProductConfig productConfig : DeviceConfigManager.getInstance().getProductConfigs()) {
            ProductConfig.EnrollConfig enrollConfig = productConfig.getEnroll();
            // Products with no enroll config get no cell.
            if (enrollConfig != null && categories.add(enrollConfig.getEnrollCategory())) {
                // get(0) requires each product with an enroll config to list at least one model.
                mCategoryList.add(new EnrollChoiceModel(enrollConfig.getEnrollCategoryIcon(),
                        enrollConfig.getEnrollCategory(), productConfig.getProductModels().get(0), ""));
            }
        }
        // The adapter is set only after the list is complete, so the grid never shows a partial
        // list.
        mGridView.setAdapter(new MyGridAdapter(mContext, mCategoryList));
    }

    @Override
    public void doClick(View v) {
        // Other ids fall through to no action.
        if (v.getId() == R.id.enroll_back_layout) {
            backIntent();
        }
    }
}
