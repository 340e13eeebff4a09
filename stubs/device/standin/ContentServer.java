package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content server. It serves the files of stubs/content for GET and POST on
 * this machine only, at the address of the app's "api" string. In the .json lists "{api}" stands
 * for that address, and a missing "name.zip" is zipped on request from the folder "name".
 */
public class ContentServer {
    static final File ROOT = new File("stubs/content");

    /** The app's "api" string, read from its resources so that the address stays in one place. */
    public static String api() throws IOException {
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("<string name=\"api\">([^<]*)</string>").matcher(strings);
        if (!matcher.find()) throw new IOException("no api string");
        return matcher.group(1);
    }

    public static HttpServer start() throws IOException {
        final String api = api();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(api).getPort()), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, api);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange, String api) throws IOException {
        File file = new File(ROOT, exchange.getRequestURI().getPath());
        File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
        byte[] body;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{api}", api).getBytes(StandardCharsets.UTF_8);
            }
        } else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
            body = zip(folder);
        } else {
            body = null;
        }
        exchange.getRequestBody().readAllBytes();
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Content server listening at " + api() + " (stubs/content); Ctrl-C stops it");
    }
}
