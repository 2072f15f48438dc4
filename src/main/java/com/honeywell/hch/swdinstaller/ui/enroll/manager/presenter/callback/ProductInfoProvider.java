/*
 * Supplies product settings to enrollment code: channels, country, model names, access-point
 * config, enrollment types, a feature name and supported types.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager.presenter.callback;

import com.honeywell.hch.swdinstaller.model.config.ProductConfig;

import java.util.List;

public interface ProductInfoProvider {

    List<Integer> getChannels();

    String getCountry();

    String[] getModels();

    ProductConfig.APConfig getApConfig();

    String[] getEnrollTypes();

    String getFeatureName();

    List<Integer> getSupportedTypes();
}
