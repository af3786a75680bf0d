/*
 * Runs on the IntentService worker thread and handles two kinds of work. A "retryall" intent
 * drains the application's shared redirect queue. Any other intent sends a license status request
 * over HTTPS with handset and database headers, maps the response headers to a HandsetState event,
 * stores licenses and experiment parameters, sets the retry deadline and saves the state. After a
 * good response it may call a redirect URL, through a gateway proxy picked by network type, after
 * first forcing a high-priority mobile route. A response that cannot be parsed triggers a
 * follow-up keep-alive request with operation 127, which stops right after its HTTP exchange.
 */
package com.talmelix.cityid;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.ConditionVariable;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.talmelix.cityid.activity.D19_CityIDFreeTrialExpire;
import com.talmelix.cityid.activity.D61_RemovingCityID;
import com.talmelix.cityid.core.HandsetState;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

/**
 * Service that sends the Status requests to carrier servers in the background
 * 
 */
public class LicenseRequestService extends IntentService implements CityIdBase {

	/**
	 * Constructor
	 */
	public LicenseRequestService() {
		// IntentService uses this name for its worker thread.
		super("LicenseRequestService");
	}

	/**
	 * Returns 0 when every address of the URL's host has a high-priority mobile route, -2 when the
	 * URL has no host, and -4 when DNS fails, the feature cannot be started, the connection is
	 * still down after waiting up to 30 seconds, or any route request fails.
	 */
	private static int checkRouteToHost(URL url) {
		String host;

		if ((host = url.getHost()) == null) {
			return -2;
		}

		// DNS lookup
		InetAddress[] addrs;
		try {
			addrs = InetAddress.getAllByName(host);
		} catch (Exception e) {
			addrs = null;
		}

		if ((addrs == null) || (addrs.length <= 0)) {
			// cannot do DNS lookup
			return -4;
		}

		Context context = CityIdApplication.getHandsetState().getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ConditionVariable cv = new ConditionVariable();
		// The condition variable is registered before the network feature is requested and cleared
		// on every exit after that, so the broadcast receiver never holds a stale one.
		CityIdBroadcastReceiver.setConnectivityCondition(cv);

		if (cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI") == -1) {
			CityIdBroadcastReceiver.setConnectivityCondition(null);
			return -4;
		}

		boolean fetchData = ItemIdProvider.isHipriConnected(context);
		if (!fetchData) {
			// wait for the connectivity broadcast
			cv.block(30000);
			fetchData = ItemIdProvider.isHipriConnected(context);
		}

		CityIdBroadcastReceiver.setConnectivityCondition(null);
		if (!fetchData) {
			return -4;
		}

		boolean bigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? true : false;
		int ipInt;
		for (int i = 0; i < addrs.length; i++) {
			byte[] b = addrs[i].getAddress();
			if (bigEndian) {
				ipInt = (b[0] << 8 | b[1] & 0xFF);
				ipInt = (ipInt << 8 | b[2] & 0xFF);
				ipInt = (ipInt << 8 | b[3] & 0xFF);
			} else {
				ipInt = (b[3] << 8 | b[2] & 0xFF);
				ipInt = (ipInt << 8 | b[1] & 0xFF);
				ipInt = (ipInt << 8 | b[0] & 0xFF);
			}
			boolean success = cm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, ipInt);
			if (!success) {
				return -4;
			}
		}

		return 0;
	}

	/**
	 * A job that used a gateway is first retried directly with a fresh retry budget; a direct job
	 * is re-queued only while its RetryLimiter allows attempts, and is dropped after that.
	 */
	private static void requeueRedirect(RetryLimiter rl) {
		if (rl.getGatewayServer().compareTo("none") != 0) {
			// try without using the gateway server
			Log.e("LicenseRequestService", "Retrying without gateway");
			rl.setGatewayServer("none");
			rl.reset();
			CityIdApplication.instance.queue.add(rl);
		} else if (rl.allowAttempt()) {
			// Re-queue the request for a later retry.
			Log.d("LicenseRequestService", "Adding redirect job back to queue");
			CityIdApplication.instance.queue.add(rl);
		} else {
			// dropped, since the retry limit was reached.
			Log.e("LicenseRequestService", "Giving up redirect request after retries.");
		}
	}

	/**
	 * Returns 0 on HTTP 200; -19 when there is no route, with the job re-queued without using up a
	 * retry; any nonzero code from sendDeviceInfo, where -20 re-queues; the HTTP code for other
	 * responses, with 502, 504 and 404 re-queued; -20 after a socket timeout, re-queued; and -13
	 * for any other exception.
	 */
	private static int performRedirect(RetryLimiter rl) {
		int rc = 0;
		Log.d("LicenseRequestService", "Server Redirect operation. Redirect URL = " + rl.getRedirectUrl());
		String redirectURL = rl.getRedirectUrl();
		String gatewayServ = rl.getGatewayServer();
		URL url = null;
		try {
			url = new URL(redirectURL);

			if (checkRouteToHost(url) != 0) {
				// If we are not able to connect for some reason, queue it
				// again for a later time, and stop this intent
				Log.d("LicenseRequestService", "No connectivity. Adding URL to queue: " + redirectURL);
				CityIdApplication.instance.queue.add(rl);
				rc = -19;
			} else {
				HttpURLConnection conn = null;
				if (gatewayServ.equals("none")) {
					Log.d("LicenseRequestService", "Not using gateway");
					conn = (HttpURLConnection) url.openConnection();
				} else {
					// The gateway is composed like this: host:port. So first
					// break it into host and port
					int portSeperator = gatewayServ.lastIndexOf(':');
					int port;
					String host;
					if (portSeperator == -1) {
						port = 80;
						host = gatewayServ;
					} else {
						host = gatewayServ.substring(0, portSeperator);
						port = Integer.parseInt(gatewayServ.substring(portSeperator + 1));
					}
					Log.d("LicenseRequestService", "Using gateway URL=" + host + ":" + port);
					conn = (HttpURLConnection) url
							.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
				}

				// Ask for the device info reported to the server
				rc = DeviceInfoReporter.sendDeviceInfo(conn);

				if (rc == -20) {
					requeueRedirect(rl);
				} else if (rc != 0) {
					Log.d("LicenseRequestService", "Redirect failed. code = " + rc);
				} else {
					// Get the response code back from the http response.
					int rspCode = conn.getResponseCode();
					Log.d("LicenseRequestService", "HTTP response code = " + rspCode);
					rc = rspCode;
					switch (rspCode) {
					case HttpURLConnection.HTTP_BAD_GATEWAY:
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					case HttpURLConnection.HTTP_NOT_FOUND:
						// If the failure was server side, re-queue the rl.
						requeueRedirect(rl);
						break;

					default:
						Log.e(
								"LicenseRequestService",
								"Request failed, server returned non-success code " + rspCode + " "
										+ conn.getResponseMessage());
						break;
					// HTTP_OK comes after default in the switch, but the default branch breaks, so
					// only a 200 resets rc to 0.
					case HttpURLConnection.HTTP_OK: // success
						rc = 0;
					}
				}
			}
		} catch (SocketTimeoutException e) {
			requeueRedirect(rl);
			rc = -20;
		} catch (Exception e) {
			rc = -13;
		}
		return rc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		String action = workIntent.getAction();
		if ((action != null) && action.equals("retryall")) {
			Log.d("LicenseRequestService", "Received retry_all event");
			// process all items in queue
			int counter = CityIdApplication.instance.queue.size();
			if (counter != 0) {
				CityIdApplication.instance.queue.iterator();
				for (int i = 0; i < counter; i++) {
					Log.d("LicenseRequestService", "size=" + counter + " counter=" + i);
					RetryLimiter rl = (RetryLimiter) CityIdApplication.instance.queue.remove();
					int rc = performRedirect(rl);
					if (rc == 0) {
						Log.d("LicenseRequestService",
								"Retry on redirect URL successful: " + rl.getRedirectUrl());
					}
				}
			}
		} else {
			// Get the parameter blob from the intent
			LicenseRequestParams lrp = workIntent.getParcelableExtra("1");

			if (lrp == null) {
				Log.e("LicenseRequestService", "Intent contained no params, abort");
			} else {
				// Get the current UTC time
				long utcStart;
				Calendar helper = Calendar.getInstance();
				utcStart = helper.getTimeInMillis();
				// Converted to seconds, because the retry deadline below counts in seconds.
				utcStart /= 1000;
				HandsetState hs = CityIdApplication.getHandsetState();
				int errorCode = 0;
				int hsStateCode = -1;
				String responseBody = "";
				String licenseEndDate = "";
				String nextPollDate = "";
				HttpsURLConnection conn = null;

				try {
					// Determine the URL for the server.
					String strURL = CityIdApplication.getAppString("LICENSE_URL");
					// A non-empty LICENSE_URL app string overrides the carrier's server; an
					// unknown carrier name makes valueOf throw, and the catch turns that into
					// error -1.
					if (strURL.length() <= 0) {
						Carrier carrierCode = Carrier.valueOf(TalmelixBuild.CAR.toUpperCase());
						strURL = carrierCode.getServerUrl();
					}

					URL url = new URL(strURL);

					conn = (HttpsURLConnection) url.openConnection();

					// Set all the request headers the server needs
					conn.setRequestProperty("Operation", "" + lrp.operation);
					conn.setRequestProperty("Phone-Number", "" + CityIdApplication.getPhoneNumber());
					conn.setRequestProperty("IMSI", "" + CityIdApplication.getImsi());
					conn.setRequestProperty("IMEI", "" + CityIdApplication.getDeviceId2());
					conn.setRequestProperty("Client-Version", "1.2");
					conn.setRequestProperty("SKU", lrp.sku);

					// Get UTC offset for this location.
					Time t = new Time();
					String tid = Time.getCurrentTimezone();
					t.switchTimezone(tid);
					long offset = t.gmtoff;
					// gmtoff is in seconds and the header is sent in minutes, e.g. -18000 s
					// becomes -300.
					offset /= 60;
					conn.setRequestProperty("UTC-Offset", "" + offset);

					conn.setRequestProperty("License-ID", "" + lrp.licenseID);
					conn.setRequestProperty("Item-ID", ItemIdProvider.getItemId(this));
					conn.setRequestProperty("Handset-OEM", TalmelixBuild.MAN);
					conn.setRequestProperty("Handset-Model", TalmelixBuild.MOD);
					conn.setRequestProperty("Param-Type", TalmelixBuild.HS_PARAM_TYPE);
					conn.setRequestProperty("Protocol-Version", "2");
					conn.setRequestProperty("Core-Version", "2.2");

					// The database version

					CityIdLookup cil = new CityIdLookup(CityIdApplication.instance);
					String dbVers = "";
					if (cil.openWithRetry()) {
						dbVers = cil.getVersion();
					}
					cil.close();
					conn.setRequestProperty("DB-Version", dbVers);
					conn.setRequestProperty("Action-Source", "" + lrp.actionSource);

					// Report on any connection-tracking information the server
					// requires
					DeviceInfoReporter.sendDeviceInfo(conn);

					// Get the response code back from the http response.
					int rspCode = conn.getResponseCode();
					Log.d("LicenseRequestService", "HTTP response code = " + rspCode);

					if (rspCode != 200) { // Not success code
						Log.e("LicenseRequestService",
								"Request failed, server returned non-success code " + rspCode + " "
										+ conn.getResponseMessage());
						errorCode = -18;
					} else {
						// The body is read only when Content-Length is positive, and it is capped
						// at 8192 bytes; the loop reads until that many bytes arrive or the stream
						// ends.
						int bodyLen = conn.getContentLength();
						if (bodyLen > 0) {
							if (bodyLen > 8192) {
								bodyLen = 8192;
							}

							byte[] bodyBuf = new byte[bodyLen];
							InputStream is = conn.getInputStream();
							int recv;
							int index = 0;

							while ((bodyLen > 0) && ((recv = is.read(bodyBuf, index, bodyLen)) > 0)) {
								bodyLen -= recv;
								index += recv;
							}
							responseBody = new String(bodyBuf);
							Log.d("LicenseRequestService", "HTTP response body = " + responseBody);
						}
					}
				} catch (Exception ex) {
					Log.e("LicenseRequestService", "Request failed - " + ex.toString());
					ex.printStackTrace();
					errorCode = -1;
				}

				if (errorCode == 0) {
					Log.d("LicenseRequestService", "Receive body: \"" + responseBody + "\"");
				}
				/*
				 * Keep-alive requests are done here; for any other operation
				 * process the state transitions and the headers
				 */
				if (lrp.operation == 127) {
					return;
				}

				// Extract the SKU response header
				if (errorCode == 0) {
					String rspHeader = conn.getHeaderField("SKU");
					if (rspHeader == null) {
						errorCode = -13;
					} else {
						// Only the text after the first '-' is decoded, e.g. "A-12" gives 12;
						// Integer.decode also accepts hex such as "0x1F", and a missing dash or a
						// bad number is error -13.
						int idx = rspHeader.indexOf("-");
						if (idx < 0) {
							errorCode = -13;
						} else {
							rspHeader = rspHeader.substring(idx + 1);
							try {
								hs.skuId = Integer.decode(rspHeader);
							} catch (Exception ex) {
								errorCode = -13;
							}
						}
					}
				}

				// Extract the next HS state response header
				if (errorCode == 0) {
					String rspHeader = conn.getHeaderField("HS-State");
					if (rspHeader == null) {
						errorCode = -13;
					} else {
						int hsState = -1;
						try {
							hsState = Integer.decode(rspHeader);
						} catch (Exception ex) {
						}

						// Server states map to event inputs: 2→30, 4→31 without an end date or 32
						// with one, 6→33, 8→34 (end date may be empty), 9→35; any other value,
						// including one that cannot be decoded and stays -1, is error -13.
						switch (hsState) {
						case 2:
							hsStateCode = 30;
							break;
						case 4:
							rspHeader = conn.getHeaderField("License-End-Date");
							if ((rspHeader == null) || (rspHeader.length() <= 0)) {
								hsStateCode = 31;
							} else {
								hsStateCode = 32;
								licenseEndDate = rspHeader;
							}
							break;
						case 6:
							hsStateCode = 33;
							break;
						case 8:
							rspHeader = conn.getHeaderField("License-End-Date");
							if (rspHeader == null) {
								rspHeader = "";
							}
							licenseEndDate = rspHeader;
							hsStateCode = 34;
							break;
						case 9:
							hsStateCode = 35;
							break;
						}

						if (hsStateCode < 0) {
							errorCode = -13;
						}
					}
				}
				if (errorCode == 0) {
					String rspLicIds = "";
					int lId = -1;
					rspLicIds = conn.getHeaderField("License-ID");
					if (rspLicIds != null) {
						try {
							lId = Integer.decode(rspLicIds);
						} catch (Exception ex) {
						}
					}
					/*
					 * An invalid license id is only accepted in state 35
					 */
					if ((lId < 0) && (hsStateCode != 35)) {
						errorCode = -13;
					} else {
						String rspPollDate = conn.getHeaderField("Next-Poll-Date");
						if (rspPollDate != null) {
							nextPollDate = rspPollDate;
						}

						// Raise an event with the new information.
						RequestInfo ri = new RequestInfo();
						ri.input = hsStateCode;
						ri.source = 2;
						ri.activity = null;
						ri.licenseId = lId;
						ri.licenseEndDate = licenseEndDate;
						ri.nextPollDate = nextPollDate;
						ri.adminMessage = responseBody;

						hs.processEvent(ri);
					}
				}

				if (errorCode == 0) {
					// read any license headers and store them
					LicenseStore ls = new LicenseStore(CityIdApplication.instance);
					int status = ls.loadLicensesFromHeaders(conn);
					// A failure to store licenses is only logged and does not change errorCode, so
					// the retry reset below still happens.
					if (status != 0) {
						Log.w("LicenseRequestService",
								"Failed to set license data (" + CityIdApplication.describeError(status) + ")");
					} else {
						ls.saveLicenses();
					}
					String experiment_types[] = { "Zero-Rated-Data", "Blind-Trial-Mode",
							"NameId-Upsell", "NameId-Free-Trial",
							"CityId-Trial-Length", "NameId-Trial-Length" };
					for (int e = 0; e < experiment_types.length; e++) {
						String Experiment_val = conn.getHeaderField(experiment_types[e]);
						if (Experiment_val != null) {
							CityIdApplication.putGlobalParam(experiment_types[e], Experiment_val);
						}
					}

					// If we got good data, reset the retry time and pending
					// state
					hs.retryDeadline = 0;
					hs.pendingAction = 0;
				} else {
					// After 11 hrs its time to retry
					hs.retryDeadline = utcStart + 3600 * 11;
				}

				// Make those updates durable.
				hs.save();

				// Dont perform server redirect operation, if we are
				// unable to perform the last operation.
				if (errorCode == 0) {
					// If we get a URL to redirect, invoke that URL.
					String redirectURL = conn.getHeaderField("ServerRedirectURL");
					if (redirectURL != null) {
						// Get the network type for the handset
						TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(
								Context.TELEPHONY_SERVICE);
						Log.d("LicenseRequestService", "NetworkType = " + tm.getNetworkType());
						/*
						 * Need to chose the proper gateway header based on
						 * the connection type.
						 */
						String hspa_gateway = conn.getHeaderField("HSPAPlusGatewayServer");
						String threeG_gateway = conn.getHeaderField("threeGGatewayServer");
						String LTE_gateway = conn.getHeaderField("LTEGatewayServer");
						int networkType = tm.getNetworkType();
						String gatewayServer = null;
						// Parameter type 1 always uses the 3G gateway; types 2 and 3 use it on
						// UMTS and otherwise the HSPA+ or LTE gateway; a missing header means
						// "none"; any other type only logs.
						if ("1".equals(TalmelixBuild.HS_PARAM_TYPE)) {
							if (threeG_gateway == null) {
								gatewayServer = "none"; // no gateway is set
							} else {
								gatewayServer = threeG_gateway;
							}
						} else if ("2".equals(TalmelixBuild.HS_PARAM_TYPE)) {
							// use the 3G gateway on a UMTS network
							if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
								if (threeG_gateway == null) {
									gatewayServer = "none";
								} else {
									gatewayServer = threeG_gateway;
								}
							} else {
								if (hspa_gateway == null) {
									gatewayServer = "none";
								} else {
									gatewayServer = hspa_gateway;
								}
							}
						} else if ("3".equals(TalmelixBuild.HS_PARAM_TYPE)) {
							// use the 3G gateway on a UMTS network
							if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) {
								if (threeG_gateway == null) {
									gatewayServer = "none";
								} else {
									gatewayServer = threeG_gateway;
								}
							} else {
								if (LTE_gateway == null) {
									gatewayServer = "none";
								} else {
									gatewayServer = LTE_gateway;
								}
							}
						} else {
							Log.d("LicenseRequestService", "need a proper HS_PARAM_TYPE!");
						}

						RetryLimiter rl = new RetryLimiter(redirectURL, gatewayServer);
						if (performRedirect(rl) != 0) {
							Log.d("LicenseRequestService", "Redirect failed");
						}
					}
				}

				/*
				 * If the response could not be processed, send a keep-alive
				 * request
				 */
				if (errorCode == -13) {
					Intent intent = new Intent(this, LicenseRequestService.class);
					lrp.operation = 127;
					intent.putExtra("1", lrp);
					startService(intent);
				}

				// Show the free trial expire dialog
				if (hsStateCode == 33) {
					if (lrp.virginLicense) {
						hs.postEvent(36, 2);

						if (CityIdApplication.activeCount > 0) {
							CityIdResponse cid = new CityIdResponse();
							cid.activityClass = D19_CityIDFreeTrialExpire.class;
							cid.remindMeLater = false;

							cid.price = CityIdApplication.getMonthlyPrice();

							Intent dialogIntent = new Intent(LicenseRequestService.this, D19_CityIDFreeTrialExpire.class);
							dialogIntent.putExtra("1", cid);
							dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(dialogIntent);
						}
					}

					if (D61_RemovingCityID.messageHandler != null) {
						D61_RemovingCityID.messageHandler.obtainMessage().sendToTarget();
					}
				}
			}
		}
	}
}
