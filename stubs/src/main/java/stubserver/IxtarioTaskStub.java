// The XPand task server of the stand-in server (StubServer): the task SDK's APIs under /czsdk/ on
// api.ixtario.com and its test server test.ixtario.com (com.ixtario.task.util.ApiBuilder). It
// answers the task list from stubserver/ixtario/tasks.json a page at a time, each app task naming
// the APK of its app (/czsdk/apk/task_app.apk, served from stubserver/ixtario) with that file's
// md5; the time; and keeps the reports it receives, for the tests to read: a task started
// (_path "xpandtask_start"), a task page shown ("xpandtask_page", with "api") and a task finished
// ("xpandtask_finish"), each with the request's fields.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class IxtarioTaskStub {

    private static final String PREFIX = "/czsdk/";
    private static final String APK = "task_app.apk";

    /** The code sdkfinishtask answers for a task the list does not hold. */
    public static final int NO_SUCH_TASK = 3;

    private final Consumer<Map<String, String>> keeper;

    IxtarioTaskStub(Consumer<Map<String, String>> keeper) {
        this.keeper = keeper;
    }

    static boolean answers(String host, String path) {
        return (host.equals("api.ixtario.com") || host.equals("test.ixtario.com")) && path.startsWith(PREFIX);
    }

    void handle(HttpExchange ex, String path, byte[] body) throws IOException {
        String api = path.substring(PREFIX.length());
        switch (api) {
            case "gettime":
                StubServer.sendJson(ex, "{\"c\":0,\"t\":" + System.currentTimeMillis() / 1000 + "}");
                return;
            case "apk/" + APK:
                StubServer.send(ex, 200, "application/vnd.android.package-archive", data(APK));
                return;
            default:
                break;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject request;
        try {
            JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            request = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (JsonSyntaxException e) {
            StubServer.send(ex, 400, "text/plain", "not JSON".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (api) {
            case "sdkreqtasklist":
                StubServer.sendJson(ex, taskPage(request));
                break;
            case "sdklogstarttask":
                keep("xpandtask_start", request, null);
                StubServer.sendJson(ex, "{\"c\":0,\"des\":\"\"}");
                break;
            case "sdklogreqsimplelist":
            case "sdklogreqmoretasks":
                keep("xpandtask_page", request, api);
                StubServer.sendJson(ex, "{\"c\":0,\"des\":\"\"}");
                break;
            case "sdkfinishtask":
                keep("xpandtask_finish", request, null);
                boolean known = task(request.has("taskiid") ? request.get("taskiid").getAsLong() : 0) != null;
                StubServer.sendJson(ex, known ? "{\"c\":0,\"des\":\"\"}"
                        : "{\"c\":" + NO_SUCH_TASK + ",\"des\":\"no such task\"}");
                break;
            default:
                StubServer.send(ex, 404, "text/plain", ("no such API: " + api).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The page pagecode (from 0) of pagesize tasks. */
    private String taskPage(JsonObject request) throws IOException {
        int page = request.has("pagecode") ? request.get("pagecode").getAsInt() : 0;
        int size = request.has("pagesize") ? request.get("pagesize").getAsInt() : 10;
        JsonObject list = tasks();
        JsonArray all = list.getAsJsonArray("data");
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, page * size); i < all.size() && i < (page + 1) * size; i++) {
            data.add(all.get(i));
        }
        list.add("data", data);
        return new Gson().toJson(list);
    }

    private JsonObject task(long taskiid) throws IOException {
        for (JsonElement task : tasks().getAsJsonArray("data")) {
            if (task.getAsJsonObject().get("taskiid").getAsLong() == taskiid) {
                return task.getAsJsonObject();
            }
        }
        return null;
    }

    /** The task list, each APK's md5 that of the file served. */
    private static JsonObject tasks() throws IOException {
        String json = new String(data("tasks.json"), StandardCharsets.UTF_8);
        return JsonParser.parseString(json.replace("${APK_MD5}", md5(data(APK)))).getAsJsonObject();
    }

    private void keep(String kind, JsonObject request, String api) {
        Map<String, String> report = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            report.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
        }
        report.put("_path", kind);
        if (api != null) {
            report.put("api", api);
        }
        keeper.accept(report);
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = IxtarioTaskStub.class.getResourceAsStream("/stubserver/ixtario/" + name)) {
            if (in == null) {
                throw new IOException("no data file stubserver/ixtario/" + name);
            }
            return StubServer.readAll(in);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
