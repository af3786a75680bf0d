/*
 * Keeps one SIM's licensing and trial state, persists it in a preferences file named after the
 * IMSI, and drives it as a state machine. read loads every field (on a fresh file it resets to
 * defaults and saves at once), then builds a handler object for the current state. processInput
 * wraps its arguments in a CityIdInput, updates the launch-source and virgin-license flags, and
 * hands the input to processCommonInput or to the current state's handler. It writes back when
 * m_shouldWrite was set. transitionState runs the old handler's exit actions, swaps handlers, then
 * runs the new one's entry actions. Database downloads run on a worker thread and report the next
 * screen through an Android Handler.
 */
package com.talmelix.cityid.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdConfig;
import com.talmelix.cityid.CityIdDefines;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdLookup;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.DbDownloader;
import com.talmelix.cityid.License;
import com.talmelix.cityid.LicenseRecord;
import com.talmelix.cityid.R;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D04_DBErrorUpdate;
import com.talmelix.cityid.activity.D05_DBErrorSave;
import com.talmelix.cityid.activity.D06_SMSFreeTrial;
import com.talmelix.cityid.activity.D07_SMSSubscribe;
import com.talmelix.cityid.activity.D08_SMSDelayedUnsub;
import com.talmelix.cityid.activity.D09_SMSUnsubscribe;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D27_ReverseLookup;
import com.talmelix.cityid.activity.D29_DBAskRedownload;
import com.talmelix.cityid.activity.D30_PurchaseOptions;
import com.talmelix.cityid.activity.D31_PurchaseConfirm;
import com.talmelix.cityid.activity.D32_PurchaseThankYou;
import com.talmelix.cityid.activity.D35_DBDownload;
import com.talmelix.cityid.activity.D37_About;
import com.talmelix.cityid.activity.D41_SMSMarketing;
import com.talmelix.cityid.activity.D44_WorldPhoneError;

import java.util.Calendar;

/**
 * Fields are public and this object is passed to the state handlers as this. m_shouldWrite tracks
 * whether the in-memory copy differs from the stored one.
 */
public class CityIdHandsetState implements CityIdDefines, CityIdConfig
{
    // handset states
    public final static int VirHand = 0;
    /**
     * VirHand is 0, which is also what a fresh preferences file reads back for HANDSET_STATE and
     * what reset assigns. These values are stored on disk and switched on in setHandler and
     * stateName, so renumbering them would misread saved state.
     */
    public final static int FreeTmpHand = 1;
    public final static int FreeHand = 2;
    public final static int SubTmpHand = 3;
    public final static int SubHand = 4;
    public final static int SubTermHand = 5;
    public final static int ExpiredTermHand = 6;
    public final static int UnsubTmpHand = 7;
    public final static int UnsubHand = 8;
    public final static int DelayUnsubTmpHand = 9;
    public final static int DelayUnsubHand = 10;
    /**
     * A stored value outside 0..11 makes setHandler leave m_handler null, after which processInput
     * returns -1 for every input.
     */
    public final static int ServiceShutdown = 11;

    // pending actions
    public final static int PENDING_NONE = 0;
    /**
     * Kept in m_pendingAction. Within this class only input 10 assigns one (PENDING_SUB), and
     * pendingActionName turns them into text.
     */
    public final static int PENDING_SUB = 1;
    public final static int PENDING_UNSUB = 2;
    public final static int PENDING_FREE = 3;

    private static final String TAG = "CityIdHandsetState";

    /**
     * Each IMSI gets its own file, for example IMSI "123" maps to file "hs-123". A different SIM
     * therefore starts from its own separate state.
     */
    protected static final String PREFS_NAME_PREFIX = "hs-";

    // preference keys
    protected static final String INCOMING_CALL_COUNTER = "0";
    /**
     * These short keys are the names on disk. Changing one leaves the old value behind, and the
     * field reads back as its default.
     */
    protected static final String TRIAL_NOTIFY_MSG_BATON = "1";
    protected static final String TRIAL_EXPIRE_MSG_BATON = "2";
    protected static final String POLL_STATE_BATON = "3";
    protected static final String MESSAGE_DELAY_BATON = "4";
    protected static final String LOGGING_VERBOSITY = "5";
    /**
     * Absent on a fresh file, so it reads back as false, which makes read run reset and write.
     */
    protected static final String INITIALIZED = "6";
    protected static final String IMSI = "7";
    protected static final String MDN = "8";
    protected static final String WD_POLL_STATE = "9";
    protected static final String WD_MESSAGE_DELAY = "10";
    protected static final String WD_TRIAL_EXPIRES = "11";
    protected static final String WD_RETRY = "12";
    protected static final String WD_LICENSE_EXPIRES = "13";
    protected static final String RETRY_COUNT = "14";
    protected static final String HANDSET_STATE = "15";
    protected static final String EXPIRE_NOTIFICATIONS = "16";
    protected static final String PRODUCT_LICENSE_SKU = "17";
    protected static final String TRIAL_NOTIFY_MSG_ACK = "18";
    protected static final String TRIAL_EXPIRE_MSG_ACK = "19";
    protected static final String POLL_STATE_ACK = "20";
    protected static final String MESSAGE_DELAY_ACK = "21";
    protected static final String NAME_ID_CORE_ENABLE = "22";
    protected static final String CITY_ID_CORE_ENABLE = "23";
    protected static final String CALL_COUNTER_THRESHOLD = "24";
    protected static final String WAKE_ON_CALL = "25";
    protected static final String ACTION_SOURCE = "26";
    protected static final String PENDING_ACTION = "27";
    protected static final String LICENSE_ID = "28";
    protected static final String ENABLE_SCREEN_ROLL = "29";
    protected static final String VIRGIN_LICENSE = "30";

    /**
     * Set by any change that needs persisting. Only write clears it, and refresh and processInput
     * check it.
     */
    public boolean m_shouldWrite = false;
    /**
     * Not persisted. processInput sets it true for input source 1 and false for sources 3 and 4,
     * and it picks D20_Landing over AppExit in several responses.
     */
    public boolean m_userLaunched = false;

    public int m_incomingCallCounter = 0;
    public int m_trialNotifyMsgBaton = 0;
    public int m_trialExpireMsgBaton = 0;
    public int m_pollStateBaton = 0;
    public int m_messageDelayBaton = 0;
    public int m_loggingVerbosity = 0;
    public int m_loggingPages = 0;
    public String m_IMSI = ""; // not persisted, part of the preferences name
    public String m_MDN = "";
    /**
     * These timers are compared in toString against the current time in seconds, and 0 is treated
     * there as unset.
     */
    public long m_wdPollState = 0;
    public long m_wdMessageDelay = 0;
    public long m_wdTrialExpires = 0;
    public long m_wdRetry = 0;
    public long m_wdLicenseExpires = 0;
    public int m_retryCount = 0;
    /**
     * Change it through transitionState, or reset followed by setHandler, so that m_handler always
     * matches the state.
     */
    public int m_handsetState = 0;
    public int m_expireNotifications = 0;
    public int m_productLicenseSku = 0;
    public int m_trialNotifyMsgAck = 0;
    public int m_trialExpireMsgAck = 0;
    public int m_pollStateAck = 0;
    public int m_messageDelayAck = 0;
    public boolean m_nameIdCoreEnable = false;
    public boolean m_cityIdCoreEnable = false;
    public int m_callCounterThreshold = 0;
    public boolean m_wakeOnCall = false;
    public int m_actionSource = 0;
    public int m_pendingAction = 0;
    public int m_licenseID = 0;
    public boolean m_initialized = false;
    /**
     * Set when input 26 arrives in VirHand; cleared by the first input with any other ID.
     */
    public boolean m_virginLicense = false;
	public boolean m_enableScreenRoll = false;

    protected Context m_context = null;
    /**
     * Built by setHandler from m_handsetState. It stays null until the first successful read, so
     * processInput returns -1 before then.
     */
    protected CityIdStateHandler m_handler = null;
    
    /**
     * Non-null while a database download runs. doDbDownload ignores new requests while it is set,
     * and both the callback and doCancelDbDownload clear it.
     */
    DbDownloader m_downloader = null;

    public CityIdHandsetState(Context c)
    {
        m_context = c;
    }

    public Context     getContext() { return m_context; }
    
    /**
     * Flushes unsaved changes first, so the reload does not replace pending edits with older
     * stored values.
     */
    public int refresh()
    {
        if (m_shouldWrite)
        {
            write();
        }
        return read();
    }

    /**
     * Uses the IMSI the application currently reports, so a SIM change switches files.
     */
    public int read()
    {
        return read(CityIdApplication.getIMSI());
    }

    /**
     * Returns 0, or -8 if any getter throws (for example, a key stored with a different type). On
     * -8, fields may be partly loaded and m_handler keeps its earlier value.
     */
    public int read(String imsi)
    {
        int rval = 0;

        String name = PREFS_NAME_PREFIX + imsi;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = m_context.getSharedPreferences(name, 0);

        try
        {
            // write uses m_IMSI to name its file. On the first-use path, reset replaces it with
            // the application's IMSI before write runs.
            m_IMSI = imsi;

            m_incomingCallCounter = prefs.getInt(INCOMING_CALL_COUNTER, 0);
            m_trialNotifyMsgBaton = prefs.getInt(TRIAL_NOTIFY_MSG_BATON, 0);
            m_trialExpireMsgBaton = prefs.getInt(TRIAL_EXPIRE_MSG_BATON, 0);
            m_pollStateBaton = prefs.getInt(POLL_STATE_BATON, 0);
            m_messageDelayBaton = prefs.getInt(MESSAGE_DELAY_BATON, 0);
            m_loggingVerbosity = prefs.getInt(LOGGING_VERBOSITY, 0);
            m_MDN = prefs.getString(MDN, "");

            m_wdPollState = prefs.getLong(WD_POLL_STATE, 0);
            m_wdMessageDelay = prefs.getLong(WD_MESSAGE_DELAY, 0);
            m_wdTrialExpires = prefs.getLong(WD_TRIAL_EXPIRES, 0);
            m_wdRetry = prefs.getLong(WD_RETRY, 0);
            m_wdLicenseExpires = prefs.getLong(WD_LICENSE_EXPIRES, 0);
            m_retryCount = prefs.getInt(RETRY_COUNT, 0);
            m_handsetState = prefs.getInt(HANDSET_STATE, 0);
            m_expireNotifications = prefs.getInt(EXPIRE_NOTIFICATIONS, 0);
            m_productLicenseSku = prefs.getInt(PRODUCT_LICENSE_SKU, 0);
            m_trialNotifyMsgAck = prefs.getInt(TRIAL_NOTIFY_MSG_ACK, 0);
            m_trialExpireMsgAck = prefs.getInt(TRIAL_EXPIRE_MSG_ACK, 0);
            m_pollStateAck = prefs.getInt(POLL_STATE_ACK, 0);
            m_messageDelayAck = prefs.getInt(MESSAGE_DELAY_ACK, 0);
            m_nameIdCoreEnable = prefs.getBoolean(NAME_ID_CORE_ENABLE, false);
            m_cityIdCoreEnable = prefs.getBoolean(CITY_ID_CORE_ENABLE, false);
            m_callCounterThreshold = prefs.getInt(CALL_COUNTER_THRESHOLD, 0);
            m_wakeOnCall = prefs.getBoolean(WAKE_ON_CALL, false);
            m_actionSource = prefs.getInt(ACTION_SOURCE, 0);
            m_pendingAction = prefs.getInt(PENDING_ACTION, 0);
            m_licenseID = prefs.getInt(LICENSE_ID, 0);
            m_initialized = prefs.getBoolean(INITIALIZED, false);
            m_enableScreenRoll = prefs.getBoolean(ENABLE_SCREEN_ROLL, false);
            m_virginLicense = prefs.getBoolean(VIRGIN_LICENSE, false);
        }
        catch (Exception e)
        {
            rval = -8;
        }

        if (rval == 0)
        {
            // reset sets m_initialized true and write stores it, so this branch runs only once per
            // preferences file.
            if (!m_initialized)
            {
                reset();
                write();
            }

            // Builds the handler for the loaded state. On the first-use path, reset has already
            // set VirHand.
            setHandler();
        }

        return rval;
    }

    /**
     * commit blocks until the values are stored. Returns 0 in every case.
     */
    public int write()
    {
        String name = PREFS_NAME_PREFIX + m_IMSI;
        SharedPreferences prefs = m_context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = prefs.edit();

        // IMSI is part of the preferences name and is not written as a value

        editor.putInt(INCOMING_CALL_COUNTER, m_incomingCallCounter);
        editor.putInt(TRIAL_NOTIFY_MSG_BATON, m_trialNotifyMsgBaton);
        editor.putInt(TRIAL_EXPIRE_MSG_BATON, m_trialExpireMsgBaton);
        editor.putInt(POLL_STATE_BATON, m_pollStateBaton);
        editor.putInt(MESSAGE_DELAY_BATON, m_messageDelayBaton);
        editor.putInt(LOGGING_VERBOSITY, m_loggingVerbosity);
        editor.putString(MDN, m_MDN);

        editor.putLong(WD_POLL_STATE, m_wdPollState);
        editor.putLong(WD_MESSAGE_DELAY, m_wdMessageDelay);
        editor.putLong(WD_TRIAL_EXPIRES, m_wdTrialExpires);
        editor.putLong(WD_RETRY, m_wdRetry);
        editor.putLong(WD_LICENSE_EXPIRES, m_wdLicenseExpires);

        editor.putInt(RETRY_COUNT, m_retryCount);
        editor.putInt(HANDSET_STATE, m_handsetState);
        editor.putInt(EXPIRE_NOTIFICATIONS, m_expireNotifications);
        editor.putInt(PRODUCT_LICENSE_SKU, m_productLicenseSku);
        editor.putInt(TRIAL_NOTIFY_MSG_ACK, m_trialNotifyMsgAck);
        editor.putInt(TRIAL_EXPIRE_MSG_ACK, m_trialExpireMsgAck);
        editor.putInt(POLL_STATE_ACK, m_pollStateAck);
        editor.putInt(MESSAGE_DELAY_ACK, m_messageDelayAck);
        editor.putBoolean(NAME_ID_CORE_ENABLE, m_nameIdCoreEnable);
        editor.putBoolean(CITY_ID_CORE_ENABLE, m_cityIdCoreEnable);
        editor.putInt(CALL_COUNTER_THRESHOLD, m_callCounterThreshold);
        editor.putBoolean(WAKE_ON_CALL, m_wakeOnCall);
        editor.putInt(ACTION_SOURCE, m_actionSource);
        editor.putInt(PENDING_ACTION, m_pendingAction);
        editor.putInt(LICENSE_ID, m_licenseID);
        editor.putBoolean(INITIALIZED, m_initialized);
        editor.putBoolean(ENABLE_SCREEN_ROLL, m_enableScreenRoll);
        editor.putBoolean(VIRGIN_LICENSE, m_virginLicense);

        editor.commit();

        // Clearing the flag here lets refresh and processInput skip further writes until something
        // changes again.
        m_shouldWrite = false;

        return 0;
    }

    /**
     * Each overload fills a CityIdInput and calls processInput(CityIdInput). Fields an overload
     * does not set keep CityIdInput's own defaults.
     */
    public CityIdResponse processInput(int input, int source)
    {
        CityIdInput cityInput = new CityIdInput();
        cityInput.inputID = input;
        cityInput.source = source;
        cityInput.sourceActivity = null;

        return processInput(cityInput);
    }

    /**
     * sourceActivity must be non-null, because its m_sourceId becomes the input source.
     */
    public CityIdResponse processInput(int input, CityIdActivity sourceActivity)
    {
        CityIdInput cityInput = new CityIdInput();
        cityInput.inputID = input;
        cityInput.source = sourceActivity.m_sourceId;
        cityInput.sourceActivity = sourceActivity;

        return processInput(cityInput);
    }

    /**
     * The license index is read by inputs 13, 30, 31 and 32 in processCommonInput.
     */
    public CityIdResponse processInput(int input, CityIdActivity sourceActivity, int licenseIndex)
    {
        CityIdInput cityInput = new CityIdInput();
        cityInput.inputID = input;
        cityInput.source = sourceActivity.m_sourceId;
        cityInput.sourceActivity = sourceActivity;
        cityInput.licenseID = licenseIndex;

        return processInput(cityInput);
    }

    /**
     * The message reaches response.message for inputs 5 to 9 and the stored shutdown message for
     * input 35.
     */
    public CityIdResponse processInput(int input, int source, String adminMessage)
    {
        CityIdInput cityInput = new CityIdInput();
        cityInput.inputID = input;
        cityInput.source = source;
        cityInput.adminMessage = adminMessage;
        return processInput(cityInput);
    }

    /**
     * For server results: inputs 31, 32 and 34 parse nextPollDate, and 32 and 34 also parse
     * licenseEndDate. The response body travels as adminMessage.
     */
    public CityIdResponse processInput(int input, int source, int licenseID, String licenseEndDate, String nextPollDate, String responseBody)
    {
        CityIdInput cityInput = new CityIdInput();
        cityInput.inputID = input;
        cityInput.source = source;
        cityInput.sourceActivity = null;
        cityInput.licenseID = licenseID;
        cityInput.licenseEndDate = licenseEndDate;
        cityInput.nextPollDate = nextPollDate;
        cityInput.adminMessage = responseBody;

        return processInput(cityInput);
    }

    /**
     * Returns null on any nonzero result, so callers cannot tell -1 apart from other failures.
     */
    public CityIdResponse processInput(CityIdInput input)
    {
        CityIdResponse response = new CityIdResponse();
        int rval = processInput(input, response);
        return (rval != 0 ? null : response);
    }

    /**
     * Returns -1 when there is no handler; otherwise it returns the result from the common path
     * (always 0) or from the state handler.
     */
    public int processInput(CityIdInput input, CityIdResponse response)
    {
        int rval;

        if (m_handler == null)
        {
            rval = -1;
        }
        else
        {
            // note activity source
            if (input.source == 1)
                m_userLaunched = true;
            else if (input.source == 4 ||
                     input.source == 3)
                m_userLaunched = false;
    
    
            // note virgin license eligibility
            if (m_virginLicense)
            {
                // In a run of inputs 26, 26, 5 starting in VirHand, the first 26 sets the flag,
                // the second keeps it, and 5 clears it.
                if (input.inputID != 26)
                {
                    m_virginLicense = false;
                    m_shouldWrite = true;
                }
            }
            else
            {
                if (input.inputID == 26 &&
                    m_handsetState == CityIdHandsetState.VirHand)
                {
                    m_virginLicense = true;
                    m_shouldWrite = true;
                }
            }
            
            // The state handler decides which IDs go to the shared switch. All other IDs are
            // handled by the handler's own processInput.
            if (m_handler.hasCommonHandler(input.inputID))
            {
                rval = processCommonInput(input, response);
            }
            else
            {
                rval = m_handler.processInput(this, input, response);
            }
    
            // State is saved only on success. A failed save is logged but does not change rval.
            if (rval == 0 && m_shouldWrite)
            {
                int srval = write();
    
                if (srval != 0)
                {
                    Log.w(TAG, "Failed to write handset state (" + CityIdApplication.strerror(srval) + ")");
                }
            }
        }

        return rval;
    }

    /**
     * Always returns 0. IDs not listed fall through to default and leave the response untouched.
     */
    public int processCommonInput(CityIdInput input, CityIdResponse response)
    {
        switch (input.inputID)
        {
            // Starts a free trial. Counters are cleared, the core is enabled, and the free-trial
            // screen gets the configured trial length in days.
            case 5:
                m_incomingCallCounter = 0;
                m_trialNotifyMsgAck = 0;
                m_cityIdCoreEnable = true;

                m_actionSource = 3000;
                // transitionState also sets m_shouldWrite, but only when it actually switches.
                transitionState(CityIdHandsetState.FreeTmpHand);
                m_shouldWrite = true;

                response.message = input.adminMessage;
                response.days = CityIdApplication.getCityIDTrialLength();
                response.activity = D06_SMSFreeTrial.class;
                break;

            // Same as input 5 except for the action source and the marketing screen, and it sets
            // no day count.
            case 6:
                m_incomingCallCounter = 0;
                m_trialNotifyMsgAck = 0;
                m_cityIdCoreEnable = true;

                m_actionSource = 3005;
                transitionState(CityIdHandsetState.FreeTmpHand);
                m_shouldWrite = true;

                response.message = input.adminMessage;
                response.activity = D41_SMSMarketing.class;
                break;

            // Clears any earlier license ID before entering SubTmpHand.
            case 7:
                m_actionSource = 3001;
                m_licenseID = 0;
                transitionState(CityIdHandsetState.SubTmpHand);
                m_shouldWrite = true;

                response.message = input.adminMessage;
                response.activity = D07_SMSSubscribe.class;
                break;

            case 8:
                m_actionSource = 3002;
                transitionState(CityIdHandsetState.UnsubTmpHand);
                m_shouldWrite = true;

                response.message = input.adminMessage;
                response.activity = D09_SMSUnsubscribe.class;
                break;

            case 9:
                m_actionSource = 3003;
                transitionState(CityIdHandsetState.DelayUnsubTmpHand);
                m_shouldWrite = true;

                response.message = input.adminMessage;
                response.activity = D08_SMSDelayedUnsub.class;
                break;

            // Starts a license request and marks a subscription as pending, then exits the app.
            // The state stays unchanged until a later input arrives.
            case 10:
                CityIdApplication.startLicenseRequest(4, m_productLicenseSku, m_licenseID, 3004);
                m_pendingAction = CityIdHandsetState.PENDING_SUB;
                m_shouldWrite = true;
                response.activity = CityIdActivity.AppExit.class;
                break;

            // When the app was started by the user it goes to the landing screen; otherwise it
            // exits.
            case 20:
            case 21:
                response.activity = m_userLaunched ? D20_Landing.class : CityIdActivity.AppExit.class;
                break;

            case 22:
                response.activity = m_userLaunched ? D20_Landing.class : CityIdActivity.AppExit.class;
                break;

            case 23:
                response.activity = D27_ReverseLookup.class;
                break;

            // Does nothing if already in FreeHand, so a repeat of input 30 keeps the stored
            // license ID and expiry.
            case 30:
                if (m_handsetState != CityIdHandsetState.FreeHand)
                {
                    transitionState(CityIdHandsetState.FreeHand);
                    // invalidate license details
                    m_wdLicenseExpires = 0;
                    m_licenseID = input.licenseID;
                    m_shouldWrite = true;
                }
                break;

            // A negative parse result counts as failure and clears the poll timer to 0 instead of
            // storing a negative time.
            case 31:
                m_licenseID = input.licenseID;

                {
                    long tm = License.parseDateString(input.nextPollDate);

                    if (tm < 0)
                    {
                        Log.i(TAG, "Failed to parse next poll date from server: \"" + input.nextPollDate + "\", clear poll timer");

                        // failed to parse date from server
                        m_wdPollState = 0;
                    }
                    else
                    {
                        m_wdPollState = tm;
                    }
                }
                transitionState(CityIdHandsetState.SubHand);
                m_shouldWrite = true;
                break;

            // Parses both dates independently, so a bad end date still lets a good poll date
            // through, and each failure leaves 0.
            case 32:
                m_licenseID = input.licenseID;

                //set poll state timer
                {
                    long tm = License.parseDateString(input.nextPollDate);

                    if (tm < 0)
                    {
                        Log.i(TAG, "Failed to parse next poll date from server: \"" + input.nextPollDate + "\", clear poll timer");

                        // failed to parse date from server
                        m_wdPollState = 0;
                    }
                    else
                    {
                        m_wdPollState = tm;
                    }
                }

                //set license expiry
                {
                    long tm = License.parseDateString(input.licenseEndDate);

                    if (tm < 0)
                    {
                        Log.e(TAG, "Failed to parse license end date from server: \"" + input.licenseEndDate + "\"");
                        m_wdLicenseExpires = 0;
                    }
                    else
                    {
                        m_wdLicenseExpires = tm;
                    }
                }

                transitionState(CityIdHandsetState.SubTermHand);
                m_shouldWrite = true;
                break;

            // Only the state changes; the license ID and timers keep their values.
            case 33:
                transitionState(CityIdHandsetState.UnsubHand);
                m_shouldWrite = true;
                break;

            // Same date handling as input 32, but it leaves m_licenseID as it is and ends in
            // DelayUnsubHand.
            case 34:
                // set poll state timer
                {
                    long tm = License.parseDateString(input.nextPollDate);

                    if (tm < 0)
                    {
                        Log.i(TAG, "Failed to parse next poll date from server: \"" + input.nextPollDate + "\", clear poll timer");

                        // failed to parse date from server
                        m_wdPollState = 0;
                    }
                    else
                    {
                        m_wdPollState = tm;
                    }
                }

                // set license expiry
                {
                    long tm = License.parseDateString(input.licenseEndDate);

                    if (tm < 0)
                    {
                        Log.e(TAG, "Failed to parse license end date from server: \"" + input.licenseEndDate + "\"");
                        m_wdLicenseExpires = 0;
                    }
                    else
                    {
                        m_wdLicenseExpires = tm;
                    }
                }
                transitionState(CityIdHandsetState.DelayUnsubHand);
                m_shouldWrite = true;
                break;

            case 35:
                // The message goes to app-wide preferences, so it outlives this per-IMSI file.
                CityIdApplication.setAppPreferenceString("SHUTDOWN_MESSAGE", input.adminMessage);
                transitionState(CityIdHandsetState.ServiceShutdown);
                m_shouldWrite = true;
                break;

            // A license count of 0 or below leads to the error screen. A count of 1 goes straight
            // to confirmation with the monthly price, and 2 or more to the options list.
            case 37:
                {
                    int num = CityIdApplication.getNumLicenses();
    
                    if (num <= 0)
                    {
                        response.activity = D44_WorldPhoneError.class;
                    }
                    else if (num == 1)
                    {
                        response.activity = D31_PurchaseConfirm.class;
                        response.price = CityIdApplication.getMonthlySubPrice();
                    }
                    else
                    {
                        response.activity = D30_PurchaseOptions.class;
                    }
    
                    // process user action to capture action source id
                    int actionsource;
                    // Maps the screen that sent the input to an action-source code. Any other
                    // screen gives -1, which leaves m_actionSource unchanged.
                    switch (input.source)
                    {
                        case R.layout.d15_cityid_ftnotify:
                            actionsource = 5050;
                            break;

                        case R.layout.d19_cityid_ftexpire:
                            // For example, FreeHand with 3 expire notifications gives 5052. With
                            // 10 or more notifications, or in any other state, it gives 5053.
                            if (m_handsetState == CityIdHandsetState.FreeHand && m_expireNotifications < 10)
                            {
                                actionsource = 5052;
                            }
                            else
                            {
                                actionsource = 5053;
                            }
                            break;

                        case R.layout.d23_sub_ft:
                        case R.layout.d60_sub_with_ft_stop:
                            actionsource = 5051;
                            break;

                        case R.layout.d24_sub_delay_unsub:
                            actionsource = 5054;
                            break;

                        default:
                            actionsource = -1;
                            break;
                    }
    
                    if (actionsource >= 0)
                    {
                        m_actionSource = actionsource;
                        m_shouldWrite = true;
                    }
                }
                break;

            // When the lookup finds no record, the error screen is shown and the state stays
            // unchanged. Otherwise the record's own id is stored.
            case 13:
                {
                    LicenseRecord r = CityIdApplication.getLicenseInfo("1-1", input.licenseID);

                    if (r == null)
                    {
                        Log.e(TAG, "Failed to read license record " + input.licenseID);
                        response.activity = D44_WorldPhoneError.class;
                    }
                    else
                    {
                        m_licenseID = r.id;
                        transitionState(CityIdHandsetState.SubTmpHand);
                        response.activity = D32_PurchaseThankYou.class;
                        m_shouldWrite = true;
                    }
                }
                break;

            case 40:
                response.activity = m_userLaunched ? D20_Landing.class : CityIdActivity.AppExit.class;
                break;

            case 39:
            {
                // response.db is set only when the lookup initialises; otherwise it keeps
                // CityIdResponse's default.
                CityIdLookup cl = new CityIdLookup(m_context);
                if (cl.init())
                {
                    response.db = cl.readVersion();
                }
                response.activity = D37_About.class;
            }
            break;

            // Leaves response unchanged; the next screen arrives later through the download
            // handler.
            case 29:
            	doDbDownload(input, response);
				break;

			case 36:
				doCancelDbDownload(input, response);
				break;

            default:
                break;
        }

        return 0;
    }
	
	/**
	 * Only one download runs at a time, and a request made while one is running is ignored. new
	 * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
	 * The boolean passed is true when the request came from the check-updates screen.
	 */
	void doDbDownload(CityIdInput input, CityIdResponse response)
	{					
		if (m_downloader == null)
		{
			m_downloader = new DbDownloader(input.sourceActivity, input.source == R.layout.d36_db_checkupdates, new Handler()
			{
                @Override
                public void handleMessage(Message msg)
				{
					// Messages that arrive after a cancel, or after an earlier message already
					// finished the run, are dropped.
					if (m_downloader == null || m_downloader.m_bCancelled)
					{
						// ignore messages once we're cancelled
						return;
					}
					else 
					{
						Message msgDone = m_downloader.m_parent.m_handler.obtainMessage();
						msgDone.what = 0;
                    
						switch (msg.what)
						{
							case 0:
								// arg1 of 1 with arg2 of 304 asks before downloading again. arg1
								// of 1 with any other arg2 shows the download screen. Any other
								// arg1 returns to landing or exits.
								if (msg.arg1 == 1)
								{
									if (msg.arg2 == 304)
									{
										msgDone.obj = new CityIdResponse(D29_DBAskRedownload.class);
									}
									else
									{
										msgDone.obj = new CityIdResponse(D35_DBDownload.class);
									}
								}
								else
								{
									msgDone.obj = new CityIdResponse(m_userLaunched ? D20_Landing.class : CityIdActivity.AppExit.class);
								}
								break;
							
							case 3:        // show save error
								msgDone.obj = new CityIdResponse(D05_DBErrorSave.class);
								break;
                        
							case 4:        // show update error
								msgDone.obj = new CityIdResponse(D04_DBErrorUpdate.class);
								break;
							// For other what values, msgDone is still sent with a null obj.
							default:
								break;
						}
						// Every handled message clears m_downloader, so the first message ends the
						// run as far as this class is concerned.
						msgDone.sendToTarget();
						//cleanup
						m_downloader = null;
					}
				}
			});
			// The download runs off the calling thread; results come back only through the handler
			// above.
			Thread threadDownloader = new Thread(m_downloader);
			threadDownloader.start();
		}	
	}

	/**
	 * With no download running, this does nothing and the response is left unchanged.
	 */
	void doCancelDbDownload(CityIdInput input, CityIdResponse response)
	{
		if (m_downloader != null)
		{
			m_downloader.cancel();
			m_downloader = null;
			response.activity = m_userLaunched ? D20_Landing.class : CityIdActivity.AppExit.class;
        }
    }

    /**
     * In SubTmpHand, calling transitionState(SubTmpHand) runs exit and entry actions again; in
     * SubHand, calling transitionState(SubHand) does nothing. DelayUnsubTmpHand is not re-entered
     * this way.
     */
    public void transitionState(int state)
    {
        // temporary states are re-entered even when the state doesn't change
        if (m_handsetState != state || m_handsetState == CityIdHandsetState.UnsubTmpHand
                || m_handsetState == CityIdHandsetState.SubTmpHand || m_handsetState == CityIdHandsetState.FreeTmpHand)
        {
            if (m_handler != null)
            {
                // Exit actions run on the old handler while m_handsetState still holds the old
                // state.
                m_handler.doExitActions(this);
            }

            m_handsetState = state;
            // The new handler is built before entry actions so that they run on the handler for
            // the new state.
            setHandler();

            if (m_handler != null)
            {
                m_handler.doEntryActions(this);
            }

            m_shouldWrite = true;
        }
    }

    /**
     * Restores defaults without exit or entry actions. The threshold is 5 calls in blind trial
     * mode and 1 otherwise. It leaves the batons, the acks other than trial-notify, m_licenseID,
     * m_nameIdCoreEnable, m_enableScreenRoll and m_loggingVerbosity unchanged.
     */
    public void reset()
    {
        boolean blind = CityIdApplication.getBlindTrialMode();

        m_IMSI = CityIdApplication.getIMSI();
        m_MDN = CityIdApplication.getMDN();

        m_incomingCallCounter = 0;
        m_callCounterThreshold = (blind ? 5 : 1);

        m_wdPollState = 0;
        m_wdMessageDelay = 0;
        m_wdLicenseExpires = 0;
        m_wdTrialExpires = 0;

        m_wdRetry = 0;

        m_trialNotifyMsgAck = 0;
        m_cityIdCoreEnable = true;
        m_productLicenseSku = 1;
        m_wakeOnCall = false;
        m_expireNotifications = 0;
        m_retryCount = 0;
        m_actionSource = 0;
        m_pendingAction = 0;
        m_initialized = true;
        m_virginLicense = false;

        m_handsetState = VirHand;

        setHandler();
    }

    /**
     * Creates a new handler object on every call, so handlers carry no state across transitions.
     * An unknown state gives null.
     */
    protected void setHandler()
    {
        switch (m_handsetState)
        {
            case VirHand:
                m_handler = new VirHandState();
                break;
            case FreeTmpHand:
                m_handler = new FreeTmpHandState();
                break;
            case FreeHand:
                m_handler = new FreeHandState();
                break;
            case SubTmpHand:
                m_handler = new SubTmpHandState();
                break;
            case SubHand:
                m_handler = new SubHandState();
                break;
            case SubTermHand:
                m_handler = new SubTermHandState();
                break;
            case ExpiredTermHand:
                m_handler = new ExpiredTermHandState();
                break;
            case UnsubTmpHand:
                m_handler = new UnsubTmpHandState();
                break;
            case UnsubHand:
                m_handler = new UnsubHandState();
                break;
            case DelayUnsubTmpHand:
                m_handler = new DelayUnsubTmpHandState();
                break;
            case DelayUnsubHand:
                m_handler = new DelayUnsubHandState();
                break;
            case ServiceShutdown:
                m_handler = new ServiceShutdownState();
                break;
            default:
                m_handler = null;
                break;
        }
    }

    /**
     * Each set timer also shows the seconds left from now, which is negative once the time has
     * passed.
     */
    @Override
    public String toString()
    {
        Calendar calendar = Calendar.getInstance();

        long now = calendar.getTimeInMillis() / 1000L;

        String s = "{ ";

        s += "state : " + stateName(m_handsetState);
        s += ", user launched : " + m_userLaunched;
        s += ", initialized : " + m_initialized;
        s += ", virgin license : " + m_virginLicense;
        s += ", IMSI : \"" + m_IMSI + "\"";
        s += ", MDN : \"" + m_MDN + "\"";
        s += ", city ID enable : " + m_cityIdCoreEnable;
        s += ", expire notifications : " + m_expireNotifications;
        s += ", incoming call counter : " + m_incomingCallCounter;
        s += ", call counter threshold : " + m_callCounterThreshold;
        s += ", wake on call : " + m_wakeOnCall;
        s += ", sku : " + m_productLicenseSku;
        s += ", license ID : " + m_licenseID;
        s += ", license expires wd : " + m_wdLicenseExpires;
        if (m_wdLicenseExpires > 0)
        {
            s += " (+" + (m_wdLicenseExpires - now) + ")";
        }
        s += ", poll state wd : " + m_wdPollState;
        if (m_wdPollState > 0)
        {
            s += " (+" + (m_wdPollState - now) + ")";
        }
        s += ", retry wd : " + m_wdRetry;
        if (m_wdRetry > 0)
        {
            s += " (+" + (m_wdRetry - now) + ")";
        }
        s += ", retry count : " + m_retryCount;
        s += ", pending action : " + pendingActionName(m_pendingAction);

        s += " }";

        return s;
    }

    /**
     * A value outside the known states is shown as its number, for example 42 gives "42".
     */
    public static String stateName(int state)
    {
        String s;

        switch (state)
        {
            case CityIdHandsetState.VirHand:
                s = "VirHand";
                break;
            case CityIdHandsetState.FreeTmpHand:
                s = "FreeTmpHand";
                break;
            case CityIdHandsetState.FreeHand:
                s = "FreeHand";
                break;
            case CityIdHandsetState.SubTmpHand:
                s = "SubTmpHand";
                break;
            case CityIdHandsetState.SubHand:
                s = "SubHand";
                break;
            case CityIdHandsetState.SubTermHand:
                s = "SubTermHand";
                break;
            case CityIdHandsetState.ExpiredTermHand:
                s = "ExpiredTermHand";
                break;
            case CityIdHandsetState.UnsubTmpHand:
                s = "UnsubTmpHand";
                break;
            case CityIdHandsetState.UnsubHand:
                s = "UnsubHand";
                break;
            case CityIdHandsetState.DelayUnsubTmpHand:
                s = "DelayUnsubTmpHand";
                break;
            case CityIdHandsetState.DelayUnsubHand:
                s = "DelayUnsubHand";
                break;
            case CityIdHandsetState.ServiceShutdown:
                s = "ServiceShutdown";
                break;
            default:
                s = "" + state;
                break;
        }

        return s;
    }

    /**
     * An unknown value is shown as its number, in the same way as stateName.
     */
    public static String pendingActionName(int action)
    {
        String s;

        switch (action)
        {
            case CityIdHandsetState.PENDING_NONE:
                s = "none";
                break;
            case CityIdHandsetState.PENDING_SUB:
                s = "pending_sub";
                break;
            case CityIdHandsetState.PENDING_UNSUB:
                s = "pending_unsub";
                break;
            case CityIdHandsetState.PENDING_FREE:
                s = "pending_free";
                break;
            default:
                s = "" + action;
                break;
        }

        return s;
    }
}
