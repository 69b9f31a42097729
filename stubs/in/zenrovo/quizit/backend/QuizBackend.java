// Stand-in for the app's PHP backend (the /quizapp/*.php endpoints that UserModel and
// CategoryModel call): an in-memory server on the JDK's com.sun.net.httpserver. Users and their
// chosen categories live in memory; the category list comes from categories.txt beside this
// class. Uses org.json, so run it with android-all (or another org.json) on the class path.
package in.zenrovo.quizit.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QuizBackend {

    private static final String PREFIX = "/quizapp/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> categories;
    /** username -> {password, name, phone, userId} */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** userId -> comma-joined category names */
    private final Map<String, String> userCategories = new ConcurrentHashMap<>();

    private QuizBackend(int port) throws IOException {
        categories = readCategories();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port (see getPort()). */
    public static QuizBackend start(int port) {
        try {
            return new QuizBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        QuizBackend backend = start(port);
        System.out.println("http://127.0.0.1:" + backend.getPort());
    }

    private static List<String> readCategories() throws IOException {
        InputStream in = QuizBackend.class.getResourceAsStream("categories.txt");
        if (in == null) {
            throw new IOException("categories.txt is not on the class path beside QuizBackend");
        }
        List<String> names = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    names.add(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        return names;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
            boolean post = "POST".equalsIgnoreCase(exchange.getRequestMethod());
            if (endpoint.equals("viewcat.php")) {
                reply(exchange, 200, viewCategories());
            } else if (!post) {
                reply(exchange, 405, "Use POST");
            } else if (endpoint.equals("userRegistration.php")) {
                reply(exchange, 200, register(readBody(exchange)));
            } else if (endpoint.equals("userLogin.php")) {
                reply(exchange, 200, login(readBody(exchange)));
            } else if (endpoint.equals("checkCategoryAdded.php")) {
                reply(exchange, 200, savedCategories(readBody(exchange)));
            } else if (endpoint.equals("addUserCat.php")) {
                reply(exchange, 200, addCategories(readBody(exchange)));
            } else {
                reply(exchange, 404, "Unknown endpoint");
            }
        } catch (JSONException e) {
            reply(exchange, 400, "Bad request");
        } finally {
            exchange.close();
        }
    }

    private String register(JSONObject request) throws JSONException {
        String username = request.getString("username");
        String[] user = {request.getString("password"), request.getString("name"),
                request.getString("phone"), request.getString("userId")};
        if (users.putIfAbsent(username, user) != null) {
            return "Username already taken";
        }
        return "Registered successfully";
    }

    private String login(JSONObject request) throws JSONException {
        String[] user = users.get(request.getString("username"));
        if (user == null || !user[0].equals(request.getString("password"))) {
            return "Invalid username or password";
        }
        JSONObject found = new JSONObject();
        found.put("userId", user[3]);
        found.put("name", user[1]);
        found.put("phone", user[2]);
        return new JSONObject().put("success", new JSONArray().put(found)).toString();
    }

    private String viewCategories() throws JSONException {
        JSONArray list = new JSONArray();
        for (String name : categories) {
            list.put(new JSONObject().put("category", name));
        }
        return list.toString();
    }

    private String savedCategories(JSONObject request) throws JSONException {
        String saved = userCategories.get(request.getString("userId"));
        // JSON null until the user has chosen, as an unset database column is sent
        JSONObject item = new JSONObject().put("categories", saved == null ? JSONObject.NULL : saved);
        return new JSONObject().put("success", new JSONArray().put(item)).toString();
    }

    private String addCategories(JSONObject request) throws JSONException {
        userCategories.put(request.getString("userId"), request.getString("categories"));
        return "Categories added";
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Sends JSON (an object or array) as JSON, and a message such as "Use POST" as plain text. */
    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        boolean json = text.startsWith("{") || text.startsWith("[");
        exchange.getResponseHeaders().set("Content-Type",
                (json ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
