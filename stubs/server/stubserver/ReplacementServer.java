/*
 * Stand-in for the app's server: a small in-memory replacement of the backend the app talks to
 * (the real one can't be had here), for Robolectric tests and hand runs. JDK HttpServer + Gson,
 * bound to the loopback address only, seeded from stubs/server/seed.json (class path: stubserver/seed.json).
 *
 * Paths: everything from "api/" on is matched, so a base URL with a prefix ("/v1/") works; a
 * trailing "/" is ignored and names are matched without case. App paths are under
 * api/appservice/, store paths under api/storeservice/. JSON keys are the app's model property
 * names; LocalTime "HH:mm:ss", LocalDate "yyyy-MM-dd", LocalDateTime "yyyy-MM-ddTHH:mm:ss".
 * Unless marked "open", a call needs "Authorization: Bearer <SecurityToken>" of a login that
 * holds the account on its device, else 401. Bad bodies give 406, unknown ids 404.
 *
 *   GET    ping                        open                        -> "OK" (text)
 *   POST   login                       open, AppLoginModel         -> LoginResult
 *   POST   login/invite                open, AppLoginModel (AppSerialKey = invite key) -> LoginResult
 *   PUT    login                       token of that login, AppDeviceModel -> LoginResult (device takes the account)
 *   POST   login/device                saved token, AppDeviceModel -> LoginResult (401 unknown token, 403 other device)
 *   POST   nexttime                    AppDeviceModel              -> NextTimeModel
 *   GET    contract                    -> ContractModel + StatusModel fields in one object
 *   POST   contract                    ContractModel (NickName, MailAddress1/2, SmsPhone) -> ContractModel
 *   DELETE contract/all                -> true (account and its logins removed)
 *   PUT    contract/location           LocationModel               -> true
 *   GET    contract/option/QuizeRank   -> rank 0..2 (text)
 *   POST   contract/option/QuizeRank   ContractOptionModel         -> true
 *   GET    setting                     -> CallConfigModel
 *   POST   setting                     CallConfigModel             -> NextTimeModel
 *   POST   setup                       SetupModel                  -> NextTimeModel
 *   POST   notify/query                AppDeviceLocationModel      -> AlarmModel (times in epoch ms)
 *   GET    notify                      -> NotifyModel[] (newest first)
 *   GET    notify/{NotifyID}           -> NotifyDetailModel (first read sets ConfirmTime)
 *   POST   notify                      AnswerModel                 -> AnswerResultModel
 *   PATCH  notify                      AnswerModel (ChoiceID 0 = location only) -> AnswerResultModel
 *   GET    message                     -> MessageModel[] (newest first; first listing sets ReceiveTime)
 *   PUT    message/{MessageID}         (no body)                   -> MessageModel (ConfirmTime set: read)
 *   GET    urgent                      -> UrgentDataModel
 *   POST   urgent                      UrgentModel                 -> true (403 when CanSend is false)
 *   GET    quize                       -> QuizeModel (next quiz of the account's QuizeRank)
 *   POST   quize/answer                QuizeAnswerModel            -> QuizeResultModel
 *   GET    quize/point                 -> points (text)
 *   GET    article/{name}/1            open -> ArticleModel (names: Terms, Billing, AccountDelete)
 *   PUT    Coupon/1                    token optional, AuthenticCodeModel -> JSON string (offer id)
 *   GET    storeservice/PlayStore      open -> product id (text)
 *   POST   storeservice/PlayStore      token optional, PlayPurchaseModel -> ContractModel (AppSerialKey to log in with)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class ReplacementServer {

    // ---- Wire models: field names are the app's model property names ----

    /** ContractModel. */
    public static final class Contract {
        public int ContractID;
        public String NickName = "";
        public String MailAddress1;
        public String MailAddress2;
        public String SmsPhone;
        public String AppSerialKey = "";
    }

    /** CallConfigModel: CallTimeType 0 = CallTime every day, 1 = CallTimes[0..6] Sunday to Saturday. */
    public static final class CallConfig {
        public Integer ID;
        public String Name;
        public String ServiceMenuCD;
        public short ServiceType;
        public short CallTimeType;
        public LocalTime CallTime;
        public LocalTime[] CallTimes;
        public short IgnoreType;
        public LocalDate IgnoreStartDate;
        public LocalDate IgnoreEndDate;
        public short IgnoreDays;
        public Integer NoReplyAlert;
    }

    /** One safety check, sent as NotifyModel. ChoiceID stays null until answered. */
    public static final class Check {
        public int ContractID;
        public long NotifyID;
        public Short ChoiceID;
        public Double Longitude;
        public Double Latitude;
        public Double Altitude;
        public short TryCount;
        public LocalDateTime CheckDate;
        public LocalDateTime ApplyTime;
        public LocalDateTime ReceiveTime;
        public LocalDateTime ConfirmTime;
        public LocalDateTime ResponseTime;
        public LocalDateTime NextAlarmTime;
        public LocalDateTime EstimateTime;
    }

    /** NotifyAnswer: a choice of the check page; Message is the reply shown after answering. */
    public static final class Choice {
        public short ChoiceID;
        public int DispOrder;
        public String Title = "";
        public String Description = "";
        public String Message = "";
    }

    /** UrgentDataModel.MessageModel. */
    public static final class UrgentChoice {
        public short ChoiceID;
        public String Title = "";
        public String Description = "";
        public String Caption = "";
        public int DispOrder;
    }

    /** MessageModel; ConfirmTime null = unread. */
    public static final class Message {
        public long MessageID;
        public LocalDateTime Created;
        public String Title = "";
        public String Message = "";
        public LocalDateTime ReceiveTime;
        public LocalDateTime ConfirmTime;
    }

    /** ArticleModel. */
    public static final class Article {
        public String Title0 = "";
        public String Description0 = "";
        public String Title1 = "";
        public String Description1 = "";
    }

    /** QuizeModel, plus the seed-only Rank, Point and RightAnswerIDs that are never sent. */
    public static final class Quiz {
        public int QuizeID;
        public short AnswerType;
        public String Genre = "";
        public String Question = "";
        public QuizChoice[] Answers;
        public int Rank;
        public int Point;
        public short[] RightAnswerIDs;
    }

    /** QuizeModel.AnswerModel. */
    public static final class QuizChoice {
        public int DispOrder;
        public short AnswerID;
        public String Answer = "";
    }

    /** QuizeAnswerModel. */
    public static final class QuizAnswer {
        public int QuizeID;
        public Short AnswerID;
        public Short ChoiceID;
        public String Answer;
    }

    /** LocationModel, as sent to contract/location. */
    public static final class Location {
        public Double Latitude;
        public Double Longitude;
        public LocalDateTime UpdateTime;
    }

    /** AnswerModel, as sent to notify (POST or PATCH). */
    public static final class Answer {
        public long NotifyID;
        public short ChoiceID;
        public Double Latitude;
        public Double Longitude;
        public Double Altitude;
    }

    /** UrgentModel, as sent to urgent; SentTime is set here. */
    public static final class Urgent {
        public short ChoiceID;
        public Double Latitude;
        public Double Longitude;
        public LocalDateTime SentTime;
    }

    /** SetupModel. */
    public static final class Setup {
        public String NickName = "";
        public LocalTime CallTime;
        public int ContractID;
        public String SmsPhone = "";
    }

    /** AppDeviceModel, AppLoginModel and AppDeviceLocationModel in one. */
    public static final class Device {
        public String DeviceUniqueID = "";
        public String DeviceName = "";
        public short DeviceType = 1;
        public String AppMessageID = "";
        public boolean FromQR;
        public boolean FromStore;
        public String AppSerialKey = "";
        public Double Latitude;
        public Double Longitude;
        public Double Altitude;
    }

    /** LoginResult. */
    public static final class LoginResult {
        public boolean IsValid;
        public boolean IsLogined;
        public boolean IsFirstLogin;
        public boolean IsNewDevice;
        public int Status;
        public String SecurityToken = "";
        public int UserID;
        public String UserName = "";
    }

    // ---- Server state ----

    /** One contract with everything the app has sent for it; tests read these fields. */
    public static final class Account {
        public Contract contract;
        public String inviteKey;
        /** DeviceUniqueID of the device holding the account, null when none has logged in. */
        public String boundDevice;
        public String deviceName;
        public String appMessageID;
        public boolean everLoggedIn;
        public boolean requireSetup;
        public boolean isBilling;
        public int quizeRank;
        public int points;
        public CallConfig setting;
        public LocalDateTime nextCall;
        public List<Check> checks = new ArrayList<>();
        public List<Message> messages = new ArrayList<>();
        public List<Integer> answeredQuizzes = new ArrayList<>();
        public List<QuizAnswer> quizAnswers = new ArrayList<>();
        public List<Answer> answers = new ArrayList<>();
        public List<Location> locations = new ArrayList<>();
        public List<Urgent> urgentSends = new ArrayList<>();
    }

    private static final class Session {
        Account account;
        String device;
    }

    private static final class Seed {
        List<Account> accounts;
        Map<String, Article> articles;
        List<Quiz> quizzes;
        List<Message> messages;
        List<Choice> checkChoices;
        List<UrgentChoice> urgentChoices;
        Map<String, String> coupons;
        String playStoreProductId;
        CallConfig defaultSetting;
        String alarmMessage;
        int snoozeMinutes;
        int maxTries;
    }

    private record Reply(int status, String type, String body) {}

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(LocalTime.class, timeAdapter(DateTimeFormatter.ISO_LOCAL_TIME, LocalTime::parse))
            .registerTypeAdapter(LocalDate.class, timeAdapter(DateTimeFormatter.ISO_LOCAL_DATE, LocalDate::parse))
            .registerTypeAdapter(LocalDateTime.class, timeAdapter(DateTimeFormatter.ISO_LOCAL_DATE_TIME, LocalDateTime::parse))
            .create();
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> purchaseTokens = new HashMap<>();
    private final List<JsonObject> purchases = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private Clock clock = Clock.systemDefaultZone();
    private long lastNotifyID;
    private HttpServer http;

    private ReplacementServer() throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json is not on the class path");
            }
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (Account account : seed.accounts) {
            if (account.setting == null) {
                account.setting = copy(seed.defaultSetting, CallConfig.class);
            }
            account.messages = seedMessages();
            for (Check check : account.checks) {
                lastNotifyID = Math.max(lastNotifyID, check.NotifyID);
            }
            account.nextCall = nextCall(account.setting, now());
            accounts.add(account);
        }
    }

    // ---- Public API ----

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer server = new ReplacementServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** Base URL, e.g. http://127.0.0.1:PORT/. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    /** Stops at once; afterwards the server is down for the app. */
    public void stop() {
        http.stop(0);
    }

    /** The account of a serial key, null when unknown or deleted. */
    public synchronized Account account(String serialKey) {
        return accounts.stream().filter(a -> a.contract.AppSerialKey.equals(serialKey)).findFirst().orElse(null);
    }

    /** Purchases the app posted to storeservice/PlayStore, as sent. */
    public synchronized List<JsonObject> purchases() {
        return new ArrayList<>(purchases);
    }

    /** "METHOD path" of every request, path from "api/" on. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The clock for "now" (call times, check times); the system clock by default. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Makes a check due now for the account, as when its call time has come. */
    public synchronized Check createDueCheck(String serialKey) {
        return newCheck(account(serialKey), now());
    }

    /** Starts on the port given (default 0 = any free port) and prints the base URL. */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf("/api/");
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                if (at < 0) {
                    reply = new Reply(404, TEXT, "Not found");
                } else {
                    String route = path.substring(at + 1).replaceAll("/+$", "");
                    requests.add(method + " " + route);
                    try {
                        reply = route(method, route, body, token);
                    } catch (JsonParseException | DateTimeParseException | NumberFormatException e) {
                        reply = new Reply(406, TEXT, "Bad request: " + e.getMessage());
                    }
                }
            }
            byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String route, String body, String token) {
        String lower = route.toLowerCase(Locale.ROOT);
        String[] parts = route.split("/");
        if (lower.startsWith("api/storeservice/")) {
            String name = lower.substring("api/storeservice/".length());
            if (name.equals("playstore") && method.equals("GET")) {
                return new Reply(200, TEXT, seed.playStoreProductId);
            }
            if (name.equals("playstore") && method.equals("POST")) {
                return purchase(parse(body, JsonObject.class), account(sessions.get(token)));
            }
            return new Reply(404, TEXT, "Not found");
        }
        if (!lower.startsWith("api/appservice/")) {
            return new Reply(404, TEXT, "Not found");
        }
        String name = lower.substring("api/appservice/".length());
        String call = method + " " + name;

        // Open calls
        switch (call) {
            case "GET ping":
                return new Reply(200, TEXT, "OK");
            case "POST login":
            case "POST login/invite":
                Device loginDevice = device(body);
                return json(login(findAccount(loginDevice, name.equals("login/invite")), loginDevice));
            case "PUT coupon/1":
                JsonElement code = parse(body, JsonObject.class).get("AuthenticCode");
                String offer = code == null || code.isJsonNull() ? null : seed.coupons.get(code.getAsString().trim());
                return offer == null ? new Reply(404, TEXT, "Unknown code") : json(offer);
            default:
                break;
        }
        if (method.equals("GET") && parts.length == 5 && name.startsWith("article/") && parts[4].equals("1")) {
            Article article = seed.articles.get(parts[3]);
            return article == null ? new Reply(404, TEXT, "No article") : json(article);
        }

        // Calls with the token of a login
        Session session = sessions.get(token);
        if (session == null || !accounts.contains(session.account)) {
            return new Reply(401, TEXT, "Unauthorized");
        }
        Account account = session.account;
        if (call.equals("PUT login") || call.equals("POST login/device")) {
            Device device = device(body);
            if (!device.DeviceUniqueID.equals(session.device)) {
                return new Reply(403, TEXT, "Another device");
            }
            if (call.equals("PUT login")) {
                bind(account, device);
            } else if (device.DeviceUniqueID.equals(account.boundDevice)) {
                account.appMessageID = device.AppMessageID;
            }
            LoginResult result = result(account, token);
            result.IsLogined = !device.DeviceUniqueID.equals(account.boundDevice);
            result.IsNewDevice = call.equals("PUT login");
            return json(result);
        }

        // Calls of the device that holds the account
        if (!session.device.equals(account.boundDevice)) {
            return new Reply(401, TEXT, "Unauthorized");
        }
        switch (call) {
            case "POST nexttime":
                return json(nextTime(account));
            case "GET contract":
                return json(status(account));
            case "POST contract":
                Contract sent = parse(body, Contract.class);
                account.contract.NickName = sent.NickName;
                account.contract.MailAddress1 = sent.MailAddress1;
                account.contract.MailAddress2 = sent.MailAddress2;
                account.contract.SmsPhone = sent.SmsPhone;
                return json(account.contract);
            case "DELETE contract/all":
                accounts.remove(account);
                sessions.values().removeIf(s -> s.account == account);
                purchaseTokens.values().removeIf(a -> a == account);
                return json(true);
            case "PUT contract/location":
                Location location = parse(body, Location.class);
                if (location.Latitude == null || location.Longitude == null) {
                    return new Reply(406, TEXT, "No location");
                }
                if (location.UpdateTime == null) {
                    location.UpdateTime = now();
                }
                account.locations.add(location);
                return json(true);
            case "GET contract/option/quizerank":
                return new Reply(200, TEXT, String.valueOf(account.quizeRank));
            case "POST contract/option/quizerank":
                JsonElement rank = parse(body, JsonObject.class).get("QuizeRank");
                if (rank == null || rank.isJsonNull() || rank.getAsInt() < 0 || rank.getAsInt() > 2) {
                    return new Reply(406, TEXT, "QuizeRank must be 0 to 2");
                }
                account.quizeRank = rank.getAsInt();
                return json(true);
            case "GET setting":
                return json(account.setting);
            case "POST setting":
                return saveSetting(account, parse(body, CallConfig.class));
            case "POST setup":
                return setup(account, parse(body, Setup.class));
            case "POST notify/query":
                return query(account);
            case "GET notify":
                List<Check> history = new ArrayList<>(account.checks);
                history.sort((a, b) -> Long.compare(b.NotifyID, a.NotifyID));
                return json(history);
            case "POST notify":
            case "PATCH notify":
                return answer(account, parse(body, Answer.class), method.equals("PATCH"));
            case "GET message":
                List<Message> messages = new ArrayList<>(account.messages);
                messages.sort((a, b) -> b.Created.compareTo(a.Created));
                messages.stream().filter(m -> m.ReceiveTime == null).forEach(m -> m.ReceiveTime = now());
                return json(messages);
            case "GET urgent":
                JsonObject data = new JsonObject();
                data.addProperty("CanSend", canSendUrgent(account));
                data.add("Messages", gson.toJsonTree(seed.urgentChoices));
                return json(data);
            case "POST urgent":
                return urgent(account, parse(body, Urgent.class));
            case "GET quize":
                return quiz(account);
            case "POST quize/answer":
                return quizAnswer(account, parse(body, QuizAnswer.class));
            case "GET quize/point":
                return new Reply(200, TEXT, String.valueOf(account.points));
            default:
                break;
        }
        if (parts.length == 4 && method.equals("GET") && name.startsWith("notify/")) {
            return notifyDetail(account, Long.parseLong(parts[3]));
        }
        if (parts.length == 4 && method.equals("PUT") && name.startsWith("message/")) {
            long id = Long.parseLong(parts[3]);
            Message message = account.messages.stream().filter(m -> m.MessageID == id).findFirst().orElse(null);
            if (message == null) {
                return new Reply(404, TEXT, "No message");
            }
            if (message.ConfirmTime == null) {
                message.ConfirmTime = now();
            }
            return json(message);
        }
        return new Reply(404, TEXT, "Not found");
    }

    // ---- Login ----

    private Device device(String body) {
        Device device = parse(body, Device.class);
        if (device.DeviceUniqueID == null) {
            device.DeviceUniqueID = "";
        }
        return device;
    }

    private Account findAccount(Device device, boolean invite) {
        String key = device.AppSerialKey == null ? "" : device.AppSerialKey.trim();
        for (Account account : accounts) {
            if (key.equalsIgnoreCase(invite ? account.inviteKey : account.contract.AppSerialKey)) {
                return account;
            }
        }
        return null;
    }

    /** Unknown key: IsValid false. Key held by another device: IsLogined true, a token that only PUT login takes. */
    private LoginResult login(Account account, Device device) {
        if (account == null) {
            return new LoginResult();
        }
        boolean firstLogin = !account.everLoggedIn;
        boolean heldElsewhere = account.boundDevice != null && !account.boundDevice.equals(device.DeviceUniqueID);
        boolean newDevice = !device.DeviceUniqueID.equals(account.boundDevice);
        if (!heldElsewhere) {
            bind(account, device);
        }
        Session session = new Session();
        session.account = account;
        session.device = device.DeviceUniqueID;
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        LoginResult result = result(account, token);
        result.IsLogined = heldElsewhere;
        result.IsFirstLogin = firstLogin;
        result.IsNewDevice = newDevice;
        return result;
    }

    private void bind(Account account, Device device) {
        account.boundDevice = device.DeviceUniqueID;
        account.deviceName = device.DeviceName;
        account.appMessageID = device.AppMessageID;
        account.everLoggedIn = true;
    }

    private LoginResult result(Account account, String token) {
        LoginResult result = new LoginResult();
        result.IsValid = true;
        result.SecurityToken = token;
        result.UserID = account.contract.ContractID;
        result.UserName = account.contract.NickName;
        return result;
    }

    private Account account(Session session) {
        return session != null && accounts.contains(session.account) && session.device.equals(session.account.boundDevice)
                ? session.account : null;
    }

    // ---- Contract, settings and call times ----

    /** ContractModel and StatusModel fields: the open check, the latest check's times, the next call. */
    private JsonObject status(Account account) {
        JsonObject status = gson.toJsonTree(account.contract).getAsJsonObject();
        Check latest = account.checks.isEmpty() ? null : account.checks.get(account.checks.size() - 1);
        if (latest != null) {
            if (latest.ChoiceID == null) {
                status.addProperty("NotifyID", latest.NotifyID);
            } else {
                status.addProperty("ChoiceID", latest.ChoiceID);
            }
            status.add("CheckDate", gson.toJsonTree(latest.CheckDate));
            status.add("ApplyTime", gson.toJsonTree(latest.ApplyTime));
            status.add("ConfirmTime", gson.toJsonTree(latest.ConfirmTime));
            status.add("ResponseTime", gson.toJsonTree(latest.ResponseTime));
            status.add("EstimateTime", gson.toJsonTree(latest.EstimateTime));
        }
        status.addProperty("HasMessage", account.messages.stream().anyMatch(m -> m.ConfirmTime == null));
        status.addProperty("IsBilling", account.isBilling);
        status.addProperty("RequireSetup", account.requireSetup);
        status.add("NextAlermTime", gson.toJsonTree(account.nextCall));
        return status;
    }

    private Reply saveSetting(Account account, CallConfig setting) {
        boolean daily = setting.CallTimeType == 0;
        if (daily ? setting.CallTime == null
                : setting.CallTimes == null || setting.CallTimes.length != 7 || Arrays.stream(setting.CallTimes).allMatch(t -> t == null)) {
            return new Reply(406, TEXT, "No call time");
        }
        setting.ID = account.setting.ID;
        setting.Name = account.setting.Name;
        setting.ServiceMenuCD = account.setting.ServiceMenuCD;
        setting.ServiceType = account.setting.ServiceType;
        account.setting = setting;
        account.nextCall = nextCall(setting, now());
        return json(nextTime(account));
    }

    private Reply setup(Account account, Setup setup) {
        if (setup.NickName == null || setup.NickName.isBlank() || setup.CallTime == null) {
            return new Reply(406, TEXT, "NickName and CallTime are needed");
        }
        account.contract.NickName = setup.NickName;
        if (setup.SmsPhone != null && !setup.SmsPhone.isEmpty()) {
            account.contract.SmsPhone = setup.SmsPhone;
        }
        account.setting.CallTimeType = 0;
        account.setting.CallTime = setup.CallTime;
        account.requireSetup = false;
        account.nextCall = nextCall(account.setting, now());
        return json(nextTime(account));
    }

    /** NextTimeModel; NextTime is left out when calls are paused for good. */
    private JsonObject nextTime(Account account) {
        JsonObject next = new JsonObject();
        next.add("NextTime", gson.toJsonTree(account.nextCall));
        return next;
    }

    /** The first call time after the given time: a day's time, skipping days in the ignore range. */
    private static LocalDateTime nextCall(CallConfig setting, LocalDateTime after) {
        if (setting == null) {
            return null;
        }
        for (int day = 0; day <= 366; day++) {
            LocalDate date = after.toLocalDate().plusDays(day);
            boolean ignored = setting.IgnoreType != 0 && setting.IgnoreStartDate != null
                    && !date.isBefore(setting.IgnoreStartDate)
                    && (setting.IgnoreEndDate == null || !date.isAfter(setting.IgnoreEndDate));
            LocalTime time = setting.CallTimeType == 1
                    ? (setting.CallTimes == null ? null : setting.CallTimes[date.getDayOfWeek().getValue() % 7])
                    : setting.CallTime;
            if (!ignored && time != null && date.atTime(time).isAfter(after)) {
                return date.atTime(time).truncatedTo(ChronoUnit.SECONDS);
            }
        }
        return null;
    }

    // ---- Safety checks ----

    /** The alarm's poll: a due call opens a check; an open check rings again until maxTries. */
    private Reply query(Account account) {
        LocalDateTime now = now();
        if (account.nextCall != null && !now.isBefore(account.nextCall.minusMinutes(1))) {
            newCheck(account, account.nextCall);
        }
        JsonObject alarm = new JsonObject();
        alarm.addProperty("NextAlarmTime", account.nextCall == null ? 0 : epochMillis(account.nextCall));
        Check open = openCheck(account);
        if (open != null && open.TryCount < seed.maxTries) {
            open.TryCount++;
            if (open.ReceiveTime == null) {
                open.ReceiveTime = now;
            }
            alarm.addProperty("NotifyID", open.NotifyID);
            alarm.addProperty("TryCount", open.TryCount);
            alarm.addProperty("Message", String.format(seed.alarmMessage, account.contract.NickName));
            if (open.TryCount < seed.maxTries) {
                alarm.addProperty("SnoozeTime", epochMillis(now.plusMinutes(seed.snoozeMinutes)));
            }
        }
        return json(alarm);
    }

    private Check newCheck(Account account, LocalDateTime when) {
        Check check = new Check();
        check.ContractID = account.contract.ContractID;
        check.NotifyID = ++lastNotifyID;
        check.CheckDate = when.toLocalDate().atStartOfDay();
        check.EstimateTime = when;
        check.ApplyTime = now();
        account.checks.add(check);
        account.nextCall = nextCall(account.setting, when.isAfter(now()) ? when : now());
        return check;
    }

    private Check openCheck(Account account) {
        Check latest = account.checks.isEmpty() ? null : account.checks.get(account.checks.size() - 1);
        return latest != null && latest.ChoiceID == null ? latest : null;
    }

    private Reply notifyDetail(Account account, long id) {
        Check check = findCheck(account, id);
        if (check == null) {
            return new Reply(404, TEXT, "No check");
        }
        if (check.ConfirmTime == null) {
            check.ConfirmTime = now();
        }
        int index = account.checks.indexOf(check);
        JsonObject detail = new JsonObject();
        detail.addProperty("ContractID", check.ContractID);
        detail.addProperty("NotifyID", check.NotifyID);
        if (check.ChoiceID != null) {
            detail.addProperty("ChoiceID", check.ChoiceID);
        }
        if (index > 0 && account.checks.get(index - 1).ChoiceID != null) {
            detail.addProperty("LastChoiceID", account.checks.get(index - 1).ChoiceID);
        }
        detail.add("CheckDate", gson.toJsonTree(check.CheckDate));
        detail.add("EstimateTime", gson.toJsonTree(check.EstimateTime));
        detail.addProperty("NickName", account.contract.NickName);
        detail.addProperty("Greet", greeting(now().toLocalTime()) + account.contract.NickName + "さん");
        detail.addProperty("TryCount", check.TryCount);
        detail.add("Answers", gson.toJsonTree(seed.checkChoices));
        return json(detail);
    }

    private static String greeting(LocalTime time) {
        int hour = time.getHour();
        return hour >= 4 && hour < 10 ? "おはようございます、" : hour >= 10 && hour < 18 ? "こんにちは、" : "こんばんは、";
    }

    /** POST answers the check; PATCH with ChoiceID 0 only adds the location to it. */
    private Reply answer(Account account, Answer answer, boolean patch) {
        Check check = findCheck(account, answer.NotifyID);
        Choice choice = seed.checkChoices.stream().filter(c -> c.ChoiceID == answer.ChoiceID).findFirst().orElse(null);
        if (check == null) {
            return new Reply(404, TEXT, "No check");
        }
        if (choice == null && !(patch && answer.ChoiceID == 0)) {
            return new Reply(406, TEXT, "Unknown ChoiceID");
        }
        account.answers.add(answer);
        if (answer.Latitude != null && answer.Longitude != null) {
            check.Latitude = answer.Latitude;
            check.Longitude = answer.Longitude;
            check.Altitude = answer.Altitude;
        }
        if (choice != null) {
            check.ChoiceID = choice.ChoiceID;
            check.ResponseTime = now();
            check.NextAlarmTime = account.nextCall;
        }
        JsonObject result = nextTime(account);
        result.addProperty("Greet", choice != null ? choice.Message : "");
        return json(result);
    }

    private Check findCheck(Account account, long id) {
        return account.checks.stream().filter(c -> c.NotifyID == id).findFirst().orElse(null);
    }

    // ---- Urgent messages ----

    /** Urgent messages go to the contract's contacts, so one is needed. */
    private static boolean canSendUrgent(Account account) {
        Contract contract = account.contract;
        return !isEmpty(contract.SmsPhone) || !isEmpty(contract.MailAddress1) || !isEmpty(contract.MailAddress2);
    }

    private Reply urgent(Account account, Urgent urgent) {
        if (!canSendUrgent(account)) {
            return new Reply(403, TEXT, "No contact to send to");
        }
        if (seed.urgentChoices.stream().noneMatch(c -> c.ChoiceID == urgent.ChoiceID)) {
            return new Reply(404, TEXT, "Unknown ChoiceID");
        }
        urgent.SentTime = now();
        account.urgentSends.add(urgent);
        return json(true);
    }

    // ---- Quiz ----

    /** The first quiz of the account's rank not yet answered; when all are answered, they come round again. */
    private Reply quiz(Account account) {
        List<Quiz> ofRank = seed.quizzes.stream().filter(q -> q.Rank == account.quizeRank).toList();
        List<Quiz> candidates = ofRank.isEmpty() ? seed.quizzes : ofRank;
        long answered = account.answeredQuizzes.stream().filter(id -> candidates.stream().anyMatch(q -> q.QuizeID == id)).count();
        Quiz quiz = candidates.stream().filter(q -> !account.answeredQuizzes.contains(q.QuizeID)).findFirst()
                .orElse(candidates.get((int) (answered % candidates.size())));
        JsonObject sent = gson.toJsonTree(quiz).getAsJsonObject();
        sent.remove("Rank");
        sent.remove("Point");
        sent.remove("RightAnswerIDs");
        return json(sent);
    }

    /** Scores against the right answers (by AnswerID, else ChoiceID, else the answer's text); points once per quiz. */
    private Reply quizAnswer(Account account, QuizAnswer sent) {
        Quiz quiz = seed.quizzes.stream().filter(q -> q.QuizeID == sent.QuizeID).findFirst().orElse(null);
        if (quiz == null) {
            return new Reply(404, TEXT, "No quiz");
        }
        List<QuizChoice> right = new ArrayList<>();
        for (QuizChoice choice : quiz.Answers) {
            for (short id : quiz.RightAnswerIDs) {
                if (choice.AnswerID == id) {
                    right.add(choice);
                }
            }
        }
        Short chosen = sent.AnswerID != null ? sent.AnswerID : sent.ChoiceID;
        boolean correct = chosen != null
                ? right.stream().anyMatch(a -> a.AnswerID == chosen)
                : sent.Answer != null && right.stream().anyMatch(a -> a.Answer.equalsIgnoreCase(sent.Answer.trim()));
        int point = correct && !account.answeredQuizzes.contains(quiz.QuizeID) ? quiz.Point : 0;
        account.points += point;
        account.answeredQuizzes.add(quiz.QuizeID);
        account.quizAnswers.add(sent);
        JsonObject result = new JsonObject();
        result.addProperty("Result", correct);
        result.addProperty("Point", point);
        List<QuizAnswer> answers = new ArrayList<>();
        for (QuizChoice choice : right) {
            QuizAnswer answer = new QuizAnswer();
            answer.QuizeID = quiz.QuizeID;
            answer.AnswerID = choice.AnswerID;
            answer.Answer = choice.Answer;
            answers.add(answer);
        }
        result.add("Answers", gson.toJsonTree(answers));
        return json(result);
    }

    // ---- Store ----

    /** A paid purchase gives the caller's contract, the contract of the same purchase token, or a new contract. */
    private Reply purchase(JsonObject purchase, Account caller) {
        JsonElement state = purchase.get("PurchaseState");
        JsonElement token = purchase.get("PurchaseToken");
        if (state == null || state.getAsInt() != 1 || token == null || token.isJsonNull() || token.getAsString().isEmpty()) {
            return new Reply(406, TEXT, "Not a paid purchase");
        }
        purchases.add(purchase);
        Account account = caller != null ? caller : purchaseTokens.get(token.getAsString());
        if (account == null) {
            account = new Account();
            account.contract = new Contract();
            account.contract.ContractID = accounts.stream().mapToInt(a -> a.contract.ContractID).max().orElse(0) + 1;
            account.contract.AppSerialKey = String.format("PSL-%04X-%04X-%04X", random.nextInt(0x10000), random.nextInt(0x10000), random.nextInt(0x10000));
            account.requireSetup = true;
            account.setting = copy(seed.defaultSetting, CallConfig.class);
            account.messages = seedMessages();
            account.nextCall = nextCall(account.setting, now());
            accounts.add(account);
        }
        account.isBilling = true;
        purchaseTokens.put(token.getAsString(), account);
        return json(account.contract);
    }

    // ---- Helpers ----

    private LocalDateTime now() {
        return LocalDateTime.now(clock).truncatedTo(ChronoUnit.SECONDS);
    }

    private long epochMillis(LocalDateTime time) {
        return time.atZone(clock.getZone()).toInstant().toEpochMilli();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isBlank();
    }

    private <T> T parse(String body, Class<T> type) {
        T value = gson.fromJson(body, type);
        if (value == null) {
            throw new JsonParseException("empty body");
        }
        return value;
    }

    /** Each account reads its own copy of the seed's messages. */
    private List<Message> seedMessages() {
        return new ArrayList<>(Arrays.asList(copy(seed.messages.toArray(new Message[0]), Message[].class)));
    }

    private <T> T copy(T value, Class<T> type) {
        return gson.fromJson(gson.toJson(value), type);
    }

    private Reply json(Object value) {
        return new Reply(200, JSON, gson.toJson(value));
    }

    private static <T> TypeAdapter<T> timeAdapter(DateTimeFormatter format, Function<String, T> parse) {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(format.format((java.time.temporal.TemporalAccessor) value));
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return parse.apply(in.nextString());
            }
        }.nullSafe();
    }
}
