/*
 * Checks two rating rules. RfBand maps GSM, UMTS, LTE and NR channel numbers to a band, a duplex
 * mode and a downlink frequency in kHz. CellTools.getRssiColor picks a colour from the low and
 * high thresholds kept in Settings. Each test first resets the singletons, so Settings starts from
 * a new instance.
 */
package ru.draritix.netmonitorpro.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.draritix.netmonitorpro.R;
import ru.draritix.netmonitorpro.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** One channel of each technology: band, duplex and downlink frequency in kHz. */
    @Test
    public void channelNumbersGiveBandAndFrequency() {
        TestSupport.newProcess();
        assertEquals("900", RfBand.getGsmBandFromArfcn(62).getName());
        // GSM 900 downlink is 935000 kHz plus 200 kHz per ARFCN: 935000 + 62 * 200 = 947400.
        assertEquals(947400, RfBand.getGsmDlFreqFromArfcn(62));
        assertEquals("1", RfBand.getUmtsBandFromArfcn(10700).getName());
        // Band 1 UARFCN is five times the frequency in MHz: 10700 / 5 = 2140 MHz.
        assertEquals(2140000, RfBand.getUmtsDlFreqFromArfcn(10700));
        assertEquals("3", RfBand.getLteBandFromArfcn(1300).getName());
        assertEquals(RfBand.DUPLEX_FDD, RfBand.getLteBandFromArfcn(1300).getDuplex());
        // Band 3 downlink starts at 1805000 kHz at EARFCN 1200, with 100 kHz steps: 1805000 + 100
        // * 100 = 1815000.
        assertEquals(1815000, RfBand.getLteDlFreqFromArfcn(1300));
        assertEquals("78", RfBand.getNrBandFromArfcn(632628).getName());
        assertEquals(RfBand.DUPLEX_TDD, RfBand.getNrBandFromArfcn(632628).getDuplex());
        // Above NR-ARFCN 600000 the steps are 15 kHz from 3000000 kHz: 3000000 + 32628 * 15 =
        // 3489420.
        assertEquals(3489420, RfBand.getNrDlFreqFromArfcn(632628));
        // band edge: the last EARFCN of band 3 and the first of band 4
        assertEquals("3", RfBand.getLteBandFromArfcn(1949).getName());
        // 1805000 + 749 * 100 = 1879900, the top of band 3. The next channel jumps to band 4 at
        // 2110000.
        assertEquals(1879900, RfBand.getLteDlFreqFromArfcn(1949));
        assertEquals("4", RfBand.getLteBandFromArfcn(1950).getName());
        assertEquals(2110000, RfBand.getLteDlFreqFromArfcn(1950));
        // a channel in no band
        assertEquals("-1", RfBand.getLteBandFromArfcn(62000).getName());
        assertEquals(RfBand.DUPLEX_UNKNOWN, RfBand.getLteBandFromArfcn(62000).getDuplex());
        assertEquals(0, RfBand.getLteDlFreqFromArfcn(62000));
    }

    /** Signal colours switch exactly at the thresholds stored in Settings. */
    @Test
    public void rssiColourFollowsTheSettingsThresholds() {
        TestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Settings settings = Settings.getInstance(app);
        settings.setGsmLow(-100);
        settings.setGsmHigh(-80);
        int good = ContextCompat.getColor(app, R.color.colorGoodDark);
        int soso = ContextCompat.getColor(app, R.color.colorSosoDark);
        int bad = ContextCompat.getColor(app, R.color.colorBadDark);
        int none = ContextCompat.getColor(app, android.R.color.transparent);

        // Both thresholds are inclusive: -80 is good and -100 is still so-so, while one dB beyond
        // either edge moves one step.
        assertEquals(good, CellTools.getRssiColor(app, 1, -80, 1));
        assertEquals(soso, CellTools.getRssiColor(app, 1, -81, 1));
        assertEquals(soso, CellTools.getRssiColor(app, 1, -100, 1));
        assertEquals(bad, CellTools.getRssiColor(app, 1, -101, 1));
        // CDMA is rated on the WCDMA scale, NR on the LTE scale
        assertEquals(good, CellTools.getRssiColor(app, 4, settings.getWcdmaHigh(), 1));
        assertEquals(bad, CellTools.getRssiColor(app, 4, settings.getWcdmaLow() - 1, 1));
        assertEquals(soso, CellTools.getRssiColor(app, 5, settings.getLteLow(), 1));
        assertEquals(good, CellTools.getRssiColor(app, 5, settings.getLteHigh(), 1));
        // no rating: unknown level or technology
        assertEquals(none, CellTools.getRssiColor(app, 3, Integer.MAX_VALUE, 1));
        assertEquals(none, CellTools.getRssiColor(app, 3, 0, 1));
        assertEquals(none, CellTools.getRssiColor(app, -1, -90, 1));
    }
}
