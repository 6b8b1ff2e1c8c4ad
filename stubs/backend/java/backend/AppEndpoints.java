package backend;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's own calls on the backend stand-in (settings, update, activation, log upload), joined to
 * BackendStub's path table by {@link #join}. Answers are computed from the request and the data:
 * <ul>
 * <li>app/update, app/checkupdate (GET vercode, vername): the newest package of the app that the
 * data holds, against the version asked about. Each folder under data/app is one package: its
 * AndroidManifest.xml gives the version, desc.txt the text; build/backend-app.sh builds it into
 * &lt;folder&gt;.apk, served under app/file/ with its length.</li>
 * <li>app/twocode (GET uu): the authorisation link for that device, which the user scans.</li>
 * <li>app/activation (POST data, vercode): a licence server that issues no key here: every request
 * is refused with -119 (device not authorised).</li>
 * <li>app/uplogs (POST logs): takes the logs.</li>
 * </ul>
 * Each activation request (its "data") and each log upload is kept in the store folder, as
 * activation-N.txt and uplogs-N.txt (N counts the kept calls, from 1).
 */
public class AppEndpoints {

    /** The device has not been authorised (by scanning the link of app/twocode). */
    public static final int ERROR_UNAUTHORIZE = -119;

    private final File dataDir;
    private final File packageFiles;
    private final File store;
    private final AtomicInteger received = new AtomicInteger();

    private AppEndpoints(File dataDir, File packageFiles, File store) {
        this.dataDir = new File(dataDir, "app");
        this.packageFiles = packageFiles;
        this.store = store;
    }

    /**
     * @param dataDir      stubs/backend/data
     * @param packageFiles where build/backend-app.sh put the packages (target/backend-app)
     * @param store        folder for what the calls hand in
     */
    public static void join(BackendStub stub, File dataDir, File packageFiles, File store) {
        AppEndpoints app = new AppEndpoints(dataDir, packageFiles, store);
        store.mkdirs();
        stub.put("app/update", app::update);
        stub.put("app/checkupdate", app::update);
        stub.put("app/twocode", app::twoCode);
        stub.put("app/activation", app::activation);
        stub.put("app/uplogs", app::uplogs);
        for (String name : app.packageNames()) {
            stub.put("app/file/" + name + ".apk", app::file);
        }
    }

    private String[] packageNames() {
        String[] names = dataDir.list();
        return names == null ? new String[0] : names;
    }

    private void update(HttpExchange ex, Map<String, String> query) throws IOException {
        int asked = number(query.get("vercode"));
        Element newest = null;
        String newestName = null;
        for (String name : packageNames()) {
            Element manifest = manifest(name);
            if (manifest != null && (newest == null || versionCode(manifest) > versionCode(newest))) {
                newest = manifest;
                newestName = name;
            }
        }
        if (newest == null || versionCode(newest) <= asked) {
            BackendStub.ok(ex, "\"updtype\":0");
            return;
        }
        File apk = new File(packageFiles, newestName + ".apk");
        File desc = new File(dataDir, newestName + "/desc.txt");
        String text = desc.isFile() ? new String(Files.readAllBytes(desc.toPath()), StandardCharsets.UTF_8).trim() : "";
        BackendStub.ok(ex, "\"updtype\":1,\"nvc\":" + versionCode(newest)
                + ",\"nv\":" + BackendStub.str(newest.getAttribute("android:versionName"))
                + ",\"desc\":" + BackendStub.str(text) + ",\"fsize\":" + apk.length()
                + ",\"furl\":" + BackendStub.str(BackendStub.host(ex) + "app/file/" + apk.getName()));
    }

    private void file(HttpExchange ex, Map<String, String> query) throws IOException {
        String path = ex.getRequestURI().getPath();
        File apk = new File(packageFiles, path.substring(path.lastIndexOf('/') + 1));
        if (!apk.isFile()) {
            BackendStub.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BackendStub.sendFile(ex, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    private void twoCode(HttpExchange ex, Map<String, String> query) throws IOException {
        String uu = query.get("uu") == null ? "" : query.get("uu");
        BackendStub.ok(ex, "\"scurl\":" + BackendStub.str(BackendStub.host(ex) + "app/authorize?uu=" + URLEncoder.encode(uu, "UTF-8")));
    }

    private void activation(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, String> form = form(ex);
        keep("activation", form.get("data"));
        BackendStub.send(ex, 200, "application/json; charset=utf-8",
                ("{\"result\":0,\"err\":{\"code\":" + ERROR_UNAUTHORIZE + "}}").getBytes(StandardCharsets.UTF_8));
    }

    private void uplogs(HttpExchange ex, Map<String, String> query) throws IOException {
        keep("uplogs", form(ex).get("logs"));
        BackendStub.send(ex, 200, "application/json; charset=utf-8", "{\"result\":1}".getBytes(StandardCharsets.UTF_8));
    }

    private void keep(String kind, String text) throws IOException {
        File file = new File(store, kind + "-" + received.incrementAndGet() + ".txt");
        Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    /** The root element of the package's manifest, null when the folder has none. */
    private Element manifest(String name) {
        File file = new File(dataDir, name + "/AndroidManifest.xml");
        if (!file.isFile()) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("unreadable " + file, e);
        }
    }

    private static int versionCode(Element manifest) {
        return number(manifest.getAttribute("android:versionCode"));
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The fields of a form-encoded request body. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        Map<String, String> out = new HashMap<>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }
}
