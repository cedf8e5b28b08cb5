// Stand-in for TedPermission's PermissionListener (Java, so Kotlin may override with
// MutableList<String>? or List<String>).
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();
    void onPermissionDenied(List<String> deniedPermissions);
}
