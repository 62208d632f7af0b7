/*
 * Stand-in for the work-order web service that the app talks to, which cannot be had here. JDK
 * only. It serves the missions of its data file, stubs/server/missions.properties (sheet number =
 * mission object), and stores what it receives in a folder, one file each:
 *   GET  mission?sheet_number=N   the mission of sheet N in a JSON array; 404 for an unknown sheet
 *   GET  updatemobile/onbind      mobiles/<mobile_user_id>.properties
 *   POST submit/reports           reports/<N>.properties, for a sheet that it dispatched
 *   POST pictures (multipart)     pictures/<N>/<field>_<file name>, for a sheet that it dispatched
 * Run from the project root: java stubs/server/workorder/WorkOrderServer.java [port] [folder]
 */
package workorder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WorkOrderServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Properties missions = new Properties();
    private final HttpServer server;
    public final File folder;

    public WorkOrderServer(int port, File folder) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/missions.properties"), UTF_8)) {
            missions.load(in);
        }
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WorkOrderServer server = new WorkOrderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "target/server"));
        System.out.println("work-order server on http://localhost:" + server.getPort() + "/, storing into " + server.folder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields, files);
        } else {
            parseForm(new String(body, UTF_8), fields);
        }
        String sheet = fields.get("sheet_number");
        boolean dispatched = sheet != null && missions.containsKey(sheet);
        int status = 200;
        String answer = "OK";
        switch (exchange.getRequestURI().getPath()) {
            case "/mission":
                if (dispatched) {
                    answer = "[" + missions.getProperty(sheet) + "]";
                } else {
                    status = 404;
                    answer = "no mission for sheet " + sheet;
                }
                break;
            case "/updatemobile/onbind":
                if (fields.get("mobile_user_id") == null || fields.get("channel_id") == null) {
                    status = 400;
                    answer = "mobile_user_id and channel_id are required";
                } else {
                    store(new File(folder, "mobiles/" + fields.get("mobile_user_id") + ".properties"), fields);
                }
                break;
            case "/submit/reports":
                if (dispatched) {
                    store(new File(folder, "reports/" + sheet + ".properties"), fields);
                } else {
                    status = 404;
                    answer = "no sheet " + sheet + " was dispatched";
                }
                break;
            case "/pictures":
                if (!dispatched) {
                    status = 404;
                    answer = "no sheet " + sheet + " was dispatched";
                } else if (files.isEmpty()) {
                    status = 400;
                    answer = "no pictures";
                } else {
                    for (Map.Entry<String, byte[]> file : files.entrySet()) {
                        File target = new File(folder, "pictures/" + sheet + "/" + file.getKey());
                        target.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(target)) {
                            out.write(file.getValue());
                        }
                    }
                }
                break;
            default:
                status = 404;
                answer = "unknown request " + exchange.getRequestURI().getPath();
        }
        byte[] bytes = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (status == 200 && answer.startsWith("[") ? "application/json" : "text/plain") + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Each part's bytes stand one to one as ISO-8859-1 characters while the body is split. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        for (String part : new String(body, ISO_8859_1).split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd)
                continue;
            String headers = part.substring(0, headersEnd);
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                files.put(name.group(1) + "_" + new File(fileName.group(1)).getName(), content);
            } else {
                fields.put(name.group(1), new String(content, UTF_8));
            }
        }
    }

    private static void store(File file, Map<String, String> fields) throws IOException {
        Properties properties = new Properties();
        properties.putAll(fields);
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), UTF_8)) {
            properties.store(out, null);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
