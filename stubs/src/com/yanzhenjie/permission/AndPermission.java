// Stand-in for AndPermission (com.yanzhenjie.permission), which no registry here serves: a
// replacement on Android's runtime permission request. with(context).permission(...)
// .onGranted(action).onDenied(action).start().
package com.yanzhenjie.permission;

import android.content.Context;

public final class AndPermission {
    private AndPermission() {
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }
}
