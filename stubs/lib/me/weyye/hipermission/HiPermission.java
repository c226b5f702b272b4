/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry here serves:
 * only the members AdditionalInformationActivity calls, on Android's own permission calls.
 */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a list of permissions and asks the system for the missing ones through a headless
 * fragment of the calling activity.
 */
public class HiPermission {
    private static final String TAG = "HiPermissionRequest";
    private static final int REQUEST_CODE = 0x4850;

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> permissionItems) {
        this.items = permissionItems;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            callback.onClose();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callback = callback;
        fragment.items = items;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Asks once when attached and reports the answer.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;
        List<PermissionItem> items;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            boolean all = true;
            for (int i = 0; i < names.length; i++) {
                int position = indexOf(names[i]);
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGuarantee(names[i], position);
                } else {
                    all = false;
                    callback.onDeny(names[i], position);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (all) {
                callback.onFinish();
            } else {
                callback.onClose();
            }
        }

        private int indexOf(String permission) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).permission.equals(permission)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
