/*
 * Builds a device-model picker from a category passed in the "param" extra. It compares that
 * category with each product config's enroll category. Each series entry of a matching config
 * becomes a list row, and the rows are sorted and shown by an adapter as icon and name. Picking a
 * row resets the shared installation state and the EnrollScanEntity singleton, stores the row's
 * SKU and type, and routes to "device-info". onCreate must fill the list before initData builds
 * the adapter over that same list.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.ui.controller.ap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.honeywell.hch.swdinstaller.R;
import com.honeywell.hch.swdinstaller.framework.helper.ViewFinder;
import com.honeywell.hch.swdinstaller.model.config.DIYInstallationState;
import com.honeywell.hch.swdinstaller.model.config.DeviceConfigManager;
import com.honeywell.hch.swdinstaller.model.config.ProductConfig;
import com.honeywell.hch.swdinstaller.model.enroll.EnrollChoiceModel;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.EnrollScanEntity;
import com.honeywell.mobile.platform.base.util.ResourceUtils;
import com.honeywell.platform.router.RouterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApSubEnrollChoiceActivity extends ApEnrollChoiceActivity
{
    private static final String DEVICE_SERIES_LIST = "deviceSeries";
    
    /**
     * Filled by initIntent and passed by reference to MyAdapter, so rows appear only because
     * initIntent runs before initData creates the adapter.
     */
    private List<EnrollChoiceModel> mEnrollChoiceModelList = new ArrayList<EnrollChoiceModel>();

    private ListView mListView;

    private MyAdapter myAdapter;

    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_enrollchoice);
        initStatusBar();
        // initIntent runs first so the list is filled and sorted before initData binds it;
        // initView must precede initData and initItemClickListener because both use the views it
        // finds.
        initIntent(getIntent());
        initView();
        initData();
        initItemClickListener();
    }

    @Override
    protected void initView()
    {
        mTitleTextView = (TextView)findViewById(R.id.title_textview_id);
        mListView = (ListView)findViewById(R.id.enroll_choose_list_v);
    }

    @Override
    protected void initData()
    {
        mTitleTextView.setText(R.string.enroll_title_selectdevicemodel);
        myAdapter = new MyAdapter(mContext, mEnrollChoiceModelList);
        mListView.setAdapter(myAdapter);
    }

    private void initIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if (null != bundle)
        {
            String param = bundle.getString("param");
            // The cast requires param to be a JSON object string.
            JsonObject jsonObject = (JsonObject)new JsonParser().parse(param);
            String deviceCategory = jsonObject.get("deviceCategory").getAsString();
            if (null == deviceCategory)
            {
                return;
            }
            // Cleared so a repeated call does not append duplicate rows.
            mEnrollChoiceModelList.clear();
            List<ProductConfig> prodcutConfigs = DeviceConfigManager.getInstance().getProductConfigs();
            Iterator<ProductConfig> productConfigsIterator = prodcutConfigs.iterator();
            while (productConfigsIterator.hasNext())
            {

                ProductConfig productConfig = productConfigsIterator.next();
                // This check returns true for every config, so only the enroll-config and category
                // tests below filter products.
                if (!checkProductModelByProtocol(productConfig)) {
                    continue;
                }
                
                ProductConfig.EnrollConfig enrollConfig = productConfig.getEnroll();
                if (enrollConfig == null)
                {
                    continue;
                }
                String category = enrollConfig.getEnrollCategory();
                // category is dereferenced directly, so every config with an enroll block needs a
                // non-null enroll category.
                if (category.equals(deviceCategory))
                {
                    List<JsonObject> DeviceSeries = enrollConfig.getSeries();
                    for (JsonObject series : DeviceSeries)
                    {
                        // the series name is the last key of the series entry
                        String seriesName = "";
                        for (Map.Entry<String, JsonElement> entry : series.entrySet())
                        {
                            System.out.println("key:" + entry.getKey());
                            seriesName = entry.getKey();
                        }
                        // Example: a series entry {"A": "S1"} gives seriesName A and skuStr S1;
                        // the S1 object in the product's SKUs supplies small_icon if present,
                        // otherwise the fallback image name is kept.
                        JsonElement sku = series.get(seriesName);
                        String skuStr = sku.getAsString();
                        String deviceImage = "unknow_device";
                        JsonObject skuObject = productConfig.getSKUs().get(skuStr).getAsJsonObject();
                        if (skuObject != null && skuObject.has("small_icon"))
                        {
                            deviceImage = skuObject.get("small_icon").getAsString();
                            
                        }
                        // Every row takes the product's first model, so a matching config with an
                        // empty model list fails here.
                        EnrollChoiceModel enrollChoiceModel = new EnrollChoiceModel(deviceImage, seriesName, productConfig.getProductModels().get(0), skuStr);
                        mEnrollChoiceModelList.add(enrollChoiceModel);
                    }
                }
            }
            // 按类名进行排序
            Collections.sort(mEnrollChoiceModelList, new Comparator<EnrollChoiceModel>()
            {
                @Override
                public int compare(EnrollChoiceModel object1, EnrollChoiceModel object2)
                {
                    // Rows are ordered by the same value the adapter shows as the row name, using
                    // case-sensitive String.compareTo.
                    return object1.getDeviceCategory().compareTo(object2.getDeviceCategory());
                }
            });
        }
    }

    private void initItemClickListener()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // With no header views, getItemAtPosition returns the adapter's getItem, so this
                // is the tapped row's model.
                EnrollChoiceModel enrollChoiceModel = (EnrollChoiceModel)parent.getItemAtPosition(position);
                // Both states are cleared before the new SKU and type are stored so nothing from
                // an earlier enrollment carries over. The default enroll is read only after
                // setDeviceInfo has stored the selection.
                DIYInstallationState.reset();
                EnrollScanEntity.getInstance().reset();
                EnrollScanEntity.getInstance().setDeviceInfo(enrollChoiceModel.getDeviceSku(), enrollChoiceModel.getDeviceType());
                EnrollScanEntity.getInstance().setSelectedEnrollType(EnrollScanEntity.getInstance().getDefaultEnroll().getType());
                EnrollScanEntity.getInstance().setFromChoiceList(true);
                RouterManager.getInstance().navigate("device-info", (JSONObject) null);
            }
        });
    }

    /**
     * Holds the activity's own list rather than a copy, so later changes to it show after
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter
    {
        private Context mContext;

        private List<EnrollChoiceModel> mChoiceList;

        public MyAdapter(Context context, List<EnrollChoiceModel> choiceList)
        {
            this.mContext = context;
            this.mChoiceList = choiceList;
        }

        @Override
        public int getCount()
        {
            return mChoiceList.size();
        }

        @Override
        public EnrollChoiceModel getItem(int position)
        {
            return mChoiceList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Positions double as ids, so an id names a row only until the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                // A row is inflated only when no recycled view is offered. Recycled views are
                // rebound below, so both icon and text must be set on every call.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_enroll_list_item, null);
            }

            ImageView iv = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_item);// 设备图标
            TextView sku_tv = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_item);// 设备名称
            // The stored image name is turned into a drawable id at bind time; a SKU without
            // small_icon carries the fallback name set in initIntent.
            int iconId = ResourceUtils.getDrawableId(mContext, mChoiceList.get(position).getDeviceImage());
            iv.setImageResource(iconId);
            sku_tv.setText(mChoiceList.get(position).getDeviceCategory());

            return convertView;
        }
    }

    @Override
    public void doClick(View v)
    {
        if (v.getId() == R.id.enroll_back_layout)
        {
            backIntent();
        }
    }

    private boolean checkProductModelByProtocol(ProductConfig productConfig)
    {
        return true;
    }

}
