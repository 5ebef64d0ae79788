/*
 * Renders a home-screen widget that shows the active SIM's cell data, and sends DataService a
 * start or stop request when widget instances are updated or the last one is removed. The static
 * updateWidget picks the operator name and BtsRecord for the active SIM from Settings, then calls
 * updateAppWidgets once for each placed instance. updateAppWidgets starts every label and value at
 * a placeholder and overwrites them from the Report by technology code (1 GSM, 2 UMTS, 3 LTE, 4
 * CDMA, 5 NR). It then pushes a RemoteViews with colours, background alpha and a tap intent that
 * opens StartActivity.
 */
package ru.draritix.netmonitorpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import ru.draritix.netmonitorpro.model.BtsRecord;
import ru.draritix.netmonitorpro.model.CellTools;
import ru.draritix.netmonitorpro.model.Report;
import ru.draritix.netmonitorpro.model.Settings;
import ru.draritix.netmonitorpro.services.DataService;

public class WidgetFourOne extends AppWidgetProvider {
	private static final String TAG = "WidgetFourOne";
	/**
	 * Request code for the tap PendingIntent; with FLAG_UPDATE_CURRENT, each refresh updates the
	 * same PendingIntent instead of adding a new one.
	 */
	private static final int REQUEST_CODE = 41;


	/**
	 * Does nothing when the first instance is placed; the service start request is sent from
	 * onUpdate.
	 */
	@Override
	public void onEnabled(Context context){

	};

	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The extra tells DataService that the widget started it; application context is used so
		// the request does not depend on the caller's lifetime.
		Intent startService = new Intent(context.getApplicationContext(), DataService.class);
		startService.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_WIDGET_START);

		// On Android M and later, checks whether the package is exempt from battery optimizations;
		// older versions have no such setting, so they count as exempt.
		boolean isWhiteListing;
		if (App.isAndroidM) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			isWhiteListing = pm.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
		}
		else
			isWhiteListing = true; // не проверяем "с широким сердцем"....

		// Before O a plain startService is used; from O on, startForegroundService is used. On S
		// and later a non-exempt app shows the switch_batt_opt toast and no service start happens.
		if (!App.isAndroidO)
			context.getApplicationContext().startService(startService);
		else {

			if (!isWhiteListing && App.isAndroidS) {
				Toast.makeText(context.getApplicationContext(), R.string.switch_batt_opt, Toast.LENGTH_LONG).show();
			}
			else
				context.getApplicationContext().startForegroundService(startService);
		}
	}

	@Override
	public void onDisabled (Context context) {
		// Sent when the last instance is removed; it goes through the same start call, and the
		// stop itself is left to DataService's handling of SERVICE_MANUAL_STOP_FROM_WIDGET.
		Intent stopService = new Intent(context.getApplicationContext(), DataService.class);
		stopService.putExtra(DataService.SERVICE_INITIATOR, DataService.SERVICE_MANUAL_STOP_FROM_WIDGET);

		boolean isWhiteListing;
		if (App.isAndroidM) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			isWhiteListing = pm.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
		}
		else
			isWhiteListing = true; // не проверяем "с широким сердцем"....


		if (!App.isAndroidO)
			context.getApplicationContext().startService(stopService);
		else {

			// Same gating as in onUpdate, so on S and later without the exemption, the stop
			// request is not sent and only the toast appears.
			if (!isWhiteListing && App.isAndroidS) {
				Toast.makeText(context.getApplicationContext(), R.string.switch_batt_opt, Toast.LENGTH_LONG).show();
			}
			else
				context.getApplicationContext().startForegroundService(stopService);
		}

	}

	/**
	 * Only ACTIVE_SIM2 selects oper2 and bts2; any other active SIM value falls back to SIM 1.
	 * cellName stays null when the chosen BtsRecord is null, and updateAppWidgets then keeps its
	 * placeholder.
	 */
	public static void updateWidget(Context context, Report mReport, String oper1, String oper2, BtsRecord bts1, BtsRecord bts2) {
		Settings settings = Settings.getInstance(context.getApplicationContext());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, WidgetFourOne.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		String operator = "", cellName = null;
		int sim = settings.getActiveSim();

		if (sim == Settings.ACTIVE_SIM2) {
			operator = oper2;
			if (bts2 != null) {
				cellName = bts2.getCellName();
			}
		}
		else {
			operator = oper1;
			if (bts1 != null) {
				cellName = bts1.getCellName();
			}

		}

		// An empty id array means no instance is placed, so nothing is drawn.
		if (appWidgetIds.length > 0) {
			for (int id : appWidgetIds) {
				updateAppWidgets(context, appWidgetManager, id, mReport, operator, cellName, settings);
			}
		}
	}


	/**
	 * Every text starts as a placeholder and is replaced only when mReport is non-null and the
	 * value passes its range check. A null report therefore draws dashes, gray text and the gray
	 * signal tint.
	 */
	public static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager,
										int appWidgetId, Report mReport, String operator, String cellName, Settings settings){
		Context ctx = context.getApplicationContext();

		int sim = settings.getActiveSim();

		// Scratch buffer, reset with setLength(0) before each later reuse.
		StringBuilder spb = new StringBuilder();

		int textColor = ContextCompat.getColor(ctx, android.R.color.darker_gray);
		int rssiColor = ContextCompat.getColor(ctx, android.R.color.darker_gray);

		// CharSequence lets these hold styled Spannable text as well as plain Strings.
		CharSequence rsrpt = "---";
		CharSequence rsrqt = "---";
		CharSequence rssnrt = "---";

		String type = "--", tech_txt = "--", cellname_txt = "-----", oper_txt = "---", mccmnc_txt = "---";
		String lactac_txt = "---",  cidpscpci_txt = "---", nodeid_txt = "---", operatorSim;
		String rsrqString="----: ", rssnrString="----: ";
		String nodeIdString = "---", lacTacString = "---", cidPscPciString = "---";

		// The SIM operator always gets a " /" suffix; a null, empty or "-1" name shows "--- /".
		if (operator != null && operator.length() > 0 && !operator.equals(Integer.toString(-1))) {
			spb.append(operator);
			spb.append(" /");
			operatorSim = spb.toString();
		}
		else
			operatorSim = "--- /";

		if (mReport!=null) {
			// Same null, empty and "-1" test as for the SIM operator, applied to the network
			// operator name from the report.
			oper_txt = (mReport.getNetOpName(sim) != null && mReport.getNetOpName(sim).length() > 0
					&& !mReport.getNetOpName(sim).equals(Integer.toString(-1))) ? mReport.getNetOpName(sim) : "---";

			// Integer.MAX_VALUE is treated throughout as "value unavailable"; every check below
			// rejects it.
			int netType = mReport.getNetType(sim);
			int tech = mReport.getTech(sim);

			int rssi, rsrq, rssnr;
			if (tech==5){
				// для 5G берем CSI-измерения, а при их отсутствии - SS
				rssi = (mReport.getCsiRsrp(sim) == Integer.MAX_VALUE) ? mReport.getSsRsrp(sim) : mReport.getCsiRsrp(sim);
				rsrq = (mReport.getCsiRsrq(sim) == Integer.MAX_VALUE) ? mReport.getSsRsrq(sim) : mReport.getCsiRsrq(sim);
				rssnr = (mReport.getCsiSinr(sim) == Integer.MAX_VALUE) ? mReport.getSsSinr(sim) : mReport.getCsiSinr(sim);
			}
			else {
				rssi = mReport.getRssi(sim);
				rsrq = mReport.getRsrq(sim);
				rssnr = mReport.getRssnr(sim);
			}

			String rsrp = "";
			// Only RSRP/RSSI strictly between -150 and 0 is shown. For -95, rsrp is "-95" and the
			// span covers indices 3 to 7, drawing " dBm" at 16dp. rsrp keeps the bare number for
			// the LTE composite text below.
			if (rssi < 0 && rssi > -150) {
				rsrp = Integer.toString(rssi);
				// строим отображаемую надпись, единицы измерения - мельче
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(Integer.toString(rssi)).append(" dBm");
				ssb.setSpan(new AbsoluteSizeSpan(16, true), rsrp.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rsrpt = ssb;
			}

			// корректируем тип - когда сеть не определена или не отвечает радиомодуль/сим карта
			if (netType==0 || netType==-1)
				type = "--";
			else
				type = CellTools.getNetworkTypeName(netType) ;

			if ((cellName!=null) && (cellName.length()>0)) {
				cellname_txt = cellName;
			}

			int mcc = mReport.getMcc(sim);
			int mnc = mReport.getMnc(sim);

			// Проверяем правильность прочитанных значенией MCC MNC
			if (mcc>=0 && mcc < 1000  && mnc >=0 && mnc<1000) {
				// A two-digit MNC gets two digits and a larger one three: MCC 250 with MNC 1 gives
				// "250 01", and MCC 310 with MNC 260 gives "310 260".
				if (mnc < 100)
					mccmnc_txt = String.format(Locale.US, "%03d %02d", mReport.getMcc(sim), mReport.getMnc(sim));
				else
					mccmnc_txt = String.format(Locale.US, "%03d %03d", mReport.getMcc(sim), mReport.getMnc(sim));
			}

			// Zero or negative LAC/TAC is shown as "---", like the unavailable value.
			if (mReport.getLacTac(sim) == Integer.MAX_VALUE || mReport.getLacTac(sim) <= 0) {
				lactac_txt = "---";
			} else {
				lactac_txt = Integer.toString(mReport.getLacTac(sim));
			}

			switch (tech){
				case 1: // GSM

					// A band string of "-1" means unknown and shows the bare technology name;
					// otherwise the trimmed band gets a "G" prefix, so "900" becomes "G900".
					tech_txt = mReport.getBand(sim).equals(Integer.toString(-1)) ? "GSM" : "G" + mReport.getBand(sim).trim();

					textColor = ContextCompat.getColor(ctx, R.color.colorGsmDark);
					rssiColor = CellTools.getRssiColor(ctx, 1, rssi, 1);
					// A transparent colour from getRssiColor is replaced by colorBadDark, so the
					// signal meter is not tinted invisible.
					rssiColor = (rssiColor==ContextCompat.getColor(ctx,android.R.color.transparent)) ? ContextCompat.getColor(ctx,R.color.colorBadDark) : rssiColor;

					// Only a negative or unavailable CID shows dashes; zero is a valid GSM CID
					// here.
					cidpscpci_txt = (mReport.getCid(sim) == Integer.MAX_VALUE || mReport.getCid(sim)<0) ? "---" : Integer.toString(mReport.getCid(sim));
					cidPscPciString = "CID:";
					lacTacString = "LAC:";

					break;

				case 2: // UMTS

					tech_txt = mReport.getBand(sim).equals(Integer.toString(-1)) ? "Wcdma" : "U" + mReport.getBand(sim).trim();
					// EcNo is taken only in the open range -160 to 0, and the normalized value is
					// read as tenths of dB: if ecnoNormalize returns -85, the text is "-8.5 dB".
					if (rsrq < 0 && rsrq > -160) {
						// spb can be reused here because operatorSim was already copied out above.
						spb.setLength(0);
						rsrqt = spb.append(Float.toString(CellTools.ecnoNormalize(rsrq) / (float) 10)).append(" dB").toString();
					}

					textColor = ContextCompat.getColor(ctx, R.color.colorWcdmaDark);
					rssiColor = CellTools.getRssiColor(ctx, 2, rssi, 1);
					rssiColor = (rssiColor==ContextCompat.getColor(ctx,android.R.color.transparent)) ? ContextCompat.getColor(ctx,R.color.colorBadDark) : rssiColor;

					if (mReport.getNodeId(sim) == Integer.MAX_VALUE || mReport.getNodeId(sim) <= 0) {
						nodeid_txt = "---";
					} else {
						nodeid_txt = Integer.toString(mReport.getNodeId(sim));
					}
					if (mReport.getCid(sim) == Integer.MAX_VALUE || mReport.getCid(sim)<0) {
						cidpscpci_txt = "---";
					} else {
						cidpscpci_txt = Integer.toString(mReport.getCid(sim));
					}

					// A valid PSC is appended after the CID with a space, giving "CID PSC" pairs
					// such as "12345 301".
					if (mReport.getBsicPscPci(sim) != Integer.MAX_VALUE && mReport.getBsicPscPci(sim) > 0) {
						cidpscpci_txt = cidpscpci_txt + " " + Integer.toString(mReport.getBsicPscPci(sim));
					}

					cidPscPciString = "CID PSC:";
					nodeIdString = "RNC Id:";
					lacTacString = "LAC:";
					rsrqString = "EcNo: ";
					rssnrString = "----: ";
					// UMTS has no SNR field, so the label and the value both stay as dashes.
					rssnrt="---";

					break;

				case 3: // LTE
					// RSRQ counts only in the open range -50 to 0. RSSNR must be within ±500 and
					// not 255, and it is divided by the configured correction: 125 with a
					// correction of 10 gives "12.5".
					String rsrqPlain = (rsrq<0 && rsrq > -50) ? Integer.toString(rsrq) : "";
					String rssnrPlain = (rssnr < 500 && rssnr > -500 && rssnr != 255) ?
							String.format(Locale.US, "%.1f", ((float)rssnr) / settings.getRssnrCorrection()) : "";

					// для LTE используем также измерения сигналов стандарта 5g
					int csiRsrp=(mReport.getCsiRsrp(sim)==Integer.MAX_VALUE) ? mReport.getSsRsrp(sim) : mReport.getCsiRsrp(sim);
					// и проверим, что-то таки есть
					if (csiRsrp==Integer.MAX_VALUE){
						// With no 5G measurement, the plain LTE values get a " dB" suffix; an
						// out-of-range value leaves only the suffix.
						spb.setLength(0);
						rsrqt = spb.append(rsrqPlain).append(" dB").toString();
						spb.setLength(0);
						rssnrt = spb.append(rssnrPlain).append(" dB").toString();
					}
					else
					{
						// NR values are taken CSI first, then SS, as for tech 5 above. Each valid
						// value is appended after a slash and tinted with the NR colour. rsrp
						// "-95" with csiRsrp -100 gives "-95/-100", with "/-100" coloured. This
						// replaces the dBm text built earlier.
						int csiRsrq = (mReport.getCsiRsrq(sim)==Integer.MAX_VALUE) ? mReport.getSsRsrq(sim) : mReport.getCsiRsrq(sim);
						int csiSinr = (mReport.getCsiSinr(sim)==Integer.MAX_VALUE) ? mReport.getSsSinr(sim) : mReport.getCsiSinr(sim);
						String append1 = "", append2="", append3="";
						append1 = (csiRsrp<0) ? "/" + Integer.toString(csiRsrp) : "";
						append2 = (csiRsrq<0) ? "/" + Integer.toString(csiRsrq) : "";
						// Only SINR from -23 to 40 is treated as valid; the same window is used
						// for NR below.
						append3 = (csiSinr>=-23 && csiSinr <= 40) ? "/" + Integer.toString(csiSinr) : "";
						// меняем цвета
						ForegroundColorSpan greenSpan = new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.colorNrRssiDark));
						SpannableString spannable = new SpannableString(rsrp+append1);
						spannable.setSpan(greenSpan, rsrp.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // устанавливаем цвет
						rsrpt = spannable;

						spannable = new SpannableString(rsrqPlain+append2);
						spannable.setSpan(greenSpan, rsrqPlain.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // устанавливаем цвет
						rsrqt = spannable;

						spannable = new SpannableString(rssnrPlain + append3);
						spannable.setSpan(greenSpan, rssnrPlain.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // устанавливаем цвет
						rssnrt = spannable;
					}

					tech_txt = mReport.getBand(sim).equals(Integer.toString(-1)) ? "LTE" : "L" + mReport.getBand(sim).trim();

					textColor = ContextCompat.getColor(ctx, R.color.colorLteRssiDark);
					rssiColor = CellTools.getRssiColor(ctx, 3, rssi, 1);
					rssiColor = (rssiColor==ContextCompat.getColor(ctx,android.R.color.transparent)) ? ContextCompat.getColor(ctx,R.color.colorBadDark) : rssiColor;

					lacTacString = "TAC:";
					rsrqString = "RSRQ: ";
					rssnrString = "RSSNR: ";

					// The ECI setting switches the LTE rows between ECI with PCI and eNodeB Id
					// with a "CID PCI" pair.
					if (settings.isEciWidgets()) {
						nodeIdString = "ECI:";
						cidPscPciString = "PCI:";
						if (mReport.getNodeId(sim) == Integer.MAX_VALUE ||
								mReport.getNodeId(sim) <= 0 ||
								mReport.getCid(sim) == Integer.MAX_VALUE ||
								mReport.getCid(sim) < 0) {
							nodeid_txt = "---";
						} else {

							// ECI is the eNodeB id shifted left by 8 bits plus the cell id: node
							// 123456 and cid 3 give 31604739, or "0x1E24003" in hex mode.
							int eci = mReport.getNodeId(sim)*256 + mReport.getCid(sim);
							String sEciFormat = settings.isEciHex() ? "0x%07X" : "%d";
							nodeid_txt = String.format(Locale.US, sEciFormat, eci);
						}

						if (mReport.getBsicPscPci(sim) == Integer.MAX_VALUE || mReport.getBsicPscPci(sim) <= 0) {
							cidpscpci_txt = "---";
						} else {
							cidpscpci_txt = Integer.toString(mReport.getBsicPscPci(sim));
						}

					} else {
						nodeIdString = "eNodeB Id:";
						cidPscPciString = "CID PCI:";
						if (mReport.getNodeId(sim) == Integer.MAX_VALUE || mReport.getNodeId(sim) <= 0) {
							nodeid_txt = "---";
						} else {
							nodeid_txt = Integer.toString(mReport.getNodeId(sim));
						}

						if (mReport.getCid(sim) == Integer.MAX_VALUE || mReport.getCid(sim) <0) {
							cidpscpci_txt = "---";
						} else {
							cidpscpci_txt = Integer.toString(mReport.getCid(sim));
						}

						if (mReport.getBsicPscPci(sim) != Integer.MAX_VALUE &&
								mReport.getBsicPscPci(sim) > 0) {
							cidpscpci_txt =  cidpscpci_txt + " " + Integer.toString(mReport.getBsicPscPci(sim));
						}
					}


					break;

				case 4: // CDMA
					// CDMA Ec/Io values are tenths of dB and are shown only when negative: -75
					// becomes "-7.5 dB".
					if (rsrq<0) {
						spb.setLength(0);
						rsrqt = spb.append(Float.toString(((float)rsrq)/10)).append(" dB").toString();
					}
					if (rssnr<0) {
						spb.setLength(0);
						rssnrt = spb.append(Float.toString(((float)rssnr)/10)).append(" dB").toString();
					}

					tech_txt = mReport.getBand(sim).equals(Integer.toString(-1)) ? "CDMA" : "C" + mReport.getBand(sim).trim();

					textColor = ContextCompat.getColor(ctx, R.color.colorWcdmaDark);
					rssiColor = CellTools.getRssiColor(ctx, 4, rssi, 1);
					rssiColor = (rssiColor==ContextCompat.getColor(ctx,android.R.color.transparent)) ? ContextCompat.getColor(ctx,R.color.colorBadDark) : rssiColor;

					nodeIdString = "NID:";
					if (mReport.getNodeId(sim) == Integer.MAX_VALUE || mReport.getNodeId(sim) <= 0) {
						nodeid_txt = "---";
					} else {
						nodeid_txt = Integer.toString(mReport.getNodeId(sim));
					}

					cidPscPciString = "BID:";
					if (mReport.getCid(sim) == Integer.MAX_VALUE || mReport.getCid(sim) < 0) {
						cidpscpci_txt = "---";
					} else {
						cidpscpci_txt = Integer.toString(mReport.getCid(sim));
					}

					lacTacString = "SID:";
					rssnrString = "EcIoEv: ";
					rsrqString = "EcIo: ";
					break;

				case 5: // NR

					// NR RSRQ is shown as a whole-dB integer only when negative.
					if (rsrq<0) {
						spb.setLength(0);
						spb.append(rsrq);
						spb.append(" dB");
						rsrqt = spb.toString();
					}

					// SINR outside -23 to 40 dB keeps the "---" placeholder.
					if (rssnr>=-23 && rssnr <= 40) {
						spb.setLength(0);
						rssnrt = spb.append(Integer.toString(rssnr)).append(" dB").toString();
					}

					// NR uses its own band getter; "-1" again means unknown.
					tech_txt = mReport.getNrBand(sim).equals(Integer.toString(-1)) ? "NR" : "N" + mReport.getNrBand(sim).trim();

					textColor = ContextCompat.getColor(ctx, R.color.colorNrRssiDark);
					rssiColor = CellTools.getRssiColor(ctx, 5, rssi, 1);
					rssiColor =( rssiColor==ContextCompat.getColor(ctx,android.R.color.transparent)) ? ContextCompat.getColor(ctx,R.color.colorBadDark) : rssiColor;

					// A valid NR TAC replaces the generic LAC/TAC value; otherwise the value set
					// above stays.
					if (mReport.getNrTac(sim) != Integer.MAX_VALUE && mReport.getNrTac(sim) > 0) {
						lactac_txt = Integer.toString(mReport.getNrTac(sim));
					}

					lacTacString = "TAC:";
					rsrqString = "RSRQ: ";
					rssnrString = "SINR: ";

					if (settings.isEciWidgets()) {
						nodeIdString = "NCI:";
						cidPscPciString = "PCI:";
						// The NCI is a long with Long.MAX_VALUE as its unavailable value, and it
						// uses the same hex or decimal format as the LTE ECI.
						if (mReport.getNrNci(sim) == Long.MAX_VALUE || mReport.getNrNci(sim) <= 0) {
							nodeid_txt = "---";
						} else {
							String sEciFormat = settings.isEciHex() ? "0x%07X" : "%d";
							nodeid_txt = String.format(Locale.US, sEciFormat, mReport.getNrNci(sim));
						}
						if (mReport.getNrPci(sim) == Integer.MAX_VALUE || mReport.getNrPci(sim) <= 0) {
							cidpscpci_txt = "---";
						} else {
							cidpscpci_txt = Integer.toString(mReport.getNrPci(sim));
						}
					} else {
						nodeIdString = "gNB Id:";
						cidPscPciString = "CID PCI:";

						String cid_txt;
						// делитель NCI, отделяющий идентификатор gNB от номера соты
						int cellIdDivisor = (int) Math.pow(2, 36 - settings.getgNbLength());
						// On an unavailable NCI, nodeid_txt keeps its "---" default and only the
						// cell part is set to dashes.
						if (mReport.getNrNci(sim) == Long.MAX_VALUE || mReport.getNrNci(sim) <= 0) {
							cid_txt = "---";
						} else {
							nodeid_txt = Long.toString(mReport.getNrNci(sim) / cellIdDivisor);
							cid_txt = Long.toString(mReport.getNrNci(sim) % cellIdDivisor);
						}
						// Without a valid PCI only the cell id is shown; otherwise the PCI follows
						// it after a space.
						if (mReport.getNrPci(sim) == Integer.MAX_VALUE || mReport.getNrPci(sim) <= 0) {
							cidpscpci_txt = cid_txt;
						} else {
							cidpscpci_txt = cid_txt + " " + Integer.toString(mReport.getNrPci(sim));
						}
					}

					break;

				default: // другой стандарт (не расшифован стандарт)
					// Unrecognised technology codes show dashes, gray text and the bad-signal
					// meter colour.
					textColor = ContextCompat.getColor(ctx, android.R.color.darker_gray);
					rssiColor = ContextCompat.getColor(ctx, R.color.colorBadDark);
					tech_txt = "--";
					type="--";

					break;

			}

		} // mReport

		// All view updates are collected in one RemoteViews and applied to the instance in a
		// single updateAppWidget call at the end.
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_four_one);

		// Push update for this widget to the home screen
		views.setTextViewText(R.id.widget_four_one_rssi, rsrpt);
		// Label views are set separately from value views, because the labels change with the
		// technology (for example "EcNo: " for UMTS and "RSRQ: " for LTE).
		views.setTextViewText(R.id.widget_four_one_rsrq, rsrqString);
		views.setTextViewText(R.id.widget_four_one_rssnr, rssnrString);
		views.setTextViewText(R.id.widget_four_one_rsrq_value, rsrqt);
		views.setTextViewText(R.id.widget_four_one_rssnr_value, rssnrt);

		views.setTextViewText(R.id.widget_four_one_sim_operator, operatorSim);
		views.setTextViewText(R.id.widget_four_one_net_operator, oper_txt);
		views.setTextViewText(R.id.widget_four_one_mccmnc_value, mccmnc_txt);
		views.setTextViewText(R.id.widget_four_one_lactac, lacTacString);
		views.setTextViewText(R.id.widget_four_one_lactac_value, lactac_txt);
		views.setTextViewText(R.id.widget_four_one_nodeid, nodeIdString);
		views.setTextViewText(R.id.widget_four_one_nodeid_value, nodeid_txt);
		views.setTextViewText(R.id.widget_four_one_cid_pscpci, cidPscPciString);
		views.setTextViewText(R.id.widget_four_one_cid_pscpci_value, cidpscpci_txt);
		views.setTextViewText(R.id.widget_four_one_cellname_value, cellname_txt);

		views.setTextViewText(R.id.widget_four_one_tech, tech_txt);
		views.setTextColor(R.id.widget_four_one_tech, textColor);

		// Add the color filters to the tiles
		views.setTextViewText(R.id.widget_four_one_type, type);
		views.setTextColor(R.id.widget_four_one_type, textColor);
		// The meter image is tinted with the signal colour, and the background gets a black filter
		// with the alpha from the widget transparency setting.
		views.setInt(R.id.widget_four_one_signal, "setColorFilter", rssiColor); // Цвет элемента "уровнемер"
		views.setInt(R.id.widget_four_one_background, "setColorFilter", ContextCompat.getColor(ctx,android.R.color.black)); // Подложка view
		views.setInt(R.id.widget_four_one_background, "setAlpha", settings.getWidgetTransparency());


		// A launcher-style MAIN intent with CLEAR_TOP and SINGLE_TOP brings an existing
		// StartActivity task to the front instead of stacking a new copy.
		Intent intent = new Intent(context, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_IMMUTABLE is given because the launcher only fires this intent and does not need to
		// fill it in; from Android S on, a mutability flag must be stated.
		PendingIntent actPending = PendingIntent.getActivity(context.getApplicationContext(), REQUEST_CODE,
				intent, PendingIntent.FLAG_UPDATE_CURRENT |
						PendingIntent.FLAG_IMMUTABLE);
		// The tap target is the widget root, so a tap anywhere on the widget opens the app.
		views.setOnClickPendingIntent(R.id.widget_four_one, actPending);

		appWidgetManager.updateAppWidget(appWidgetId, views); // Update the widget by the appWidgetId

	}
}
