/*
 * Request body sending one scanned value under scan_id, fixed at construction.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a badge scan.
 */
public class PostScanId {

    @SerializedName("scan_id")
    @Expose
    private String scanId;

    public PostScanId(String scanId) {
        this.scanId = scanId;
    }
}
