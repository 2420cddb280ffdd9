/*
 * Exercises the meter's byte-level decoding under Robolectric. A 384-byte calibration packet is
 * built field by field and decoded into per-band, per-axis coefficients. The same packet is then
 * handed to ExpoMELFData, so raw samples are corrected for gain, offset and temperature and passed
 * through the FFT. Further tests check the FFT on signals whose spectra are known in advance, the
 * decoding of the settings and state payloads, and the agreement between decoded settings and the
 * default shared preferences. The Robolectric application context is what lets toasts and
 * preferences work in these JVM tests.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.data.ExpoMELFCalibrationData;
import ch.velrerio.expomelfapp.data.ExpoMELFData;
import ch.velrerio.expomelfapp.data.ExpoMELFSample;
import ch.velrerio.expomelfapp.data.ExpoMELFSettings;
import ch.velrerio.expomelfapp.utility.Complex;
import ch.velrerio.expomelfapp.utility.FFT;
import ch.velrerio.expomelfapp.utility.ServerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The packet parsers, calibration and FFT arithmetic that the data jobs rest on. */
@RunWith(AppTestRunner.class)
public class ProtocolAndCalibrationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * DataContainer is a non-static inner class, so a throwaway ServerHandler serves as its
     * enclosing instance; only the payload is set, and the other fields keep their defaults.
     */
    private static ServerHandler.DataContainer container(byte[] payload) {
        ServerHandler.DataContainer data = new ServerHandler().new DataContainer();
        data.payload = ByteBuffer.wrap(payload);
        return data;
    }

    /**
     * Writes the low 24 bits of v, most significant byte first: 1 << 23 goes out as 0x80 0x00
     * 0x00, and any bits above bit 23 are dropped.
     */
    private static void put24(ByteBuffer b, int v) {
        b.put((byte) (v >> 16)).put((byte) (v >> 8)).put((byte) v);
    }

    /** G0 = axis + 1 + column / 10, OS0 = 10 * (axis + 1) - 0.5, dG = 0.01, dOS0 = 0.5, Fcor 1 rising by 0.1. */
    private static byte[] calibration() {
        // The six blocks take 24 + 36 + 24 + 24 + 240 + 36 = 384 bytes, filling the buffer
        // exactly. The first two blocks are written axis by axis with four columns inside, and the
        // asserts read those columns as bands: ("MF", 0) holds 2200, read as 1.1, and ("HB", 2)
        // holds 6600, read as 3.3.
        ByteBuffer b = ByteBuffer.allocate(384);
        for (int axis = 0; axis < 3; axis++) for (int col = 0; col < 4; col++) b.putShort((short) (2000 * (axis + 1) + 200 * col));
        // Offsets are stored as 24-bit values around 1 << 23; axis 1 stores 2^23 + 1950, which
        // reads back as 19.5.
        for (int axis = 0; axis < 3; axis++) for (int col = 0; col < 4; col++) put24(b, (1 << 23) + 1000 * (axis + 1) - 50);
        for (int i = 0; i < 12; i++) b.putShort((short) (32768 + 1000));
        for (int i = 0; i < 12; i++) b.putShort((short) (32768 + 50));
        // Ten correction points per band and axis. 3277 / 32768 is 0.100006, so point 9 reads
        // about 1.90005, inside the 1e-3 tolerance used below.
        for (int band = 0; band < 4; band++) for (int axis = 0; axis < 3; axis++) for (int k = 0; k < 10; k++) b.putShort((short) (32768 + 3277 * k));
        for (int i = 0; i < 12; i++) put24(b, 1 << 23);
        return b.array();
    }

    @Test
    public void calibrationPacketLayoutPerBandAndAxis() {
        ExpoMELFCalibrationData calibration = new ExpoMELFCalibrationData(ByteBuffer.wrap(calibration()), context);
        assertTrue(calibration.isCalibrationAvailable());
        assertEquals(1.1f, calibration.getLinearCalibrationFactor_G0().get("MF").get(0), 1e-4);
        assertEquals(3.3f, calibration.getLinearCalibrationFactor_G0().get("HB").get(2), 1e-4);
        assertEquals(19.5f, calibration.getZeroFieldDCOffset_OS0().get("LF").get(1), 1e-4);
        assertEquals(0.01f, calibration.getGainTempCoefficient_dG().get("HF").get(0), 1e-6);
        assertEquals(0.5f, calibration.getZeroFieldDCOffset_dOS0().get("LF").get(2), 1e-6);
        ArrayList<Float> fcor = calibration.getFftCompensation_Fcor().get("LF").get(0);
        assertEquals(1001, fcor.size());
        // The asserts fit ten points at 100, 200 … 1000 joined by straight lines. Index 99 lies
        // below the first point and keeps 1.0, and index 250 lies midway between 1.1 and 1.2.
        assertEquals(1.0f, fcor.get(99), 1e-6);
        assertEquals(1.15f, fcor.get(250), 1e-3);
        assertEquals(1.9f, fcor.get(1000), 1e-3);

        // 100 bytes fall short of the 384-byte layout. The constructor does not throw here: it
        // marks calibration unavailable and shows a toast, which ShadowToast records.
        ExpoMELFCalibrationData shortPacket = new ExpoMELFCalibrationData(ByteBuffer.wrap(new byte[100]), context);
        assertFalse(shortPacket.isCalibrationAvailable());
        assertEquals("Error occured while parsing calibration data!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sampleCalibrationCorrectsGainAndOffsetForTemperature() {
        ExpoMELFData data = new ExpoMELFData();
        data.setCalibData(new ExpoMELFCalibrationData(ByteBuffer.wrap(calibration()), context));
        ArrayList<ArrayList<Integer>> raw = new ArrayList<>();
        for (int axis = 0; axis < 3; axis++) raw.add(new ArrayList<>(Collections.nCopies(1024, 1000)));
        // 35 °C against the reference 25: LF x gain 1 + 0.01 * 10 = 1.1, offset 9.5 + 0.5 * 10 = 14.5.
        data.addSample(7, new Date(), "LF", 35, raw);
        ExpoMELFSample sample = data.getSampleContainer().get(7L);
        assertEquals((1000 - 14.5) / 1.1, sample.getLfTimedomainData().xAxis.get(0), 1e-3);
        // The y axis uses gain 2.0 + 0.01 × 10 = 2.1 and offset 19.5 + 0.5 × 10 = 24.5.
        assertEquals((1000 - 24.5) / 2.1, sample.getLfTimedomainData().yAxis.get(0), 1e-3);
        // A constant gives only the DC bin: sqrt(2) * mean.
        assertEquals(Math.sqrt(2) * (1000 - 14.5) / 1.1, sample.getLfFrequencydomainData().xAxis.get(0), 1e-2);
        assertEquals(0, sample.getLfFrequencydomainData().xAxis.get(1), 1e-3);

        // A temperature set after the sample was made is the one calibration corrects for.
        ExpoMELFSample later = new ExpoMELFSample(new Date(), "LF", 25);
        later.getLfRawData().xAxis = raw.get(0);
        later.getLfRawData().yAxis = raw.get(1);
        later.getLfRawData().zAxis = raw.get(2);
        later.setTemperatureSample(35);
        later.calibrateTimeDomain(data.getCalibData());
        assertEquals((1000 - 14.5) / 1.1, later.getLfTimedomainData().xAxis.get(0), 1e-3);

        // The same id with another band adds to the existing sample, whose band list becomes both
        // names joined by " | ".
        data.addSample(7, new Date(), "MF", 35, raw);
        assertEquals("LF | MF", data.getSampleContainer().get(7L).getMeasurementBands());
        // A band of fewer than 1000 values keeps each of its bins.
        ArrayList<ArrayList<Integer>> shortRaw = new ArrayList<>();
        for (int axis = 0; axis < 3; axis++) shortRaw.add(new ArrayList<>(Collections.nCopies(512, 1000)));
        data.addSample(7, new Date(), "HF", 35, shortRaw);
        assertEquals(512, data.getSampleContainer().get(7L).getHfFrequencydomainData().xAxis.size());
        // A sample for a new id empties the container first, so only id 8 is left.
        data.addSample(8, new Date(), "HB", 35, raw);
        assertEquals(Collections.singleton(8L), data.getSampleContainer().keySet());
    }

    @Test
    public void fftOfKnownSignals() {
        Complex[] impulse = new Complex[8];
        for (int i = 0; i < 8; i++) impulse[i] = new Complex(i == 0 ? 1 : 0, 0);
        // A unit impulse has a flat spectrum, so each of the 8 bins has magnitude 1.
        for (Complex bin : FFT.fft(impulse)) assertEquals(1, bin.abs(), 1e-9);
        Complex[] cosine = new Complex[16];
        for (int i = 0; i < 16; i++) cosine[i] = new Complex(3 * Math.cos(2 * Math.PI * 2 * i / 16), 0);
        Complex[] spectrum = FFT.fft(cosine);
        // A cosine of amplitude 3 at 2 cycles over 16 samples splits into bin 2 and its mirror 16
        // − 2 = 14. Each holds 3 × 16 / 2 = 24, and bin 3 stays empty.
        assertEquals(3 * 16 / 2.0, spectrum[2].abs(), 1e-9);
        assertEquals(3 * 16 / 2.0, spectrum[14].abs(), 1e-9);
        assertEquals(0, spectrum[3].abs(), 1e-9);
        assertEquals(5, new Complex(3, 4).abs(), 1e-12);
        try {
            // The array holds only nulls, so getting IllegalArgumentException shows the length is
            // checked before any element is read.
            FFT.fft(new Complex[6]);
            fail("a length that is no power of two is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void settingsAndStatePayloads() {
        ExpoMELFSettings settings = new ExpoMELFSettings();
        // Byte 0 is GPS and byte 1 IMU. Bytes 2–3 form a big-endian count read as a quarter:
        // 0x0190 = 400 gives 100, and 0x0010 = 16 gives 4. The last byte is a band mask: 0x0B
        // (bits 0, 1 and 3) gives LF, HF and HB, and 0x04 alone gives MF.
        settings.parseExpoMELFSettings(container(new byte[]{0, 1, 0x01, (byte) 0x90, 0x0B}));
        assertFalse(settings.gpsEnabled);
        assertTrue(settings.imuEnabled);
        assertEquals(100, settings.samplingInterval);
        assertEquals("LF | HF | HB", settings.selectedBands);
        settings.parseExpoMELFSettings(container(new byte[]{1, 0, 0, 16, 0x04}));
        assertEquals("MF", settings.selectedBands);
        assertEquals(4, settings.samplingInterval);

        // Bytes are read unsigned, so 200 stays 200 for both the charge and the third version
        // part. 0x0FA0 = 4000 is the voltage and 30 the temperature. Four bytes form the version,
        // 26, 3, 12 the calibration date, and 25, 11 the production month.
        settings.parseExpoMELFState(container(new byte[]{(byte) 200, 0x0F, (byte) 0xA0, 30, 1, 2, (byte) 200, 0, 26, 3, 12, 25, 11}));
        assertEquals(200, settings.batSOC);
        assertEquals(4000, settings.vBat);
        assertEquals(30, settings.temperature);
        assertEquals("1.2.200.0", settings.firmwareVersion);
        assertEquals("12 Mar 2026", settings.lastCalibrationDate);
        assertEquals("Nov 2025", settings.productionDate);
    }

    @Test
    public void preferencesAreInStepOnlyWhileEveryFieldMatches() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ExpoMELFSettings settings = new ExpoMELFSettings();
        settings.parseExpoMELFSettings(container(new byte[]{1, 0, 0, 40, 0x03}));
        settings.parseExpoMELFState(container(new byte[]{76, 0x0F, 0x3C, 25, 1, 4, 2, 0, 26, 3, 12, 25, 11}));
        settings.writeExpoMELFSettingsToSharedPrefs(context, prefs);
        settings.writeExpoMELFStateToSharedPrefs(context, prefs);
        assertTrue(settings.isSharedPreferencesAndExpoMELFSettingsSynchronized(context, prefs));
        // commit() writes synchronously, so each check sees the flipped value at once. Each flag
        // is restored before the next one is flipped, so only one field differs at a time.
        for (String key : Arrays.asList("pref_gps_switch", "pref_imu_switch")) {
            boolean value = prefs.getBoolean(key, false);
            prefs.edit().putBoolean(key, !value).commit();
            assertFalse(key, settings.isSharedPreferencesAndExpoMELFSettingsSynchronized(context, prefs));
            prefs.edit().putBoolean(key, value).commit();
        }
        prefs.edit().putString("pref_band_setting", "LF").commit();
        assertFalse(settings.isSharedPreferencesAndExpoMELFSettingsSynchronized(context, prefs));
        // Copying the preferences into the settings brings them back in step, taking "LF" as the
        // band selection.
        settings.writeSharedPrefsToExpoMELFSettings(context, prefs);
        assertEquals("LF", settings.selectedBands);
        assertTrue(settings.isSharedPreferencesAndExpoMELFSettingsSynchronized(context, prefs));
    }
}
