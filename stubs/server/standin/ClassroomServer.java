/*
 * Stand-in for the classroom socket server (StringVlue.IpAddress:Port), a plain JVM program on
 * 127.0.0.1. Clients send tab-separated lines in GBK and read lines in UTF-8, as
 * LiveStreamingActivity writes and reads them: login "0" (checked against the campus stand-in's
 * accounts; a user who is already in is refused), logout "0" (five fields), heartbeat "1", join
 * "6", user list "3", courseware "4" (zips of drawn PNG pages that the campus stand-in serves;
 * seed stubs/data/classroom.json) and "11" lines, relayed to the class or to one user. The last
 * class-state line of a class is replayed to those who join later. Teacher is a client that logs
 * in with a teacher's account, joins a class and sends the teacher's lines.
 */
package standin;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class ClassroomServer {
    private static final Charset GBK = Charset.forName("GBK");
    private static final Color[] PAGE_COLORS = {new Color(0x1E88E5), new Color(0x43A047), new Color(0xFB8C00), new Color(0x8E24AA)};

    static class Courseware { String classCode, fileId, name; int pages; }
    static class Data { List<Courseware> courseware; }

    private final ServerSocket server;
    private final CampusServer campus;
    private final Data d;
    private final Map<String, Session> online = new LinkedHashMap<>();
    private final Map<String, String> classState = new HashMap<>();

    private ClassroomServer(int port, CampusServer campus) throws IOException {
        this.campus = campus;
        try (InputStream in = ClassroomServer.class.getResourceAsStream("/classroom.json")) {
            d = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        for (Courseware c : d.courseware) campus.addFile(c.name + ".zip", zip(c));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) new Thread(new Session(server.accept())).start();
            } catch (IOException closed) {
                // stop() closed the server socket
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static ClassroomServer start(int port, CampusServer campus) {
        try {
            return new ClassroomServer(port, campus);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try {
            server.close();
            synchronized (this) {
                for (Session s : new ArrayList<>(online.values())) s.socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private class Session implements Runnable {
        final Socket socket;
        final Writer out;
        CampusServer.User user;
        String room;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), GBK))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) synchronized (ClassroomServer.this) { handle(this, line.split("\t")); }
                }
            } catch (IOException gone) {
                // the client went away
            }
            synchronized (ClassroomServer.this) { leave(this); }
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException gone) {
                // the reader of this session ends it
            }
        }
    }

    private void handle(Session s, String[] f) throws IOException {
        if (f[0].equals("0") && f.length >= 5) {
            if (s.user != null && s.user.userId.equals(f[1])) {
                leave(s);
                s.socket.close();
            }
        } else if (f[0].equals("0") && f.length == 4) {
            String role = f[3].equals("2") ? CampusServer.TEACHER : f[3].equals("3") ? CampusServer.PARENT : null;
            CampusServer.User u = role == null ? null : campus.account(f[1], role);
            String status = u == null || !u.passWord.equals(f[2]) ? "2" : online.containsKey(u.userId) ? "1" : "0";
            if (status.equals("0")) {
                s.user = u;
                online.put(u.userId, s);
            }
            s.send("0\t" + f[1] + "\t" + (status.equals("0") ? u.userId : "") + "\t" + status + "\t" + f[3]);
        } else if (s.user == null || f.length < 2) {
            return;
        } else if (f[0].equals("1")) {
            s.send("1\t" + s.user.userId + "\t1");
        } else if (f[0].equals("6") && f.length >= 3) {
            leaveRoom(s);
            s.room = f[2];
            s.send("6\t" + s.user.userId + "\t" + s.room + "\t0");
            sendUsers(s.room, s);
            if (classState.containsKey(s.room)) s.send(classState.get(s.room));
        } else if (s.room == null) {
            return;
        } else if (f[0].equals("3")) {
            s.send("3\t0\t" + users(s.room));
        } else if (f[0].equals("4") && f.length == 4) {
            s.send("4\t3\t" + s.room + "\t" + s.user.userId);
        } else if (f[0].equals("4")) {
            for (Courseware c : d.courseware) {
                if (c.classCode.equals(s.room)) s.send("4\t1\t" + s.room + "\t" + c.fileId + "\t" + campus.urlHead() + "/files/" + c.name + ".zip\t" + c.pages);
            }
        } else if (f[0].equals("11") && f.length >= 4) {
            String line = "11\t" + f[1] + "\t" + String.join("\t", Arrays.copyOfRange(f, 3, f.length));
            if (f[2].equals(s.room)) {
                if (f[1].equals("0") && f[3].startsWith("3$")) classState.put(s.room, line);
                for (Session m : members(s.room)) if (m != s) m.send(line);
            } else if (online.containsKey(f[2])) {
                online.get(f[2]).send(line);
            }
        }
    }

    private void leave(Session s) {
        leaveRoom(s);
        if (s.user != null && online.get(s.user.userId) == s) online.remove(s.user.userId);
        s.user = null;
    }

    private void leaveRoom(Session s) {
        String room = s.room;
        s.room = null;
        if (room != null) sendUsers(room, null);
    }

    /** The class's user list to its members other than one. */
    private void sendUsers(String room, Session except) {
        for (Session m : members(room)) if (m != except) m.send("3\t0\t" + users(room));
    }

    private List<Session> members(String room) {
        List<Session> list = new ArrayList<>();
        for (Session m : online.values()) if (room.equals(m.room)) list.add(m);
        return list;
    }

    private String users(String room) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Session m : members(room)) {
            Map<String, String> u = new LinkedHashMap<>();
            u.put("userId", m.user.userId);
            u.put("userName", m.user.userName);
            list.add(u);
        }
        return new Gson().toJson(list);
    }

    /** The courseware zip: page i is a white sheet framed in its own colour with i + 1 blocks. */
    private static byte[] zip(Courseware c) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < c.pages; i++) {
                BufferedImage img = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 640, 400);
                g.setColor(PAGE_COLORS[i % PAGE_COLORS.length]);
                g.fillRect(0, 0, 640, 40);
                for (int b = 0; b <= i; b++) g.fillRect(40 + 90 * b, 120, 60, 60);
                g.dispose();
                zip.putNextEntry(new ZipEntry(c.name + "_" + i + ".png"));
                ImageIO.write(img, "png", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A teacher's client: logs in with a teacher's account, joins a class and sends lines to it. */
    public static class Teacher implements Closeable {
        public final String userId, room;
        private final String passWord;
        private final Socket socket;
        private final Thread reader;
        private final Writer out;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        public Teacher(int port, String userCode, String passWord, String room) throws IOException {
            this.room = room;
            this.passWord = passWord;
            socket = new Socket("127.0.0.1", port);
            out = new OutputStreamWriter(socket.getOutputStream(), GBK);
            reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) lines.add(line);
                } catch (IOException closed) {
                    // close() ended the client
                }
            });
            reader.setDaemon(true);
            reader.start();
            send("0\t" + userCode + "\t" + passWord + "\t2");
            String login = received("0\t", 10000);
            String[] reply = login == null ? new String[]{"", "", "", "no reply"} : login.split("\t");
            if (!reply[3].equals("0")) throw new IOException("login refused: " + reply[3]);
            userId = reply[2];
            send("6\t" + userId + "\t" + room + "\tk12");
            if (received("6\t", 10000) == null) throw new IOException("not joined");
        }

        public void send(String line) throws IOException {
            out.write(line + "\n");
            out.flush();
        }

        /** Sends a line of the teacher's to the whole class: "11\t<kind>\t<class>\t<payload>\t1". */
        public void toClass(String kind, String payload) throws IOException {
            send("11\t" + kind + "\t" + room + "\t" + payload + "\t1");
        }

        /** The next received line that starts with prefix (earlier lines are dropped), waiting up to millis; else null. */
        public String received(String prefix, long millis) {
            long end = System.currentTimeMillis() + millis;
            try {
                for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                    if (line.startsWith(prefix)) return line;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }

        /** Logs out as the app does and waits for the server to end the connection. */
        public void close() throws IOException {
            send("0\t" + userId + "\t" + passWord + "\t1\t1");
            try {
                reader.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            socket.close();
        }
    }
}
