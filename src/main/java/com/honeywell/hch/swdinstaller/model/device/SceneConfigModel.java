/*
 * Pairs a slot index with a scene id, serialized by Gson as index and sceneId.
 */
package com.honeywell.hch.swdinstaller.model.device;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SceneConfigModel implements Serializable {

    @SerializedName("index")
    private int mIndex;

    @SerializedName("sceneId")
    private int mSceneId = 0;

    /**
     * The scene id links a scene panel slot to a scene in ProjectModel, and deleteDevice drops
     * entries once getScene returns null for that id.
     */
    public SceneConfigModel(int index, int sceneId) {
        mIndex = index;
        mSceneId = sceneId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public int getSceneId() {
        return mSceneId;
    }

    public void setSceneId(int mSceneId) {
        this.mSceneId = mSceneId;
    }

    public String getRequest(Gson gson) {
        return gson.toJson(this);
    }

    public String getPrintableRequest(Gson gson) {
        return getRequest(gson);
    }

    @Override
    public String toString() {
        return "{\"index\":" + mIndex +
                ", \"sceneId\":" + mSceneId +
                '}';
    }
}
