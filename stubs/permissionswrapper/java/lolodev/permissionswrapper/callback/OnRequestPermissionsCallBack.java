/*
 * Stand-in for lolodev's permissionswrapper library (not served): the callback that the app's
 * permission requests report to (see PermissionWrapper).
 */
package lolodev.permissionswrapper.callback;

public interface OnRequestPermissionsCallBack {

    void onGrant();

    void onDenied(String permission);
}
