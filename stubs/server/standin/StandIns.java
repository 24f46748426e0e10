/*
 * Starts the stand-in servers on 127.0.0.1 (free ports) and points the app's settings (the estudy.*
 * Java system properties that StringVlue and WebRtcView read) at them. Tests and the host call
 * start() before StringVlue loads.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class StandIns {
    public static CampusServer campus;
    public static ClassroomServer classroom;

    /** Once per JVM. */
    public static synchronized void start() {
        if (campus != null) return;
        campus = CampusServer.start(0);
        System.setProperty("estudy.url", campus.urlHead());
        classroom = ClassroomServer.start(0, campus);
        System.setProperty("estudy.ip", "127.0.0.1");
        System.setProperty("estudy.port", String.valueOf(classroom.port()));
        System.setProperty("estudy.verto", "127.0.0.1:" + VertoServer.start(0).port());
        System.setProperty("estudy.play", "rtmp://127.0.0.1:1935/live/");
        try {
            System.setProperty("estudy.sdurl", Files.createTempDirectory("estudy-sd") + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
