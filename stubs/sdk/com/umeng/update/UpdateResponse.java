// Stand-in for Umeng update's UpdateResponse: the newer version on offer.
package com.umeng.update;

public class UpdateResponse {
    public final String version;
    public final int versionCode;
    public final String updateLog;

    UpdateResponse(String version, int versionCode, String updateLog) {
        this.version = version;
        this.versionCode = versionCode;
        this.updateLog = updateLog;
    }
}
