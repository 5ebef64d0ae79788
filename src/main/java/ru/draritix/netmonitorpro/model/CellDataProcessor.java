package ru.draritix.netmonitorpro.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import ru.draritix.netmonitorpro.App;

/**
 * Process-wide source of cell data. Nothing is pushed to callers: DataService's sampling timer
 * calls getCellData, then takes the new Report, the two neighbour lists and the SIM operator names.
 * Each sample polls TelephonyManager, SubscriptionManager and LocationManager; what the telephony
 * and location listeners deliver is kept only as a fallback for values a poll does not return.
 * <p>
 * Slots are 0-based here (getSimOperatorName/Code, getNeighbors()[i]) and 1-based in Report.
 * Unknown values are Integer.MAX_VALUE, Long.MAX_VALUE for the NR cell id and "-1" for strings.
 * Every public method is synchronized: the listeners run on the main thread, sampling on the data
 * service's worker thread and session creation on either.
 */
public class CellDataProcessor {

    private static final String TAG = "CellDataProcessor";

    private static final String UNKNOWN = "-1";
    private static final int MAX = Integer.MAX_VALUE;
    /** NR_STATE_CONNECTED of the hidden NetworkRegistrationInfo: an NR leg is in use (NSA). */
    private static final int NR_STATE_CONNECTED = 3;
    /** A fix older than two minutes on the elapsed-realtime clock counts as no location. */
    private static final long LOCATION_MAX_AGE_NS = 120L * 1000 * 1000 * 1000;
    private static final long LOCATION_MIN_TIME_MS = 1000;

    private static CellDataProcessor mInstance;

    private final Context mAppContext;
    private final TelephonyManager mTelephonyManager;
    private final SubscriptionManager mSubscriptionManager;
    private final LocationManager mLocationManager;

    private Report mReport = new Report();
    private ArrayList<Neighbor>[] mNeighbors = newNeighborLists();

    // Last values the listeners delivered, per 0-based slot.
    private final ServiceState[] mServiceStates = new ServiceState[2];
    private final SignalStrength[] mSignalStrengths = new SignalStrength[2];
    @SuppressWarnings("unchecked")
    private final List<CellInfo>[] mCellInfos = new List[2];
    private final int[] mOverrideNetworkTypes = new int[2];
    private final ArrayList<SimListener> mSimListeners = new ArrayList<>();

    private Location mLocation;
    private boolean mLocationListenersSet;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            synchronized (CellDataProcessor.this) {
                mLocation = newer(mLocation, location);
            }
        }

        // The three callbacks below are abstract before Android R, so they must be present.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** How one SIM slot is read during one call. */
    private static class Sim {
        int slot;
        int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        TelephonyManager tm;
        int simState;
        boolean present;
        /** Dual-SIM compatibility OLD: hidden per-subscription methods of the default manager. */
        boolean old;
        /** MTK dual SIM: the "...Gemini(slot)" methods of the default manager. */
        boolean mtk;
    }

    private interface Getter<T> {
        T get();
    }

    private CellDataProcessor(Context context) {
        mAppContext = context.getApplicationContext();
        mTelephonyManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        mSubscriptionManager = App.isAndroidLMR1 ? (SubscriptionManager) mAppContext
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) : null;
        mLocationManager = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the application context is kept, so any context may be passed. Creating the instance
     * registers nothing.
     */
    public static synchronized CellDataProcessor getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CellDataProcessor(context);
        }
        return mInstance;
    }

    /**
     * Builds a new Report and new neighbour lists for SIM 1 and, with Google dual SIM support on,
     * SIM 2. That setting follows the phone's active subscriptions from Android 5.1 on. Without
     * it only SIM 1 is read: SIM 2 keeps tech -1 and slots is 1.
     *
     * @param refresh true while the screen is on: also ask the modem for fresh cell info, which
     *                the next samples pick up
     */
    public synchronized void getCellData(boolean refresh) {
        Settings settings = Settings.getInstance(mAppContext);
        if (mSubscriptionManager != null) {
            // Two or more active subscriptions make the phone a dual-SIM one.
            boolean two = safe(mSubscriptionManager::getActiveSubscriptionInfoCount, 0) >= 2;
            if (two != settings.isGoogleDualSim()) settings.setGoogleDualSim(two);
        }
        boolean dualSim = settings.isGoogleDualSim();
        Report report = new Report();
        ArrayList<Neighbor>[] neighbors = newNeighborLists();
        int slots = 0;
        if (mTelephonyManager != null) {
            for (int slot = 0; slot < (dualSim ? 2 : 1); slot++) {
                Sim sim = getSim(slot);
                report.setSimState(slot + 1, sim.simState);
                if (sim.present) {
                    slots |= 1 << slot;
                }
                // SIM 1 is read even without a SIM: a phone may camp on a cell for emergency calls.
                if (sim.present || slot == 0) {
                    fillSlot(report, neighbors[slot], sim, settings.getCompatibilityMethod(),
                            dualSim, refresh);
                }
            }
        }
        report.setSlots(dualSim ? slots : 1);
        fillLocation(report);
        mReport = report;
        mNeighbors = neighbors;
    }

    /** The Report of the last getCellData; a new object per sample, so callers may change it. */
    public synchronized Report getReport() {
        return mReport;
    }

    /** The neighbours of the last getCellData: [0] SIM 1, [1] SIM 2, both never null. */
    public synchronized ArrayList<Neighbor>[] getNeighbors() {
        return mNeighbors;
    }

    /** SIM operator name of the 0-based slot, "-1" when unknown. */
    public synchronized String getSimOperatorName(int slotIndex) {
        String name = isSlotRead(slotIndex) ? simOperatorName(getSim(slotIndex)) : null;
        return isEmpty(name) ? UNKNOWN : name;
    }

    /**
     * SIM MCC+MNC of the 0-based slot, e.g. "25001". Callers parse substring(0, 3) and
     * substring(3) and catch only NumberFormatException, so an unknown code is "---".
     */
    public synchronized String getSimOperatorCode(int slotIndex) {
        String code = isSlotRead(slotIndex) ? simOperatorCode(getSim(slotIndex)) : null;
        return code == null || code.length() < 3 ? "---" : code;
    }

    /**
     * Fills the device and SIM fields of a new session: Android version, device name, the SIM
     * mask and, per SIM, IMEI, software version, SIM operator name and code, serial and IMSI.
     * Values the system does not give out (IMEI, serial and IMSI from Android 10 on) stay null,
     * which the provider stores as "-1".
     */
    public synchronized Session addSessionData(Session session) {
        session.setAndroidVer(Build.VERSION.RELEASE);
        session.setDevName(Build.MANUFACTURER + " " + Build.MODEL);
        boolean dualSim = Settings.getInstance(mAppContext).isGoogleDualSim();
        int slots = 0;
        for (int slot = 0; mTelephonyManager != null && slot < (dualSim ? 2 : 1); slot++) {
            final Sim sim = getSim(slot);
            if (!sim.present && slot > 0) {
                continue;
            }
            if (sim.present) {
                slots |= 1 << slot;
            }
            final int index = slot;
            String imei = dual(String.class, sim, "getDeviceId", index, "getDeviceIdGemini",
                    safe(() -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? mTelephonyManager.getImei(index)
                            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mTelephonyManager.getDeviceId(index)
                            : mTelephonyManager.getDeviceId(), null));
            String devSw = dual(String.class, sim, "getDeviceSoftwareVersion", index, null,
                    safe(sim.tm::getDeviceSoftwareVersion, null));
            String serial = dual(String.class, sim, "getSimSerialNumber", sim.subId,
                    "getSimSerialNumberGemini", safe(sim.tm::getSimSerialNumber, null));
            String imsi = dual(String.class, sim, "getSubscriberId", sim.subId,
                    "getSubscriberIdGemini", safe(sim.tm::getSubscriberId, null));
            String name = simOperatorName(sim);
            String code = simOperatorCode(sim);
            name = isEmpty(name) ? UNKNOWN : name;
            code = isEmpty(code) ? UNKNOWN : code;
            if (slot == 0) {
                session.setImei1(imei);
                session.setDevSw1(devSw);
                session.setSimOpName1(name);
                session.setSimOpCode1(code);
                session.setSimSerial1(serial);
                session.setImsi1(imsi);
            } else {
                session.setImei2(imei);
                session.setDevSw2(devSw);
                session.setSimOpName2(name);
                session.setSimOpCode2(code);
                session.setSimSerial2(serial);
                session.setImsi2(imsi);
            }
        }
        session.setSlots(dualSim ? slots : 1);
        return session;
    }

    /**
     * Registers one listener per SIM that is read, on the main thread. Calling it again replaces
     * the previous listeners. Without location permission the cell info events are left out.
     */
    public synchronized void setSignalListener() {
        releaseSignalListener();
        if (mTelephonyManager == null) {
            return;
        }
        boolean dualSim = Settings.getInstance(mAppContext).isGoogleDualSim();
        for (int slot = 0; slot < (dualSim ? 2 : 1); slot++) {
            Sim sim = getSim(slot);
            if (!sim.present && slot > 0) {
                continue;
            }
            SimListener listener = App.isAndroidQ
                    ? new SimListener(slot, sim.tm, mAppContext.getMainExecutor())
                    : new SimListener(slot, sim.tm);
            int events = PhoneStateListener.LISTEN_SERVICE_STATE
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            try {
                sim.tm.listen(listener, events | PhoneStateListener.LISTEN_CELL_INFO
                        | (App.isAndroidR ? PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED : 0));
            } catch (SecurityException e) {
                sim.tm.listen(listener, events);
            }
            mSimListeners.add(listener);
        }
    }

    public synchronized void releaseSignalListener() {
        for (SimListener listener : mSimListeners) {
            listener.mManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        mSimListeners.clear();
        Arrays.fill(mServiceStates, null);
        Arrays.fill(mSignalStrengths, null);
        Arrays.fill(mCellInfos, null);
        Arrays.fill(mOverrideNetworkTypes, 0);
    }

    /** Requests GPS and network fixes on the main thread. Calling it again changes nothing. */
    public synchronized void setLocationListeners() {
        if (mLocationListenersSet || mLocationManager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                mLocationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME_MS, 0,
                        mLocationListener, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // No such provider on this device, or no location permission.
                Log.e(TAG, "requestLocationUpdates " + provider + ": " + e);
            }
        }
        mLocationListenersSet = true;
    }

    public synchronized void releaseLocationListeners() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationListenersSet = false;
        mLocation = null;
    }

    private boolean isSlotRead(int slotIndex) {
        return mTelephonyManager != null && (slotIndex == 0
                || (slotIndex == 1 && Settings.getInstance(mAppContext).isGoogleDualSim()));
    }

    /**
     * MODERN dual-SIM compatibility reads a SIM through its own TelephonyManager
     * (createForSubscriptionId); OLD and MTK use the default one with per-SIM hidden methods.
     * SIM 2 counts as present only with an active subscription, or for OLD/MTK with a SIM state
     * that shows a card.
     */
    private Sim getSim(final int slot) {
        Settings settings = Settings.getInstance(mAppContext);
        final Sim sim = new Sim();
        sim.slot = slot;
        sim.tm = mTelephonyManager;
        sim.old = settings.getDsCompatibilityMethod() == Settings.DS_COMPATIBILITY_METHOD_OLD;
        sim.mtk = settings.isMtkDualSim();
        SubscriptionInfo info = mSubscriptionManager == null ? null
                : safe(() -> mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot), null);
        if (info != null) {
            sim.subId = info.getSubscriptionId();
            if (!sim.old && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sim.tm = safe(() -> mTelephonyManager.createForSubscriptionId(sim.subId), mTelephonyManager);
            }
        }
        int state = App.isAndroidO ? mTelephonyManager.getSimState(slot)
                : slot == 0 ? mTelephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
        sim.simState = dual(Integer.class, sim, "getSimState", slot, "getSimStateGemini", state);
        sim.present = info != null || (sim.simState != TelephonyManager.SIM_STATE_ABSENT
                && sim.simState != TelephonyManager.SIM_STATE_UNKNOWN
                && (slot == 0 || sim.old || sim.mtk));
        return sim;
    }

    /**
     * For the MTK and OLD dual-SIM ways, the value of the hidden per-SIM method of the default
     * TelephonyManager (MTK first); when the way is not chosen, or the method is gone or gives
     * nothing, the value of the current way.
     */
    private <T> T dual(Class<T> type, Sim sim, String oldMethod, int oldArg, String mtkMethod, T current) {
        T value = null;
        if (sim.mtk && mtkMethod != null) {
            value = ReflectionTools.executeMethodWithInt(type, mTelephonyManager, false, mtkMethod, sim.slot, null);
        }
        if (isEmpty(value) && sim.old && oldMethod != null && oldArg >= 0) {
            value = ReflectionTools.executeMethodWithInt(type, mTelephonyManager, false, oldMethod, oldArg, null);
        }
        return isEmpty(value) ? current : value;
    }

    private String simOperatorName(Sim sim) {
        return dual(String.class, sim, "getSimOperatorNameForPhone", sim.slot, "getSimOperatorNameGemini",
                safe(sim.tm::getSimOperatorName, null));
    }

    private String simOperatorCode(Sim sim) {
        return dual(String.class, sim, "getSimOperatorNumericForPhone", sim.slot, "getSimOperatorGemini",
                safe(sim.tm::getSimOperator, null));
    }

    private void fillSlot(Report report, ArrayList<Neighbor> neighbors, final Sim sim, int method,
                          boolean dualSim, boolean refresh) {
        final int s = sim.slot + 1;
        final TelephonyManager tm = sim.tm;

        ServiceState serviceState = dual(ServiceState.class, sim, "getServiceStateForSubscriber", sim.subId,
                null, App.isAndroidO ? safe(tm::getServiceState, null) : null);
        if (serviceState == null) {
            serviceState = mServiceStates[sim.slot];
        }
        String name = dual(String.class, sim, "getNetworkOperatorName", sim.subId,
                "getNetworkOperatorNameGemini", safe(tm::getNetworkOperatorName, null));
        String code = dual(String.class, sim, "getNetworkOperator", sim.subId,
                "getNetworkOperatorGemini", safe(tm::getNetworkOperator, null));
        boolean roaming = dual(Boolean.class, sim, "isNetworkRoaming", sim.subId, null,
                safe(tm::isNetworkRoaming, false));
        int nrState = -1;
        if (serviceState != null) {
            report.setServiceState(s, serviceState.getState());
            roaming |= serviceState.getRoaming();
            if (isEmpty(name)) name = serviceState.getOperatorAlphaLong();
            if (isEmpty(code)) code = serviceState.getOperatorNumeric();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                report.setCaChBws(s, serviceState.getCellBandwidths());
            }
            nrState = ReflectionTools.executeMethod(Integer.class, serviceState, false, "getNrState", -1);
        }
        int override = mOverrideNetworkTypes[sim.slot];
        if (App.isAndroidR && (override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE)) {
            nrState = NR_STATE_CONNECTED;
        }
        report.setNrState(s, nrState);
        report.setRoaming(s, roaming ? 1 : 0);
        report.setNetOpName(s, isEmpty(name) ? UNKNOWN : name);
        report.setNetOpCode(s, isEmpty(code) ? UNKNOWN : code);
        report.setMncMaster(s, mncOf(simOperatorCode(sim)));

        boolean n = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        int netType = dual(Integer.class, sim, "getDataNetworkType", sim.subId, "getNetworkTypeGemini",
                safe(() -> n ? tm.getDataNetworkType() : tm.getNetworkType(), TelephonyManager.NETWORK_TYPE_UNKNOWN));
        if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN && n) {
            netType = dual(Integer.class, sim, "getVoiceNetworkType", sim.subId, null,
                    safe(tm::getVoiceNetworkType, TelephonyManager.NETWORK_TYPE_UNKNOWN));
        }
        report.setNetType(s, netType);
        report.setCallState(s, dual(Integer.class, sim, "getCallState", sim.subId, "getCallStateGemini",
                safe(() -> App.isAndroidS ? tm.getCallStateForSubscription() : tm.getCallState(), -1)));
        report.setDataState(s, dual(Integer.class, sim, null, -1, "getDataStateGemini",
                safe(tm::getDataState, -1)));
        report.setDataAct(s, dual(Integer.class, sim, null, -1, "getDataActivityGemini",
                safe(tm::getDataActivity, -1)));

        SignalStrength signal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? safe(tm::getSignalStrength, null) : null;
        if (signal == null) {
            signal = mSignalStrengths[sim.slot];
        }
        List<CellInfo> cells = safe(tm::getAllCellInfo, null);
        if (cells == null) {
            cells = mCellInfos[sim.slot];
        }
        if (cells == null) {
            cells = new ArrayList<>();
        }
        if (refresh) {
            requestCellInfoUpdate(sim);
        }

        // Serving cell. MODERN takes identity and signal from CellInfo; COMBINED takes the signal
        // from SignalStrength where it has the same technology, and the cell location when no
        // CellInfo is registered; OLD_V1/OLD_V2 take the identity from the cell location with the
        // signal from the old SignalStrength getters (V1) or its CellSignalStrength list (V2).
        // A cell location the system no longer fills (as for NR) falls back to CellInfo.
        CellInfo serving = findServing(cells, dualSim ? sim.slot : 0, sim.old, code);
        boolean located = false;
        if (method == Settings.COMPATIBILITY_METHOD_OLD_V1 || method == Settings.COMPATIBILITY_METHOD_OLD_V2
                || (method == Settings.COMPATIBILITY_METHOD_COMBINED && serving == null)) {
            located = fillFromCellLocation(report, s, sim, signal, netType,
                    method == Settings.COMPATIBILITY_METHOD_OLD_V1);
        }
        if (!located && serving != null) {
            CellSignalStrength strength = signalOf(serving);
            if (method == Settings.COMPATIBILITY_METHOD_COMBINED && strength != null) {
                CellSignalStrength fresh = findSignal(signal, strength.getClass());
                if (fresh != null) strength = fresh;
            }
            fillIdentity(report, s, serving);
            fillSignal(report, s, strength);
        }
        if (report.getTech(s) != -1 && report.getMcc(s) == MAX && report.getMnc(s) == MAX
                && code != null && code.length() >= 5) {
            // The CDMA identity has no MCC/MNC: the registered network is the serving one.
            report.setMcc(s, parse(code.substring(0, 3)));
            report.setMnc(s, parse(code.substring(3)));
        }
        if (report.getTech(s) == 3 && App.isAndroidQ) {
            fillNrLeg(report, s, signal, cells);
        }

        List<Neighbor> legacy = located && method == Settings.COMPATIBILITY_METHOD_OLD_V1
                ? legacyNeighbors(sim) : null;
        if (legacy != null) {
            neighbors.addAll(legacy);
        } else {
            for (CellInfo cell : cells) {
                if (!cell.isRegistered() && !isSecondary(cell)) {
                    Neighbor neighbor = toNeighbor(cell);
                    if (neighbor != null) neighbors.add(neighbor);
                }
            }
        }
        fillNeighborFields(report, s, neighbors);
    }

    /**
     * The registered cell of the slot. A list normally holds only the SIM's own registered cell.
     * When it holds several (a list shared by both SIMs), the one of the SIM's registered network
     * is taken, or else the n-th belongs to slot n. The NR cell next to a registered LTE cell is
     * the NSA leg, not a serving cell of its own.
     */
    private CellInfo findServing(List<CellInfo> cells, int index, boolean strict, String netOpCode) {
        ArrayList<CellInfo> serving = new ArrayList<>();
        for (CellInfo cell : cells) {
            if (cell.isRegistered() && !isSecondary(cell)) serving.add(cell);
        }
        if (serving.size() > 1 && netOpCode != null && netOpCode.length() >= 5) {
            ArrayList<CellInfo> own = new ArrayList<>();
            for (CellInfo cell : serving) {
                Report r = new Report();
                fillIdentity(r, 1, cell);
                if (r.getMcc1() == parse(netOpCode.substring(0, 3)) && r.getMnc1() == parse(netOpCode.substring(3))) {
                    own.add(cell);
                }
            }
            if (!own.isEmpty() && own.size() < serving.size()) {
                serving = own;
                index = 0;
            }
        }
        boolean lte = false;
        for (CellInfo cell : serving) {
            lte |= cell instanceof CellInfoLte;
        }
        for (int i = serving.size() - 1; lte && i >= 0; i--) {
            if (App.isAndroidQ && serving.get(i) instanceof CellInfoNr) serving.remove(i);
        }
        if (serving.isEmpty() || (strict && index >= serving.size())) {
            return null;
        }
        return serving.get(Math.min(index, serving.size() - 1));
    }

    private static boolean isSecondary(CellInfo cell) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && cell.getCellConnectionStatus() == CellInfo.CONNECTION_SECONDARY_SERVING;
    }

    private static CellSignalStrength signalOf(CellInfo cell) {
        if (cell instanceof CellInfoGsm) return ((CellInfoGsm) cell).getCellSignalStrength();
        if (cell instanceof CellInfoWcdma) return ((CellInfoWcdma) cell).getCellSignalStrength();
        if (cell instanceof CellInfoLte) return ((CellInfoLte) cell).getCellSignalStrength();
        if (cell instanceof CellInfoCdma) return ((CellInfoCdma) cell).getCellSignalStrength();
        if (App.isAndroidQ && cell instanceof CellInfoNr) return ((CellInfoNr) cell).getCellSignalStrength();
        return null;
    }

    /** The first signal of the given class in a SignalStrength (Android 10+), or null. */
    private static CellSignalStrength findSignal(SignalStrength signal, Class<?> type) {
        if (signal == null || type == null || !App.isAndroidQ) {
            return null;
        }
        for (CellSignalStrength strength : signal.getCellSignalStrengths()) {
            if (type.isInstance(strength)) return strength;
        }
        return null;
    }

    private static Class<?> signalClass(int tech) {
        switch (tech) {
            case 1:
                return CellSignalStrengthGsm.class;
            case 2:
                return CellSignalStrengthWcdma.class;
            case 3:
                return CellSignalStrengthLte.class;
            case 4:
                return CellSignalStrengthCdma.class;
            default:
                return null;
        }
    }

    /** Tech, network identity, channel and band of a cell. */
    private void fillIdentity(Report r, int s, CellInfo cell) {
        boolean n = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        boolean p = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            r.setTech(s, 1);
            r.setMcc(s, p ? parse(id.getMccString()) : id.getMcc());
            r.setMnc(s, p ? parse(id.getMncString()) : id.getMnc());
            r.setLacTac(s, id.getLac());
            r.setCid(s, id.getCid());
            if (n) {
                r.setBsicPscPci(s, id.getBsic());
                r.setArfcn(s, id.getArfcn());
            }
            r.setBand(s, bandName(1, r.getArfcn(s), null));
        } else if (cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            r.setTech(s, 2);
            r.setMcc(s, p ? parse(id.getMccString()) : id.getMcc());
            r.setMnc(s, p ? parse(id.getMncString()) : id.getMnc());
            r.setLacTac(s, id.getLac());
            // The 28-bit UTRAN cell id is the RNC id (high 12 bits) and the cell id (low 16).
            int ci = id.getCid();
            if (ci != MAX && ci >= 0) {
                r.setNodeId(s, ci >> 16);
                r.setCid(s, ci & 0xFFFF);
            }
            r.setBsicPscPci(s, id.getPsc());
            if (n) r.setArfcn(s, id.getUarfcn());
            r.setBand(s, bandName(2, r.getArfcn(s), null));
        } else if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            r.setTech(s, 3);
            r.setMcc(s, p ? parse(id.getMccString()) : id.getMcc());
            r.setMnc(s, p ? parse(id.getMncString()) : id.getMnc());
            r.setLacTac(s, id.getTac());
            // The 28-bit ECI is the eNB id (high 20 bits) and the cell id (low 8).
            int ci = id.getCi();
            if (ci != MAX && ci >= 0) {
                r.setNodeId(s, ci >> 8);
                r.setCid(s, ci & 0xFF);
            }
            r.setBsicPscPci(s, id.getPci());
            if (n) r.setArfcn(s, id.getEarfcn());
            if (p) r.setBw(s, id.getBandwidth());
            r.setBand(s, bandName(3, r.getArfcn(s), App.isAndroidR ? id.getBands() : null));
        } else if (cell instanceof CellInfoCdma) {
            CellIdentityCdma id = ((CellInfoCdma) cell).getCellIdentity();
            r.setTech(s, 4);
            r.setLacTac(s, id.getSystemId());
            r.setNodeId(s, id.getNetworkId());
            r.setCid(s, id.getBasestationId());
        } else if (App.isAndroidQ && cell instanceof CellInfoNr) {
            CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) cell).getCellIdentity();
            r.setTech(s, 5);
            r.setMcc(s, parse(id.getMccString()));
            r.setMnc(s, parse(id.getMncString()));
            r.setNrTac(s, id.getTac());
            r.setNrNci(s, id.getNci());
            r.setNrPci(s, id.getPci());
            r.setNrArfcn(s, id.getNrarfcn());
            r.setNrBand(s, bandName(5, id.getNrarfcn(), App.isAndroidR ? id.getBands() : null));
            // Code that only knows the general fields (KML export, the BTS lookup) sees the NR
            // channel and band there too.
            r.setArfcn(s, r.getNrArfcn(s));
            r.setBand(s, r.getNrBand(s));
        }
    }

    /** Signal values and level of a serving cell. */
    private static void fillSignal(Report r, int s, CellSignalStrength strength) {
        if (strength == null) {
            return;
        }
        r.setSlev(s, strength.getLevel());
        if (strength instanceof CellSignalStrengthGsm) {
            r.setRssi(s, strength.getDbm());
            if (App.isAndroidO) r.setTa(s, ((CellSignalStrengthGsm) strength).getTimingAdvance());
        } else if (strength instanceof CellSignalStrengthWcdma) {
            r.setRssi(s, strength.getDbm());
            // Ec/No in whole dB; CellTools.ecnoNormalize turns it into tenths for display.
            if (App.isAndroidR) r.setRsrq(s, ((CellSignalStrengthWcdma) strength).getEcNo());
        } else if (strength instanceof CellSignalStrengthLte) {
            CellSignalStrengthLte lte = (CellSignalStrengthLte) strength;
            r.setRssi(s, App.isAndroidO ? lte.getRsrp() : lte.getDbm());
            if (App.isAndroidO) {
                r.setRsrq(s, lte.getRsrq());
                r.setRssnr(s, lte.getRssnr());
            }
            r.setTa(s, lte.getTimingAdvance());
        } else if (strength instanceof CellSignalStrengthCdma) {
            CellSignalStrengthCdma cdma = (CellSignalStrengthCdma) strength;
            r.setRssi(s, cdma.getCdmaDbm());
            r.setRsrq(s, cdma.getCdmaEcio());
            r.setRssiEv(s, cdma.getEvdoDbm());
            r.setEcIoEv(s, cdma.getEvdoEcio());
        } else if (App.isAndroidQ && strength instanceof CellSignalStrengthNr) {
            fillNr(r, s, (CellSignalStrengthNr) strength);
            // rssi also carries the NR level so that the NR histogram and the loss check see it.
            r.setRssi(s, r.getSsRsrp(s) != MAX ? r.getSsRsrp(s) : r.getCsiRsrp(s));
        }
    }

    private static void fillNr(Report r, int s, CellSignalStrengthNr nr) {
        r.setSsRsrp(s, nr.getSsRsrp());
        r.setSsRsrq(s, nr.getSsRsrq());
        r.setSsSinr(s, nr.getSsSinr());
        r.setCsiRsrp(s, nr.getCsiRsrp());
        r.setCsiRsrq(s, nr.getCsiRsrq());
        r.setCsiSinr(s, nr.getCsiSinr());
    }

    /** The NR leg of an LTE (NSA) connection: from SignalStrength, else from a secondary NR cell. */
    private static void fillNrLeg(Report r, int s, SignalStrength signal, List<CellInfo> cells) {
        CellSignalStrength nr = findSignal(signal, CellSignalStrengthNr.class);
        for (int i = 0; nr == null && i < cells.size(); i++) {
            CellInfo cell = cells.get(i);
            if (cell instanceof CellInfoNr && (cell.isRegistered() || isSecondary(cell))) {
                nr = ((CellInfoNr) cell).getCellSignalStrength();
            }
        }
        if (nr != null) {
            fillNr(r, s, (CellSignalStrengthNr) nr);
        }
    }

    /**
     * The old way: serving cell from getCellLocation, technology from the network type.
     *
     * @return false when there is no usable cell location, so that CellInfo is used instead
     */
    private boolean fillFromCellLocation(Report r, int s, Sim sim, SignalStrength signal, int netType,
                                         boolean oldSignal) {
        CellLocation location = dual(CellLocation.class, sim, null, -1, "getCellLocationGemini",
                safe(sim.tm::getCellLocation, null));
        int tech;
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            tech = techOfNetworkType(netType);
            if ((gsm.getLac() == -1 && gsm.getCid() == -1) || tech < 1 || tech > 3) {
                return false;
            }
            r.setTech(s, tech);
            r.setLacTac(s, valid(gsm.getLac()));
            int cid = gsm.getCid();
            if (cid != -1) {
                r.setNodeId(s, tech == 2 ? cid >> 16 : tech == 3 ? cid >> 8 : MAX);
                r.setCid(s, tech == 2 ? cid & 0xFFFF : tech == 3 ? cid & 0xFF : cid);
            }
            if (tech == 2) r.setBsicPscPci(s, valid(gsm.getPsc()));
        } else if (location instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) location;
            if (cdma.getBaseStationId() == -1 && cdma.getSystemId() == -1) {
                return false;
            }
            tech = 4;
            r.setTech(s, tech);
            r.setLacTac(s, valid(cdma.getSystemId()));
            r.setNodeId(s, valid(cdma.getNetworkId()));
            r.setCid(s, valid(cdma.getBaseStationId()));
        } else {
            return false;
        }
        CellSignalStrength strength = oldSignal ? null : findSignal(signal, signalClass(tech));
        if (strength != null) {
            fillSignal(r, s, strength);
        } else if (signal != null) {
            fillOldSignal(r, s, signal, tech);
        }
        return true;
    }

    /** Signal from the SignalStrength getters of before Android 10 (hidden ones by reflection). */
    private static void fillOldSignal(Report r, int s, SignalStrength signal, int tech) {
        if (App.isAndroidM) r.setSlev(s, signal.getLevel());
        switch (tech) {
            case 1:
                r.setRssi(s, asuToDbm(signal.getGsmSignalStrength()));
                break;
            case 2:
                int rscp = hiddenInt(signal, "getWcdmaRscp");
                r.setRssi(s, rscp != MAX ? rscp : asuToDbm(signal.getGsmSignalStrength()));
                break;
            case 3:
                r.setRssi(s, hiddenInt(signal, "getLteRsrp"));
                r.setRsrq(s, hiddenInt(signal, "getLteRsrq"));
                r.setRssnr(s, hiddenInt(signal, "getLteRssnr"));
                break;
            case 4:
                r.setRssi(s, signal.getCdmaDbm());
                r.setRsrq(s, signal.getCdmaEcio());
                r.setRssiEv(s, signal.getEvdoDbm());
                r.setEcIoEv(s, signal.getEvdoEcio());
                break;
            default:
                break;
        }
    }

    /** Neighbours from getNeighboringCellInfo (gone from Android 10 on: null, so CellInfo is used). */
    private List<Neighbor> legacyNeighbors(Sim sim) {
        List<?> list = dual(List.class, sim, null, -1, "getNeighboringCellInfoGemini",
                ReflectionTools.executeMethod(List.class, sim.tm, false, "getNeighboringCellInfo", null));
        if (isEmpty(list)) {
            return null;
        }
        ArrayList<Neighbor> result = new ArrayList<>();
        for (Object item : list) {
            if (!(item instanceof NeighboringCellInfo)) continue;
            NeighboringCellInfo info = (NeighboringCellInfo) item;
            Neighbor neighbor = newNeighbor();
            neighbor.setTech(techOfNetworkType(info.getNetworkType()));
            if (neighbor.getTech() == 2) {
                // For UMTS the value is the RSCP in dBm, for GSM an ASU.
                neighbor.setCidPscPci(valid(info.getPsc()));
                neighbor.setRssi(info.getRssi() == NeighboringCellInfo.UNKNOWN_RSSI ? MAX : info.getRssi());
            } else {
                neighbor.setCidPscPci(valid(info.getCid()));
                neighbor.setRssi(asuToDbm(info.getRssi()));
            }
            result.add(neighbor);
        }
        return result;
    }

    /** A neighbour from a non-registered cell: CID (GSM), PSC, PCI or BID (CDMA) as its id. */
    private Neighbor toNeighbor(CellInfo cell) {
        Report r = new Report();
        fillIdentity(r, 1, cell);
        fillSignal(r, 1, signalOf(cell));
        int tech = r.getTech1();
        if (tech == -1) {
            return null;
        }
        Neighbor neighbor = newNeighbor();
        neighbor.setTech(tech);
        neighbor.setCidPscPci(tech == 1 || tech == 4 ? r.getCid1() : tech == 5 ? r.getNrPci1() : r.getBsicPscPci1());
        neighbor.setRssi(r.getRssi1());
        neighbor.setRsrq(tech == 5 ? r.getSsRsrq1() : r.getRsrq1());
        neighbor.setArfcn(r.getArfcn1());
        neighbor.setBand(r.getBand1());
        neighbor.setBw(r.getBw1());
        return neighbor;
    }

    private static Neighbor newNeighbor() {
        Neighbor neighbor = new Neighbor();
        neighbor.setCidPscPci(MAX);
        neighbor.setRssi(MAX);
        neighbor.setRsrq(MAX);
        neighbor.setArfcn(MAX);
        neighbor.setBand(UNKNOWN);
        return neighbor;
    }

    /**
     * Neighbour counts per technology, the strongest neighbour (its level in nrssi, its id in
     * nstrong) and the list as text "tech:id:arfcn:rssi;..." with unknown values left empty.
     */
    private static void fillNeighborFields(Report r, int s, List<Neighbor> neighbors) {
        int[] counts = new int[6];
        int strongest = MAX;
        int strongestId = MAX;
        StringBuilder sb = new StringBuilder();
        for (Neighbor neighbor : neighbors) {
            int tech = neighbor.getTech();
            if (tech >= 1 && tech <= 5) counts[tech]++;
            int rssi = neighbor.getRssi();
            if (rssi < 0 && (strongest == MAX || rssi > strongest)) {
                strongest = rssi;
                strongestId = neighbor.getCidPscPci();
            }
            if (sb.length() > 0) sb.append(';');
            sb.append(tech).append(':').append(text(neighbor.getCidPscPci())).append(':')
                    .append(text(neighbor.getArfcn())).append(':').append(text(rssi));
        }
        r.setNgsm(s, counts[1]);
        r.setNumts(s, counts[2]);
        r.setNlte(s, counts[3]);
        r.setNcdma(s, counts[4]);
        r.setNnr(s, counts[5]);
        r.setNrssi(s, strongest);
        r.setNstrong(s, strongestId);
        r.setNeighbors(s, sb.toString());
    }

    /**
     * Band name from RfBand: the frequency for GSM ("900", "1800", "1900" for 512..810 with the
     * PCS 1900 setting); otherwise the 3GPP band number with the 3GPP band setting, else its name
     * in MHz. The bands the cell itself reports (LTE and NR, Android R+) take precedence over
     * the channel lookup.
     */
    private String bandName(int tech, int arfcn, int[] bands) {
        String number = bandNumber(tech, arfcn, bands);
        return tech == 1 || Settings.getInstance(mAppContext).isBand3Gpp() ? number : RfBand.getMhzName(number);
    }

    private String bandNumber(int tech, int arfcn, int[] bands) {
        if (bands != null && bands.length > 0) {
            return Integer.toString(bands[0]);
        }
        if (arfcn == MAX || arfcn < 0) {
            return UNKNOWN;
        }
        switch (tech) {
            case 1:
                if (arfcn >= 512 && arfcn <= 810 && Settings.getInstance(mAppContext).isPcs1900()) {
                    return "1900";
                }
                return RfBand.getGsmBandFromArfcn(arfcn).getName();
            case 2:
                return RfBand.getUmtsBandFromArfcn(arfcn).getName();
            case 3:
                return RfBand.getLteBandFromArfcn(arfcn).getName();
            case 5:
                return RfBand.getNrBandFromArfcn(arfcn).getName();
            default:
                return UNKNOWN;
        }
    }

    private void requestCellInfoUpdate(Sim sim) {
        if (!App.isAndroidQ) {
            return;
        }
        final int slot = sim.slot;
        try {
            sim.tm.requestCellInfoUpdate(mAppContext.getMainExecutor(), new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> cellInfo) {
                    cacheCellInfo(slot, cellInfo);
                }
            });
        } catch (RuntimeException e) {
            Log.d(TAG, "requestCellInfoUpdate: " + e);
        }
    }

    private synchronized void cacheCellInfo(int slot, List<CellInfo> cellInfo) {
        if (cellInfo != null) {
            mCellInfos[slot] = cellInfo;
        }
    }

    /** The newest of the listeners' fix and the last known GPS and network fixes. */
    private void fillLocation(Report r) {
        Location location = mLocation;
        if (mLocationManager != null) {
            location = newer(location, safe(() -> mLocationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER), null));
            location = newer(location, safe(() -> mLocationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER), null));
        }
        if (location == null || (location.getElapsedRealtimeNanos() > 0
                && SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos() > LOCATION_MAX_AGE_NS)) {
            return;
        }
        r.setGps(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 2);
        r.setLat(location.getLatitude());
        r.setLong(location.getLongitude());
        r.setAccur(location.hasAccuracy() ? Math.round(location.getAccuracy()) : MAX);
        r.setAltitude(location.getAltitude());
        r.setSpeed(location.getSpeed());
        r.setBearing(location.getBearing());
    }

    private static Location newer(Location a, Location b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        boolean elapsed = a.getElapsedRealtimeNanos() > 0 && b.getElapsedRealtimeNanos() > 0;
        long timeA = elapsed ? a.getElapsedRealtimeNanos() : a.getTime();
        long timeB = elapsed ? b.getElapsedRealtimeNanos() : b.getTime();
        return timeB > timeA ? b : a;
    }

    /** 1 GSM, 2 UMTS, 3 LTE, 4 CDMA, 5 NR from a TelephonyManager.NETWORK_TYPE_* value. */
    private static int techOfNetworkType(int netType) {
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return -1;
        }
    }

    private static int hiddenInt(Object object, String method) {
        return ReflectionTools.executeMethod(Integer.class, object, false, method, MAX);
    }

    /** GSM ASU 0..31 to dBm; 99 and anything else is unknown. */
    private static int asuToDbm(int asu) {
        return asu >= 0 && asu <= 31 ? -113 + 2 * asu : MAX;
    }

    /** The old cell location and neighbour APIs mark an unknown value with -1. */
    private static int valid(int value) {
        return value == -1 ? MAX : value;
    }

    private static int mncOf(String mccMnc) {
        return mccMnc != null && mccMnc.length() >= 5 ? parse(mccMnc.substring(3)) : MAX;
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return MAX;
        }
    }

    private static String text(int value) {
        return value == MAX ? "" : Integer.toString(value);
    }

    private static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).isEmpty())
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    /** The getter's value; def when it gives null or throws (mostly a missing permission). */
    private static <T> T safe(Getter<T> getter, T def) {
        try {
            T value = getter.get();
            return value != null ? value : def;
        } catch (RuntimeException e) {
            Log.d(TAG, e.toString());
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Neighbor>[] newNeighborLists() {
        return new ArrayList[]{new ArrayList<Neighbor>(), new ArrayList<Neighbor>()};
    }

    /** Keeps what only the listener delivers, as a fallback for the polled values. */
    private class SimListener extends PhoneStateListener {
        private final int mSlot;
        private final TelephonyManager mManager;

        SimListener(int slot, TelephonyManager manager) {
            super();
            mSlot = slot;
            mManager = manager;
        }

        SimListener(int slot, TelephonyManager manager, Executor executor) {
            super(executor);
            mSlot = slot;
            mManager = manager;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            synchronized (CellDataProcessor.this) {
                mServiceStates[mSlot] = serviceState;
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            synchronized (CellDataProcessor.this) {
                mSignalStrengths[mSlot] = signalStrength;
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            cacheCellInfo(mSlot, cellInfo);
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            synchronized (CellDataProcessor.this) {
                mOverrideNetworkTypes[mSlot] = telephonyDisplayInfo.getOverrideNetworkType();
            }
        }
    }
}
