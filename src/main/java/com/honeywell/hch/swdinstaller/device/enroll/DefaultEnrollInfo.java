package com.honeywell.hch.swdinstaller.device.enroll;

import com.honeywell.hch.swdinstaller.model.config.DeviceConfigManager;
import com.honeywell.hch.swdinstaller.model.config.ProductConfig;
import com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback.ProductInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Enroll information of one device, read from the DeviceConfig.json product whose productModel
 * list holds its device type; the SKU does not change it. A type with no product or no enroll
 * block has no enroll types.
 */
public class DefaultEnrollInfo implements ProductInfoProvider {
    private final ProductConfig mProductConfig;

    public DefaultEnrollInfo(String sku, String deviceType) {
        mProductConfig = DeviceConfigManager.getInstance().getProductConfig(deviceType);
    }

    private ProductConfig.EnrollConfig getEnrollConfig() {
        return mProductConfig == null ? null : mProductConfig.getEnroll();
    }

    /**
     * The config names no Wi-Fi channels, so none are singled out.
     */
    @Override
    public List<Integer> getChannels() {
        return new ArrayList<>();
    }

    /**
     * The phone's country, as the config holds none per product.
     */
    @Override
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String[] getModels() {
        return mProductConfig == null ? new String[0] : mProductConfig.getProductModels().toArray(new String[0]);
    }

    @Override
    public ProductConfig.APConfig getApConfig() {
        return getEnrollConfig() == null ? null : getEnrollConfig().getAP();
    }

    /**
     * The enroll types in config order, e.g. ["5"] for the gateway and ["8"] for a Broadlink device.
     */
    @Override
    public String[] getEnrollTypes() {
        if (getEnrollConfig() == null || getEnrollConfig().getEnrollType() == null) {
            return new String[0];
        }
        return getEnrollConfig().getEnrollType().toArray(new String[0]);
    }

    /**
     * The product's category string resource name, or "" for an unknown type.
     */
    @Override
    public String getFeatureName() {
        return mProductConfig == null ? "" : mProductConfig.getDeviceCategoryString();
    }

    @Override
    public List<Integer> getSupportedTypes() {
        List<Integer> types = new ArrayList<>();
        for (String type : getEnrollTypes()) {
            types.add(Integer.valueOf(type));
        }
        return types;
    }
}
