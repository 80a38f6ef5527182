/*
 * Stand-in for the app's server: the answers to the app's api requests (see StubServer), computed
 * from the data file and the state kept here. Each reply is {"Response": {"result-code": 0, ...}}
 * holding what the request's parser in com.tormetra.parse reads; a refusal is a nonzero
 * result-code with result-msg: 1 a bad or incomplete request, 2 an unknown id, 3 no such user or
 * sign-in, 4 refused by the rules (a second application, a closed trial, ...).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Api {
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  private static final class Refusal extends Exception {
    final int code;

    Refusal(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private static final class Account {
    String userId, oauthId, token, nick, type;
  }

  private final StubServer server;
  private final Map<String, Account> byOauth = new HashMap<>();
  private final Map<String, Account> byUser = new HashMap<>();
  private final Map<String, String> userOfImei = new HashMap<>();
  /** user_id → feed_id → add_time, in the order added. */
  private final Map<String, LinkedHashMap<String, String>> favorites = new HashMap<>();
  /** Trial applications and reports, oldest first, as JSON rows of their own fields. */
  private final List<JSONObject> applications = new ArrayList<>();
  private final List<JSONObject> reports = new ArrayList<>();
  private final Map<String, StubServer.Upload> uploads = new HashMap<>();
  private int serial = 1;

  Api(StubServer server) {
    this.server = server;
  }

  synchronized StubServer.Upload upload(String name) {
    return uploads.get(name);
  }

  /** The sign-in service: a new account of that type; returns the authresult address. */
  synchronized String signIn(String type, String nick) {
    Account a = new Account();
    a.userId = String.valueOf(10000 + serial++);
    a.oauthId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    a.token = UUID.randomUUID().toString().replace("-", "");
    a.type = type;
    JSONArray nicks = server.data().optJSONArray("nick_names");
    if (nick != null && !nick.trim().isEmpty()) {
      a.nick = nick.trim();
    } else if (nicks != null && nicks.length() > 0) {
      a.nick = nicks.optString(byUser.size() % nicks.length());
    } else {
      a.nick = "宠友" + a.userId;
    }
    byOauth.put(a.oauthId, a);
    byUser.put(a.userId, a);
    return "ledu://authresult?type=" + type + "&resultcode=0&weibo_token=" + a.token
        + "&oauth_id=" + a.oauthId;
  }

  synchronized JSONObject answer(Map<String, String> q, Map<String, String> headers,
      Map<String, StubServer.Upload> files) {
    JSONObject res = new JSONObject();
    try {
      try {
        res.put("result-code", 0);
        res.put("APIVersion", "1.0");
        res.put("TimeStamp", LocalDateTime.now().format(TIME));
        dispatch(q, headers, files, res);
      } catch (Refusal r) {
        res = new JSONObject();
        res.put("result-code", r.code);
        res.put("result-msg", r.getMessage());
        res.put("APIVersion", "1.0");
        res.put("TimeStamp", LocalDateTime.now().format(TIME));
      }
      return new JSONObject().put("Response", res);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private void dispatch(Map<String, String> q, Map<String, String> headers,
      Map<String, StubServer.Upload> files, JSONObject res) throws JSONException, Refusal {
    String action = q.getOrDefault("Action", "");
    String cmd = q.getOrDefault("cmd", "");
    switch (action) {
      case "startImage": {
        JSONObject start = data().optJSONObject("start_image");
        start = start == null ? new JSONObject() : start;
        res.put("data", new JSONObject().put("type", start.optInt("type", 0))
            .put("url", image(start.optString("image"))));
        return;
      }
      case "topstory":
        topstory(q, res);
        return;
      case "clientVerify":
        clientVerify(q, headers, res);
        return;
      case "resourcelist":
        resourceList(q, res);
        return;
      case "subject":
        if (q.containsKey("sid")) {
          subject(q.get("sid"), res);
        } else {
          List<JSONObject> rows = new ArrayList<>();
          for (JSONObject s : list("subjects")) {
            rows.add(new JSONObject().put("sid", s.optString("sid")).put("title", s.optString("title"))
                .put("cover", image(s.optString("cover"))));
          }
          page(q, res, "subject_list", rows);
        }
        return;
      case "resource":
        resource(q, res);
        return;
      case "userFavorite":
        favorite(cmd, q, res);
        return;
      case "user":
        if (!cmd.equals("login_weibo")) {
          throw new Refusal(1, "未知的请求");
        }
        login(q, headers, res);
        return;
      case "productList":
        productList(cmd, q, res);
        return;
      case "productInfo":
        productInfo(product(q.get("id")), user(q, false), res);
        return;
      case "productTrial":
        productTrial(cmd, q, files, res);
        return;
      case "magazineList": {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : list("magazines")) {
          rows.add(new JSONObject().put("id", m.optString("id")).put("name", m.optString("name"))
              .put("cover", image(m.optString("cover")))
              .put("download_path", server.baseUrl() + "magazine/" + m.optString("id") + ".zip")
              .put("issue", m.optString("issue")).put("description", m.optString("description")));
        }
        page(q, res, "subject_list", rows);
        return;
      }
      default:
        throw new Refusal(1, "未知的请求");
    }
  }

  // ---- news ----

  private void topstory(Map<String, String> q, JSONObject res) throws JSONException {
    JSONArray channels = new JSONArray();
    for (JSONObject c : list("channels")) {
      JSONArray subs = new JSONArray();
      JSONArray given = c.optJSONArray("sub_list");
      for (int i = 0; given != null && i < given.length(); i++) {
        JSONObject s = given.getJSONObject(i);
        subs.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name")));
      }
      channels.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
          .put("Action", c.optString("Action")).put("sub_list", subs));
    }
    res.put("channel_list", channels);
    JSONArray tops = new JSONArray();
    for (JSONObject t : list("top_list")) {
      String type = t.optString("top_type");
      String target = t.optString("target");
      if (type.equals("3") && !target.startsWith("http")) {
        target = server.baseUrl() + target; // top_type 3: feed_id is the address WebViewActivity opens
      }
      tops.put(new JSONObject().put("title", t.optString("title")).put("content", t.optString("content"))
          .put("cover", image(t.optString("cover"))).put("feed_id", target).put("top_type", type)
          .put("time", t.optString("time")));
    }
    res.put("top_list", tops);
    List<JSONObject> rows = new ArrayList<>();
    for (JSONObject f : list("feeds")) {
      rows.add(feedRow(f).put("feed_type", f.optString("channel")));
    }
    page(q, res, "feed_list", rows);
  }

  private void resourceList(Map<String, String> q, JSONObject res) throws JSONException, Refusal {
    String sub = q.get("sub_channel_id");
    String channel = q.get("channel_id");
    String title = null;
    for (JSONObject c : list("channels")) {
      if (sub == null && c.optString("id").equals(channel)) {
        title = c.optString("name");
      }
      JSONArray subs = c.optJSONArray("sub_list");
      for (int i = 0; sub != null && subs != null && i < subs.length(); i++) {
        if (subs.getJSONObject(i).optString("id").equals(sub)) {
          title = subs.getJSONObject(i).optString("name");
        }
      }
    }
    if (title == null) {
      throw new Refusal(sub == null && channel == null ? 1 : 2, "栏目不存在");
    }
    List<JSONObject> rows = new ArrayList<>();
    for (JSONObject f : list("feeds")) {
      if (sub != null ? sub.equals(f.optString("sub")) : channel.equals(f.optString("channel"))) {
        rows.add(feedRow(f));
      }
    }
    res.put("channel_title", title).put("channel_id", sub != null ? sub : channel);
    page(q, res, "feed_list", rows);
  }

  private void subject(String sid, JSONObject res) throws JSONException, Refusal {
    for (JSONObject s : list("subjects")) {
      if (s.optString("sid").equals(sid)) {
        JSONArray feeds = new JSONArray();
        JSONArray ids = s.optJSONArray("feeds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
          JSONObject f = find("feeds", "id", ids.optString(i));
          if (f != null) {
            feeds.put(feedRow(f));
          }
        }
        res.put("cover", image(s.optString("cover"))).put("title", s.optString("title"))
            .put("feed_list", feeds);
        return;
      }
    }
    throw new Refusal(2, "专题不存在");
  }

  private void resource(Map<String, String> q, JSONObject res) throws JSONException, Refusal {
    JSONObject f = feed(q.get("feed_id"));
    Account user = user(q, false);
    boolean fav = user != null && favoritesOf(user).containsKey(f.optString("id"));
    res.put("feed_info", new JSONObject().put("time", f.optString("time")).put("title", f.optString("title"))
        .put("content", f.optString("content")).put("cover", image(f.optString("cover")))
        .put("favorite", fav ? "1" : "0").put("feed_type", f.optString("channel"))
        .put("feed_typename", channelName(f.optString("channel"))));
  }

  private void favorite(String cmd, Map<String, String> q, JSONObject res) throws JSONException, Refusal {
    Account user = user(q, true);
    Map<String, String> favs = favoritesOf(user);
    if (cmd.equals("add")) {
      JSONObject f = feed(q.get("feed_id"));
      if (favs.containsKey(f.optString("id"))) {
        throw new Refusal(4, "您已经收藏过这篇文章");
      }
      favs.put(f.optString("id"), LocalDateTime.now().format(TIME));
    } else if (cmd.equals("del")) {
      if (favs.remove(q.getOrDefault("feed_id", "")) == null) {
        throw new Refusal(4, "这篇文章不在您的收藏中");
      }
    } else if (cmd.equals("get")) {
      List<JSONObject> rows = new ArrayList<>();
      for (Map.Entry<String, String> e : favs.entrySet()) {
        JSONObject f = find("feeds", "id", e.getKey());
        if (f != null) {
          rows.add(0, feedRow(f).put("add_time", e.getValue())
              .put("tags", channelName(f.optString("channel"))));
        }
      }
      page(q, res, "feed_list", rows);
    } else {
      throw new Refusal(1, "未知的请求");
    }
  }

  // ---- account and version ----

  private void login(Map<String, String> q, Map<String, String> headers, JSONObject res)
      throws JSONException, Refusal {
    Account a = byOauth.get(q.getOrDefault("oauth_id", ""));
    if (a == null) {
      throw new Refusal(3, "授权无效，请重新登录");
    }
    String token = q.get("weibo_token");
    if (token != null && !token.equals(a.token)) {
      throw new Refusal(3, "授权已过期，请重新登录");
    }
    String imei = q.containsKey("IMEI") ? q.get("IMEI") : headers.get("IMEI");
    if (imei != null && !imei.isEmpty()) {
      userOfImei.put(imei, a.userId);
    }
    res.put("user_id", a.userId).put("nick_name", a.nick).put("avatar", image("avatar_" + a.userId + ".png"))
        .put("is_sweibo_check", a.type.equals("sina") ? "1" : "0")
        .put("is_qweibo_check", a.type.equals("qq") ? "1" : "0");
  }

  private void clientVerify(Map<String, String> q, Map<String, String> headers, JSONObject res)
      throws JSONException {
    // The app's version is the last part of Client-Agent: model/android/release/WxH/version.
    String agent = q.containsKey("Client-Agent") ? q.get("Client-Agent") : headers.getOrDefault("Client-Agent", "");
    String version = agent.substring(agent.lastIndexOf('/') + 1).trim();
    String latest = data().optString("latest_version", "1.0");
    boolean newer = compareVersions(latest, version) > 0;
    boolean must = newer && compareVersions(data().optString("min_version", "0"), version) > 0;
    String url = server.baseUrl() + "download/tormetra-" + latest + ".apk";
    String imei = q.containsKey("IMEI") ? q.get("IMEI") : headers.get("IMEI");
    res.put("newVersion", newer ? "1" : "0").put("mustUpdate", must ? "1" : "0")
        .put("updateMessage", newer ? data().optString("update_message") : "")
        .put("updateURL", url).put("appstoreURL", url).put("updateVersion", latest)
        .put("user_id", imei == null ? "" : userOfImei.getOrDefault(imei, ""));
  }

  static int compareVersions(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(number(i < x.length ? x[i] : "0"), number(i < y.length ? y[i] : "0"));
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }

  // ---- products ----

  private void productList(String cmd, Map<String, String> q, JSONObject res) throws JSONException, Refusal {
    int type = cmd.equals("trial_list") ? 1 : cmd.equals("recommend_list") ? 2 : number(q.get("type"));
    if (type != 1 && type != 2) {
      throw new Refusal(1, "未知的请求");
    }
    List<JSONObject> rows = new ArrayList<>();
    for (JSONObject p : list("products")) {
      if (p.optInt("type") == type) {
        rows.add(productFields(p, new JSONObject()));
      }
    }
    page(q, res, "product_list", rows);
  }

  private JSONObject productFields(JSONObject p, JSONObject into) throws JSONException {
    String end = date(p.optString("end_time"), true);
    return into.put("id", p.optString("id")).put("name", p.optString("name")).put("title", p.optString("title"))
        .put("start_time", date(p.optString("start_time"), false)).put("end_time", end)
        .put("totalCount", String.valueOf(p.optInt("total"))).put("exchangeCount", String.valueOf(exchangeCount(p)))
        .put("remaining_days", time(end) == null ? "" : String.valueOf(Math.max(0,
            ChronoUnit.DAYS.between(LocalDate.now(), time(end).toLocalDate()))))
        .put("cover", image(p.optString("cover"))).put("price", p.optString("price"));
  }

  private void productInfo(JSONObject p, Account user, JSONObject res) throws JSONException {
    productFields(p, res).put("description", p.optString("description"))
        .put("exchange_status", user != null && application(user, p) != null ? "1" : "0");
  }

  private void productTrial(String cmd, Map<String, String> q, Map<String, StubServer.Upload> files,
      JSONObject res) throws JSONException, Refusal {
    Account user = user(q, true);
    switch (cmd) {
      case "trial_apply": {
        JSONObject p = product(q.get("id"));
        if (p.optInt("type") != 1) {
          throw new Refusal(4, "该产品不提供免费试用");
        }
        String[][] required = {{"consignee", "请填写姓名"}, {"mobile", "请填写联系电话"},
            {"address", "请填写收件地址"}, {"pet", "请填写宠物品种"}};
        for (String[] r : required) {
          if (q.getOrDefault(r[0], "").trim().isEmpty()) {
            throw new Refusal(1, r[1]);
          }
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = time(date(p.optString("start_time"), false));
        LocalDateTime end = time(date(p.optString("end_time"), true));
        if (start != null && now.isBefore(start)) {
          throw new Refusal(4, "试用活动尚未开始");
        }
        if (end != null && now.isAfter(end)) {
          throw new Refusal(4, "试用活动已结束");
        }
        if (application(user, p) != null) {
          throw new Refusal(4, "您已提交过申请，请勿重复申请");
        }
        JSONObject a = new JSONObject().put("id", String.valueOf(serial++)).put("product_id", p.optString("id"))
            .put("user_id", user.userId).put("exchangeTime", now.format(TIME));
        for (String k : new String[] {"consignee", "mobile", "address", "pet", "email", "receive_statu"}) {
          a.put(k, q.getOrDefault(k, "").trim());
        }
        applications.add(a);
        res.put("id", a.getString("id")).put("exchangeCount", String.valueOf(exchangeCount(p)));
        return;
      }
      case "mine_trial": {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : applications) {
          if (a.getString("user_id").equals(user.userId)) {
            JSONObject p = find("products", "id", a.getString("product_id"));
            boolean reported = report(user, p) != null;
            rows.add(0, new JSONObject().put("id", a.getString("id")).put("product_id", p.optString("id"))
                .put("product_name", p.optString("title")).put("exchangeTime", a.getString("exchangeTime"))
                .put("address", a.getString("address")).put("consignee", a.getString("consignee"))
                .put("mobile", a.getString("mobile")).put("price", p.optString("price"))
                .put("totalCount", String.valueOf(p.optInt("total")))
                .put("exchangeCount", String.valueOf(exchangeCount(p))).put("cover", image(p.optString("cover")))
                .put("report_status", reported ? "1" : "0").put("report_status_name", reported ? "已提交报告" : "未提交报告")
                .put("exchange_status", "1").put("exchange_status_name", "申请成功"));
          }
        }
        page(q, res, "product_list", rows);
        return;
      }
      case "trial_report": {
        JSONObject p = product(q.get("id"));
        if (application(user, p) == null) {
          throw new Refusal(4, "您没有申请过该产品的试用");
        }
        if (report(user, p) != null) {
          throw new Refusal(4, "您已填写过试用报告");
        }
        String content = q.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
          throw new Refusal(1, "请填写试用报告内容");
        }
        JSONObject r = new JSONObject().put("id", String.valueOf(serial++)).put("product_id", p.optString("id"))
            .put("user_id", user.userId).put("content", content).put("image", "");
        reports.add(r);
        productInfo(p, user, res);
        res.put("report_id", r.getString("id"));
        return;
      }
      case "uploadImage": {
        JSONObject p = product(q.get("id"));
        JSONObject r = report(user, p);
        if (r == null) {
          throw new Refusal(4, "请先提交试用报告");
        }
        StubServer.Upload up = null;
        for (Map.Entry<String, StubServer.Upload> e : files.entrySet()) {
          if (e.getKey().equalsIgnoreCase("image")) {
            up = e.getValue();
          }
        }
        if (up == null || up.bytes.length == 0) {
          throw new Refusal(1, "没有收到图片");
        }
        String ext = up.fileName.toLowerCase().endsWith(".png") ? "png" : "jpg";
        String type = up.contentType != null && up.contentType.startsWith("image/") ? up.contentType
            : ext.equals("png") ? "image/png" : "image/jpeg";
        String name = "report" + r.getString("id") + "-" + serial++ + "." + ext;
        uploads.put(name, new StubServer.Upload(up.fileName, type, up.bytes));
        r.put("image", name);
        res.put("user_image", server.baseUrl() + "upload/" + name);
        return;
      }
      case "mine_report": {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : reports) {
          if (r.getString("user_id").equals(user.userId)) {
            JSONObject p = find("products", "id", r.getString("product_id"));
            String image = r.getString("image");
            rows.add(0, new JSONObject().put("id", r.getString("id")).put("product_id", p.optString("id"))
                .put("product_name", p.optString("title")).put("content", r.getString("content"))
                .put("user_image", image.isEmpty() ? "" : server.baseUrl() + "upload/" + image)
                .put("user_name", user.nick));
          }
        }
        page(q, res, "product_list", rows);
        return;
      }
      default:
        throw new Refusal(1, "未知的请求");
    }
  }

  private JSONObject application(Account user, JSONObject p) throws JSONException {
    for (JSONObject a : applications) {
      if (a.getString("user_id").equals(user.userId) && a.getString("product_id").equals(p.optString("id"))) {
        return a;
      }
    }
    return null;
  }

  private JSONObject report(Account user, JSONObject p) throws JSONException {
    for (JSONObject r : reports) {
      if (r.getString("user_id").equals(user.userId) && r.getString("product_id").equals(p.optString("id"))) {
        return r;
      }
    }
    return null;
  }

  private int exchangeCount(JSONObject p) throws JSONException {
    int n = p.optInt("applied");
    for (JSONObject a : applications) {
      n += a.getString("product_id").equals(p.optString("id")) ? 1 : 0;
    }
    return n;
  }

  // ---- helpers ----

  private JSONObject data() {
    return server.data();
  }

  /** Fixed rows per page; pageIndex is the page asked for (from 1), pageCount 0 for no rows. */
  private void page(Map<String, String> q, JSONObject res, String key, List<JSONObject> rows)
      throws JSONException {
    int per = Math.max(1, data().optInt("rows_per_page", 5));
    int page = Math.max(1, number(q.get("page")));
    JSONArray list = new JSONArray();
    for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++) {
      list.put(rows.get(i));
    }
    res.put("rowCount", rows.size()).put("rowsPerPage", per).put("pageIndex", page)
        .put("pageCount", (rows.size() + per - 1) / per).put(key, list);
  }

  private JSONObject feedRow(JSONObject f) throws JSONException {
    return new JSONObject().put("feed_id", f.optString("id")).put("title", f.optString("title"))
        .put("content", f.optString("summary")).put("cover", image(f.optString("cover")))
        .put("time", f.optString("time"));
  }

  private List<JSONObject> list(String key) {
    List<JSONObject> out = new ArrayList<>();
    JSONArray a = data().optJSONArray(key);
    for (int i = 0; a != null && i < a.length(); i++) {
      if (a.optJSONObject(i) != null) {
        out.add(a.optJSONObject(i));
      }
    }
    return out;
  }

  private JSONObject find(String key, String idField, String id) {
    for (JSONObject o : list(key)) {
      if (o.optString(idField).equals(id)) {
        return o;
      }
    }
    return null;
  }

  private JSONObject feed(String id) throws Refusal {
    JSONObject f = find("feeds", "id", id == null ? "" : id);
    if (f == null) {
      throw new Refusal(2, "文章不存在或已被删除");
    }
    return f;
  }

  private JSONObject product(String id) throws Refusal {
    JSONObject p = find("products", "id", id == null ? "" : id);
    if (p == null) {
      throw new Refusal(2, "产品不存在或已下架");
    }
    return p;
  }

  private String channelName(String id) {
    JSONObject c = find("channels", "id", id);
    return c == null ? "" : c.optString("name");
  }

  /** The account named by user_id; required: a refusal when absent, else null. */
  private Account user(Map<String, String> q, boolean required) throws Refusal {
    String id = q.getOrDefault("user_id", "");
    Account a = byUser.get(id);
    if (a == null && required) {
      throw new Refusal(3, id.isEmpty() || id.equals("0") ? "请先登录" : "用户不存在，请重新登录");
    }
    return a;
  }

  private Map<String, String> favoritesOf(Account user) {
    return favorites.computeIfAbsent(user.userId, k -> new LinkedHashMap<>());
  }

  private String image(String name) {
    if (name == null || name.isEmpty() || name.startsWith("http")) {
      return name == null ? "" : name;
    }
    return server.baseUrl() + "img/" + name;
  }

  /** A data date: as written, or "+N"/"-N"/"N" days from today (start of day, or end for an end date). */
  private static String date(String s, boolean end) {
    if (s == null || !s.trim().matches("[+-]?\\d+")) {
      return s == null ? "" : s.trim();
    }
    LocalDate d = LocalDate.now().plusDays(Integer.parseInt(s.trim()));
    return d.atTime(end ? 23 : 0, end ? 59 : 0, end ? 59 : 0).format(TIME);
  }

  private static LocalDateTime time(String s) {
    try {
      return LocalDateTime.parse(s, TIME);
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static int number(String s) {
    try {
      return Integer.parseInt(s == null ? "" : s.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
