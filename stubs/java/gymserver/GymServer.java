/*
 * STAND-IN: the gym chain's member server, which can't be had here. A small working replacement
 * written from the app's own calls: it answers the addresses that the app builds, from the data
 * file stubs/gym-data.json (the chain's key, clubs, members and weekly timetables), and keeps
 * bookings in memory while it runs.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=gymserver.GymServer -Dexec.classpathScope=test [-Dexec.args=PORT]
 */
package gymserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GymServer {
    public static final int DEFAULT_PORT = 8086;
    static final int STATUS_CANCELLED = 3;
    static final int STATUS_CHECKED_IN = 5;
    // A class on one day: its id is the day's number (days since 1970-01-01) times this plus the
    // timetable entry's Id.
    static final int IDS_PER_DAY = 1000;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private final JsonObject data;
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Booking> bookings = new ArrayList<>();

    static class Booking {
        int bookingId, userId, storeId, scheduleId;
        boolean checkedIn, cancelled;
    }

    /** Something the request got wrong: answered with this HTTP status and message. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GymServer gym = start(port, Paths.get("stubs", "gym-data.json"));
        System.out.println("Gym server stand-in on http://127.0.0.1:" + gym.port() + "/");
    }

    /** Serves the data file's gym on this machine; port 0 takes a free one. */
    public static GymServer start(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            return new GymServer(new JsonParser().parse(reader).getAsJsonObject(), port);
        }
    }

    private GymServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()));
        } catch (Refused refused) {
            status = refused.status;
            answer = message(false, refused.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = message(false, "Bad request: " + e.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String method, String path, Map<String, String> q) throws Refused {
        if (!data.get("ApiKey").getAsString().equals(q.get("ApiKey"))) {
            throw new Refused(401, "Invalid ApiKey.");
        }
        boolean post = method.equals("POST");
        if (!post && path.equals("/users/find/login-details")) {
            checkChain(q);
            return login(q.get("UserName"), q.get("Password"));
        } else if (!post && path.startsWith("/users/")) {
            checkChain(q);
            JsonObject info = member(number(q, "UserId")).deepCopy();
            info.remove("Password");
            info.remove("Clubs");
            return info;
        } else if (!post && path.matches("/corp/[^/]+/clubs")) {
            checkChain(q);
            return data.get("Clubs");
        } else if (!post && path.equals("/scheduling/class-schedule")) {
            return schedule(number(q, "StoreID"), LocalDate.parse(q.get("FromDate")),
                    LocalDate.parse(q.get("ToDate")), q.get("FilterByCategoryId"));
        } else if (!post && path.equals("/scheduling/class-roster")) {
            checkChain(q);
            return roster(number(q, "StoreId"), number(q, "ClassScheduleId"));
        } else if (!post && path.equals("/scheduling/booking-status-check")) {
            checkChain(q);
            return bookingStatus(number(q, "StoreId"), number(q, "ClassScheduleId"), number(q, "UserId"));
        } else if (post && path.equals("/scheduling/class-booking")) {
            return book(number(q, "UserId"), number(q, "StoreId"), number(q, "ScheduleId"));
        } else if (post && path.equals("/scheduling/booking-status-update")) {
            return updateBooking(number(q, "StoreId"), number(q, "UserId"), number(q, "BookingId"),
                    number(q, "StatusId"));
        }
        throw new Refused(404, "No such address: " + method + " " + path);
    }

    private void checkChain(Map<String, String> q) throws Refused {
        if (!data.get("ChainId").getAsString().equals(q.get("ChainId"))) {
            throw new Refused(401, "Invalid ChainId.");
        }
    }

    private Object login(String userName, String password) {
        for (JsonElement element : data.getAsJsonArray("Members")) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("UserName").getAsString().equalsIgnoreCase(userName)
                    && member.get("Password").getAsString().equals(password)) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("Success", true);
                answer.put("UserId", member.get("UserId").getAsInt());
                answer.put("HomeStoreId", member.get("PrimaryStoreId").getAsInt());
                return answer;
            }
        }
        return message(false, "The user name or password is incorrect.");
    }

    private List<Map<String, Object>> schedule(int storeId, LocalDate from, LocalDate to, String category) {
        List<Map<String, Object>> classes = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            List<JsonObject> ofDay = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("Timetable")) {
                JsonObject entry = element.getAsJsonObject();
                boolean inCategory = category == null || category.isEmpty()
                        || entry.get("CategoryId").getAsString().equals(category);
                if (inCategory && runs(entry, storeId, day.getDayOfWeek().getValue())) {
                    ofDay.add(entry);
                }
            }
            ofDay.sort((a, b) -> start(a).compareTo(start(b)));
            for (JsonObject entry : ofDay) {
                LocalTime start = start(entry);
                Map<String, Object> roster = new LinkedHashMap<>();
                roster.put("ScheduleId", (int) day.toEpochDay() * IDS_PER_DAY + entry.get("Id").getAsInt());
                roster.put("Title", entry.get("Title").getAsString());
                roster.put("AltTitle", start.format(TIME) + " - " + start.plusMinutes(entry.get("Minutes").getAsInt()).format(TIME));
                roster.put("InstructorFirstName", entry.get("InstructorFirstName").getAsString());
                roster.put("InstructorLastName", entry.get("InstructorLastName").getAsString());
                roster.put("StartTime", start.format(TIME));
                classes.add(roster);
            }
        }
        return classes;
    }

    private Map<String, Object> roster(int storeId, int scheduleId) {
        JsonObject entry = timetableEntry(storeId, scheduleId);
        if (entry == null) {
            return message(false, "No such class at this club.");
        }
        List<Map<String, Object>> booked = new ArrayList<>();
        for (Booking booking : bookingsOf(scheduleId)) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("UserId", booking.userId);
            line.put("BookingId", booking.bookingId);
            booked.add(line);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Success", true);
        answer.put("ClassRoster", booked);
        answer.put("FreeSpots", entry.get("Spots").getAsInt() - booked.size());
        answer.put("MaxSpots", entry.get("Spots").getAsInt());
        return answer;
    }

    private Map<String, Object> bookingStatus(int storeId, int scheduleId, int userId) throws Refused {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("IsBooked", booked(scheduleId, userId));
        answer.put("CanBook", setUpAt(member(userId), storeId) && timetableEntry(storeId, scheduleId) != null);
        return answer;
    }

    private Map<String, Object> book(int userId, int storeId, int scheduleId) throws Refused {
        JsonObject entry = timetableEntry(storeId, scheduleId);
        String refusal = null;
        if (!setUpAt(member(userId), storeId)) {
            refusal = "You are not set up to book at this location.";
        } else if (entry == null) {
            refusal = "No such class at this club.";
        } else if (booked(scheduleId, userId)) {
            refusal = "You have already booked this class.";
        } else if (bookingsOf(scheduleId).size() >= entry.get("Spots").getAsInt()) {
            refusal = "This class is full.";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (refusal != null) {
            answer.put("BookingId", 0);
            answer.put("Message", refusal);
            return answer;
        }
        Booking booking = new Booking();
        booking.bookingId = bookings.size() + 1;
        booking.userId = userId;
        booking.storeId = storeId;
        booking.scheduleId = scheduleId;
        bookings.add(booking);
        answer.put("BookingId", booking.bookingId);
        answer.put("Message", "Your class is booked.");
        return answer;
    }

    private Map<String, Object> updateBooking(int storeId, int userId, int bookingId, int statusId) {
        Booking booking = bookingId >= 1 && bookingId <= bookings.size() ? bookings.get(bookingId - 1) : null;
        if (booking == null || booking.userId != userId || booking.storeId != storeId || booking.cancelled) {
            return message(false, "No such booking.");
        } else if (statusId == STATUS_CANCELLED) {
            booking.cancelled = true;
            return message(true, "Your booking is cancelled.");
        } else if (statusId == STATUS_CHECKED_IN) {
            if (booking.checkedIn) {
                return message(false, "You are already checked in.");
            }
            booking.checkedIn = true;
            return message(true, "You are checked in.");
        }
        return message(false, "Unknown status " + statusId + ".");
    }

    private boolean booked(int scheduleId, int userId) {
        for (Booking booking : bookingsOf(scheduleId)) {
            if (booking.userId == userId) {
                return true;
            }
        }
        return false;
    }

    private List<Booking> bookingsOf(int scheduleId) {
        List<Booking> of = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.scheduleId == scheduleId && !booking.cancelled) {
                of.add(booking);
            }
        }
        return of;
    }

    /** The timetable entry of a class on one day, or null when the club has no such class. */
    private JsonObject timetableEntry(int storeId, int scheduleId) {
        int id = Math.floorMod(scheduleId, IDS_PER_DAY);
        int dayOfWeek = LocalDate.ofEpochDay(Math.floorDiv(scheduleId, IDS_PER_DAY)).getDayOfWeek().getValue();
        for (JsonElement element : data.getAsJsonArray("Timetable")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("Id").getAsInt() == id && runs(entry, storeId, dayOfWeek)) {
                return entry;
            }
        }
        return null;
    }

    /** Whether a timetable entry is held at this club on this day of the week (1 is Monday). */
    private static boolean runs(JsonObject entry, int storeId, int dayOfWeek) {
        return entry.get("StoreId").getAsInt() == storeId && holds(entry.getAsJsonArray("Days"), dayOfWeek);
    }

    private JsonObject member(int userId) throws Refused {
        for (JsonElement element : data.getAsJsonArray("Members")) {
            if (element.getAsJsonObject().get("UserId").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        throw new Refused(404, "No such member.");
    }

    private static boolean setUpAt(JsonObject member, int storeId) {
        return holds(member.getAsJsonArray("Clubs"), storeId);
    }

    private static boolean holds(JsonArray numbers, int number) {
        for (JsonElement element : numbers) {
            if (element.getAsInt() == number) {
                return true;
            }
        }
        return false;
    }

    private static LocalTime start(JsonObject entry) {
        return LocalTime.parse(entry.get("StartTime").getAsString(), TIME);
    }

    private static Map<String, Object> message(boolean success, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Success", success);
        answer.put("Message", message);
        return answer;
    }

    private static int number(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) {
            throw new IllegalArgumentException(name + " is missing");
        }
        return Integer.parseInt(value.trim());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
