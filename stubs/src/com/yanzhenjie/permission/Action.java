// Stand-in for AndPermission's com.yanzhenjie.permission.Action, which no registry here serves:
// told the permissions of a request once it is granted or denied.
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
