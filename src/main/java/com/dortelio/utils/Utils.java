/*
 * Static helpers shared across the app: formatting a network interface's hardware address,
 * locating an external cache directory, hex MD5 digests, checking location providers and prompting
 * the user to enable them, and matching or parsing offer and sharing URLs. The precompiled
 * patterns are used with matches(), so a URL must fit from start to end. getPreviewLink combines
 * extractOffersId with a configured template URL.
 */
package com.dortelio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dortelio.DorteLioApplication;
import com.dortelio.PropertyHelper;
import com.dortelio.R;

import java.io.File;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Utils {
	public static final int IO_BUFFER_SIZE = 8192;
	private static final Pattern facilityPattern = Pattern.compile(".*dortelio://share/.*/(.*)");
    private static final Pattern offersPattern = Pattern.compile("https://.*/offers/(\\w+)\\?deviceId=(.*)");
    private static final Pattern listPattern = Pattern.compile("https://.*/offers/list\\?deviceId=.*");
    private static final Pattern webOffersPattern = Pattern.compile("https://.*/offers/(\\w+)/sharing/(.*)");
    private static final SimpleDateFormat DATE_FORMAT  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        // The pattern writes a literal 'Z', so the formatter is fixed to GMT to make that suffix
        // true.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
	
	/**
	 * This util can't be used directly since it has only static methods.
	 */
	private Utils() {
		
	}
	
	/**
	 * Get device current mac address.
	 * 
	 * @param interfaceName
	 *            if interfaceName is not null, then get the mac address from
	 *            specified interface, otherwise get it from the first
	 *            available interface.
	 * @return If there is no MacAddress associated with interface name, then an
	 *         empty string is returned. Otherwise, return the MacAddress.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> networkInterfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface intf : networkInterfaces) {

				// With a null name the loop stops at the first interface listed, whatever it is.
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName))
						continue;
				}

				byte[] mac = intf.getHardwareAddress();

				// An interface without a hardware address ends the search with "" instead of
				// trying further interfaces.
				if (mac == null) {
					return "";
				}

				StringBuilder buf = new StringBuilder();

				for (int idx = 0; idx < mac.length; idx++) {
					// %02X on a negative byte prints its unsigned value, so -1 gives "FF"; bytes
					// {0x0A, -1} build "0A:FF:" before the trailing colon is removed.
					buf.append(String.format("%02X:", mac[idx]));
				}

				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}

				return buf.toString();
			}
		} catch (Exception ignored) {
		}

		// Reached when no interface matches the name or listing the interfaces threw.
		return "";
	}

	/**
	 * Checks whether the external storage is removable.
	 */
	public static boolean isExternalStorageRemovable() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return Environment.isExternalStorageRemovable();
		}
		// Before Gingerbread the check isn't available, so storage is treated as removable.
		return true;
	}

	/**
	 * Returns the app's external cache dir, falling back to
	 * /Android/data/&lt;package&gt;/cache/ on the external storage.
	 */
	public static File getExternalCacheDir(Context context) {
		File f = context.getExternalCacheDir();
		Log.d("Utils", "ExternalCacheDir " + f);
		// getExternalCacheDir returns null when external storage is unavailable. The fallback
		// path, e.g. <root>/Android/data/com.dortelio/cache/, is not created here.
		if (!hasExternalCacheDir() || f == null) {
			final String cacheDir = "/Android/data/" + context.getPackageName()
					+ "/cache/";
			f = new File(Environment.getExternalStorageDirectory().getPath()
					+ cacheDir);
		}
		return f;
	}

	public static boolean hasExternalCacheDir() {
		// True on Froyo and later, where Context.getExternalCacheDir exists.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

    public static String md5(String s)
    {
        String digest = "";
        try
        {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // A null input throws here and is swallowed, giving "".
            digester.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digester.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<messageDigest.length;i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops leading zeros, so byte 0x05 becomes "5" and is padded to "05";
                // the result is 32 lowercase hex characters.
                if (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            digest = hexString.toString();
        }catch (Exception e)
        {
        }

        return digest;
    }

    public static boolean isGeolocationEnabled(Context ctx)
    {
        LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsEnabled || networkEnabled;
    }

    public static boolean checkGeolocation(Context ctx)
    {
        boolean enabled = true;

        // When neither GPS nor network location is on, the user is shown the settings dialog and
        // the application remembers that it asked.
        if(!isGeolocationEnabled(ctx))
        {
            showLocationSettingDialog(ctx).show();
            ((DorteLioApplication) ctx.getApplicationContext()).setAskUserEnableGeo(true);
            enabled = false;
        }
        return enabled;
    }

    /**
     * Alert dialog to enable GPS coordinates.
     */
    public static AlertDialog.Builder showLocationSettingDialog(final Context ctx)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.geo_dialog_title);
        builder.setMessage(R.string.splash_screen_geo_hint);
        // The only button opens the system location settings, and the dialog can't be cancelled,
        // so pressing it is the way to dismiss it.
        builder.setNegativeButton(R.string.main_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ctx.startActivity(gpsOptionsIntent);
            }
        });
        builder.setCancelable(false);
        return builder;
    }

    public static String extractFacilityId(String url)
    {
        Matcher matcher = facilityPattern.matcher(url);
        if(!matcher.matches())
        {
            return "";
        }
        return matcher.group(1);
    }

    public static boolean isOfferUrl(String url){
        Matcher matcher = offersPattern.matcher(url);
        return matcher.matches();
    }

    public static boolean isListUrl(String url){
        Matcher matcher = listPattern.matcher(url);
        return matcher.matches();
    }

    public static String extractOffersIdFromWeb(String offersUrl){
        String offersId = "";
        Uri uri =Uri.parse(offersUrl);
        // Only a two-segment path whose first segment isn't "offer" counts: "/offers/77" gives
        // "77"; anything else gives "".
        if(uri.getPathSegments().size()>1 && !uri.getPathSegments().get(0).equals("offer")) {
            if (uri.getPathSegments().size() == 2) {
                offersId = uri.getPathSegments().get(1);
            }
        }
        return offersId;

    }

	public static String extractOffersId(String offersUrl){
        String offersId ="";
        Uri uri =Uri.parse(offersUrl);
        // Only a three-segment path starting with "offer" counts: "/offer/share/55" gives "55";
        // other shapes give "".
        if(uri.getPathSegments().size()>1 && uri.getPathSegments().get(0).equals("offer")) {
            if(uri.getPathSegments().size() == 3){
                offersId = uri.getPathSegments().get(2);
            }
        }
        return offersId;
    } 

    public static boolean isHighResolution(Context ctx){
        // Strictly greater, so density 1.5 returns false and 2.0 returns true.
        if(ctx.getResources().getDisplayMetrics().density > 1.5) return true;
        else return false;
    }

    public static Uri getPreviewLink(String currentOffersUrl, Context context){
        String previewSharingUrl = PropertyHelper.getPreviewSharingUrl(context);
        String currentOfferId = Utils.extractOffersId(currentOffersUrl);

        // Without an offer id the placeholder ":offerId" is filled with "0", so a link is always
        // built.
        if(StringUtils.isBlank(currentOfferId)){
            currentOfferId = "0";
        }
        return Uri.parse(StringUtils.replace(previewSharingUrl, ":offerId", currentOfferId));
    }

}
