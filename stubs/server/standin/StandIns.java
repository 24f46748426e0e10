/*
 * Starts the stand-in servers on 127.0.0.1 and points the app's settings (the estudy.* Java system
 * properties that StringVlue and WebRtcView read) at them. Tests call start() before StringVlue loads; main
 * starts them on fixed local ports and prints the settings.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.TreeSet;

public class StandIns {
    public static CampusServer campus;
    public static ClassroomServer classroom;

    /** Once per JVM: the stand-ins on free ports. */
    public static synchronized void start() {
        if (campus == null) start(0);
    }

    private static void start(int campusPort) {
        campus = CampusServer.start(campusPort);
        System.setProperty("estudy.url", campus.urlHead());
        classroom = ClassroomServer.start(campusPort == 0 ? 0 : campusPort + 2, campus);
        System.setProperty("estudy.ip", "127.0.0.1");
        System.setProperty("estudy.port", String.valueOf(classroom.port()));
        System.setProperty("estudy.verto", "127.0.0.1:" + VertoServer.start(campusPort == 0 ? 0 : campusPort + 1).port());
        System.setProperty("estudy.play", "rtmp://127.0.0.1:1935/live/");
        try {
            System.setProperty("estudy.sdurl", Files.createTempDirectory("estudy-sd") + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start(18080);
        for (String key : new TreeSet<>(System.getProperties().stringPropertyNames())) {
            if (key.startsWith("estudy.")) System.out.println("-D" + key + "=" + System.getProperty(key));
        }
    }
}
