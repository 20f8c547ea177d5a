/*
 * Checks, requests and interprets runtime permissions for camera and storage, and changes the
 * storage set by SDK level: from TIRAMISU on, READ_MEDIA_IMAGES is added and the write permission
 * is dropped. The camera, storage and write request helpers all go through requestPermissions,
 * which first shows an explanatory dialog for storage or camera and then asks the system. One
 * static field holds that dialog so later calls can dismiss it. allPermissionsGranted interprets
 * the result arrays and treats the two read permissions as one group. The has*Permission methods
 * and their aliases return true when the permission is missing.
 */
package com.elrebex.base.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.BaseApplication;

import com.elrebex.base.R;
import com.elrebex.base.ui.dialog.IllustrateDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil
{
    // 说明文案对话框
    private static IllustrateDialog illustrateDialog;

    /**
     * 申请的权限是否全部允许
     *
     * @param grantResults 请求结果
     * @return
     */
    public static boolean allPermissionsGranted(String permission[], @NonNull int[] grantResults)
    {
        // Mismatched lengths give false; two empty arrays give true.
        if (permission.length != grantResults.length)
        {
            return false;
        }

        int successCount = 0;
        boolean isReadSuccess = false;
        boolean hasReadPermission = false;
        boolean isPhotosSuccess = false;
        boolean hasPhotosPermission = false;
        for (int i = 0; i < grantResults.length; ++i)
        {
            // The two read permissions are recorded instead of counted. If the same one appears
            // twice, only its last result is kept and it adds at most 1, so the total cannot reach
            // the length.
            if (android.text.TextUtils.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permission[i]))
            {
                isReadSuccess = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                hasReadPermission = true;
            }
            else if (android.text.TextUtils.equals(Manifest.permission.READ_MEDIA_IMAGES, permission[i]))
            {
                isPhotosSuccess = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                hasPhotosPermission = true;
            }
            else if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                successCount++;
            }
        }

        //读存储与读媒体图片权限任一允许，则两者都算允许
        if (isReadSuccess || isPhotosSuccess)
        {
            // Example: [READ_EXTERNAL_STORAGE, READ_MEDIA_IMAGES, CAMERA] with [denied, granted,
            // granted] counts CAMERA in the loop, then adds 2 here, so 3 == 3 gives true.
            if (hasReadPermission)
            {
                successCount++;
            }
            if (hasPhotosPermission)
            {
                successCount++;
            }
        }

        return successCount == grantResults.length;
    }

    /**
     * 关闭说明文案弹窗
     */
    public static void dismissIllustrateDialog()
    {
        if (illustrateDialog != null)
        {
            // dismissAllowingStateLoss avoids an exception if the activity has already saved its
            // state.
            illustrateDialog.dismissAllowingStateLoss();
        }

        illustrateDialog = null;
    }

    /**
     * 是否缺少摄像头权限
     *
     * @return
     */
    public static boolean hasCameraPermission()
    {
        // true means the camera permission is missing.
        return lacksPermission(Manifest.permission.CAMERA);
    }

    /**
     * 是否缺少存储权限
     *
     * @return true缺少，false不缺少
     */
    public static boolean hasStoragePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // On Android 13 and above, storage counts as missing only when both read permissions
            // are missing.
            return lacksPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && lacksPermission(Manifest.permission.READ_MEDIA_IMAGES);
        }
        else
        {
            return lacksPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * 是否缺少写存储的权限
     * @return
     */
    public static boolean hasWriteStoragePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            //android33及以上直接返回false
            return false;
        }

        return lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 申请摄像头权限
     */
    public static void requestCameraPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        //申请摄像头权限
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        requestPermissions(fragmentActivity, permissions, requestCode);

    }

    /**
     * 申请存储权限
     */
    public static void requestStoragePermission(FragmentActivity fragmentActivity, int requestCode)
    {
        List<String> permissionsList = new ArrayList<>();

        //android33申请两个权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Both are requested on 13 and above, and allPermissionsGranted accepts the result if
            // either one is granted.
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
        }
        else
        {
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        String[] permissions = permissionsList.toArray(new String[]{});
        PermissionUtil.requestPermissions(fragmentActivity, permissions, requestCode);
    }

    /**
     * 申请写存储权限
     * @param fragmentActivity
     * @param requestCode
     */
    public static void requestWriteStoragePermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            //Android13及以上不申请写存储权限
            return;
        }

        List<String> permissionsList = new ArrayList<>();
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


        String[] permissions = permissionsList.toArray(new String[]{});
        PermissionUtil.requestPermissions(fragmentActivity, permissions, requestCode);
    }

    /**
     * 申请权限
     * @param fragmentActivity
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(FragmentActivity fragmentActivity, String permissions[], int requestCode)
    {
        // A null activity or an empty array returns without showing a dialog or asking the system.
        if (fragmentActivity == null || permissions == null || permissions.length == 0)
        {
            return;
        }

        String illustrateTips = "";
        // The tip comes from the first permission in the array that is storage or camera; with
        // neither, no dialog is shown but the request still goes out.
        for (String permission : permissions)
        {
            if (android.text.TextUtils.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permission)
                    || android.text.TextUtils.equals(Manifest.permission.READ_MEDIA_IMAGES, permission)
                    || android.text.TextUtils.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission))
            {
                illustrateTips = fragmentActivity.getString(R.string.storage_permission_illustrate);
                break;
            }

            if (android.text.TextUtils.equals(Manifest.permission.CAMERA, permission))
            {
                illustrateTips = fragmentActivity.getString(R.string.camera_permission_illustrate);
                break;
            }
        }
        // 显示说明文案
        if (!TextUtils.isEmpty(illustrateTips))
        {
            PermissionUtil.showIllustrateDialog(fragmentActivity, illustrateTips);
        }

        // The dialog is shown before the system prompt and stays tracked in the static field until
        // dismissIllustrateDialog runs.
        ActivityCompat.requestPermissions(fragmentActivity, permissions, requestCode);
    }

    /**
     * 显示权限说明文案
     */
    public static void showIllustrateDialog(FragmentActivity fragmentActivity, String illustrateTips)
    {
        if (fragmentActivity == null)
        {
            return;
        }

        // 非中文语言环境不显示说明页
        if (DeviceUtil.isOverseasLocale())
        {
            // Uses the shared locale rule, so the dialog is shown whenever the language feature is
            // off.
            return;
        }

        // Closing the previous dialog first keeps the single static field pointing at the one just
        // created.
        PermissionUtil.dismissIllustrateDialog();

        illustrateDialog = new IllustrateDialog();
        // 提示文案
        if (!TextUtils.isEmpty(illustrateTips))
        {
            illustrateDialog.setDescription(illustrateTips);
        }
        // Later calls reach this dialog through the static field, not through the empty tag.
        illustrateDialog.showDialog(fragmentActivity.getSupportFragmentManager(), "");
    }

    /**
     * 是否缺少权限
     *
     * @return
     */
    public static boolean lacksPermission(String permission)
    {
        // Checks against the Application context; any result other than PERMISSION_DENIED counts
        // as present.
        return PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(BaseApplication.getInstance(), permission);
    }

    public static boolean lacksPermissions(String[] permissions)
    {
        // Returns true as soon as one is missing; an empty array gives false.
        for (String permission : permissions)
        {
            if (lacksPermission(permission))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllGranted(String permission[], @NonNull int[] grantResults) { return allPermissionsGranted(permission, grantResults); }

    public static boolean isGranted(String permission[], @NonNull int[] grantResults) { return allPermissionsGranted(permission, grantResults); }

    public static boolean checkGranted(String permission[], @NonNull int[] grantResults) { return allPermissionsGranted(permission, grantResults); }

    /**
     * Each storage and camera alias below returns true when the permission is missing, like the
     * method it wraps.
     */
    public static boolean hasPermission() { return hasStoragePermission(); }

    public static boolean isPermissionNeeded() { return hasStoragePermission(); }

    public static boolean needRequestPermission() { return hasStoragePermission(); }

    public static boolean needsPermission() { return hasStoragePermission(); }

    public static boolean needStoragePermission() { return hasStoragePermission(); }

    public static boolean needsStoragePermission() { return hasStoragePermission(); }

    public static boolean shouldRequestStoragePermission() { return hasStoragePermission(); }

    public static boolean needsCameraPermission() { return hasCameraPermission(); }

    public static boolean shouldRequestCameraPermission() { return hasCameraPermission(); }

    public static boolean needWritePermission() { return hasWriteStoragePermission(); }

    /**
     * requestPermission asks for storage, not camera.
     */
    public static void requestPermission(FragmentActivity fragmentActivity, int requestCode) { requestStoragePermission(fragmentActivity, requestCode); }

    public static void requestWritePermission(FragmentActivity fragmentActivity, int requestCode) { requestWriteStoragePermission(fragmentActivity, requestCode); }

    /**
     * reset only closes the explanation dialog.
     */
    public static void reset() { dismissIllustrateDialog(); }
}
