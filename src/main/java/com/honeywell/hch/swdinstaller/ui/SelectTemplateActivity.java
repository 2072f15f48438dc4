/*
 * Lists template files so the user can pick one, then loads the chosen template and routes to the
 * "configure" page. initView fills mTemplateList from TemplateHelper and attaches MyAdapter. A row
 * click in the adapter stores checkedPosition and enables the confirm button, and confirm() reads
 * that index. handleEvent answers router requests to open another screen, but only when this
 * screen is the one named as current.
 */
package com.honeywell.hch.swdinstaller.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.StatusBarUtil;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.mobile.platform.base.event.PlatformEvent;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.platform.router.RouterManager;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTemplateActivity extends SimpleActivity {
    public static final String TAG = SelectTemplateActivity.class.getSimpleName();
    @Bind(R.id.rv_content)
    RecyclerView mRvContent;
    @Bind(R.id.title_textview_id)
    TextView mTvTitle;
    @Bind(R.id.btn_confirm)
    Button mBtnConfirm;
    /**
     * Index into mTemplateList of the ticked row; -1 means nothing has been ticked yet.
     */
    private int checkedPosition = -1;
    private List<File> mTemplateList;

    @Override
    protected int getLayout() {
        return R.layout.activity_select_template;
    }

    @Override
    protected void initView() {

        // The button starts disabled, so confirm() cannot run before a row click has set
        // checkedPosition to a real index.
        mBtnConfirm.setEnabled(false);
        mRvContent.setLayoutManager(new LinearLayoutManager(null));

        TemplateHelper.reset();
        mTemplateList = TemplateHelper.listTemplates();
        mRvContent.setAdapter(new MyAdapter());

        mTvTitle.setText(R.string.template_selecttemplate);
        initStatusBar();
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.adjustViewForStatusBar(findViewById(R.id.actionbar_tile_bg), this);
        StatusBarUtil.setLightStatusBar(findViewById(R.id.root_view_id), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each destruction of this screen, including one caused by finish(), also calls the
        // router's back().
        RouterManager.getInstance().back(-1, "");
    }

    @OnClick(R.id.btn_confirm)
    public void confirm() {
        // The current project is cleared first, and the project name sent to the router is read
        // back after loadTemplate, so the navigation depends on that call having set a current
        // project.
        InstallerApplication.setCurrentProject(null);
        TemplateHelper.loadTemplate(mTemplateList.get(checkedPosition).getName());
        try {
            RouterManager.getInstance().navigate("configure",
                    new JSONObject().put("projectName", InstallerApplication.getCurrentProject().getProjectName()), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen with the backward slide that SimpleActivity.finish() adds.
     */
    public void doClick(View v) {
        finish();
    }

    /**
     * Shows one CheckBox row per template file, labelled with the file name; only one row can be
     * ticked at a time, tracked through checkedPosition.
     */
    class MyAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(SelectTemplateActivity.this).inflate(R.layout.item_select_template, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            CheckBox cb = holder.itemView.findViewById(R.id.tv_name);
            cb.setText(mTemplateList.get(position).getName());
            // Rows are recycled, so on every bind the checked state is set again from
            // checkedPosition rather than kept in the view.
            cb.setChecked(position == checkedPosition);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnConfirm.setEnabled(true);
                    checkedPosition = position;
                    // Rebinding every row unticks the old choice: with row 0 ticked, a click on
                    // row 2 sets checkedPosition to 2 and row 0 then binds unchecked.
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter shows no rows.
            return mTemplateList == null ? 0 : mTemplateList.size();
        }
    }

    /**
     * Runs on the main thread because it starts an activity and sets transition animations.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(PlatformEvent event) {
        if (event == null) {
            return;
        }
        try {
            final String eventName = event.getEventName();
            // A null event name makes the switch throw. The catch below logs that case, as it does
            // a missing bundle key or an unknown next_page_class.
            switch (eventName) {
                case "start_activity_event": {
                    // Acts only when the event names this activity's class as the current page, so
                    // other open screens ignore the same event.
                    if (event.getBundle().getString("current_page_class").equals(((Activity) mContext).getComponentName().getClassName())) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, Class.forName(event.getBundle().getString("next_page_class")));
                        intent.putExtra(ACTIVITY_PARAM, event.getBundle().getString(ACTIVITY_PARAM));
                        intent.putExtra("sub_page", event.getBundle().getString("sub_page"));
                        mContext.startActivity(intent);
                        // startActivity has already applied the forward slide; this replaces it
                        // with the backward one when the bundle's isback flag is set.
                        if (event.getBundle().getBoolean("isback")) {
                            ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        } else {
                            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logErrorMessage(TAG, "handleEvent", e);
        }
    }
}
