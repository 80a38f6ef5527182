/*
 * Stand-in for the app's server: the API that DataRequestTask calls (http://api.service.example/api/),
 * the sign-in pages that LoadingActivity opens (http://203.0.113.10:8080/loginTencent|loginSina), and
 * the files the replies point to (images, magazine archives, the update package, web pages).
 * It runs in-process on 127.0.0.1 for the Robolectric runs and tests; content comes from
 * stubs/data/server.json (system property tormetra.stubdata overrides the path), state (accounts,
 * favourites, trial applications, reports, uploads) lives in memory. Api.java answers the requests.
 *
 * Addresses, all under baseUrl():
 *   api/?Action=..[&cmd=..]   the API (GET; the upload is a multipart POST), see Api
 *   img/<name>                a solid-colour PNG drawn for that name (start_* images are portrait)
 *   upload/<name>             an image uploaded with productTrial/uploadImage
 *   magazine/<id>.zip         the pages as <id>/pages/<n>/main_<n>.html, n from 0
 *   download/<name>.apk       the update package (some bytes in a zip); the data's "update_reply"
 *                             "chunked" sends it without a Content-Length, "error" answers 500
 *   page/<name>               a web page from the data's "pages" (headline top_type 3)
 *   loginTencent, loginSina   sign-in pages: each GET creates an account (optional ?nick_name=..) and
 *                             ends on ledu://authresult?type=qq|sina&resultcode=0&weibo_token=..&oauth_id=..
 *                             which is also sent in the X-Auth-Result response header.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {
  /** A file part of a multipart request. */
  static final class Upload {
    final String fileName;
    final String contentType;
    final byte[] bytes;

    Upload(String fileName, String contentType, byte[] bytes) {
      this.fileName = fileName;
      this.contentType = contentType;
      this.bytes = bytes;
    }
  }

  private final HttpServer http;
  private final ExecutorService pool;
  private final JSONObject data;
  private final Api api;
  private final List<Map<String, String>> requestLog = new ArrayList<>();

  private StubServer(int port, JSONObject data) throws IOException {
    this.data = data;
    this.api = new Api(this);
    http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    pool = Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(pool);
    http.createContext("/", this::handle);
    http.start();
  }

  /** Starts on 127.0.0.1 at port (0: a free one), with the content of the data file. */
  public static StubServer start(int port) {
    String path = System.getProperty("tormetra.stubdata", "stubs/data/server.json");
    try {
      String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
      return new StubServer(port, new JSONObject(text));
    } catch (IOException e) {
      throw new UncheckedIOException("stub server: " + path, e);
    } catch (JSONException e) {
      throw new IllegalStateException("stub server: bad data file " + path, e);
    }
  }

  /** Starts the server and points the app's two server addresses at it (system properties). */
  public static StubServer startAndPointApp(int port) {
    StubServer server = start(port);
    System.setProperty("tormetra.api", server.apiUrl());
    System.setProperty("tormetra.login", "http://127.0.0.1:" + server.port());
    return server;
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + port() + "/";
  }

  public String apiUrl() {
    return baseUrl() + "api/";
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /**
   * The loaded content, read live on every request, so a test may change it. Top-level keys:
   * rows_per_page (int), latest_version and min_version (clientVerify: newVersion when latest is
   * above the app's version, mustUpdate when min is above it), update_message, start_image {type,
   * image}, nick_names (for new accounts), channels [{id, name, Action, sub_list [{id, name}]}],
   * feeds [{id, channel, sub, time, title, summary, content, cover}], top_list [{top_type, target,
   * title, content, cover, time}] (target: a subject sid, a feed id, or a page address relative to
   * baseUrl), pages {name: {title, body}}, subjects [{sid, title, cover, feeds [feed ids]}],
   * products [{id, type (1 trial, 2 recommended), name, title, price, total, applied, start_time,
   * end_time (yyyy-MM-dd HH:mm:ss, or +N/-N days from today), cover, description}], magazines [{id,
   * name, issue, cover, description, pages [html]}]. Images are names drawn under img/.
   */
  public JSONObject data() {
    return data;
  }

  /** The parameters of every api request received so far, oldest first (copies). */
  public List<Map<String, String>> requests() {
    synchronized (requestLog) {
      List<Map<String, String>> copy = new ArrayList<>();
      for (Map<String, String> m : requestLog) {
        copy.add(new LinkedHashMap<>(m));
      }
      return copy;
    }
  }

  // ---- HTTP ----

  private void handle(HttpExchange ex) {
    try {
      String path = ex.getRequestURI().getRawPath();
      Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
      if (path.equals("/api") || path.startsWith("/api/")) {
        Map<String, Upload> uploads = new HashMap<>();
        readBody(ex, params, uploads);
        synchronized (requestLog) {
          requestLog.add(new LinkedHashMap<>(params));
        }
        Map<String, String> headers = new HashMap<>();
        for (String h : new String[] {"APIVersion", "Client-Agent", "IMEI", "sourceid"}) {
          String v = ex.getRequestHeaders().getFirst(h);
          if (v != null) {
            headers.put(h, v);
          }
        }
        String reply = api.answer(params, headers, uploads).toString();
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/img/")) {
        String name = decode(path.substring(5));
        boolean tall = name.startsWith("start");
        send(ex, 200, "image/png", png(tall ? 360 : 240, tall ? 640 : 160, colourOf(name)));
      } else if (path.startsWith("/upload/")) {
        Upload up = api.upload(decode(path.substring(8)));
        if (up == null) {
          notFound(ex);
        } else {
          send(ex, 200, up.contentType, up.bytes);
        }
      } else if (path.startsWith("/magazine/") && path.endsWith(".zip")) {
        byte[] zip = magazineZip(decode(path.substring(10, path.length() - 4)));
        if (zip == null) {
          notFound(ex);
        } else {
          send(ex, 200, "application/zip", zip);
        }
      } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
        String reply = data.optString("update_reply");
        if (reply.equals("error")) {
          send(ex, 500, "text/plain; charset=utf-8", "update unavailable".getBytes(StandardCharsets.UTF_8));
        } else if (reply.equals("chunked")) {
          ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
          ex.sendResponseHeaders(200, 0);
          try (OutputStream out = ex.getResponseBody()) {
            out.write(updatePackage(path.substring(10)));
          }
        } else {
          send(ex, 200, "application/vnd.android.package-archive", updatePackage(path.substring(10)));
        }
      } else if (path.startsWith("/page/")) {
        JSONObject page = data.optJSONObject("pages") == null ? null
            : data.optJSONObject("pages").optJSONObject(decode(path.substring(6)));
        if (page == null) {
          notFound(ex);
        } else {
          send(ex, 200, "text/html; charset=utf-8", html(page.optString("title"),
              page.optString("body")).getBytes(StandardCharsets.UTF_8));
        }
      } else if (path.equals("/loginTencent") || path.equals("/loginSina")) {
        boolean qq = path.equals("/loginTencent");
        String auth = api.signIn(qq ? "qq" : "sina", params.get("nick_name"));
        String title = qq ? "腾讯微博授权" : "新浪微博授权";
        String body = "<p>" + title + "成功，正在返回萌宠资讯……</p>"
            + "<p><a id=\"authresult\" href=\"" + auth + "\">返回应用</a></p>"
            + "<script>window.location.href = \"" + auth + "\";</script>";
        ex.getResponseHeaders().set("X-Auth-Result", auth);
        send(ex, 200, "text/html; charset=utf-8", html(title, body)
            .replace("<head>", "<head><meta http-equiv=\"refresh\" content=\"1;url=" + auth + "\">")
            .getBytes(StandardCharsets.UTF_8));
      } else {
        notFound(ex);
      }
    } catch (Throwable t) {
      t.printStackTrace();
      try {
        send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
      } catch (IOException ignored) {
        // the client is gone
      }
    } finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static void notFound(HttpExchange ex) throws IOException {
    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
  }

  private static String html(String title, String body) {
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
        + "<body>" + body + "</body></html>";
  }

  /** Reads a POST body: multipart parts (text into params, files into uploads) or a url-encoded form. */
  private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Upload> uploads)
      throws IOException {
    if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
      return;
    }
    byte[] body = readAll(ex.getRequestBody());
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    Map<String, String> fields = new LinkedHashMap<>();
    if (type != null && type.toLowerCase().startsWith("multipart/")) {
      Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
      if (m.find()) {
        parseMultipart(body, m.group(1), fields, uploads);
      }
    } else {
      fields = parseQuery(new String(body, StandardCharsets.ISO_8859_1));
    }
    for (Map.Entry<String, String> e : fields.entrySet()) {
      params.putIfAbsent(e.getKey(), e.getValue()); // Action and cmd stay as the query gives them
    }
  }

  static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
      Map<String, Upload> uploads) {
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
        break; // closing delimiter
      }
      int headEnd = indexOf(body, blank, start);
      int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
      if (next < 0) {
        break;
      }
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      int end = Math.max(headEnd + 4, next - 2); // the CRLF before the delimiter is not content
      byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
      String name = headerAttr(head, "name");
      String fileName = headerAttr(head, "filename");
      Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
      String contentType = ct.find() ? ct.group(1).trim() : null;
      if (name != null && fileName != null) {
        uploads.put(name, new Upload(fileName, contentType, content));
      } else if (name != null) {
        Charset cs = StandardCharsets.UTF_8;
        Matcher m = Pattern.compile("(?i)charset=([\\w-]+)").matcher(contentType == null ? "" : contentType);
        if (m.find() && Charset.isSupported(m.group(1))) {
          cs = Charset.forName(m.group(1));
        }
        fields.put(name, new String(content, cs));
      }
      pos = next;
    }
  }

  private static String headerAttr(String head, String attr) {
    Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + attr + "=\"([^\"]*)\"").matcher(head);
    return m.find() ? m.group(1) : null;
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) {
        if (hay[i + j] != needle[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) != -1; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  /**
   * Decodes a query or form body as a server does: pairs split on '&' and the first '=', '+' a
   * space, '%XX' decoded as UTF-8 bytes, a stray '%' kept as it is.
   */
  static Map<String, String> parseQuery(String raw) {
    Map<String, String> out = new LinkedHashMap<>();
    if (raw == null) {
      return out;
    }
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = decode((eq < 0 ? pair : pair.substring(0, eq)).replace('+', ' ')).trim();
      out.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1).replace('+', ' ')));
    }
    return out;
  }

  static String decode(String s) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
        bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
        i += 2;
      } else if (c < 0x80) {
        bytes.write(c);
      } else {
        byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
        bytes.write(b, 0, b.length);
      }
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  private static int hex(char c) {
    return Character.digit(c, 16);
  }

  // ---- files ----

  /** A colour picked from the name, so each image looks different and the same name looks the same. */
  static int colourOf(String name) {
    int h = name.hashCode();
    float hue = ((h & 0x7fffffff) % 360) / 60f;
    float s = 0.45f + ((h >>> 9) & 3) * 0.1f;
    float v = 0.75f + ((h >>> 12) & 3) * 0.07f;
    int sector = (int) hue;
    float f = hue - sector;
    float p = v * (1 - s);
    float q = v * (1 - s * f);
    float t = v * (1 - s * (1 - f));
    float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
    float[] c = rgb[sector % 6];
    return (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8) | Math.round(c[2] * 255);
  }

  /** A solid-colour RGB PNG, written by hand to keep AWT out of the test JVM. */
  static byte[] png(int w, int h, int rgb) throws IOException {
    ByteArrayOutputStream pixels = new ByteArrayOutputStream();
    try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
      byte[] row = new byte[1 + 3 * w];
      for (int x = 0; x < w; x++) {
        row[1 + 3 * x] = (byte) (rgb >> 16);
        row[2 + 3 * x] = (byte) (rgb >> 8);
        row[3 + 3 * x] = (byte) rgb;
      }
      for (int y = 0; y < h; y++) {
        z.write(row);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
    chunk(out, "IHDR", ihdr);
    chunk(out, "IDAT", pixels.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
    byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
    int n = body.length;
    out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
    out.write(t, 0, 4);
    out.write(body, 0, n);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(body);
    long c = crc.getValue();
    out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
  }

  /** The archive as ReadMagazineActivity reads it: <id>/pages/<n>/main_<n>.html, n from 0. */
  private byte[] magazineZip(String id) throws IOException {
    JSONObject mag = null;
    JSONArray mags = data.optJSONArray("magazines");
    for (int i = 0; mags != null && i < mags.length(); i++) {
      if (id.equals(mags.optJSONObject(i).optString("id"))) {
        mag = mags.optJSONObject(i);
      }
    }
    if (mag == null) {
      return null;
    }
    JSONArray pages = mag.optJSONArray("pages");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry(id + "/"));
      zip.putNextEntry(new ZipEntry(id + "/pages/"));
      for (int n = 0; pages != null && n < pages.length(); n++) {
        String dir = id + "/pages/" + n + "/";
        zip.putNextEntry(new ZipEntry(dir));
        zip.putNextEntry(new ZipEntry(dir + "main_" + n + ".html"));
        String title = mag.optString("name") + " " + (n + 1) + "/" + pages.length();
        zip.write(html(title, pages.optString(n)).getBytes(StandardCharsets.UTF_8));
      }
    }
    return bytes.toByteArray();
  }

  private final Map<String, byte[]> packages = new HashMap<>();

  /** Some bytes that look like a package: a zip with a manifest note and 48 KB of filler. */
  private synchronized byte[] updatePackage(String name) throws IOException {
    byte[] cached = packages.get(name);
    if (cached == null) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(("Manifest-Version: 1.0\nCreated-By: tormetra stub server\nName: " + name + "\n")
            .getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        byte[] filler = new byte[48 * 1024];
        new Random(name.hashCode()).nextBytes(filler);
        zip.write(filler);
      }
      cached = bytes.toByteArray();
      packages.put(name, cached);
    }
    return cached;
  }
}
