package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in for the broker's trading and quote server. It keeps all
 * its state (clients, accounts and passwords, cash, holdings, orders, a small market) in memory,
 * loads it fresh from a plain-text data file on every start, and computes each reply from that
 * state and the request; nothing is canned.
 *
 * <p>Protocol: TCP, one connection per request. The client writes one line of URL-encoded
 * {@code key=value} pairs joined by {@code &} and ending in LF; the server writes one reply line
 * the same way and closes. Replies start with Action, ErrorNo (&lt;0 failure) and ErrorInfo.
 *
 * <p>Layout: {@link State} holds the state, {@link Actions} maps action numbers to handlers,
 * and the area classes ({@link QuoteActions}, {@link LoginActions}, {@link OrderActions},
 * {@link AccountActions}) compute the replies. This class only listens and dispatches.
 *
 * <p>Run: {@code java standin.StandInServer [port(3400)] [data file] [bind address(127.0.0.1)]}.
 * Tests: {@code StandInServer s = StandInServer.start(0); ... s.port() ... s.state() ... s.stop();}
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 3400;
    /** The default data file, relative to the working directory. */
    public static final String DEFAULT_DATA = "stubs/server/standin-data.txt";

    private final State state;
    private final Actions actions;
    private final ServerSocket listener;
    private final ExecutorService workers;
    private volatile boolean verbose;
    private Thread acceptor;

    private StandInServer(State state, Actions actions, ServerSocket listener) {
        this.state = state;
        this.actions = actions;
        this.listener = listener;
        this.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-worker");
            t.setDaemon(true);
            return t;
        });
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        String bind = args.length > 2 ? args[2] : "127.0.0.1";
        StandInServer s = start(port, data, bind);
        s.verbose = true;
        System.out.println("stand-in server on " + bind + ":" + s.port() + ", data " + data.toAbsolutePath());
        s.acceptor.join(); // the serving threads are daemons; keep the JVM up until stopped
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with fresh state from the default data file. */
    public static StandInServer start(int port) throws IOException {
        return start(port, defaultDataFile(), "127.0.0.1");
    }

    /** Starts on 127.0.0.1:port with fresh state from the given data file. */
    public static StandInServer start(int port, Path dataFile) throws IOException {
        return start(port, dataFile, "127.0.0.1");
    }

    /** Loads the data file, binds, starts serving on background threads, and returns. */
    public static StandInServer start(int port, Path dataFile, String bindAddress) throws IOException {
        State state = State.load(dataFile);
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), port));
        StandInServer s = new StandInServer(state, Actions.standard(), ss);
        s.acceptor = new Thread(s::acceptLoop, "standin-accept-" + s.port());
        s.acceptor.setDaemon(true);
        s.acceptor.start();
        return s;
    }

    /** stubs/server/standin-data.txt under the working directory, else standin-data.txt there. */
    public static Path defaultDataFile() {
        Path p = Paths.get(DEFAULT_DATA);
        if (!Files.exists(p) && Files.exists(Paths.get("standin-data.txt"))) {
            p = Paths.get("standin-data.txt");
        }
        return p;
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** The live state. Lock it ({@code synchronized (server.state())}) if requests may be running. */
    public State state() {
        return state;
    }

    /** Logs one line per request to stdout when on (main turns it on). */
    public void setVerbose(boolean on) {
        verbose = on;
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        workers.shutdown();
        try {
            workers.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket sock = listener.accept();
                workers.execute(() -> serve(sock));
            } catch (SocketException e) {
                return; // closed by stop()
            } catch (IOException e) {
                System.err.println("standin: accept failed: " + e);
            } catch (java.util.concurrent.RejectedExecutionException e) {
                return;
            }
        }
    }

    private void serve(Socket sock) {
        try (sock) {
            sock.setSoTimeout(15000);
            String line;
            try {
                line = Wire.readLine(sock.getInputStream());
            } catch (IOException e) {
                writeLine(sock, new Reply("").fail(-1, "请求格式错误").toLine());
                return;
            }
            if (line == null) {
                return;
            }
            String answer = answer(line);
            if (verbose) {
                System.out.println("<- " + line + "\n-> " + answer);
            }
            writeLine(sock, answer);
        } catch (IOException e) {
            System.err.println("standin: connection failed: " + e);
        }
    }

    private static void writeLine(Socket sock, String line) throws IOException {
        OutputStream out = sock.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Computes the reply line for one request line (no socket needed; handy in tests). */
    public String answer(String line) {
        Request req = Request.parse(line);
        String actionText = req.get("Action");
        Reply reply = new Reply(actionText);
        Actions.Entry entry;
        try {
            entry = actions.find(Integer.parseInt(actionText));
        } catch (NumberFormatException e) {
            entry = null;
        }
        if (entry == null) {
            return reply.fail(-1, "不支持的功能号:" + actionText).toLine();
        }
        synchronized (state) {
            try {
                if (entry.needsToken) {
                    State.Session s = state.session(req.get("Token"));
                    if (s == null || s.channel != req.getInt("Channel", 0) || s.account() == null) {
                        return reply.fail(-2, "请先登录").toLine();
                    }
                    req.setSession(s);
                }
                entry.handler.handle(req, reply, state);
            } catch (Refused r) {
                reply.fail(r.errorNo, r.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.fail(-99, "服务器内部错误:" + e);
            }
        }
        return reply.toLine();
    }
}
