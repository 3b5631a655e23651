/*
 * Helpers that drive device services through broadcast intents: enabling and remapping keys and
 * switching a barcode-scan app on or off. It also reads an Android system property through
 * reflection and strips whitespace from strings.
 */
package realid.rfidlib;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 常用工具类 */
public class CommonUtil {
	private static final String ACTION_KEYBD_REMAP = "android.intent.extend.KEYBD_REMAP";

	private static final String INTENT_EXTRA_COMMAND = "cmd";
	private static final String INTENT_EXTRA_PARAM_1 = "arg1";
	private static final String INTENT_EXTRA_PARAM_2 = "arg2";
	public static final String SACNDEV = "/dev/scandev";
	public static final String TTYS0 = "/dev/ttyS0";
	public static final String TTYS1 = "/dev/ttyS1";
	public static final String TTYMT0 = "/dev/ttyMT0";
	public static final String TTYMT2 = "/dev/ttyMT2";
	public static final String IDATA_UHF = "/dev/idata_uhf";// 超高频
	public static final String IDATA_UHF_NEW = "/dev/uhf_dev";

	/**
	 * Always sends the enable or disable broadcast first. The two remap broadcasts follow only
	 * when enabling, so disabling sends a single intent and leaves the remaps as they were.
	 */
	static void changKeyCodeMapping(Context context, boolean enable) {
		kpd_enableKeybd(context, enable);
		if (enable) {
			kpd_rebindKeybd(context, 260, 473);
			kpd_rebindKeybd(context, 62, 66);
		}
	}

	/**
	 * android.os.SystemProperties is not public API, so it is reached by reflection. Because get
	 * is static, the Class object passed to invoke is ignored. Any reflection failure, or a null
	 * result, yields "" rather than null.
	 */
	public static String getSystemProp(String key) {
		String value = null;
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			value = (String) get.invoke(systemProperties, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value == null ? "" : value;
	}

	public static void kpd_enableKeybd(Context context, boolean enable) {
		Intent intent = new Intent(ACTION_KEYBD_REMAP);
		intent.putExtra(INTENT_EXTRA_COMMAND, "enable");
		intent.putExtra(INTENT_EXTRA_PARAM_1, enable ? 1 : 0);
		context.sendBroadcast(intent);
	}

	public static void kpd_rebindKeybd(Context context, int origin, int newCode) {
		Intent intent = new Intent();
		intent.setAction(ACTION_KEYBD_REMAP);
		intent.putExtra(INTENT_EXTRA_COMMAND, "remap");
		intent.putExtra(INTENT_EXTRA_PARAM_1, origin);
		intent.putExtra(INTENT_EXTRA_PARAM_2, newCode);
		context.sendBroadcast(intent);
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \t 水平制表符
			// \r 回车符
			// \n 换行符
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public static void switchIScan(Context context, boolean open) {
		Intent i = new Intent("android.intent.action.BARCODESCAN");
		// setPackage limits delivery to that one package. The boolean is sent under an extra key
		// equal to the action string.
		i.setPackage("com.android.auto.iscan");
		i.putExtra("android.intent.action.BARCODESCAN", open);
		context.sendBroadcast(i);
	}
}
