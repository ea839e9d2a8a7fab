package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The line format shared by requests and replies: {@code key=value} pairs joined by {@code &},
 * key and value each encoded with {@link URLEncoder} (UTF-8). A line carries no raw line break,
 * since CR and LF inside values are encoded.
 */
public final class Wire {
    /** Longest line the server reads; a longer request is refused. */
    static final int MAX_LINE = 1 << 20;

    private Wire() {
    }

    public static String encode(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /** Decodes a line; pairs keep their order, a key given twice keeps its last value. */
    public static Map<String, String> decode(String line) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (line == null) {
            return fields;
        }
        for (String pair : line.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Reads one line (up to LF, a trailing CR dropped); null at end of stream with nothing read. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (buf.size() >= MAX_LINE) {
                throw new IOException("line longer than " + MAX_LINE + " bytes");
            }
            buf.write(b);
        }
        if (b == -1 && buf.size() == 0) {
            return null;
        }
        String s = buf.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Client side, for tests and tools: opens one connection to 127.0.0.1:port, sends the fields
     * as one line, and returns the decoded reply.
     */
    public static Map<String, String> call(int port, Map<String, String> fields) throws IOException {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 5000);
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            out.write((encode(fields) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String line = readLine(s.getInputStream());
            if (line == null) {
                throw new IOException("no reply");
            }
            return decode(line);
        }
    }
}
