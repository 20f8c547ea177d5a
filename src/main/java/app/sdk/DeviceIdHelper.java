/*
 * Wraps the device identifier SDK: the constructor loads its native library and initialises a
 * certificate, then getDeviceIds starts the SDK with this object as IIdentifierListener. Results
 * reach the caller's DeviceIdCallback through onSupport, either from the SDK or directly with an
 * empty supplier when InitSdk returns a failure code. certReady and sdkSupported, set during
 * construction, decide whether the SDK is started at all and whether real identifiers are read
 * from the supplier.
 */
package app.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.elrebex.base.util.FileDownloader;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class DeviceIdHelper implements IIdentifierListener {
    public interface DeviceIdCallback {
        void onIdsReceived(boolean supported, boolean limited, String oaid, String vaid, String aaid);
    }
    private DeviceIdCallback listener;
    private boolean certReady = false;
    private boolean sdkSupported = false;

    public DeviceIdHelper(Context context) {
        sdkSupported = checkAndLoadLibrary();
        // A mismatched version code only logs a warning; construction carries on.
        if (sdkSupported && MdidSdkHelper.SDK_VERSION_CODE != 20230919) {
            Log.w("DeviceIDSDK", "SDK version not match.");
        }
        initCert(context);
    }

    /**
     * Reads ro.product.cpu.abi by reflection on SystemProperties; for any ABI containing x86, or
     * if reflection or loading throws, the native library is not loaded and false is returned.
     */
    private Boolean checkAndLoadLibrary() {
        Boolean sdkSupported = false;
        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String abi = (String) get.invoke(c, "ro.product.cpu.abi", "");
            if (!abi.contains("x86")) {
                System.loadLibrary("msaoaidsec");
                sdkSupported = true;
            }
        } catch (Throwable ignored) {
        }
        return sdkSupported;
    }

    private void initCert(Context context) {
        // certReady is set from the downloaded cert only once this callback has run with success;
        // the check below sees that only if it ran before requestString returned.
        FileDownloader.requestString("https://cdn.upgrade.example/upgrade/file_upload/" + context.getPackageName() + ".cert.pem", new FileDownloader.ResultCallback() {
            @Override
            public void onResult(boolean success, String data) {
                if (success) {
                    certReady = MdidSdkHelper.InitCert(context, data);
                }
            }
        });

        // Falls back to the cert bundled in assets, named after the package; an Error from
        // InitCert leaves certReady false.
        if (!certReady) {
            try {
                certReady = MdidSdkHelper.InitCert(context, loadPem(context, context.getPackageName() + ".cert.pem"));
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each line is re-terminated with a newline, including the last one; an IOException is logged
     * and yields an empty string instead of throwing.
     */
    public static String loadPem(Context context, String assetFileName) {
        try (InputStream is = context.getAssets().open(assetFileName);
             BufferedReader bfr = new BufferedReader(new InputStreamReader(is))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bfr.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e("DeviceIDSDK", "loadPemFromAssetFile failed");
        }
        return "";
    }

    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID, DeviceIdCallback listener) {
        // The listener is stored before the cert check, so an early return leaves it set but never
        // called.
        this.listener = listener;

        if (!certReady) {
            Log.w("DeviceIDSDK", "getDeviceIds: cert init failed");
            return;
        }

        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }

        int errCode = 0;
        // If InitSdk throws an Error, errCode stays 0 and only the unknown-code branch runs, which
        // logs and fires no callback.
        try {
            errCode = MdidSdkHelper.InitSdk(context, false, isGetOAID, isGetVAID, isGetAAID, this);
        } catch (Error e) {
            e.printStackTrace();
        }
        IdSupplierImpl emptySupplier = new IdSupplierImpl();

        // Failure codes call onSupport with an empty supplier so the caller still gets a result;
        // the async-delay and sync-ok codes call nothing here, so the listener hears only if the
        // SDK itself calls onSupport.
        if (errCode == 1008616) {
            Log.w("DeviceIDSDK", "cert not init or check not pass");
            onSupport(emptySupplier);
        } else if (errCode == 1008612) {
            Log.w("DeviceIDSDK", "device not supported");
            onSupport(emptySupplier);
        } else if (errCode == 1008613) {
            Log.w("DeviceIDSDK", "failed to load config file");
            onSupport(emptySupplier);
        } else if (errCode == 1008611) {
            Log.w("DeviceIDSDK", "manufacturer not supported");
            onSupport(emptySupplier);
        } else if (errCode == 1008614) {
            Log.i("DeviceIDSDK", "result delay (async)");
        } else if (errCode == 1008615) {
            Log.w("DeviceIDSDK", "sdk call error");
            onSupport(emptySupplier);
        } else if (errCode == 1008610) {
            Log.i("DeviceIDSDK", "result ok (sync)");
        } else {
            Log.w("DeviceIDSDK", "getDeviceIds: unknown code: " + errCode);
        }
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        boolean supported = false, limited = false;
        String oaid = "", vaid = "", aaid = "";

        if (supplier == null) {
            Log.w("DeviceIDSDK", "onSupport: supplier is null");
            return;
        }

        // Without the native library the callback gets false flags and empty ids whatever the
        // supplier holds; a null supplier reaches no callback at all.
        if (sdkSupported) {
            supported = supplier.isSupported();
            limited = supplier.isLimited();
            oaid = supplier.getOAID();
            vaid = supplier.getVAID();
            aaid = supplier.getAAID();
        }

        if (listener != null) {
            listener.onIdsReceived(supported, limited, oaid, vaid, aaid);
        }
    }
}
