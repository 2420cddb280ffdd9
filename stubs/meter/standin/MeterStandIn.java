// Stand-in for one handheld magnetic-field meter (a device, which can't be had here). It connects
// to the app's server like a meter on the hotspot, registers, and answers each request from its
// own simulated field, calibration and state, as the app's parsers read them.
// Run with the JDK alone:
//   java stubs/meter/standin/MeterStandIn.java [--host 127.0.0.1] [--port 6666] [--id 42]
//        [--locked] [--battery 76] [--close-after SECONDS]
// A line typed on standard input closes the connection, so a drop can be shown.
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeterStandIn {
    /** Band numbers on the wire: HB 0, LF 1, MF 2, HF 3. */
    static final String[] BAND_NAMES = {"HB", "LF", "MF", "HF"};
    /** Measurement duration per band number, in seconds, for 4096 values. */
    static final double[] BAND_DURATION_S = {1.0, 1.0, 0.1, 0.0133333};
    /** Column of a band in the calibration tables, which run LF, MF, HF, HB. */
    static final int[] CALIBRATION_COLUMN = {3, 0, 1, 2};
    static final int SAMPLE_SIZE = 4096;
    static final int DC_SAMPLES = 32;
    /** Pause after each reply, so that no two replies share one read of the app. */
    static final long REPLY_PAUSE_MS = 100;

    /** Simulated field in µT: a static part and the amplitude of a 50 Hz sine, per axis. */
    final double[] staticField = {20.0, -15.0, 40.0};
    final double[] sineAmplitude = {5.0, 3.0, 2.0};
    static final double SINE_HZ = 50.0;
    /** Own calibration: counts per µT and zero-field offset in counts, per axis. */
    final double[] gain = {10.0, 12.5, 8.0};
    final double[] offset = {16384.0, 16000.0, 16800.0};
    final int temperature = 25;

    final String host;
    final int port;
    final long id;
    final boolean locked;
    int battery = 76;
    final int voltageMv = 3900;
    final byte[] firmware = {1, 4, 2, 0};

    /** Settings as the settings packet carries them: GPS, IMU, interval x 4, band mask. */
    byte[] settings = {1, 0, 0, 40, 0x03};
    boolean selected;
    Duration clockOffset = Duration.ZERO;
    int sequence;

    /** Packet types received from the app, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();
    /** Their payloads, in the same order. */
    public final List<byte[]> payloads = new CopyOnWriteArrayList<>();
    private Socket socket;
    private Thread thread;

    public MeterStandIn(String host, int port, long id, boolean locked) {
        this.host = host;
        this.port = port;
        this.id = id;
        this.locked = locked;
    }

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 6666;
        long id = 42;
        boolean locked = false;
        int battery = 76;
        long closeAfter = 0;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host": host = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--id": id = Long.parseLong(args[++i]); break;
                case "--locked": locked = true; break;
                case "--battery": battery = Integer.parseInt(args[++i]); break;
                case "--close-after": closeAfter = Long.parseLong(args[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        MeterStandIn meter = new MeterStandIn(host, port, id, locked);
        meter.battery = battery;
        meter.start();
        Thread closer = new Thread(() -> {
            try {
                // End of input (no terminal) leaves the meter connected.
                if (new BufferedReader(new InputStreamReader(System.in)).readLine() != null) meter.close();
            } catch (IOException ignored) {
            }
        });
        closer.setDaemon(true);
        closer.start();
        if (closeAfter > 0) {
            Thread.sleep(closeAfter * 1000);
            meter.close();
        }
        meter.thread.join();
    }

    /** Connects, registers and answers requests on a thread of its own. */
    public void start() throws IOException, InterruptedException {
        while (socket == null) {
            try {
                socket = new Socket(host, port);
            } catch (java.net.ConnectException e) {
                // Like a meter waiting for the phone's hotspot: try again until the app listens.
                Thread.sleep(1000);
            }
        }
        log("connected to " + host + ":" + port + " as meter " + id + (locked ? " (locked)" : ""));
        send(0, new byte[]{(byte) (locked ? 1 : 0)});
        thread = new Thread(this::serve, "meter-" + id);
        thread.start();
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        try {
            if (thread != null && thread != Thread.currentThread()) thread.join(2000);
        } catch (InterruptedException ignored) {
        }
    }

    private void serve() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[23];
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                if (!new String(header, 0, 4, StandardCharsets.US_ASCII).equals("MM2P")) {
                    throw new IOException("bad frame start");
                }
                int type = h.getShort(8) & 0xFFFF;
                byte[] payload = new byte[h.getInt(19)];
                in.readFully(payload);
                byte[] footer = new byte[8];
                in.readFully(footer);
                if (!new String(footer, 4, 4, StandardCharsets.US_ASCII).equals("P2MM")) {
                    throw new IOException("bad frame end");
                }
                payloads.add(payload);
                received.add(type);
                log("request " + type + " payload " + payload.length + " bytes");
                answer(type, header, payload);
            }
        } catch (IOException e) {
            log("connection closed (" + e.getMessage() + ")");
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(int type, byte[] header, byte[] payload) throws IOException {
        switch (type) {
            case 1:
                selected = payload.length > 0 && payload[0] == 1;
                log(selected ? "selected" : "deselected");
                break;
            case 2:
            case 7:
                send(20000, sample(payload[0] & 0xFF));
                break;
            case 3:
                send(10000, calibration());
                break;
            case 4:
                send(10001, settings.clone());
                break;
            case 5:
                send(10002, state());
                break;
            case 6:
                send(20003, dcLiveView(payload[0] & 0xFF));
                break;
            case 1000:
                settings = payload.clone();
                log("settings written: GPS " + settings[0] + ", IMU " + settings[1] + ", interval "
                        + (((settings[2] & 0xFF) << 8 | (settings[3] & 0xFF)) / 4) + " s, band mask " + settings[4]);
                break;
            case 1001:
                LocalDateTime appTime = LocalDateTime.of(2000 + header[13], header[14], header[15], header[16], header[17], header[18]);
                clockOffset = Duration.between(LocalDateTime.now(), appTime);
                log("clock set to " + appTime);
                break;
            default:
                log("unknown request " + type);
        }
    }

    /** Field of one axis at time t, in µT. */
    double field(int axis, double t) {
        return staticField[axis] + sineAmplitude[axis] * Math.sin(2 * Math.PI * SINE_HZ * t);
    }

    /** The raw count the sensor gives for a field, from this meter's own calibration. */
    short counts(int axis, double field) {
        return (short) Math.round(field * gain[axis] + offset[axis]);
    }

    byte[] sample(int band) {
        int b = band < BAND_NAMES.length ? band : 1;
        return axisRuns(b, SAMPLE_SIZE, BAND_DURATION_S[b] / SAMPLE_SIZE);
    }

    /** DC values over one period of the sine, so that their mean is the static field. */
    byte[] dcLiveView(int band) {
        return axisRuns(band == 0 ? 0 : 1, DC_SAMPLES, 1 / (SINE_HZ * DC_SAMPLES));
    }

    /** A header word (band code, temperature), then x, y and z runs of raw counts taken every step seconds. */
    private byte[] axisRuns(int band, int count, double step) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * (1 + 3 * count));
        buffer.putShort((short) (band << 8 | temperature));
        for (int axis = 0; axis < 3; axis++) {
            for (int i = 0; i < count; i++) {
                buffer.putShort(counts(axis, field(axis, i * step)));
            }
        }
        return buffer.array();
    }

    /** 384 bytes: G0, OS0, dG, dOS0, FFT corrections LF, MF, HF, HB, ROS0 (see the app's Constants). */
    byte[] calibration() {
        ByteBuffer buffer = ByteBuffer.allocate(384);
        // Tables of 12 values are 3 axes (rows) x 4 bands (columns LF, MF, HF, HB).
        for (int axis = 0; axis < 3; axis++) for (int band = 0; band < 4; band++) buffer.putShort((short) Math.round(gain[axis] * 2000));
        for (int axis = 0; axis < 3; axis++) for (int band = 0; band < 4; band++) putInt24(buffer, (int) Math.round(offset[axis] * 100) + (1 << 23));
        for (int i = 0; i < 12; i++) buffer.putShort((short) 32768); // dG 0: no gain drift with temperature
        for (int i = 0; i < 12; i++) buffer.putShort((short) 32768); // dOS0 0: no offset drift
        for (int i = 0; i < 4 * 30; i++) buffer.putShort((short) 32768); // FFT correction 1.0
        for (int i = 0; i < 12; i++) putInt24(buffer, 1 << 23); // runtime offset 0
        return buffer.array();
    }

    byte[] state() {
        LocalDateTime calibrated = LocalDateTime.of(2026, 3, 12, 0, 0);
        LocalDateTime produced = LocalDateTime.of(2025, 11, 1, 0, 0);
        ByteBuffer buffer = ByteBuffer.allocate(13);
        buffer.put((byte) battery);
        buffer.putShort((short) voltageMv);
        buffer.put((byte) temperature);
        buffer.put(firmware);
        buffer.put((byte) (calibrated.getYear() - 2000)).put((byte) calibrated.getMonthValue()).put((byte) calibrated.getDayOfMonth());
        buffer.put((byte) (produced.getYear() - 2000)).put((byte) produced.getMonthValue());
        return buffer.array();
    }

    private static void putInt24(ByteBuffer buffer, int value) {
        buffer.put((byte) (value >> 16)).put((byte) (value >> 8)).put((byte) value);
    }

    /** Sends one packet stamped with this meter's clock and the next sequence number. */
    synchronized void send(int type, byte[] payload) throws IOException {
        LocalDateTime now = LocalDateTime.now().plus(clockOffset);
        ByteBuffer packet = ByteBuffer.allocate(31 + payload.length);
        packet.put("MM2P".getBytes(StandardCharsets.US_ASCII));
        packet.putInt((int) id);
        packet.putShort((short) type);
        int seq = ++sequence;
        packet.put((byte) (seq >> 16)).put((byte) (seq >> 8)).put((byte) seq);
        packet.put((byte) (now.getYear() - 2000)).put((byte) now.getMonthValue()).put((byte) now.getDayOfMonth())
                .put((byte) now.getHour()).put((byte) now.getMinute()).put((byte) now.getSecond());
        packet.putInt(payload.length);
        packet.put(payload);
        packet.putInt(0);
        packet.put("P2MM".getBytes(StandardCharsets.US_ASCII));
        OutputStream out = socket.getOutputStream();
        out.write(packet.array());
        out.flush();
        log("reply " + type + " (" + payload.length + " bytes, sequence " + seq + ")");
        try {
            Thread.sleep(REPLY_PAUSE_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void log(String line) {
        System.out.println("[meter " + id + "] " + line);
    }
}
