package com.talmelix.cityid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talmelix.cityid.CityIdApplication;
import com.talmelix.cityid.CityIdBase;
import com.talmelix.cityid.CityIdInput;
import com.talmelix.cityid.CityIdResponse;
import com.talmelix.cityid.DbDownloader;
import com.talmelix.cityid.LicenseRecord;
import com.talmelix.cityid.LicenseStore;
import com.talmelix.cityid.R;
import com.talmelix.cityid.CityIdLookup;
import com.talmelix.cityid.RequestInfo;
import com.talmelix.cityid.activity.CityIdActivity;
import com.talmelix.cityid.activity.D06_SMSFreeTrial;
import com.talmelix.cityid.activity.D07_SMSSubscribe;
import com.talmelix.cityid.activity.D08_SMSDelayedUnsub;
import com.talmelix.cityid.activity.D09_SMSUnsubscribe;
import com.talmelix.cityid.activity.D20_Landing;
import com.talmelix.cityid.activity.D27_ReverseLookup;
import com.talmelix.cityid.activity.D30_PurchaseOptions;
import com.talmelix.cityid.activity.D31_PurchaseConfirm;
import com.talmelix.cityid.activity.D32_PurchaseThankYou;
import com.talmelix.cityid.activity.D37_About;
import com.talmelix.cityid.activity.D41_SMSMarketing;
import com.talmelix.cityid.activity.D44_WorldPhoneError;
import com.talmelix.cityid.activity.MainScreen;

import java.util.Calendar;

/**
 * This class encapsulates the overall state of the handset as seen from the
 * City ID state machine.
 */
public final class HandsetState implements CityIdBase {
    /**
     * Events go through handleEvent, and fields marked dirty are persisted by save() only when the
     * event returns 0.
     */
    private final static String TAG = "CityIdHandsetState";

    /** Set to true if anything changed that wants to be flushed to the preferences.
    */
    public boolean dirty = false;

    /** Set to true if HandsetState determines that this was launched by the user.
     */
    public boolean userLaunched = false;

    /** Counts incoming calls.
     */
    public int incomingCallCounter = 0;

    /** Statistics counters, persisted but otherwise unused here.
     */
    private int statCount1 = 0, statCount2 = 0, statCount3 = 0, statCount4 = 0, statCount5 = 0;
    private int spareCounter = 0;

    /** IMSI identifies the SIM that we are responsible for; it also names
     *  the preferences file.
     */
    private String imsi = "";

    /** MDN is the phone number that goes with the IMSI.
     */
    public String mdn = "";

    /** Timer to poll the server for updated license info.
     *  The time is set as a Unix timestamp (seconds).
     *  0 means the timer is not set.
     */
    public long pollTime = 0L;

    /** Reminder timer, as a Unix timestamp (seconds).
     *  0 means the timer is not set.
     */
    public long reminderTime = 0L;

    /** Deferred action timer, as a Unix timestamp (seconds).
     *  0 means the timer is not set.
     */
    public long deferredTime = 0L;

    /** Retry timer, as a Unix timestamp (seconds).
     *  0 means the timer is not set.
     */
    public long retryDeadline = 0L;

    /** Expiration date of the current license as a Unix timestamp in seconds.
     *  0 means there is no expiration date.
     */
    public long licenseExpiry = 0L;

    /** Number of retries made.
     */
    public int retryCount = 0;

    /** Counts the expire notifications that have been shown.
     */
    public int expireNotifications = 0;

    /** This value controls the client state.
     */
    public int stateId = 0;

    /** The SKU the license is requested for.
     */
    public int skuId = 0;

    /** Counts how often the offer has been shown.
     */
    public int offerCount = 0;

    /** Persisted counters and flag, otherwise unused here.
     */
    private int lastPollCount = 0, lastRetryCount = 0, lastOffer = 0;
    private boolean pendingRefresh = false;

    /** The cityIdEnabled flag is used to allow the user to control city id.
     */
    public boolean cityIdEnabled = false;

    /** Call counter threshold.
     *  In blind trial mode this value starts at 5, otherwise at 1.
     */
    public int callCounterThreshold = 0;

    /** Wake on call flag.
     */
    public boolean wakeOnCall = false;

    /** Id of the message to show the user next.
     */
    public int pendingMessageId = 0;

    /** This identifies the next action we need to take
     *  (0 none, 1 pending subscribe, 2 pending unsubscribe, 3 pending free).
     */
    public int pendingAction = 0;

    /** Id of the current license record.
     */
    public int licenseId = 0;

    /** This value controls whether the HandsetState is already initialized.
     */
    private boolean initialized = false;

    /** Set on user entry while still in the virgin state.
     */
    public boolean virginLicense = false;

    /** This flag is set when server and client states should be synchronized.
     */
    public boolean syncRequired = false;

    /** The appContext is needed to open the preferences and the database.
     */
    private Context appContext = null;

    /** The state object is polymorphic on the current state.
     *  Its state-dependent implementation handles the events
     *  that are not handled here.
     */
    private StateHandler state = null;

    /** This object controls the database download activity.
     */
    DbDownloader pollTask = null;

    /**
     * Instantiates a new Handset state object.
     *
     * @param context the Application context
     */
    public HandsetState (Context context) {
        super();
        appContext = context;
    }

    /**
     * Use the stateId value to determine which StateHandler should handle the
     * next event from the system.  Each city ID state is represented by a
     * class implementing the logic of the state.
     */
    private void createState () {
        // The stateId values 0..11 map to handler classes and must agree with the names printed by
        // toString. Any other value leaves state null, and then every event returns -1 until
        // setState picks a known value.
        switch (stateId) {
        case 1:
            state = new ActivationRetryState();
            break;
        case 2:
            state = new FreeTrialState();
            break;
        case 7:
            state = new UnsubscribePendingState();
            break;
        case 3:
            state = new SubscribePendingState();
            break;
        case 4:
            state = new SubscribedNoExpiryState();
            break;
        case 6:
            state = new EndOfTermState();
            break;
        case 8:
            state = new RemovalState();
            break;
        case 5:
            state = new SubscribedState();
            break;
        case 9:
            state = new DelayedUnsubPendingState();
            break;
        case 10:
            state = new DelayedUnsubState();
            break;
        case 11:
            state = new ShutdownState();
            break;
        case 0:
            state = new VirginHandState();
            break;
        default:
            state = null;
            break;
        }
    }

    /**
     * Process an Event described by the RequestInfo.
     *
     * @param info an Event type that identifies the reason the City ID service was called
     * @param response Info to be sent back to the client
     * @return 0 if successful, -1 if there is no state
     */
    public final int handleEvent (RequestInfo info, CityIdResponse response) {
        int rc;

        // With no handler, nothing is changed or saved, and processEvent turns the -1 into a null
        // response.
        if (state == null) {
            rc = -1;
        }
        else {
            // Source 1 marks a user launch and sources 3 and 4 clear it. Any other source,
            // including layout ids from postActivityEvent, keeps the previous value.
            if (info.source == 1) {
                userLaunched = true;
            }
            else if (info.source == 4 || info.source == 3) {
                userLaunched = false;
            }
            // virginLicense is set only by event 26 arriving in state 0 and survives only while
            // further events are also 26. Any other event clears it.
            if (virginLicense) {
                if (info.input != CityIdInput.APP_START) {
                    virginLicense = false;
                    dirty = true;
                }
            }
            else {
                if (info.input == CityIdInput.APP_START && stateId == 0) {
                    virginLicense = true;
                    dirty = true;
                }
            }
            // Events the current handler reports as waiting are handled by the shared switch
            // below. All others are passed to the handler itself.
            if (state.isWaiting(info.input) == true) {
                switch (info.input) {
                case CityIdInput.ADMIN_FREE_SMS:
                    incomingCallCounter = 0;
                    offerCount = 0;
                    cityIdEnabled = true;
                    pendingMessageId = 3000;
                    if (CityIdApplication.isBlindTrialMode() == true) {
                        // Expiry is now in seconds plus the trial length in days, e.g. 14 days
                        // adds 14 * 86400 = 1,209,600 s. It is set before setState(2), so it is
                        // already in place when the new state's onEnter runs.
                        licenseExpiry = Calendar.getInstance().getTimeInMillis() / 1000;
                        licenseExpiry += ( CityIdApplication.getTrialLength() * 24 * 60 * 60);
                        setState(2);
                    }
                    else {
                        setState(1);
                    }
                    dirty = true;
                    response.message = info.adminMessage;
                    response.days = CityIdApplication.getTrialLength();
                    response.activityClass = D06_SMSFreeTrial.class;
                    break;

                // Same transitions as event 5; only the pending message and the screen differ.
                case CityIdInput.ADMIN_FREEMKTG_SMS:
                    incomingCallCounter = 0;
                    offerCount = 0;
                    cityIdEnabled = true;
                    pendingMessageId = 3005;
                    if (CityIdApplication.isBlindTrialMode() == true) {
                        licenseExpiry = Calendar.getInstance().getTimeInMillis() / 1000;
                        licenseExpiry += ( CityIdApplication.getTrialLength() * 24 * 60 * 60);
                        setState(2);
                    }
                    else {
                        setState(1);
                    }
                    dirty = true;
                    response.message = info.adminMessage;
                    response.days = CityIdApplication.getTrialLength();
                    response.activityClass = D41_SMSMarketing.class;
                    break;

                case CityIdInput.ADMIN_SUB_SMS:
                    pendingMessageId = 3001;
                    // The license id is cleared before entering state 3, so no earlier license
                    // stays attached to the new subscription.
                    licenseId = 0;
                    setState(3);
                    dirty = true;
                    response.message = info.adminMessage;
                    response.activityClass = D07_SMSSubscribe.class;
                    break;

                case CityIdInput.ADMIN_UNSUB_SMS:
                    pendingMessageId = 3002;
                    setState(7);
                    dirty = true;
                    response.message = info.adminMessage;
                    response.activityClass = D09_SMSUnsubscribe.class;
                    break;

                case CityIdInput.ADMIN_UNSUBDELAY_SMS:
                    pendingMessageId = 3003;
                    setState(9);
                    dirty = true;
                    response.message = info.adminMessage;
                    response.activityClass = D08_SMSDelayedUnsub.class;
                    break;

                case CityIdInput.ADMIN_VALIDATE_SMS:
                    // Only the request is issued and pendingAction is set to pending subscribe;
                    // the state stays unchanged until a later event.
                    CityIdApplication.requestLicense (4, skuId, licenseId, 3004);
                    pendingAction = 1;
                    dirty = true;
                    response.activityClass = MainScreen.class;
                    break;

                case CityIdInput.USER_SUB:
                    LicenseRecord lic = CityIdApplication.getLicense("1-1", info.licenseId);
                    // When the record is missing, the state is not changed and nothing is marked
                    // dirty; only the error screen is returned.
                    if (lic == null) {
                        Log.e (TAG, "Failed to read license record " + info.licenseId);
                        response.activityClass = D44_WorldPhoneError.class;
                    }
                    else {
                        licenseId = lic.recordId;
                        setState(3);
                        response.activityClass = D32_PurchaseThankYou.class;
                        dirty = true;
                    }
                    break;

                case CityIdInput.USER_CANCEL:
                    response.activityClass = userLaunched ? D20_Landing.class : MainScreen.class;
                    break;

                case CityIdInput.USER_LATER:
                    response.activityClass = userLaunched ? D20_Landing.class : MainScreen.class;
                    break;

                case CityIdInput.USER_OK:
                    /*
                     * No transition on basic cancel.
                     */
                    response.activityClass = userLaunched ? D20_Landing.class : MainScreen.class;
                    break;

                case CityIdInput.USER_LOOKUP:
                    /*
                     * No transition on Reverse Lookup.
                     */
                    response.activityClass = D27_ReverseLookup.class;
                    break;

                case CityIdInput.DOWNLOAD_DB:
                    /* manage an asynchronous DbDownloader task */
                    if (pollTask == null) {
                        // The flag is true only when the request came from the check-updates
                        // layout. Events built by postEvent carry a null activity here.
                        pollTask = new DbDownloader (info.activity, info.source == R.layout.d36_db_checkupdates,
                            new ResponseHandler(this));
                        Thread t = new Thread(pollTask);
                        t.start();
                    }
                    break;

                case CityIdInput.SERVER_FREE_HTTP:
                    // If already in state 2, nothing changes, not even licenseId.
                    if (stateId != 2) {
                        setState(2);
                        licenseExpiry = 0;
                        licenseId = info.licenseId;
                        dirty = true;
                    }
                    break;

                case CityIdInput.SERVER_SUB_HTTP:
                    long thisPollTime = 0;
                    licenseId = info.licenseId;
                    /* parse the HTTP date into system time */
                    if (info.nextPollDate.equals("none")) {
                        thisPollTime = 0;
                    }
                    else {
                        thisPollTime = LicenseStore.parseHttpDate (info.nextPollDate);
                    }
                    // A negative parse result counts as failure and clears the poll timer instead
                    // of storing a negative time.
                    if (thisPollTime < 0) {
                        Log.i (TAG, "Failed to parse next poll date from server: \"" +
                                info.nextPollDate + "\", clear poll timer");
                        pollTime = 0;
                    }
                    else {
                        pollTime = thisPollTime;
                    }
                    setState(4);
                    dirty = true;
                    break;

                case CityIdInput.SERVER_SUBTERM_HTTP:
                    long thisLicenseEndTime = 0;
                    licenseId = info.licenseId;
                    /* parse the HTTP date into system time */
                    thisPollTime = LicenseStore.parseHttpDate (info.nextPollDate);
                    if (thisPollTime < 0) {
                        Log.i (TAG, "Failed to parse next poll date from server: \"" +
                                info.nextPollDate + "\", clear poll timer");
                        pollTime = 0;
                    }
                    else {
                        pollTime = thisPollTime;
                    }
                    // An unparsable end date leaves the license with no expiry (0) rather than a
                    // past one.
                    thisLicenseEndTime = LicenseStore.parseHttpDate (info.licenseEndDate);
                    /* parse the HTTP date into system time */
                    if (thisLicenseEndTime < 0) {
                        Log.e (TAG, "Failed to parse license end date from server: \"" +
                                info.licenseEndDate + "\"");
                        licenseExpiry = 0;
                    }
                    else {
                        licenseExpiry = thisLicenseEndTime;
                    }
                    setState(5);
                    dirty = true;
                    break;

                case CityIdInput.SERVER_UNSUB_HTTP:
                    setState(8);
                    dirty = true;
                    break;

                case CityIdInput.SERVER_DELAYUNSUB_HTTP:
                    // The variable named for the end time first holds the next poll date, then is
                    // reused for the end date below.
                    thisLicenseEndTime = LicenseStore.parseHttpDate (info.nextPollDate);
                    /* parse the HTTP date into system time */
                    if (thisLicenseEndTime < 0) {
                        Log.i (TAG, "Failed to parse next poll date from server: \"" +
                                info.nextPollDate + "\", clear poll timer");
                        pollTime = 0;
                    }
                    else {
                        pollTime = thisLicenseEndTime;
                    }
                    thisLicenseEndTime = LicenseStore.parseHttpDate (info.licenseEndDate);
                    /* parse the HTTP date into system time */
                    if (thisLicenseEndTime < 0) {
                        Log.e (TAG, "Failed to parse license end date from server: \"" +
                                info.licenseEndDate + "\"");
                        licenseExpiry = 0;
                    }
                    else {
                        licenseExpiry = thisLicenseEndTime;
                    }
                    setState(10);
                    dirty = true;
                    break;

                case CityIdInput.SERVER_SHUTDOWN_HTTP:
                    // The shutdown message is stored before entering state 11, so it is available
                    // when that state's onEnter runs.
                    CityIdApplication.setAppString("SHUTDOWN_MESSAGE", info.adminMessage);
                    setState(11);
                    dirty = true;
                    break;

                case CityIdInput.USER_CANCEL_DB:
                    // With no download running, the response is left unchanged and no screen is
                    // set.
                    if (pollTask != null) {
                        pollTask.cancel();
                        pollTask = null;
                        response.activityClass = userLaunched ? D20_Landing.class : MainScreen.class;
                    }
                    break;

                case CityIdInput.USER_SUBOPTIONS:
                    // Zero or negative counts show the error screen, one goes straight to
                    // confirmation with the monthly price, and more show the list.
                    int offers = CityIdApplication.getLicenseCount();
                    if (offers <= 0) {
                        /*
                         * No purchase option available: show the error screen.
                         */
                        response.activityClass = D44_WorldPhoneError.class;
                    }
                    else if (offers == 1) {
                        /*
                         * A single option goes straight to the confirmation.
                         */
                        response.activityClass = D31_PurchaseConfirm.class;
                        response.price = CityIdApplication.getMonthlyPrice();
                    }
                    else {
                        /*
                         * Several options are offered as a list.
                         */
                        response.activityClass = D30_PurchaseOptions.class;
                    }
                    /*
                     * Pick the pending message from the screen that started the purchase.
                     */
                    int messageId = -1;
                    // A source screen not listed here leaves pendingMessageId unchanged and does
                    // not mark the state dirty.
                    switch (info.source) {
                    case R.layout.d15_cityid_ftnotify:
                        messageId = 5050;
                        break;
                    case R.layout.d19_cityid_ftexpire:
                        // 5052 is used only while in the free state with fewer than 10 expire
                        // notifications shown; otherwise 5053.
                        if (stateId == 2
                            && expireNotifications < 10) {
                            messageId = 5052;
                        } else {
                            messageId = 5053;
                        }
                        break;
                    case R.layout.d23_sub_ft:
                    case R.layout.d60_sub_with_ft_stop:
                        messageId = 5051;
                        break;
                    case R.layout.d24_sub_delay_unsub:
                        messageId = 5054;
                        break;
                    }
                    if (messageId >= 0) {
                        pendingMessageId = messageId;
                        dirty = true;
                    }
                    break;

                case CityIdInput.USER_ABOUT:
                    CityIdLookup db = new CityIdLookup (appContext);
                    // response.db is set only when the open succeeds, but close is called either
                    // way.
                    if (db.openWithRetry()) {
                        response.db = db.getVersion();
                    }
                    response.activityClass = D37_About.class;
                    db.close();
                    break;

                case CityIdInput.USER_BACK:
                    response.activityClass = userLaunched ? D20_Landing.class : MainScreen.class;
                    break;

                // Waiting events with no branch here are consumed with rc 0 and no change.
                default:
                    break;
                }
                rc = 0;
            }
            else {
                rc = state.handleEvent (this, info, response);
            }

            // A failed handler result skips the save, but any fields it already changed remain in
            // memory and are written by the next successful save.
            if (rc == 0) {
                if (dirty) {
                    save();
                }
            }
        }

        return rc;
    }

    /**
     * Convenience method to send a RequestInfo event along to the state machine.
     *
     * @param info the event to process
     * @return a CityIdResponse value to be returned to the client, or null if
     *          the event could not be processed
     */
    public final CityIdResponse processEvent (RequestInfo info) {
        // Any nonzero status from handleEvent becomes a null response.
        int retStatus = 0;
        CityIdResponse response = new CityIdResponse();

        retStatus = handleEvent (info, response);
        if (retStatus != 0) {
            return null;
        }
        return response;
    }

    /**
     * HandsetState is loaded from the SharedPreferences named after the IMSI.
     * If it was never initialized, defaults are set and written back.
     *
     * @param imsi a string key used to identify the preferences
     * @return integer giving the outcome of the HandsetState load, 0 means success
     */
    public final int loadState (String imsi) {
        // -8 stays the result if reading the preferences throws, for example when a key holds a
        // value of another type. No handler is created then.
        int rc = -8;

        SharedPreferences settings = null;
        String settingsName = "hs-" + imsi;
        // The file name must match the one save() builds from imsi.
        settings = appContext.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        try {
            this.imsi = imsi;
            // The numeric keys must match those written in save(); key "7" is not used.
            incomingCallCounter = settings.getInt ("0", 0);
            statCount1 = settings.getInt ("1", 0);
            statCount2 = settings.getInt ("2", 0);
            statCount3 = settings.getInt ("3", 0);
            statCount4 = settings.getInt ("4", 0);
            statCount5 = settings.getInt ("5", 0);
            mdn = settings.getString ("8", "");
            pollTime = settings.getLong ("9", 0L);
            reminderTime = settings.getLong ("10", 0L);
            deferredTime = settings.getLong ("11", 0L);
            retryDeadline = settings.getLong ("12", 0L);
            licenseExpiry = settings.getLong ("13", 0L);
            retryCount = settings.getInt ("14", 0);
            stateId = settings.getInt ("15", 0);
            expireNotifications = settings.getInt ("16", 0);
            skuId = settings.getInt ("17", 0);
            offerCount = settings.getInt ("18", 0);
            lastPollCount = settings.getInt ("19", 0);
            lastRetryCount = settings.getInt ("20", 0);
            lastOffer = settings.getInt ("21", 0);
            pendingRefresh = settings.getBoolean ("22", false);
            cityIdEnabled = settings.getBoolean ("23", false);
            callCounterThreshold = settings.getInt ("24", 0);
            wakeOnCall = settings.getBoolean ("25", false);
            pendingMessageId = settings.getInt ("26", 0);
            pendingAction = settings.getInt ("27", 0);
            licenseId = settings.getInt ("28", 0);
            // The initialized flag is stored under key "6", out of sequence with the others.
            initialized = settings.getBoolean ("6", false);
            syncRequired = settings.getBoolean ("29", false);
            virginLicense = settings.getBoolean ("30", false);

            rc = 0;
        }
        catch (Exception e) {
            // rc stays at its failure value
        }
        if (rc == 0) {
            if (initialized == false) {
                /*
                 * First run: seed the defaults and persist them.
                 */
                reset();

                // Loading only creates the handler and never goes through setState, so no onEnter
                // runs for the restored or initial state.
                createState();
                save();
            }
            createState();
        }

        return rc;
    }

    /**
     * Seeds the first-run defaults.
     */
    public final void reset () {
        boolean trialMode = CityIdApplication.isBlindTrialMode();

        // On first run imsi is replaced by the one from CityIdApplication, so later saves
        // use a file named after that value, which can differ from the parameter.
        this.imsi = CityIdApplication.getImsi();
        this.mdn = CityIdApplication.getPhoneNumber();
        incomingCallCounter = 0;
        // The blind-trial threshold of 5 also tells VirginHandState that the trial expiry
        // has not been set yet.
        if (trialMode == true )
            callCounterThreshold = 5;
        else
            callCounterThreshold = 1;
        pollTime = 0L;
        reminderTime = 0L;
        licenseExpiry = 0L;
        deferredTime = 0L;
        retryDeadline = 0L;
        offerCount = 0;
        cityIdEnabled = true;
        skuId = 1;
        wakeOnCall = false;
        expireNotifications = 0;
        retryCount = 0;
        pendingMessageId = 0;
        pendingAction = 0;

        initialized = true;
        virginLicense = false;

        stateId = 0;
    }

    /**
     * Return the context.
     */
    public final Context getContext() {
        return appContext;
    }

    /*
     * A collection of convenience methods that respond to framework events that
     * provide relevant data.
     */

    /**
     * Respond to an event in the framework that has relevant data in a RequestInfo
     * structure.
     */
    public final CityIdResponse postEvent (int inputEvent, int resourceId) {
        // No activity is attached, so handlers that read info.activity get null.
        RequestInfo info = new RequestInfo();
        info.input = inputEvent;
        info.source = resourceId;
        info.activity = null;
        return processEvent (info);
    }

    /**
     * Respond to events in activities.
     */
    public final CityIdResponse postActivityEvent (int inputEvent, CityIdActivity activity) {
        RequestInfo info = new RequestInfo();
        info.input = inputEvent;
        // For activity events the source is the layout id, which the purchase-message switch
        // relies on.
        info.source = activity.layoutId;
        info.activity = activity;
        return processEvent (info);
    }

    /**
     * Respond to activities that signal a purchased license.
     */
    public final CityIdResponse postLicenseEvent (CityIdActivity activity, int licenseId) {
        RequestInfo info = new RequestInfo();
        // Event 13 is the purchased-license event; the id is looked up in handleEvent.
        info.input = CityIdInput.USER_SUB;
        info.source = activity.layoutId;
        info.activity = activity;
        info.licenseId = licenseId;
        return processEvent (info);
    }

    /**
     * Sets the state, notifying the old state handler on leave and the new one on enter.
     */
    public final void setState (int newState) {
        /* temporary states are re-entered even if the state does not change */
        if (stateId != newState
            || stateId == 7
            || stateId == 3
            || stateId == 1) {
            // The test uses the current stateId. A change to the same state is a no-op, except that
            // states 7, 3 and 1 always leave and re-enter, so their onLeave and onEnter run again.
            if (state != null) {
                state.onLeave (this);
            }
            // stateId is updated before the new handler is created and entered, so onEnter already
            // sees the new value.
            stateId = newState;
            createState();

            if (state != null) {
                state.onEnter (this);
            }

            // setState only marks the state dirty; the write happens at the end of handleEvent or
            // at an explicit save().
            dirty = true;
        }
    }

    /**
     * Writes the record into the SharedPreferences.
     */
    public final int save() {
        // The file is chosen by the current imsi, so it must be set, as loadState does, before the
        // first save.
        String settingsName = "hs-" + imsi;
        SharedPreferences settings = null;

        settings = appContext.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        {
        	 editor.putInt ("0", incomingCallCounter);
        	 editor.putInt ("1", statCount1);
        	 editor.putInt ("2", statCount2);
        	 editor.putInt ("3", statCount3);
        	 editor.putInt ("4", statCount4);
        	 editor.putInt ("5", statCount5);
        	 editor.putString ("8", mdn);
        	 editor.putLong ("9", pollTime);
        	 editor.putLong ("10", reminderTime);
        	 editor.putLong ("11", deferredTime);
        	 editor.putLong ("12", retryDeadline);
        	 editor.putLong ("13", licenseExpiry);
        	 editor.putInt ("14", retryCount);
        	 editor.putInt ("15", stateId);
        	 editor.putInt ("16", expireNotifications);
        	 editor.putInt ("17", skuId);
        	 editor.putInt ("18", offerCount);
        	 editor.putInt ("19", lastPollCount);
        	 editor.putInt ("20", lastRetryCount);
        	 editor.putInt ("21", lastOffer);
        	 editor.putBoolean ("22", pendingRefresh);
        	 editor.putBoolean ("23", cityIdEnabled);
        	 editor.putInt ("24", callCounterThreshold);
        	 editor.putBoolean ("25", wakeOnCall);
        	 editor.putInt ("26", pendingMessageId);
        	 editor.putInt ("27", pendingAction);
        	 editor.putInt ("28", licenseId);
        	 editor.putBoolean ("6", initialized);
        	 editor.putBoolean ("29", syncRequired);
        	 editor.putBoolean ("30", virginLicense);
        }
        // commit() writes synchronously; its result is ignored and save() always returns 0.
        editor.commit();

        dirty = false;

        return 0;
    }

    /**
     * Readable dump of the state.
     */
    @Override
    public final String toString() {
        String result = "";
        String text;
        // Timers are stored in seconds, so now is in seconds too.
        long now = Calendar.getInstance().getTimeInMillis() / 1000;

        result = "{ ";
        result += "state : ";
        switch (stateId)
        {
        case 0: text="VirHand"; break;
        case 1:  text="FreeTmpHand"; break;
        case 2:  text="FreeHand"; break;
        case 3:  text="SubTmpHand"; break;
        case 4: text = "SubHand"; break;
        case 5: text = "SubTermHand"; break;
        case 6: text = "ExpiredTermHand"; break;
        case 7: text = "UnsubTmpHand"; break;
        case 8: text = "UnsubHand"; break;
        case 9: text = "DelayUnsubTmpHand"; break;
        case 10: text = "DelayUnsubHand"; break;
        case 11: text = "ServiceShutdown"; break;
        default: text = "" + stateId;    break;
        }
        result += text;
        result += ", user launched : " + userLaunched;
        result += ", initialized : " + initialized;
        result += ", virgin license : " + virginLicense;
        result += ", IMSI : \"" + imsi + "\"";
        result += ", MDN : \"" + mdn + "\"";
        result += ", city ID enable : " + cityIdEnabled;
        result += ", expire notifications : " + expireNotifications;
        result += ", incoming call counter : " + incomingCallCounter;
        result += ", call counter threshold : " + callCounterThreshold;
        result += ", wake on call : " + wakeOnCall;
        result += ", sku : " + skuId;
        result += ", license ID : " + licenseId;
        result += ", license expires wd : " + licenseExpiry;
        // The offset is seconds from now, e.g. expiry = now + 3600 prints "(+3600)", and a past
        // time prints a negative offset such as "(+-120)".
        if (licenseExpiry > 0)
            result += " (+" + (licenseExpiry - now) + ")";
        result += ", poll state wd : " + pollTime;
        if (pollTime > 0)
            result += " (+" + (pollTime - now) + ")";
        result += ", retry wd : " + retryDeadline;
        if (retryDeadline > 0)
            result += " (+" + (retryDeadline - now) + ")";
        result += ", retry count : " + retryCount;
        result += ", pending action : ";
        switch (pendingAction) {
        case 0: text = "none"; break;
        case 1: text = "pending_sub"; break;
        case 2: text = "pending_unsub"; break;
        case 3: text = "pending_free"; break;
        default: text = "" + pendingAction; break;
        }
        result += text;

        result += " }";
        return result;
    }

}
