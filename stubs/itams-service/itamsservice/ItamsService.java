// Stand-in for the ITAMS web service, which can't be had here (see README).
package itamsservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ITAMS web service, which can't be had here. It answers the calls that the app makes
 * (the names, parameters and answer shapes the screens send and read) from a JSON data file, computing
 * every answer for the keys asked. Values go out as JSON strings. Start it with
 * {@code java -cp gson.jar stubs/itams-service/itamsservice/ItamsService.java PORT DATA_FILE}.
 */
public class ItamsService {
    /** The CPU information of an asset; what its data leaves out is blank. */
    private static final String[] INFO_KEYS = {"Processor1", "Processor2", "RAM1", "RAM2", "RAM3", "RAM4", "HardDisk1", "HardDisk2",
            "HardDisk3", "HardDisk4", "VGA", "LAN", "OS", "NamaKomputer", "IP1", "JenisIP1", "IP2", "JenisIP2", "IP3", "JenisIP3",
            "IP4", "JenisIP4"};
    private final JsonObject data;

    ItamsService(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("ITAMS service stand-in on http://127.0.0.1:" + args[0] + "/api/");
    }

    /** Serves the data file on the loopback address, under /api/; port 0 takes a free one. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        ItamsService service = new ItamsService(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", service::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonObject answer;
        int status = 200;
        try {
            answer = answer(call, q, exchange);
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("message", String.valueOf(e.getMessage()));
            status = 500;
        }
        if (answer == null) {
            answer = new JsonObject();
            answer.addProperty("message", "No such call: " + call);
            status = 404;
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String call, Map<String, String> q, HttpExchange exchange) throws IOException {
        String noAsset = q.getOrDefault("NoAsset", "");
        JsonObject asset = find("asset", "NoAsset", noAsset);
        switch (call) {
            case "LoginAPI":
                return login(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
            case "GetAsset":
                return asset == null ? fail() : success(object("NoAsset", s(asset, "NoAsset")));
            case "GetLookupAsset": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("asset")) {
                    JsonObject a = e.getAsJsonObject();
                    list.add(object("NoAsset", s(a, "NoAsset"), "Nama", s(type(a), "NamaTipe") + " - " + s(a, "SerialNo")));
                }
                JsonObject o = object("Title", "Cari Asset");
                o.add("List", list);
                return o;
            }
            case "GetDataAsset":
            case "GetDataHistoryAlokasiAssetBaru": {
                if (asset == null) return fail();
                JsonObject o = copy(asset, "NoAsset", "TanggalTerima", "NoPO", "TanggalPO", "KodeTipe", "TahunProduksi",
                        "TanggalGaransi", "SerialNo", "BiayaPerolehan");
                for (String k : new String[]{"NamaTipe", "Merk", "Kategori", "Jenis", "Tipe"}) {
                    o.addProperty(k, s(type(asset), k));
                }
                if (call.equals("GetDataAsset")) {
                    o.addProperty("Status", s(asset, "Status"));
                }
                return o;
            }
            case "GetDataAlokasiAsset": {
                JsonObject al = currentAllocation(noAsset);
                if (al == null) return fail();
                return success(object("NamaPT", company(al), "KodePT", s(al, "KodePT"), "KodeKaryawan", s(al, "KodeKaryawan"),
                        "NamaCabang", branch(al), "NamaLokasi", s(al, "Lokasi")));
            }
            case "GetDataKaryawan": {
                JsonObject k = employee(q.getOrDefault("KodePT", ""), q.getOrDefault("KodeKaryawan", ""));
                return k == null ? fail() : success(copy(k, "Nama", "Departemen"));
            }
            case "CheckTipeAsset": {
                boolean cpu = data.getAsJsonArray("jenisCpu").contains(new JsonPrimitive(q.getOrDefault("Jenis", "")));
                return object("success", String.valueOf(cpu));
            }
            case "GetDataInfoAsset":
                return asset == null || !asset.has("Info") ? fail() : copy(asset.getAsJsonObject("Info"), INFO_KEYS);
            case "GetListAlokasiAsset": {
                JsonArray list = new JsonArray();
                JsonObject al = currentAllocation(noAsset);
                if (al != null) {
                    list.add(object("NoAsset", noAsset, "Jenis", s(type(asset), "Jenis"), "NoReferensi", s(al, "NoAlokasi"),
                            "Tanggal", s(al, "Tanggal"), "Karyawan", employeeName(al), "Keterangan", s(al, "Keterangan")));
                }
                return list(list);
            }
            case "GetDataAlokasiTerakhir": {
                JsonObject al = find("alokasi", "NoAlokasi", q.getOrDefault("NoAlokasi", ""));
                if (asset == null || al == null || !s(al, "NoAsset").equals(noAsset)) return fail();
                return object("NoAsset", noAsset, "KodeTipe", s(asset, "KodeTipe"), "NamaTipe", s(type(asset), "NamaTipe"),
                        "NoAlokasi", s(al, "NoAlokasi"), "TanggalAlokasi", s(al, "Tanggal"), "NamaPT", company(al),
                        "KodePT", s(al, "KodePT"), "KodeKaryawan", s(al, "KodeKaryawan"), "NamaCabang", branch(al),
                        "Lokasi", s(al, "Lokasi"), "Keterangan", s(al, "Keterangan"));
            }
            case "GetListHistoryAlokasiAsset":
                return list(asset == null ? new JsonArray() : history(asset));
            case "GetDataHistoryAlokasiAlokasi": {
                JsonObject al = find("alokasi", "NoAlokasi", q.getOrDefault("NoAlokasi", ""));
                if (asset == null || al == null || !s(al, "NoAsset").equals(noAsset)) return fail();
                JsonObject o = object("NoAsset", noAsset, "KodeTipe", s(asset, "KodeTipe"), "NamaTipe", s(type(asset), "NamaTipe"),
                        "NoAlokasi", s(al, "NoAlokasi"), "TanggalAlokasi", s(al, "Tanggal"));
                return holder(o, al);
            }
            case "GetDataHistoryAlokasiTarik": {
                JsonObject t = find("tarik", "NoDokumen", q.getOrDefault("NoDokumen", ""));
                if (asset == null || t == null || !s(t, "NoAsset").equals(noAsset)) return fail();
                JsonObject o = object("NoAsset", noAsset, "KodeTipe", s(asset, "KodeTipe"), "NamaTipe", s(type(asset), "NamaTipe"),
                        "NoDokumen", s(t, "NoDokumen"), "TanggalDokumen", s(t, "Tanggal"), "JenisDokumen", s(t, "JenisDokumen"));
                holder(o, find("alokasi", "NoAlokasi", s(t, "NoAlokasi")));
                o.addProperty("Keterangan", s(t, "Keterangan"));
                return o;
            }
            case "GetDataHistoryAlokasiDispose": {
                JsonObject d = find("disposal", "NoDokumen", q.getOrDefault("NoDokumen", ""));
                if (asset == null || d == null || !s(d, "NoAsset").equals(noAsset)) return fail();
                return object("NoAsset", noAsset, "KodeTipe", s(asset, "KodeTipe"), "NamaTipe", s(type(asset), "NamaTipe"),
                        "NoDokumen", s(d, "NoDokumen"), "TanggalDokumen", s(d, "Tanggal"), "Vendor", s(d, "Vendor"),
                        "TotalHarga", s(d, "TotalHarga"), "Keterangan", s(d, "Keterangan"));
            }
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject body) {
        JsonObject user = find("users", "UserID", s(body, "UserID"));
        if (user == null || !s(user, "PasswordMD5").equalsIgnoreCase(s(body, "Password"))) {
            return object("success", "false", "message", "User ID atau password salah");
        }
        JsonObject o = user.deepCopy();
        o.remove("UserID");
        o.remove("PasswordMD5");
        o.addProperty("success", "true");
        return o;
    }

    /** The asset's receipt, allocations, withdrawals and disposals, oldest first. */
    private JsonArray history(JsonObject asset) {
        String noAsset = s(asset, "NoAsset");
        List<JsonObject> rows = new ArrayList<>();
        rows.add(object("NoAsset", noAsset, "Jenis", "Asset Baru", "NoReferensi", s(asset, "NoPO"),
                "TanggalString", s(asset, "TanggalTerima"), "Karyawan", "", "Keterangan", ""));
        for (JsonObject al : of("alokasi", noAsset)) {
            rows.add(object("NoAsset", noAsset, "Jenis", "Alokasi", "NoReferensi", s(al, "NoAlokasi"),
                    "TanggalString", s(al, "Tanggal"), "Karyawan", employeeName(al), "Keterangan", s(al, "Keterangan")));
        }
        for (JsonObject t : of("tarik", noAsset)) {
            rows.add(object("NoAsset", noAsset, "Jenis", "Tarik", "NoReferensi", s(t, "NoDokumen"), "TanggalString", s(t, "Tanggal"),
                    "Karyawan", employeeName(find("alokasi", "NoAlokasi", s(t, "NoAlokasi"))), "Keterangan", s(t, "Keterangan")));
        }
        for (JsonObject d : of("disposal", noAsset)) {
            rows.add(object("NoAsset", noAsset, "Jenis", s(d, "Vendor").isEmpty() ? "Hilang" : "Terjual", "NoReferensi", s(d, "NoDokumen"),
                    "TanggalString", s(d, "Tanggal"), "Karyawan", "", "Keterangan", s(d, "Keterangan")));
        }
        rows.sort(Comparator.comparing(r -> s(r, "TanggalString")));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        return list;
    }

    /** The asset's latest allocation, unless a withdrawal of it has come since. */
    private JsonObject currentAllocation(String noAsset) {
        JsonObject latest = null;
        for (JsonObject al : of("alokasi", noAsset)) {
            if (latest == null || s(al, "Tanggal").compareTo(s(latest, "Tanggal")) > 0) latest = al;
        }
        if (latest == null) return null;
        for (JsonObject t : of("tarik", noAsset)) {
            if (s(t, "NoAlokasi").equals(s(latest, "NoAlokasi"))) return null;
        }
        return latest;
    }

    /** Adds the company, employee, department, branch, location and note of an allocation. */
    private JsonObject holder(JsonObject o, JsonObject al) {
        JsonObject k = employee(s(al, "KodePT"), s(al, "KodeKaryawan"));
        o.addProperty("Perusahaan", company(al));
        o.addProperty("Karyawan", k == null ? "" : s(k, "Nama"));
        o.addProperty("Departemen", k == null ? "" : s(k, "Departemen"));
        o.addProperty("Cabang", branch(al));
        o.addProperty("Lokasi", s(al, "Lokasi"));
        o.addProperty("Keterangan", s(al, "Keterangan"));
        return o;
    }

    private JsonObject type(JsonObject asset) {
        return find("tipe", "KodeTipe", s(asset, "KodeTipe"));
    }

    private String company(JsonObject al) {
        return s(find("perusahaan", "KodePT", s(al, "KodePT")), "NamaPT");
    }

    private String branch(JsonObject al) {
        return s(find("cabang", "KodeCabang", s(al, "KodeCabang")), "NamaCabang");
    }

    private JsonObject employee(String kodePT, String kodeKaryawan) {
        for (JsonObject k : all("karyawan")) {
            if (s(k, "KodePT").equals(kodePT) && s(k, "KodeKaryawan").equals(kodeKaryawan)) return k;
        }
        return null;
    }

    private String employeeName(JsonObject al) {
        JsonObject k = al == null ? null : employee(s(al, "KodePT"), s(al, "KodeKaryawan"));
        return k == null ? "" : s(k, "Nama");
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject o : all(table)) {
            if (s(o, key).equals(value)) return o;
        }
        return null;
    }

    private List<JsonObject> of(String table, String noAsset) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : all(table)) {
            if (s(o, "NoAsset").equals(noAsset)) rows.add(o);
        }
        return rows;
    }

    private List<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) rows.add(e.getAsJsonObject());
        return rows;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    private static JsonObject object(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    private static JsonObject success(JsonObject dictionary) {
        JsonObject o = object("success", "true");
        o.add("dictionary", dictionary);
        return o;
    }

    private static JsonObject fail() {
        return object("success", "false");
    }

    private static JsonObject list(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("List", list);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
