/*
 * Builds a permission request step by step: with creates it for an activity, permissions adds
 * names, and request checks each name against the activity. Only the missing permissions are sent
 * to the system. The system's answer is merged into the same granted list that the pre-check
 * filled, so the callback receives already-held and newly granted permissions together.
 */
package permission;

import android.content.pm.PackageManager;

import com.syrovia.view.CmActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions from an activity and reports which were granted and
 * which denied. Permissions already held are not asked again; when all are held the result comes
 * at once.
 */
public class PermissionRequest {

    public interface Callback {
        void onResult(List<String> granted, List<String> denied);
    }

    private final CmActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionRequest(CmActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(CmActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(List<String> perms) {
        // Duplicates are kept; a name added twice is checked twice and can appear twice in a
        // result list.
        permissions.addAll(perms);
        return this;
    }

    public void request(final Callback callback) {
        final List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            // In this branch the callback runs synchronously, before request returns.
            callback.onResult(granted, new ArrayList<String>());
            return;
        }
        // The listener captures granted, so later grants are added to the permissions found
        // already held.
        activity.requestPermissionsWithCallback(missing.toArray(new String[0]), new CmActivity.OnRequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult2(int requestCode, String[] perms, int[] grantResults) {
                List<String> denied = new ArrayList<>();
                for (int i = 0; i < perms.length; i++) {
                    // A permission is counted as denied unless it has a matching
                    // PERMISSION_GRANTED entry; this includes a null or too-short grantResults
                    // array.
                    if (grantResults != null && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(perms[i]);
                    } else {
                        denied.add(perms[i]);
                    }
                }
                callback.onResult(granted, denied);
            }
        });
    }
}
