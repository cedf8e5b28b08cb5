// Stand-in for TedPermission 2.x: check() only checks the permissions already held and reports
// the result; it shows no request dialog and no settings button.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.List;

public class TedPermission {
    public static Builder with(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        Builder(Context context) { this.context = context; }

        public Builder setGotoSettingButton(boolean show) { return this; }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            List<String> denied = new ArrayList<>();
            for (String p : permissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
            }
            // With no permissions, this stub reports granted, and with no listener it throws
            // NullPointerException; TedPermission throws IllegalArgumentException for both.
            if (denied.isEmpty()) listener.onPermissionGranted();
            else listener.onPermissionDenied(denied);
        }
    }
}
