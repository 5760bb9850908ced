/*
 * Holds one tile of a container as Gson maps it, read through getters only.
 * Container.getBarcodeScanExtension compares type and layout case-insensitively to pick the scan
 * tile, whose systemScan and scanFormats then hold the scan options.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tile of a container: type native, web or setting; layout list, webview, badge_scan and so on.
 */
public class Extension implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("layout")
    @Expose
    private String layout;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("icon")
    @Expose
    private String icon;
    /**
     * Reads as false when system_scan is absent.
     */
    @SerializedName("system_scan")
    @Expose
    private boolean systemScan;
    /**
     * Null, not empty, when scan_formats is absent.
     */
    @SerializedName("scan_formats")
    @Expose
    private ArrayList<String> scanFormats;

    public String getType() {
        return type;
    }

    public String getLayout() {
        return layout;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSystemScan() {
        return systemScan;
    }

    public ArrayList<String> getScanFormats() {
        return scanFormats;
    }
}
