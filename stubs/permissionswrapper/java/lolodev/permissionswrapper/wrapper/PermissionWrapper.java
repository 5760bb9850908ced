/*
 * Stand-in for lolodev's permissionswrapper library (not served): the members the app calls. It
 * shows no permission dialog and no settings screen: request() reports onGrant when the app holds
 * every permission asked for, else onDenied with the first one it lacks.
 */
package lolodev.permissionswrapper.wrapper;

import android.content.Context;
import android.content.pm.PackageManager;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

public class PermissionWrapper {

    private final Context context;
    private final String[] permissions;
    private final OnRequestPermissionsCallBack callBack;

    private PermissionWrapper(Builder builder) {
        this.context = builder.context;
        this.permissions = builder.permissions;
        this.callBack = builder.callBack;
    }

    public void request() {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                callBack.onDenied(permission);
                return;
            }
        }
        callBack.onGrant();
    }

    public static class Builder {

        private final Context context;
        private String[] permissions = new String[0];
        private OnRequestPermissionsCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /** The text a permission dialog would explain the request with; no dialog shows here. */
        public Builder addPermissionRationale(String rationale) {
            return this;
        }

        /** Whether a denial would offer the app's settings; no settings screen opens here. */
        public Builder addPermissionsGoSettings(boolean goSettings) {
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }
}
