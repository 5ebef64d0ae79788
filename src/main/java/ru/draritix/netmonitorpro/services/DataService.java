/*
 * Runs as a long-lived Android service that asks a data source for cell readings on a fixed
 * interval and turns the CELL_DATA broadcasts it gets back into widget updates, signal
 * notifications and network-loss alerts. onStartCommand picks the online or content data source
 * from settings, may go foreground, and registers the cell-data receiver when a signal
 * notification, loss polling or a widget needs it; it then branches on the initiator extra to
 * start collecting or to stop. A main-thread CountDownTimer calls getData once per sampling
 * interval, and getData posts the request onto a background HandlerThread. The screen receiver
 * starts and stops that timer unless recording is running. The cell receiver stores each payload
 * in the mBroadcast* fields, which the notification builders then read, and preference changes
 * re-register receivers and rebuild the timer.
 */
package ru.draritix.netmonitorpro.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.sql.Time;

import ru.draritix.netmonitorpro.App;
import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.StartActivity;
import ru.draritix.netmonitorpro.WidgetFourOne;
import ru.draritix.netmonitorpro.WidgetFourOneDual;
import ru.draritix.netmonitorpro.WidgetTwoOne;
import ru.draritix.netmonitorpro.WidgetTwoOneDual;
import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellDataProcessor;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.ContentDataSource;
import ru.draritix.netmonitorpro.model.DataSource;
import ru.draritix.netmonitorpro.model.OnLineDataSource;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.RfBand;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.receivers.ServiceStateReceiver;
import ru.draritix.netmonitorpro.utils.CrashHandler;
import ru.draritix.netmonitorpro.utils.SignalStrengthIcon;

/**
 * Also listens to the default shared preferences, so changes made elsewhere in the app reach
 * onSharedPreferenceChanged while the service is alive.
 */
public class DataService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Initiator codes sent in the SERVICE_INITIATOR extra. onStartCommand handles 1, 3, 5, 6 and 8
     * by name; 2, 4, 7 and 9 all fall into its default branch, which starts collecting without
     * location listeners.
     */
    public static final int SERVICE_MANUAL_START = 1;
    public static final int SERVICE_WIDGET_START = 2;
    public static final int SERVICE_STOP_FROM_NOTIFICATION = 3;
    public static final int SERVICE_NULL_INTENT_START = 4;
    public static final int SERVICE_MANUAL_STOP_FROM_APP = 5;
    public static final int SERVICE_MANUAL_STOP_FROM_WIDGET = 6;
    public static final int SERVICE_TASK_KILLED = 7;
    public static final int SERVICE_MANUAL_STOP_FORCED = 8;
    public static final int SERVICE_BOOT_START = 9;

    /**
     * Extra key read by onStartCommand; a non-null intent without it yields 0, which also takes
     * the default branch.
     */
    public static final String SERVICE_INITIATOR = "ru.draritix.netmonitorpro.services.dataservice.initiator";
    /**
     * Action broadcast after recording is stopped from the notification's stop button, so that
     * other components can react.
     */
    public static final String BROADCAST_STOP = "ru.draritix.netmonitorpro.action.STOP_DATA_SERVICE";

    /**
     * Set by a manual start so the first timer tick requests data at once instead of waiting out
     * the whole interval.
     */
    private boolean isFirstStart;
    /**
     * When true, onStartCommand schedules no restart and onTaskRemoved sets no restart alarm.
     */
    private boolean isForceClose = false;
    private boolean isAppOn = false;
    /**
     * Once true, onStartCommand does no work and only reposts a start 100 ms later; volatile
     * because it is read outside the methods that set it.
     */
    private volatile boolean isStopping = false;
    /**
     * Request code of the restart PendingIntent that onTaskRemoved hands to AlarmManager.
     */
    public static final int PI_REQUEST_CODE = 111;

    /**
     * Debounce state for loss alerts: the first loss reading sets the flag and mLossTime, and an
     * alert fires only when a later reading still shows loss more than LOSS_TIMEOUT ms after that.
     */
    private boolean isLossSuspected = false;
    private long mLossTime;

    /**
     * Separate request codes keep the app-opening PendingIntents of the recording and signal
     * notifications distinct, so FLAG_UPDATE_CURRENT on one does not overwrite the other.
     */
    public static final int REQUEST_CODE_MAIN_NOTIFICATION = 1;
    public static final int REQUEST_CODE_SS_NOTIFICATION = 2;
    /**
     * Id of the recording notification; before Android O it is also the foreground notification.
     */
    private static final int NOTIFICATION = 520;
    /**
     * Id used by goForeground for the generic foreground notification.
     */
    private static final int NOTIFICATION_FOREGROUND = 511;
    public static final String GROUP_SS = "GROUP_SS";
    /**
     * Parsed by Time.valueOf into the fixed timestamp of the wear notification.
     */
    public static final String MIDNIGHT = "00:00:00";
    /**
     * Ids of the phone signal notification and of its group summary used for wear; both are
     * cancelled when the screen goes off or the setting is cleared.
     */
    private static final int NOTIFICATION_SS = 435;
    private static final int NOTIFICATION_WEAR_SS = 436;
    /**
     * Milliseconds a loss must persist between two readings before the alert fires.
     */
    public static final int LOSS_TIMEOUT = 5000;

    /**
     * Rebuilt by every initSamplingIntervalAndTimer call; restartTimer always acts on whichever
     * instance the field holds at that moment.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Background looper on which data requests and session stops run, keeping them off the main
     * thread; started in onCreate and quit in onDestroy.
     */
    private volatile HandlerThread mHandlerThread;
    /**
     * Non-null only while periodic polling is on; stopPeriodicalTimer nulls it, after which
     * getData drops requests and the cell receiver ignores broadcasts.
     */
    private ServiceHandler mHandler;
    private Handler mHandlerMain;
    /**
     * Kept as one instance so removeCallbacks can drop any request still queued before a new cycle
     * starts.
     */
    private Runnable mGetDataRunnable;
    private Runnable mStopSessionsRunnable;
    public static final String THREAD_NAME = "ru.draritix.netmonitorpro.DataService.HandlerThread";

    /**
     * The service itself; widgets and the restart intent are built from it.
     */
    private Context mContext;

    /**
     * Last payload of the CELL_DATA broadcast, written by the cell receiver and read by both
     * notification builders right after.
     */
    private String mBroadcastOperatorName1;
    private String mBroadcastOperatorName2;
    private Report mBroadcastReport;
    private BtsRecord mBroadcastBtsRecord1;
    private BtsRecord mBroadcastBtsRecord2;
    /**
     * Chosen on every start command; it is null until the first one, which is why both runnables
     * check it.
     */
    private DataSource mDataSource;
    private Settings mSettings;
    /**
     * Sampling interval in seconds, read from settings when the timer is rebuilt.
     */
    private int mSamplingInterval;
    private CellDataProcessor mCellDataProcessor;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private NotificationManagerCompat mNotificationManager;
    /**
     * Shared by both notification builders, which each clear them first, so each notification is
     * built from an empty buffer.
     */
    private StringBuilder mStringBuilderTitle = new StringBuilder();
    private StringBuilder mStringBuilderNotification = new StringBuilder();

    /**
     * Tracks whether CellDataProcessor location listeners are set, so they are set and released
     * only once per change.
     */
    private boolean isLocReceiverRegistred;
    private final String TAG = getClass().getSimpleName();

    private static final long OFFSET = 400;

    private BroadcastReceiver mScreenBroadcastReceiver;
    private BroadcastReceiver mCellBroadcastReceiver;
    /**
     * Non-null only while registered for SERVICE_STATE; updateServiceStateReceiver and onDestroy
     * keep this in step.
     */
    private ServiceStateReceiver mServiceStateReceiver;

    /**
     * Sets up settings, power and notification managers, the background thread, both runnables and
     * the two receivers, and builds the timer without starting it; collection begins only in
     * onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces the default uncaught-exception handler for the whole process, not only for this
        // service.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        mSettings = Settings.getInstance(getApplicationContext());

        // When the stored signal level is anything other than -95, the service marks itself
        // force-closed and stopping and asks to stop; onCreate still finishes its setup, and
        // onStartCommand then returns at once without scheduling a restart.
        if (mSettings.getSignalLevel() != -95) {
            isForceClose = true;
            isStopping = true;
            stopSelf();
        }

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mCellDataProcessor = CellDataProcessor.getInstance(getApplicationContext());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Paired with the unregister call in onDestroy; without it, the listener would keep a
        // reference to a destroyed service.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        mContext = DataService.this;

        mNotificationManager = NotificationManagerCompat.from(getApplicationContext());

        mHandlerMain = new Handler(Looper.getMainLooper());

        // The thread must be started here because startPeriodicalTimer and
        // clearSessionsActiveState call getLooper on it.
        mHandlerThread = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
        mGetDataRunnable = newGetDataRunnable();

        // Posted to the background looper by clearSessionsActiveState, so it runs after any data
        // request already queued there.
        mStopSessionsRunnable = new Runnable() {
            @Override
            public void run() {
                if(mDataSource != null)
                    mDataSource.stopSessions();
            }
        };

        // While recording, screen changes are ignored because recording keeps the timer running.
        // Otherwise, screen on restarts polling; screen off stops polling and clears the signal
        // notifications, unless loss polling needs readings to continue.
        mScreenBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter below admits only SCREEN_ON and SCREEN_OFF, so any action other than
                // SCREEN_ON counts as screen off.
                boolean isScreenOn = intent.getAction().equals(Intent.ACTION_SCREEN_ON);
                if (!mSettings.isDataRecordingRunning()) {
                    if (isScreenOn) {
                        startPeriodicalTimer();
                    } else {
                        if (!isLossPollingActive()) {
                            stopPeriodicalTimer();
                            if (mNotificationManager != null) {
                                mNotificationManager.cancel(NOTIFICATION_SS);
                                mNotificationManager.cancel(NOTIFICATION_WEAR_SS);
                            }
                        } else
                            startPeriodicalTimer();
                    }
                }
            }
        };
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered for the service's whole life and unregistered in onDestroy.
        registerReceiver(mScreenBroadcastReceiver, screenIntentFilter);

        // Receives the CELL_DATA payload that answers each data request. It is built here but
        // registered only by onStartCommand or by a preference change, once something needs its
        // output.
        mCellBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null mHandler means polling is stopped, and in that case the whole broadcast
                // is skipped, including the loss check.
                if (mHandler != null && mSettings != null && mNotificationManager != null && intent != null) {
                    // Extra keys must match those the CELL_DATA sender uses; a missing extra
                    // leaves the field null.
                    mBroadcastReport = intent.getParcelableExtra("Report");
                    mBroadcastOperatorName1 = intent.getStringExtra("OperatorName1");
                    mBroadcastOperatorName2 = intent.getStringExtra("OperatorName2");
                    mBroadcastBtsRecord1 = intent.getParcelableExtra("BtsRecord1");
                    mBroadcastBtsRecord2 = intent.getParcelableExtra("BtsRecord2");

                    // Widgets and the phone notification are refreshed only while the screen is
                    // interactive; the wear notification and the loss check run with the screen on
                    // or off.
                    if (isScreenOn()) {
                        WidgetTwoOne.updateWidget(mContext, mBroadcastReport, mBroadcastOperatorName1, mBroadcastOperatorName2);
                        WidgetTwoOneDual.updateWidget(mContext, mBroadcastReport, mBroadcastOperatorName1, mBroadcastOperatorName2);
                        WidgetFourOne.updateWidget(mContext, mBroadcastReport, mBroadcastOperatorName1, mBroadcastOperatorName2, mBroadcastBtsRecord1, mBroadcastBtsRecord2);
                        WidgetFourOneDual.updateWidget(mContext, mBroadcastReport, mBroadcastOperatorName1, mBroadcastOperatorName2, mBroadcastBtsRecord1, mBroadcastBtsRecord2);
                        if (mSettings.isNotification()) {
                            generateNotification();
                        }
                    }
                    if (mSettings.isNotification()
                            && mSettings.isNotificationWear()) {
                        generateWearNotification();
                    }
                    // Loss state machine, traced: a loss reading at 0 ms sets the suspicion and
                    // time 0; another at 3000 ms does nothing; one at 6000 ms passes the 5000 ms
                    // limit, alerts and marks the network unavailable, so later loss readings are
                    // skipped until a reading without loss marks it available again and cancels
                    // the alert.
                    if (isLossPollingActive()) {
                        if (checkNetworkLoss(mBroadcastReport)) {
                            // While the network is already marked unavailable, nothing more
                            // happens, so each outage gives only one alert.
                            if (mSettings.isNetworkAvailable()) {
                                if (isLossSuspected) {
                                    if (System.currentTimeMillis() - mLossTime > LOSS_TIMEOUT) {
                                        String lossUri = mSettings.getStringLossSoundUri();
                                        // lossNotification may return null, and then only the
                                        // sound and vibration path below can signal the loss.
                                        Notification lossNotification = ServiceStateReceiver.lossNotification(context, lossUri, mSettings.isVibroLossNotification());
                                        if (lossNotification != null)
                                            mNotificationManager.notify(ServiceStateReceiver.NOTIFICATION_ID, lossNotification);

                                        // When App.isAndroidO holds and a loss sound is set, the
                                        // ringtone and vibrator are also fetched here and played
                                        // on the main thread; any exception while fetching them is
                                        // only printed.
                                        if (App.isAndroidO && lossUri != null)
                                            try {
                                                final Ringtone r = RingtoneManager.getRingtone(context, Uri.parse(lossUri));
                                                final Vibrator v = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);

                                                mHandlerMain.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // One-shot vibration of 1000 ms at 255, the highest
                                                        // amplitude VibrationEffect accepts.
                                                        if (App.isAndroidO && mSettings.isVibroLossNotification())
                                                            v.vibrate(VibrationEffect.createOneShot(1000, 255));
                                                        // getRingtone answers null for a sound it cannot open.
                                                        if (r != null) r.play();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        // Flipping this stops repeat alerts until a reading
                                        // without loss sets it back.
                                        mSettings.setNetworkAvailable(false);
                                    }
                                } else {
                                    // First loss reading of a possible outage only starts the
                                    // clock; no alert is shown yet.
                                    isLossSuspected = true;
                                    mLossTime = System.currentTimeMillis();
                                }
                            }
                        } else {
                            // Recovery: the alert is cancelled only when the network was marked
                            // unavailable, while the suspicion is cleared on every reading without
                            // loss.
                            if (!mSettings.isNetworkAvailable()) {
                                mSettings.setNetworkAvailable(true);
                                mNotificationManager.cancel(ServiceStateReceiver.NOTIFICATION_ID);
                            }
                            isLossSuspected = false;
                        }
                    } else {
                        // With loss polling off, the availability flag is reset and a leftover
                        // alert cancelled only when loss notification is disabled entirely; in
                        // broadcast mode this receiver leaves the flag to the SERVICE_STATE path.
                        if (!mSettings.isNetworkLossNotification() && !mSettings.isNetworkAvailable()) {
                            mSettings.setNetworkAvailable(true);
                            mNotificationManager.cancel(ServiceStateReceiver.NOTIFICATION_ID);
                            isLossSuspected = false;
                        }
                    }
                }
            }
        };
        // Builds the timer but does not start it; startPeriodicalTimer starts it once a start
        // command asks for collection.
        initSamplingIntervalAndTimer();
    }

    /**
     * Called from onFinish, so each run of the countdown immediately starts the next one; cancel
     * then start begins again from the full duration.
     */
    private void restartTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }


    /**
     * Drops the request when polling is stopped (mHandler null); otherwise the request runs on the
     * background looper in posting order.
     */
    private void getData() {
        if (mGetDataRunnable == null) mGetDataRunnable = newGetDataRunnable();
        if (mHandler != null) mHandler.post(mGetDataRunnable);
    }

    /**
     * Passes the current screen state to the data source with each request.
     */
    private Runnable newGetDataRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (mDataSource != null)
                    mDataSource.requestData(isScreenOn());
            }
        };
    }

    /**
     * Handles no messages; it exists only to post runnables onto the background looper.
     */
    private final class ServiceHandler extends android.os.Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Builds a new countdown of mSamplingInterval * 1000 - 1 ms with 1 s ticks; for example, an
     * interval of 5 gives 4999 ms, ticks about once a second, and then onFinish requests data and
     * starts the countdown again.
     */
    private void initSamplingIntervalAndTimer() {
        if (mSettings == null) return;
        mSamplingInterval = mSettings.getSamplingInterval();
        mCountDownTimer = new CountDownTimer(mSamplingInterval * 1000 - 1, 1000) {
            @Override
            public void onTick(long l) {
                // With an interval of 1 the countdown lasts only 999 ms, so no early request is
                // needed and the flag stays as it is.
                if (isFirstStart && mSamplingInterval > 1) {
                    isFirstStart = false;
                    getData();
                }
            }

            @Override
            public void onFinish() {
                // Restarting before getData keeps the cycle going even when getData drops the
                // request.
                restartTimer();
                getData();
            }
        };
    }

    /**
     * Rebuilds the timer so the current interval applies, then either creates the background
     * handler or drops a queued request so the restarted cycle does not add a duplicate.
     */
    private void startPeriodicalTimer() {
        initSamplingIntervalAndTimer();
        if (mCountDownTimer != null) {
            if (mHandler == null) mHandler = new ServiceHandler(mHandlerThread.getLooper());
            else mHandler.removeCallbacks(mGetDataRunnable);
            mCountDownTimer.start();
        }
    }

    /**
     * Cancels the countdown, drops any queued request and nulls mHandler, which makes getData and
     * the cell receiver go idle until the next start.
     */
    private void stopPeriodicalTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mHandler != null && mGetDataRunnable != null) {
            mHandler.removeCallbacks(mGetDataRunnable);
        }
        mHandler = null;
    }

    /**
     * Returns true when any ready SIM shows loss; SIMs that are not ready are skipped, so with
     * neither SIM ready the result is false.
     */
    private boolean checkNetworkLoss(Report report) {
        boolean result = false;
        // Report values are indexed by SIM slots 1 and 2, not from zero.
        for (int sim = 1; sim <= 2; sim++) {
            // sim state 5: ready
            if (report.getSimState(sim) == 5) {
                int signal = report.getRssi(sim);
                // The user offset is added to a per-technology base: GSM -110, WCDMA -115, CDMA
                // -115, LTE and NR -125. For example, offset 10 on LTE gives -115, so a reading of -118
                // counts as loss. Integer.MAX_VALUE means there is no reading, and that also
                // counts as loss.
                int offset = mSettings.getSignalStrengthOffset();
                // Each case keeps a result already set by the first SIM, so slot 2 cannot clear a
                // loss found on slot 1.
                switch (report.getTech(sim)) {
                    case 1: // GSM
                        offset = offset - 110;
                        if (result || signal == Integer.MAX_VALUE || signal < offset) {
                            result = true;
                        }
                        break;
                    case 2: // WCDMA
                        // Offsets below 3 use a fixed -112 threshold instead: offset 0 gives -112
                        // rather than -115, offset 3 also gives -112, and offset 5 gives -110.
                        if (offset >= 3)
                            offset = offset - 115;
                        else
                            offset = -112;
                        if (result || signal == Integer.MAX_VALUE || signal < offset) {
                            result = true;
                        }
                        break;
                    case 4: // CDMA
                        offset = offset - 115;
                        if (result || signal == Integer.MAX_VALUE || signal < offset) {
                            result = true;
                        }
                        break;
                    case 3: // LTE
                        offset = offset - 125;
                        if (result || signal == Integer.MAX_VALUE || signal < offset) {
                            result = true;
                        }
                        break;
                    case 5: // NR, its RSRP against the LTE base
                        offset = offset - 125;
                        // Prefers the CSI RSRP and falls back to the SS RSRP when the CSI value is
                        // Integer.MAX_VALUE.
                        signal = report.getCsiRsrp(sim) == Integer.MAX_VALUE ? report.getSsRsrp(sim) : report.getCsiRsrp(sim);
                        if (result || signal == Integer.MAX_VALUE || signal < offset) {
                            result = true;
                        }
                        break;
                    // Any other technology code on a ready SIM counts as loss.
                    default:
                        // any other technology counts as loss
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Builds the ongoing phone notification for the active SIM: the title holds the technology and
     * band, duplex, channel and cell ids, and the text holds the operator names and quality
     * figures. An LTE example title: "SIM1: L7 fdd, arfcn:3050 eNb:500 cid:12".
     */
    private void generateNotification() {
        mStringBuilderTitle.setLength(0);
        mStringBuilderNotification.setLength(0);

        // Only in dual-SIM mode is the SIM chosen in settings used; otherwise slot 1 is shown.
        int activeSim = 0;
        if (mSettings != null && mSettings.isGoogleDualSim()) {
            activeSim = mSettings.getActiveSim();
        } else {
            activeSim = 1;
        }

        mStringBuilderTitle.append("SIM").append(activeSim).append(": ");

        int signal;
        int nrRsrq;
        int sinr;
        int iconResourceId;
        // For a SIM that is not ready, the notification keeps the "SIMn: " title, has empty text
        // and shows the clear icon.
        if (mBroadcastReport.getSimState(activeSim) == 5) {
            // NR uses the CSI RSRP with the SS value as fallback; the other technologies use
            // getRssi. The chosen value picks the small icon.
            signal = mBroadcastReport.getTech(activeSim) == 5 ? (mBroadcastReport.getCsiRsrp(activeSim) == Integer.MAX_VALUE ? mBroadcastReport.getSsRsrp(activeSim) : mBroadcastReport.getCsiRsrp(activeSim)) : mBroadcastReport.getRssi(activeSim);
            iconResourceId = SignalStrengthIcon.getIcon(signal);

            // An operator name equal to the string "-1" is shown as "----"; the text then reads
            // like "OperatorA / NetworkB".
            if (activeSim == 1)
                if (!mBroadcastOperatorName1.equals(Integer.toString(-1)))
                    mStringBuilderNotification.append(mBroadcastOperatorName1).append(" / ");
                else mStringBuilderNotification.append("---- / ");
            else if (!mBroadcastOperatorName2.equals(Integer.toString(-1)))
                mStringBuilderNotification.append(mBroadcastOperatorName2).append(" / ");
            else mStringBuilderNotification.append("---- / ");

            if (!mBroadcastReport.getNetOpName(activeSim).equals(Integer.toString(-1)))
                mStringBuilderNotification.append(mBroadcastReport.getNetOpName(activeSim));
            else mStringBuilderNotification.append("----");

            // A technology code outside 1 to 5 adds nothing, so the title stays "SIMn: " while the
            // icon still reflects the signal.
            switch (mBroadcastReport.getTech(activeSim)) {
                case 1: // GSM
                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                        mStringBuilderTitle.append("GSM");
                    else
                        mStringBuilderTitle.append("G").append(mBroadcastReport.getBand(activeSim).trim());
                    // The band is looked up from the channel number, and the duplex mode then
                    // appends " fdd," or " tdd,", or only " ," when it is neither.
                    switch (RfBand.getGsmBandFromArfcn(mBroadcastReport.getArfcn(activeSim)).getDuplex()) {
                        case RfBand.DUPLEX_FDD:
                            mStringBuilderTitle.append(" ").append("fdd,");
                            break;
                        case RfBand.DUPLEX_TDD:
                            mStringBuilderTitle.append(" ").append("tdd,");
                            break;
                        default:
                            mStringBuilderTitle.append(" ").append(",");
                    }
                    // Channel and cell id are appended only when they are non-negative and not
                    // Integer.MAX_VALUE.
                    if (mBroadcastReport.getArfcn(activeSim) >= 0 && mBroadcastReport.getArfcn(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" arfcn:").append(mBroadcastReport.getArfcn(activeSim));

                    if (mBroadcastReport.getCid(activeSim) >= 0 && mBroadcastReport.getCid(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" cid:").append(mBroadcastReport.getCid(activeSim));
                    break;
                case 2: // WCDMA
                    // EcNo appears only for values strictly between -160 and 0; the value goes
                    // through CellTools.ecnoNormalize and is then divided by 10.
                    if (mBroadcastReport.getRsrq(activeSim) < 0 && mBroadcastReport.getRsrq(activeSim) > -160)
                        mStringBuilderNotification.append("  EcNo:").append(Float.toString(CellTools.ecnoNormalize(mBroadcastReport.getRsrq(activeSim)) / 10.0F));

                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                        mStringBuilderTitle.append("WCDMA");
                    else
                        mStringBuilderTitle.append("U").append(mBroadcastReport.getBand(activeSim).trim());

                    switch (RfBand.getUmtsBandFromArfcn(mBroadcastReport.getArfcn(activeSim)).getDuplex()) {
                        case RfBand.DUPLEX_FDD:
                            mStringBuilderTitle.append(" ").append("fdd,");
                            break;
                        case RfBand.DUPLEX_TDD:
                            mStringBuilderTitle.append(" ").append("tdd,");
                            break;
                        default:
                            mStringBuilderTitle.append(" ").append(",");
                    }
                    if (mBroadcastReport.getArfcn(activeSim) >= 0 && mBroadcastReport.getArfcn(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" arfcn:").append(mBroadcastReport.getArfcn(activeSim));

                    if (mBroadcastReport.getCid(activeSim) >= 0 && mBroadcastReport.getCid(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" cid:").append(mBroadcastReport.getCid(activeSim));
                    break;
                case 3: // LTE
                    if (mBroadcastReport.getRsrq(activeSim) < 0 && mBroadcastReport.getRsrq(activeSim) > -50)
                        mStringBuilderNotification.append("  rsrq:").append(mBroadcastReport.getRsrq(activeSim));
                    // RSSNR appears only strictly between -500 and 300 and is divided by the
                    // correction factor from settings before it is shown.
                    if (mBroadcastReport.getRssnr(activeSim) < 300 && mBroadcastReport.getRssnr(activeSim) > -500)
                        mStringBuilderNotification.append(" rssnr:").append(Float.toString(mBroadcastReport.getRssnr(activeSim) / mSettings.getRssnrCorrection()));

                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                        mStringBuilderTitle.append("LTE");
                    else
                        mStringBuilderTitle.append("L").append(mBroadcastReport.getBand(activeSim).trim());

                    switch (RfBand.getLteBandFromArfcn(mBroadcastReport.getArfcn(activeSim)).getDuplex()) {
                        case RfBand.DUPLEX_FDD:
                            mStringBuilderTitle.append(" ").append("fdd,");
                            break;
                        case RfBand.DUPLEX_TDD:
                            mStringBuilderTitle.append(" ").append("tdd,");
                            break;
                        default:
                            mStringBuilderTitle.append(" ").append(",");
                    }
                    if (mBroadcastReport.getArfcn(activeSim) >= 0 && mBroadcastReport.getArfcn(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" arfcn:").append(mBroadcastReport.getArfcn(activeSim));

                    if (mBroadcastReport.getNodeId(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" eNb:").append(mBroadcastReport.getNodeId(activeSim));

                    if (mBroadcastReport.getCid(activeSim) >= 0 && mBroadcastReport.getCid(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" cid:").append(mBroadcastReport.getCid(activeSim));
                    break;
                case 4: // CDMA
                    // Both CDMA values are kept in tenths: -85 is shown as -8.5, and values
                    // outside -500 to 0 (both exclusive) are left out.
                    if (mBroadcastReport.getRsrq(activeSim) < 0 && mBroadcastReport.getRsrq(activeSim) > -500)
                        mStringBuilderNotification.append("  EcIo:").append(Float.toString((float)mBroadcastReport.getRsrq(activeSim) / 10));
                    if (mBroadcastReport.getEcIoEv(activeSim) < 0 && mBroadcastReport.getEcIoEv(activeSim) > -500)
                        mStringBuilderNotification.append(" EcIoEv:").append(Float.toString((float)mBroadcastReport.getEcIoEv(activeSim) / 10));

                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                        mStringBuilderTitle.append("CDMA");
                    else
                        mStringBuilderTitle.append("C").append(mBroadcastReport.getBand(activeSim).trim());
                    // CDMA has no band-from-channel lookup here, so only " ," is appended in place
                    // of a duplex mode.
                    mStringBuilderTitle.append(" ").append(",");

                    if (mBroadcastReport.getArfcn(activeSim) >= 0 && mBroadcastReport.getArfcn(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" arfcn:").append(mBroadcastReport.getArfcn(activeSim));

                    if (mBroadcastReport.getCid(activeSim) >= 0 && mBroadcastReport.getCid(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" cid:").append(mBroadcastReport.getCid(activeSim));
                    break;
                case 5: // NR
                    // RSRQ and SINR both prefer the CSI value and fall back to the SS value when
                    // the CSI value is Integer.MAX_VALUE; SINR is shown only within -23 to 40.
                    nrRsrq = mBroadcastReport.getCsiRsrq(activeSim) == Integer.MAX_VALUE ? mBroadcastReport.getSsRsrq(activeSim) : mBroadcastReport.getCsiRsrq(activeSim);
                    sinr = mBroadcastReport.getCsiSinr(activeSim) == Integer.MAX_VALUE ? mBroadcastReport.getSsSinr(activeSim) : mBroadcastReport.getCsiSinr(activeSim);
                    if (nrRsrq < 0)
                        mStringBuilderNotification.append("  rsrq:").append(nrRsrq);
                    if (sinr >= -23 && sinr <= 40)
                        mStringBuilderNotification.append(" sinr:").append(Integer.toString(sinr));

                    if (mBroadcastReport.getNrBand(activeSim).equals(Integer.toString(-1)))
                        mStringBuilderTitle.append("NR");
                    else
                        mStringBuilderTitle.append("N").append(mBroadcastReport.getNrBand(activeSim).trim());

                    switch (RfBand.getNrBandFromArfcn(mBroadcastReport.getNrArfcn(activeSim)).getDuplex()) {
                        case RfBand.DUPLEX_FDD:
                            mStringBuilderTitle.append(" ").append("fdd,");
                            break;
                        case RfBand.DUPLEX_TDD:
                            mStringBuilderTitle.append(" ").append("tdd,");
                            break;
                        default:
                            mStringBuilderTitle.append(" ").append(",");
                    }
                    if (mBroadcastReport.getNrArfcn(activeSim) >= 0 && mBroadcastReport.getNrArfcn(activeSim) != Integer.MAX_VALUE)
                        mStringBuilderTitle.append(" arfcn:").append(mBroadcastReport.getNrArfcn(activeSim));

                    // Long.MAX_VALUE and negative NCI values mean no cell identity, and then gNB
                    // and cid are left out.
                    if (mBroadcastReport.getNrNci(activeSim) >= 0L && mBroadcastReport.getNrNci(activeSim) != Long.MAX_VALUE) {
                        // The NCI is split at the gNB length from settings: with length 24 the
                        // divisor is 2^12 = 4096, so NCI 123456789 gives gNB 30140 and cid 3349;
                        // with length 36 the divisor is 1, so the whole NCI becomes the gNB and
                        // cid is 0.
                        int divisor = (int) Math.pow(2, 36 - mSettings.getgNbLength());
                        mStringBuilderTitle.append(" gNB:").append(mBroadcastReport.getNrNci(activeSim) / divisor).append(" cid:").append(mBroadcastReport.getNrNci(activeSim) % divisor);
                    }
                    break;
            }
        } else {
            iconResourceId = R.drawable.ic_clear_white_24dp;
        }
        showSignalNotification(mStringBuilderTitle.toString(), mStringBuilderNotification.toString(), iconResourceId);
    }

    /**
     * Builds the compact group-summary notification for wear from the same report: a title such as
     * "1:L7,ch:3050" then "eNb:500,cid:12" on a second line, and text with the operator names and
     * quality figures.
     */
    private void generateWearNotification() {
        mStringBuilderTitle.setLength(0);
        mStringBuilderNotification.setLength(0);

        int activeSim = 0;
        if (mSettings != null && mSettings.isGoogleDualSim()) {
            activeSim = mSettings.getActiveSim();
        } else {
            activeSim = 1;
        }

        // The title starts with the bare SIM number, with no "SIM" prefix.
        mStringBuilderTitle.append(activeSim).append(":");

        int signal;
        int nrRsrq;
        int sinr;
        int iconResourceId;
        // For a SIM that is not ready, the title stays "n:", the text is empty and the clear icon
        // is used.
        if (mBroadcastReport.getSimState(activeSim) == 5) {

            // Same signal choice as the phone notification: the NR CSI or SS RSRP, otherwise
            // getRssi.
            signal = mBroadcastReport.getTech(activeSim) == 5 ? (mBroadcastReport.getCsiRsrp(activeSim) == Integer.MAX_VALUE ? mBroadcastReport.getSsRsrp(activeSim) : mBroadcastReport.getCsiRsrp(activeSim)) : mBroadcastReport.getRssi(activeSim);
            iconResourceId = SignalStrengthIcon.getIcon(signal);

            // Operator names equal to "-1" become "----"; slot 1 uses "/" as separator, and slot 2
            // uses " / " when a name is known.
            if (activeSim == 1)
                if (!mBroadcastOperatorName1.equals(Integer.toString(-1)))
                    mStringBuilderNotification.append(mBroadcastOperatorName1).append("/");
                else mStringBuilderNotification.append("----/");
            else
            if (!mBroadcastOperatorName2.equals(Integer.toString(-1)))
                mStringBuilderNotification.append(mBroadcastOperatorName2).append(" / ");
            else mStringBuilderNotification.append("----/");

            if (!mBroadcastReport.getNetOpName(activeSim).equals(Integer.toString(-1)))
                mStringBuilderNotification.append(mBroadcastReport.getNetOpName(activeSim));
            else mStringBuilderNotification.append("----");

            // Only the technology and band go into this switch; the channel and cell ids are added
            // once after it for every technology.
            switch (mBroadcastReport.getTech(activeSim)) {
                case 1: // GSM
                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                            mStringBuilderTitle.append("GSM");
                    else
                        mStringBuilderTitle.append("G").append(mBroadcastReport.getBand(activeSim).trim());
                    break;
                case 2: // WCDMA
                    if (mBroadcastReport.getRsrq(activeSim) < 0 && mBroadcastReport.getRsrq(activeSim) > -160)
                        mStringBuilderNotification.append("  EcNo:").append(Float.toString(CellTools.ecnoNormalize(mBroadcastReport.getRsrq(activeSim)) / 10.0F));

                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                            mStringBuilderTitle.append("WCDMA");
                    else
                        mStringBuilderTitle.append("U").append(mBroadcastReport.getBand(activeSim).trim());
                    break;
                case 3: // LTE
                    if (mBroadcastReport.getRsrq(activeSim) < 0 && mBroadcastReport.getRsrq(activeSim) > -50)
                        mStringBuilderNotification.append("  rsrq:").append(mBroadcastReport.getRsrq(activeSim));
                    if (mBroadcastReport.getRssnr(activeSim) < 300 && mBroadcastReport.getRssnr(activeSim) > -500)
                        mStringBuilderNotification.append(" rssnr:").append(Float.toString(mBroadcastReport.getRssnr(activeSim) / mSettings.getRssnrCorrection()));

                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                            mStringBuilderTitle.append("LTE");
                    else
                        mStringBuilderTitle.append("L").append(mBroadcastReport.getBand(activeSim).trim());
                    break;
                case 4: // CDMA
                    if (mBroadcastReport.getRsrq(activeSim) < 0 && mBroadcastReport.getRsrq(activeSim) > -500)
                        mStringBuilderNotification.append("  EcIo:").append(Float.toString((float)mBroadcastReport.getRsrq(activeSim) / 10));
                    if (mBroadcastReport.getEcIoEv(activeSim) < 0 && mBroadcastReport.getEcIoEv(activeSim) > -500)
                        mStringBuilderNotification.append(" EcIoEv:").append(Float.toString((float)mBroadcastReport.getEcIoEv(activeSim) / 10));

                    if (mBroadcastReport.getBand(activeSim).equals(Integer.toString(-1)))
                            mStringBuilderTitle.append("CDMA");
                    else
                        mStringBuilderTitle.append("C").append(mBroadcastReport.getBand(activeSim).trim());
                    break;
                case 5: // NR
                    nrRsrq = mBroadcastReport.getCsiRsrq(activeSim) == Integer.MAX_VALUE ? mBroadcastReport.getSsRsrq(activeSim) : mBroadcastReport.getCsiRsrq(activeSim);
                    sinr = mBroadcastReport.getCsiSinr(activeSim) == Integer.MAX_VALUE ? mBroadcastReport.getSsSinr(activeSim) : mBroadcastReport.getCsiSinr(activeSim);
                    if (nrRsrq < 0)
                        mStringBuilderNotification.append("  rsrq:").append(nrRsrq);
                    if (sinr >= -23 && sinr <= 40)
                        mStringBuilderNotification.append(" sinr:").append(Integer.toString(sinr));

                    if (mBroadcastReport.getNrBand(activeSim).equals(Integer.toString(-1)))
                        mStringBuilderTitle.append("NR");
                    else
                        mStringBuilderTitle.append("N").append(mBroadcastReport.getNrBand(activeSim).trim());
                    break;
            }
            // The comma follows the technology even when the code matched no case.
            mStringBuilderTitle.append(",");
            // NR takes its channel and NCI from the NR getters, while the other technologies use
            // getArfcn and getCid.
            if (mBroadcastReport.getTech(activeSim) == 5) {
                if (mBroadcastReport.getNrArfcn(activeSim) >= 0 && mBroadcastReport.getNrArfcn(activeSim) != Integer.MAX_VALUE)
                    mStringBuilderTitle.append("ch:").append(mBroadcastReport.getNrArfcn(activeSim));

                mStringBuilderTitle.append("\n");

                // Same split of the NCI into gNB and cid as in the phone notification, with a
                // comma in place of the space before cid.
                if (mBroadcastReport.getNrNci(activeSim) >= 0L && mBroadcastReport.getNrNci(activeSim) != Long.MAX_VALUE) {
                    int divisor = (int) Math.pow(2, 36 - mSettings.getgNbLength());
                    mStringBuilderTitle.append("gNB:").append(mBroadcastReport.getNrNci(activeSim) / divisor).append(",cid:").append(mBroadcastReport.getNrNci(activeSim) % divisor);
                }
            } else {
                if (mBroadcastReport.getArfcn(activeSim) >= 0 && mBroadcastReport.getArfcn(activeSim) != Integer.MAX_VALUE)
                    mStringBuilderTitle.append("ch:").append(mBroadcastReport.getArfcn(activeSim));

                // Only LTE adds the eNb line; the other technologies get a bare line break before
                // the cid.
                if (mBroadcastReport.getTech(activeSim) == 3 && mBroadcastReport.getNodeId(activeSim) != Integer.MAX_VALUE)
                    mStringBuilderTitle.append("\neNb:").append(mBroadcastReport.getNodeId(activeSim)).append(",");
                else mStringBuilderTitle.append("\n");

                if (mBroadcastReport.getCid(activeSim) >= 0 && mBroadcastReport.getCid(activeSim) != Integer.MAX_VALUE)
                    mStringBuilderTitle.append("cid:").append(mBroadcastReport.getCid(activeSim));
            }
        } else {
            iconResourceId = R.drawable.ic_clear_white_24dp;
        }
        showWearSignalNotification(mStringBuilderTitle.toString(), mStringBuilderNotification.toString(), iconResourceId);
    }

    /**
     * Handles each start request: it goes foreground when allowed, chooses the data source,
     * registers receivers as needed and then acts on the initiator code.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent means the system recreated the sticky service, and it is treated as
        // SERVICE_NULL_INTENT_START.
        int initiator = SERVICE_NULL_INTENT_START;
        if (intent != null) {
            initiator = intent.getIntExtra(SERVICE_INITIATOR, 0);
        }

        // While a stop is pending, the request is not processed; unless the close was forced, the
        // same initiator is resent after 100 ms.
        if (isStopping) {
            if (!isForceClose) {
                final Intent restartIntent = new Intent(mContext.getApplicationContext(), DataService.class);
                restartIntent.putExtra(DataService.SERVICE_INITIATOR, initiator);

                mHandlerMain.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startService(restartIntent);
                    }
                }, 100);
            }
            return START_STICKY;
        }

        // Before Android M there is no battery-optimization check, so the service counts as
        // exempt.
        boolean isIgnoringOptimizations = true;
        if (App.isAndroidM) {
            isIgnoringOptimizations = mPowerManager.isIgnoringBatteryOptimizations(getPackageName());
        }

        // Goes foreground only for a real start intent on O and later; on S and later it also
        // requires an exemption from battery optimizations.
        if (intent != null && App.isAndroidO
                && (isIgnoringOptimizations || !App.isAndroidS))
            goForeground();

        // When monitoring is running the online source is used, otherwise the content source.
        if (mSettings.isMonitoringRunning()) {
            mDataSource = OnLineDataSource.getInstance(mContext.getApplicationContext());
        } else {
            mDataSource = ContentDataSource.getInstance(mContext.getApplicationContext());
        }

        // Ids of placed widgets for each of the four providers; an empty array means none of that
        // kind is on the home screen.
        int[] widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetTwoOne.class));
        int[] widgetTwoOneVerticalIds = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetTwoOneDual.class));
        int[] widgetFourIds = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetFourOne.class));
        int[] widgetFourVerticalIds = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetFourOneDual.class));

        // The cell receiver is registered on a start only when a signal notification, loss polling
        // or at least one widget will use its output.
        if (mSettings.isNotification() || isLossPollingActive() || !isWidgetsNotPresent(widgetIds, widgetTwoOneVerticalIds, widgetFourIds, widgetFourVerticalIds)) {
            ContextCompat.registerReceiver(this, mCellBroadcastReceiver, new IntentFilter("ru.draritix.netmonitorpro.action.CELL_DATA"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Brings the SERVICE_STATE receiver in line with the current loss settings on every start.
        updateServiceStateReceiver();

        switch (initiator) {
            // A manual start from the app also sets location listeners and sets isFirstStart for
            // an early first request.
            case SERVICE_MANUAL_START:
                startCollectData(true);
                isAppOn = true;
                isFirstStart = true;
                break;
            // Ignored while recording is running; otherwise sessions are cleared, and the service
            // stops only when no widget, signal notification or loss polling still needs it.
            case SERVICE_MANUAL_STOP_FROM_APP:
                if (!mSettings.isDataRecordingRunning()) {
                    clearSessionsActiveState();
                    if (isWidgetsNotPresent(widgetIds, widgetTwoOneVerticalIds, widgetFourIds, widgetFourVerticalIds)
                            && !mSettings.isNotification()
                            && !isLossPollingActive()) {
                        isStopping = true;
                        stopSelf();
                    } else {
                        startCollectData(false);
                        isAppOn = false;
                    }

                }
                break;
            // The notification's stop button always ends recording, then follows the same
            // stop-or-continue rule as a stop from the app.
            case SERVICE_STOP_FROM_NOTIFICATION:
                clearSessionsActiveState();
                mSettings.setDataRecordingRunning(false);

                // Sent without a target package, so any receiver registered for BROADCAST_STOP can
                // get it.
                Intent intentSendBroadcast = new Intent();
                intentSendBroadcast.setAction(BROADCAST_STOP);
                sendBroadcast(intentSendBroadcast);

                if (isWidgetsNotPresent(widgetIds, widgetTwoOneVerticalIds, widgetFourIds, widgetFourVerticalIds)
                        && !mSettings.isNotification()
                        && !isLossPollingActive()) {
                    isStopping = true;
                    stopSelf();
                } else {
                    startCollectData(false);
                }
                break;
            // A forced stop also sets isForceClose, which blocks both the delayed restart and the
            // restart alarm.
            case SERVICE_MANUAL_STOP_FORCED:
                isForceClose = true;
                isStopping = true;
                stopSelf();
                break;
            // A widget stop ends the service only when nothing at all still needs it; otherwise
            // collection continues without location listeners.
            case SERVICE_MANUAL_STOP_FROM_WIDGET:
                if (!mSettings.isDataRecordingRunning()
                        && !mSettings.isNotification()
                        && !isLossPollingActive()
                        && isWidgetsNotPresent(widgetIds, widgetTwoOneVerticalIds, widgetFourIds, widgetFourVerticalIds)) {
                    clearSessionsActiveState();
                    isStopping = true;
                    stopSelf();
                } else {
                    startCollectData(false);
                }
                break;
            // Covers the widget, boot, task-killed and null-intent starts, as well as an unknown
            // or missing initiator.
            default:
                startCollectData(false);
                break;
        }

        // START_STICKY lets the system recreate the service later, which arrives here as a null
        // intent.
        return START_STICKY;
    }

    /**
     * True only when all four widget id arrays are empty.
     */
    private boolean isWidgetsNotPresent(int[] widgetIds, int[] widgetTwoOneVerticalIds, int[] widgetFourIds, int[] widgetFourVerticalIds) {
        return (widgetIds.length == 0) && (widgetFourIds.length == 0) && (widgetTwoOneVerticalIds.length == 0) && (widgetFourVerticalIds.length == 0);
    }

    /**
     * Re-attaches the signal listener, releasing it first so that two listeners are never
     * attached, and drops any held wake lock before the init method makes a new one.
     */
    private void startCollectData(boolean asLocReceiver) {

        if (mCellDataProcessor != null) {
            mCellDataProcessor.releaseSignalListener();
            mCellDataProcessor.setSignalListener();
        }

        // Both init methods overwrite mWakeLock, so a lock still held here would otherwise never
        // be released.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        if (mSettings.isDataRecordingRunning()) {
            initForRecording();
        } else {
            // Outside recording, sessions are cleared whenever monitoring is not running.
            if (!mSettings.isMonitoringRunning()) {
                clearSessionsActiveState();
            }
            initForMonitoring(asLocReceiver);
        }
    }

    /**
     * Uses a fresh handler on the background looper so the session stop still runs when polling is
     * stopped and mHandler is null.
     */
    private void clearSessionsActiveState() {

        ServiceHandler serviceHandler = new ServiceHandler(mHandlerThread.getLooper());

        serviceHandler.post(mStopSessionsRunnable);
    }

    /**
     * Sets or releases location listeners only when their state differs from asLocReceiver, then
     * polls only while the screen is on or loss polling runs, and removes the recording
     * notification.
     */
    private void initForMonitoring(boolean asLocReceiver) {

        if (mCellDataProcessor != null) {
            if (isLocReceiverRegistred) {
                if (!asLocReceiver) {
                    isLocReceiverRegistred = false;
                    mCellDataProcessor.releaseLocationListeners();
                }
            } else {
                if (asLocReceiver) {
                    mCellDataProcessor.setLocationListeners();
                    isLocReceiverRegistred = true;
                }
            }
        }

        // Loss polling holds a partial wake lock so the timer keeps requesting data while the
        // screen is off.
        if (isLossPollingActive()) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }

        // With the screen off and no loss polling, nothing is polled until the screen receiver
        // restarts the timer.
        if (mPowerManager.isInteractive() || isLossPollingActive()) {
            startPeriodicalTimer();
            getData();
        }

        // On O and later the recording notification is a normal notification and is cancelled;
        // before O it was the foreground notification, so foreground is dropped instead.
        if (App.isAndroidO) {
            if (mNotificationManager != null)
                mNotificationManager.cancel(NOTIFICATION);
        } else {
            stopForeground(true);
        }
    }

    /**
     * Recording always sets location listeners, holds a wake lock (screen-dim or partial, as
     * settings choose) and polls with the screen on or off.
     */
    private void initForRecording() {

        if (mCellDataProcessor != null && !isLocReceiverRegistred) {
            mCellDataProcessor.setLocationListeners();
            isLocReceiverRegistred = true;
        }

        if (mSettings.isDimmed()) {
            showNotification(getText(R.string.notif_text_dimmed));
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        } else {
            showNotification(getText(R.string.notif_text));
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }

        mWakeLock.acquire();

        startPeriodicalTimer();
    }

    /**
     * When the app's task is swiped away and the close was not forced, schedules a start with
     * SERVICE_TASK_KILLED about 3 s later.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.e(TAG, "onTaskRemoved ");

        if (!isForceClose) {
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

            boolean isIgnoringOptimizations = true;
            if (App.isAndroidM) {
                isIgnoringOptimizations = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName());
            }
            Intent intent = new Intent(getApplicationContext(), DataService.class);
            intent.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_TASK_KILLED);

            PendingIntent pendingIntent;
            // Uses a foreground-service PendingIntent under the same conditions that let
            // onStartCommand go foreground, and a plain service PendingIntent otherwise.
            if (App.isAndroidO
                    && (isIgnoringOptimizations || !App.isAndroidS))
                pendingIntent = PendingIntent.getForegroundService(getApplicationContext(), PI_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
            else
                pendingIntent = PendingIntent.getService(getApplicationContext(), PI_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);

            // On S and later without a battery-optimization exemption, no alarm is set and the
            // service is not brought back.
            if (isIgnoringOptimizations || !App.isAndroidS)
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000L, pendingIntent);
        }
    }

    /**
     * From Android 8 on, SERVICE_STATE reaches no manifest receiver, so loss alerts of mode 1 are
     * received here while the service runs.
     */
    private void updateServiceStateReceiver() {
        boolean isNeeded = App.isAndroidO && mSettings != null
                && mSettings.isNetworkLossNotification()
                && mSettings.getNetworkLossNotificationMode() == Settings.NETWORK_LOSS_NOTIFICATION_MODE_BROADCAST;
        // Registers or unregisters only when the needed state changes, so the receiver is never
        // registered twice or unregistered when absent.
        if (isNeeded && mServiceStateReceiver == null) {
            mServiceStateReceiver = new ServiceStateReceiver();
            ContextCompat.registerReceiver(this, mServiceStateReceiver, new IntentFilter("android.intent.action.SERVICE_STATE"), ContextCompat.RECEIVER_EXPORTED);
        } else if (!isNeeded && mServiceStateReceiver != null) {
            unregisterReceiver(mServiceStateReceiver);
            mServiceStateReceiver = null;
        }
    }

    /**
     * True only when loss notification is on in polling mode, where loss is detected from
     * CELL_DATA readings by checkNetworkLoss.
     */
    private boolean isLossPollingActive() {
        return mSettings != null
                && mSettings.isNetworkLossNotification()
                && mSettings.getNetworkLossNotificationMode() == Settings.NETWORK_LOSS_NOTIFICATION_MODE_POLLING;
    }

    /**
     * Releases everything the service set up: the preference listener, the receivers, the signal
     * and location listeners, the timer and background thread, the notifications and the wake
     * lock.
     */
    @Override
    public void onDestroy() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

        // The cell receiver may never have been registered or may already be unregistered, so the
        // exception from unregisterReceiver is caught.
        if (mCellBroadcastReceiver != null) {
            try {
                unregisterReceiver(mCellBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mScreenBroadcastReceiver != null) {
            try {
                unregisterReceiver(mScreenBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mServiceStateReceiver != null) {
            unregisterReceiver(mServiceStateReceiver);
            mServiceStateReceiver = null;
        }

        if (mCellDataProcessor != null) {
            mCellDataProcessor.releaseSignalListener();
            if (isLocReceiverRegistred) {
                mCellDataProcessor.releaseLocationListeners();
                isLocReceiverRegistred = false;
            }
        }

        // Stops the timer before the looper quits; quitSafely still runs messages already due and
        // drops those posted for later.
        stopPeriodicalTimer();
        if (mHandlerThread != null)
            mHandlerThread.quitSafely();

        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION);
            mNotificationManager.cancel(NOTIFICATION_SS);
            mNotificationManager.cancel(NOTIFICATION_WEAR_SS);
        }

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        super.onDestroy();
    }

    /**
     * Binding is not supported; clients talk to the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the ongoing recording notification with a tap action that opens the app and a stop
     * action that returns to onStartCommand as SERVICE_STOP_FROM_NOTIFICATION.
     */
    private void showNotification(CharSequence messageText) {

        Intent startIntent = new Intent(this, StartActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent.setAction(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntentStart = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE_MAIN_NOTIFICATION, startIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intentStop = new Intent(this, DataService.class);
        intentStop.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_STOP_FROM_NOTIFICATION);

        PendingIntent pendingIntentStop = PendingIntent.getService(getApplicationContext(), 0, intentStop, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ru.draritix.netmonitorpro.REC");

        builder.setTicker(getText(R.string.notif_title))
                .setSmallIcon(R.drawable.ic_network_check_white_24dp)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary_go))
                .setContentTitle(getText(R.string.notif_title))
                .setContentText(messageText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                .setContentIntent(pendingIntentStart)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false)
                .setWhen(0)
                .addAction(R.drawable.ic_stop_white_24dp, getString(R.string.notification_stop), pendingIntentStop);

        Notification notification = builder.build();

        // On O and later the foreground state comes from goForeground, so this is only a
        // notification; before O it makes the service foreground.
        if (App.isAndroidO)
            mNotificationManager.notify(NOTIFICATION, notification);
        else
            startForeground(NOTIFICATION, notification);
    }

    /**
     * Puts the service in the foreground with a generic notification on its own channel; on Q and
     * later the type is taken from the manifest.
     */
    private void goForeground() {

        CharSequence messageText = getString(R.string.notif_fofeground_text);

        Intent startIntent = new Intent(this, StartActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent.setAction(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntentStart = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE_MAIN_NOTIFICATION, startIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ru.draritix.netmonitorpro.FOREGROUND");

        builder.setTicker(getText(R.string.notif_title))
                .setSmallIcon(R.drawable.ic_network_check_white_24dp)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary_go))
                .setContentTitle(getText(R.string.notif_title))
                .setContentText(messageText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                .setContentIntent(pendingIntentStart)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false)
                .setWhen(0);

        Notification notification = builder.build();

        if (App.isAndroidQ) {
            startForeground(NOTIFICATION_FOREGROUND, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
        } else {
            startForeground(NOTIFICATION_FOREGROUND, notification);
        }
    }

    /**
     * Posts the ongoing signal notification as a child of GROUP_SS; reusing NOTIFICATION_SS
     * updates it in place on each reading.
     */
    private void showSignalNotification(CharSequence messageTitle, CharSequence messageText, int icon) {

        Intent startIntent = new Intent(this, StartActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent.setAction(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntentStart = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE_SS_NOTIFICATION, startIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ru.draritix.netmonitorpro.SS");

        builder.setTicker(getText(R.string.notif_title))
                .setSmallIcon(icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary_go))
                .setContentTitle(messageTitle)
                .setContentText(messageText)
                .setContentIntent(pendingIntentStart)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false)
                .setWhen(0)
                .setGroup(GROUP_SS)
                .setGroupSummary(false);

        Notification notification = builder.build();

        mNotificationManager.notify(NOTIFICATION_SS, notification);
    }

    /**
     * Posts the group summary with no tap action and not ongoing, and gives it a fixed when time
     * so every update carries the same timestamp.
     */
    private void showWearSignalNotification(CharSequence messageTitle, CharSequence messageText, int icon) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ru.draritix.netmonitorpro.SS");

        builder.setTicker(getText(R.string.notif_title))
                .setSmallIcon(icon)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary_go))
                .setContentTitle(messageTitle)
                .setContentText(messageText)
                .setAutoCancel(false)
                .setOngoing(false)
                .setShowWhen(false)
                .setWhen(Time.valueOf(MIDNIGHT).getTime())
                .setGroup(GROUP_SS)
                .setGroupSummary(true);

        Notification notification = builder.build();

        mNotificationManager.notify(NOTIFICATION_WEAR_SS, notification);
    }

    /**
     * The screen counts as on when the device is interactive.
     */
    private boolean isScreenOn() {
        return mPowerManager.isInteractive();
    }

    /**
     * Keeps the timer and the receivers in step with settings changed while the service runs.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged " + key);
        // The new timer is not started here; if one is running, its onFinish calls restartTimer on
        // the field, so the new interval applies from the next cycle.
        if (key.equals("SamplingInterval")) {
            initSamplingIntervalAndTimer();
        }

        // Loss settings switch between the SERVICE_STATE receiver and the cell receiver; the cell
        // receiver is unregistered only when the signal notification is also off.
        if (key.equals("NetworkLossNotification") || key.equals("NetworkLossNotificationMode")) {
            updateServiceStateReceiver();
            if (mSettings != null) {
                if (isLossPollingActive()) {
                    ContextCompat.registerReceiver(this, mCellBroadcastReceiver, new IntentFilter("ru.draritix.netmonitorpro.action.CELL_DATA"), ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    if (mCellBroadcastReceiver != null && !mSettings.isNotification()) {
                        try {
                            unregisterReceiver(mCellBroadcastReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Turning the signal notification on registers the cell receiver; turning it off
        // unregisters the receiver unless loss polling still needs it, and clears both signal
        // notifications.
        if (key.equals("SignalStrengthNotification")) {
            if (mSettings != null) {
                if (mSettings.isNotification()) {
                    ContextCompat.registerReceiver(this, mCellBroadcastReceiver, new IntentFilter("ru.draritix.netmonitorpro.action.CELL_DATA"), ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    if (mCellBroadcastReceiver != null && !isLossPollingActive()) {
                        try {
                            unregisterReceiver(mCellBroadcastReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(NOTIFICATION_SS);
                        mNotificationManager.cancel(NOTIFICATION_WEAR_SS);
                    }
                }
            }
        }

        // Turning off the wear option removes only the group summary; the phone notification
        // stays.
        if (key.equals("SignalStrengthNotificationOnWear")) {
            if (mSettings != null) {
                if (!mSettings.isNotificationWear()) {
                    if (mNotificationManager != null)
                        mNotificationManager.cancel(NOTIFICATION_WEAR_SS);
                }
            }
        }
    }
}
