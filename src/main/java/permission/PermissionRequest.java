package permission;

import com.syrovia.view.CmActivity;

import app.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for a list of runtime permissions through PermissionHelper and reports which were granted
 * and which were denied.
 */
public class PermissionRequest {
    public interface ResultListener {
        void onResult(List<String> granted, List<String> denied);
    }

    private final CmActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private PermissionRequest(CmActivity activity) {
        mActivity = activity;
    }

    public static PermissionRequest with(CmActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(List<String> permissions) {
        mPermissions.addAll(permissions);
        return this;
    }

    public void request(final ResultListener listener) {
        final String[] asked = mPermissions.toArray(new String[0]);
        PermissionHelper.requestPermissionsInternal(mActivity, asked, null, true, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(String[] permissions) {
                listener.onResult(Arrays.asList(asked), new ArrayList<String>());
            }

            @Override
            public void onDenied(String[] permissions, int index) {
                List<String> granted = new ArrayList<>(Arrays.asList(asked));
                List<String> denied = new ArrayList<>();
                if (permissions != null && index >= 0 && index < permissions.length) {
                    denied.add(permissions[index]);
                    granted.remove(permissions[index]);
                } else {
                    denied.addAll(granted);
                    granted.clear();
                }
                listener.onResult(granted, denied);
            }
        });
    }
}
