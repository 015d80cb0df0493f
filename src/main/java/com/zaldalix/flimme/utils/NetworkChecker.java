/*
 * Reports the device's connectivity: whether any network is up, a numeric class for the current
 * connection, and two text labels. The class extends View, and its instance methods get the
 * connectivity and telephony services through the view's context; the static isConnected takes a
 * context as a parameter instead. Wifi is recognised by the active network's type name, and
 * cellular classes come from the telephony network type.
 */
package com.zaldalix.flimme.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

public class NetworkChecker extends View {

	/**
	 * These are the codes returned by getNetworkStatus and turned into names by
	 * getNetworkStatusName. NW_UNKNOWN covers a connected cellular type that is not mapped below.
	 */
	public static final int NW_NO_CONNECTION = 0;
	public static final int NW_WIFI = 1;

	public static final int NW_EDGE = 2;
	public static final int NW_GPRS = 3;
	public static final int NW_3G = 4;
	public static final int NW_4G = 5;
	public static final int NW_UNKNOWN = -1;
	public static final int NW_LTE = 6;

	/* Singleton Elemente */
	private static NetworkChecker instance;

	public NetworkChecker(Context context) {
		super(context);
	}

	public NetworkChecker getInstance() {
		return this;
	}

	/**
	 * True only when there is an active network that is connected or connecting. With no active
	 * network, getActiveNetworkInfo gives null and this returns false.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public int getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		int state;
		if (isConnected) {
			if (activeNetwork.getTypeName().equals("WIFI")) {
				state = NW_WIFI;
			} else {
				// Only four telephony types are mapped, so a connection on HSUPA or LTE, for
				// example, yields NW_UNKNOWN, and HSDPA alone counts as 3G.
				switch (tm.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_EDGE: {
					state = NW_EDGE;
					break;
				}
				case TelephonyManager.NETWORK_TYPE_GPRS: {
					state = NW_GPRS;
					break;
				}
				case TelephonyManager.NETWORK_TYPE_HSDPA: {
					state = NW_3G;
					break;
				}
				case TelephonyManager.NETWORK_TYPE_HSPAP: {
					state = NW_4G;
					break;
				}

				default: {
					state = NW_UNKNOWN;
				}
				}

			}
		} else {
			state = NW_NO_CONNECTION;
		}

		return state;
	}

	/**
	 * First builds a short label from the telephony type, falling back to "MOB". The connection
	 * state then overrides it: "WIFI" when the active network is wifi, "NO CONNECTION" when
	 * nothing is connected. For example, a connected LTE phone gives "LTE" and an HSPAP one gives
	 * "H+".
	 */
	public String networkType() {

		TelephonyManager teleMan = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = teleMan.getNetworkType();

		String desc = null;

		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT: {
			desc = "MOB";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_CDMA: {
			desc = "MOB";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_EDGE: {
			desc = "E";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_EVDO_0: {
			desc = "3G";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_EVDO_A: {
			desc = "3G";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_GPRS: {
			desc = "2G";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_HSDPA: {
			desc = "H";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_HSPA: {
			desc = "H";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_HSUPA: {
			desc = "H";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_UMTS: {
			desc = "3G";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_EHRPD: {
			desc = "3G";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_EVDO_B: {
			desc = "3G";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_HSPAP: {
			desc = "H+";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_IDEN: {
			desc = "MOB";
			break;
		}
		case TelephonyManager.NETWORK_TYPE_LTE: {
			desc = "LTE";
			break;
		}

		default: {
			desc = "MOB";
		}
		}

		// Bitte den Teil nicht entfernen!

		ConnectivityManager cm = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		if (isConnected) {
			if (activeNetwork.getTypeName().equals("WIFI")) {
				return "WIFI";
			} else {
				// The telephony label is used only for a connected network that is not wifi.
				return desc;
			}
		} else {
			return "NO CONNECTION";
		}

	}

	/**
	 * Maps getNetworkStatus codes to names; any other code, NW_UNKNOWN included, gives "UNKNOWN".
	 * These labels differ from networkType's: HSPAP is "4G" here but "H+" there.
	 */
	public String getNetworkStatusName() {
		int status = getNetworkStatus();
		return (status == NetworkChecker.NW_NO_CONNECTION) ? "NO CONNECTION"
				: (status == NetworkChecker.NW_WIFI) ? "WIFI"
						: (status == NetworkChecker.NW_3G) ? "3G"
								: (status == NetworkChecker.NW_4G) ? "4G"
										: (status == NetworkChecker.NW_GPRS) ? "GPRS"
												: (status == NetworkChecker.NW_EDGE) ? "EDGE"
														: "UNKNOWN";
	}
}
