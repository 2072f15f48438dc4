/*
 * Lists saved template files and opens the one the user taps. initEventAndData registers the
 * fragment, reads the file list from TemplateHelper and attaches the adapter. The adapter reads
 * that list for each row, so the list field is the only data source shared by the fragment and the
 * adapter. When a DeleteTemplateEvent arrives on the main thread, the list is read again and every
 * row is redrawn. Tapping a row loads that template as a ProjectModel, turns it into JSON and
 * passes it to the template-overview route.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.honeywell.hch.swdinstaller.InstallerApplication;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.TemplateHelper;
import com.honeywell.hch.swdinstaller.model.device.ProjectModel;
import com.honeywell.hch.swdinstaller.ui.SimpleFragment;
import com.honeywell.mobile.platform.base.util.AppLogger;
import com.honeywell.mobile.platform.base.event.ActivityLifecycleHelper;
import com.honeywell.platform.router.RouterManager;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFragment extends SimpleFragment {

    @Bind(R.id.rv_content)
    RecyclerView mRvContent;
    private List<File> mTemplateList;
    private MyAdapter mAdapter;


    @Override
    protected void initEventAndData() {
        // Registration happens before the list is read, so this fragment can receive the delete
        // event handled below.
        ActivityLifecycleHelper.register(this);
        mRvContent.setLayoutManager(new LinearLayoutManager(null));
        mTemplateList = TemplateHelper.listTemplates();
        mAdapter = new MyAdapter();
        mRvContent.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTemplateEvent(DeleteTemplateEvent e) {
        // The whole list is read again instead of removing one entry, and notifyDataSetChanged
        // redraws every row, so each row's click handler captures its new position.
        mTemplateList = TemplateHelper.listTemplates();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_template;
    }

    /**
     * Carries no data; receiving it only tells the fragment to reload the whole list.
     */
    public static class DeleteTemplateEvent {

    }

    class MyAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made just to
            // hold the inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_template, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(mTemplateList.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InstallerApplication.setCurrentProject(null);
                    // The current project is cleared before the template is loaded. The file name
                    // at the row's position is the key passed to loadTemplate.
                    final ProjectModel model = TemplateHelper.loadTemplate(mTemplateList.get(position).getName());
                    try {
                        // The model goes through Gson to a JSON string and then into a JSONObject
                        // because the router takes a JSONObject. If that parse fails, the
                        // exception is printed and no navigation happens.
                        RouterManager.getInstance().navigate("template-overview", new JSONObject(new Gson().toJson(model)), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppLogger.logInfo("sam", new Gson().toJson(model), null);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the list is still null, before initEventAndData has read it.
            return mTemplateList == null ? 0 : mTemplateList.size();
        }
    }
}
