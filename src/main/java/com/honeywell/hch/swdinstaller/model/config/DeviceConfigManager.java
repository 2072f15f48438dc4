/*
 * Reads the DeviceConfig.json asset once, when the lazily created singleton is first requested,
 * and turns its top-level JSON array into a list of ProductConfig. Each lookup then scans that
 * list in file order and returns the first match, or null when nothing matches. If reading or
 * parsing throws, the exception is swallowed and the list is left null.
 */
package com.honeywell.hch.swdinstaller.model.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.honeywell.mobile.platform.base.LibApplication;
import com.honeywell.mobile.platform.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceConfigManager {

    private static DeviceConfigManager mManager;
    private List<ProductConfig> mProductConfigs;

    /**
     * Synchronized so that concurrent first calls build only one instance and parse the asset only
     * once.
     */
    public synchronized static DeviceConfigManager getInstance() {
        if (mManager == null) {
            mManager = new DeviceConfigManager();
        }
        return mManager;
    }

    public List<ProductConfig> getProductConfigs() {
        return mProductConfigs;
    }

    /**
     * Configs without an enroll block are skipped. If model X is listed in a first config that
     * lacks enroll and in a later config that has it, the later config's enroll is returned.
     */
    public ProductConfig.EnrollConfig getEnrollConfig(String productModel) {
        for (ProductConfig productConfig : mProductConfigs) {
            if (productConfig.getEnroll() == null) {
                continue;
            }
            if (productConfig.getProductModels().contains(productModel)) {
                return productConfig.getEnroll();
            }
        }
        return null;
    }

    /**
     * Returns the sku object of the first config that lists the model. That object is null if the
     * config has no sku key.
     */
    public JsonObject getSKUs(String productModel) {
        for (ProductConfig productConfig : mProductConfigs) {
            if (productConfig.getProductModels().contains(productModel)) {
                return productConfig.getSKUs();
            }
        }
        return null;
    }

    /**
     * For each config, first looks in every series object for a key equal to deviceModel and
     * follows its value into the sku object, then falls back to deviceModel as a direct sku key.
     * With series {"A1":"S1"}, deviceModel A1 returns sku.S1; deviceModel S1 also returns sku.S1
     * through the fallback.
     */
    public JsonObject getSKUConfig(String deviceModel) {
        for (ProductConfig productConfig : mProductConfigs) {
            //find sku by ProductModel; a config without an enroll block has no series
            for (JsonObject series : productConfig.getEnroll() == null ? new ArrayList<JsonObject>() : productConfig.getEnroll().getSeries()) {
                String channelModelString = "";
                for (Map.Entry<String, JsonElement> entry : series.entrySet()) {
                    if (entry.getKey().equals(deviceModel)) {
                        channelModelString = entry.getKey();
                        break;
                    }
                }

                // Empty means no key of this series matched, so the next series is tried.
                if (StringUtils.isEmpty(channelModelString)) {
                    continue;
                }
                String skuString = series.get(channelModelString).getAsString();
                return productConfig.getSKUs().get(skuString).getAsJsonObject();
            }

            //find sku by sku model
            if (productConfig.getSKUs().get(deviceModel) != null) {
                return productConfig.getSKUs().get(deviceModel).getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Returns the control section of the first config whose productModel list contains the model;
     * that section may be null.
     */
    public ProductConfig.ControlConfig getControl(String productModel) {
        for (ProductConfig productConfig : mProductConfigs) {
            if (productConfig.getProductModels().contains(productModel)) {
                return productConfig.getControl();
            }
        }
        return null;

    }

    public ProductConfig getProductConfig(String productModel) {
        for (ProductConfig productConfig : mProductConfigs) {
            if (productConfig.getProductModels().contains(productModel)) {
                return productConfig;
            }
        }
        return null;

    }

    private DeviceConfigManager() {
        try {
            String json = getJson(LibApplication.getContext(), "DeviceConfig.json");
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArray = jsonParser.parse(json).getAsJsonArray();
            // A TypeToken keeps the ArrayList<ProductConfig> element type, which erasure would
            // otherwise lose, so Gson builds ProductConfig objects instead of maps.
            Type type = new TypeToken<ArrayList<ProductConfig>>() {
            }.getType();
            Gson gson = new Gson();
            mProductConfigs = gson.fromJson(jsonArray, type);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the whole asset as UTF-8 and joins the lines with no separator, which JSON allows. On
     * an IOException it returns whatever was read so far, possibly an empty string.
     */
    private static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    // Ignored
                }
            }
        }

        return stringBuilder.toString();
    }


}
