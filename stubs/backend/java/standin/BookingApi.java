/*
 * Stand-in for the chain's class booking services (MindBody / EZFacility) that the app reaches under
 * GymConstants.MIND_BODY_API (/migym/<chain>/...):
 *   POST   <chain>/login?cms_username&cms_password&gym_result_id      MindBody login
 *   GET    <chain>/event/<id>?cms_username&cms_password                class details
 *   POST   <chain>/event/<id>/members/?cms_username&cms_password[&cms_item_id] or ?cms_user_id   book
 *   DELETE <chain>/event/<id>/members/?cms_username&cms_password      cancel
 *   GET    <chain>/<gym>/list/?...                                     the member's bookings
 *   GET    <chain>/<gym>/listWithoutFilter/?...                        the gym's sessions with slots
 *   GET    <chain>/<gym>/reset/                                        the reset password page
 * It keeps its own members (with passwords), classes (with slots), class packages and bookings: a
 * booking takes a slot and shows in the lists, a cancel gives it back. The classes are the chain's
 * bookable weekly classes as src/main/sql/assets.sql makes them (event id <gym>-<desc>-<week>). A
 * class that costs money needs a package (PACKAGE_REQUIRED, with the member's packages for it) or a
 * payment (PAYMENT_REQUIRED); nothing is ever charged here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BookingApi implements HttpHandler {
    public static final String CONTEXT = "/migym/";
    public static final String PACKAGE = "package", PAYMENT = "payment";

    /** A member of the chain's booking system. */
    public static class Member {
        final String name, password, remoteUserId, homeGym;
        final List<ClassPackage> packages = new ArrayList<ClassPackage>();

        Member(String name, String password, String remoteUserId, String homeGym) {
            this.name = name;
            this.password = password;
            this.remoteUserId = remoteUserId;
            this.homeGym = homeGym;
        }
    }

    /** Classes a member has paid for in advance, usable for one kind of class. */
    public static class ClassPackage {
        final String itemId, itemName, classKey, price;
        int count;

        ClassPackage(String itemId, String itemName, String classKey, int count, String price) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.classKey = classKey;
            this.count = count;
            this.price = price;
        }
    }

    /** One weekly class: the rows of temp.classes in assets.sql. */
    static class Weekly {
        final String gym, gymName, desc, time, instructor, name, description, until;
        final int weekday, minutes, slots;
        String needs;

        Weekly(String gym, String gymName, String desc, int weekday, String time, int minutes, String instructor,
               String name, String description, int slots, String needs, String until) {
            this.gym = gym;
            this.gymName = gymName;
            this.desc = desc;
            this.weekday = weekday;
            this.time = time;
            this.minutes = minutes;
            this.instructor = instructor;
            this.name = name;
            this.description = description;
            this.slots = slots;
            this.needs = needs;
            this.until = until;
        }
    }

    private final Map<String, Weekly> weekly = new LinkedHashMap<String, Weekly>();
    private final Map<String, Member> members = new HashMap<String, Member>();
    /** Event id to the members booked on it; others fill the rest of the taken slots. */
    private final Map<String, List<String>> bookings = new HashMap<String, List<String>>();
    private final Map<String, Integer> takenByOthers = new HashMap<String, Integer>();
    private final Set<String> withdrawn = new HashSet<String>();
    /** The booking system's own page where a member resets a password. */
    private static final String RESET_PAGE = "https://secure.ezfacility.com/TMSSelfService/NoAuth/ResetPassword.aspx";

    public BookingApi() {
        reset();
    }

    /** Back to the chain's classes and members with no bookings. */
    public synchronized void reset() {
        weekly.clear();
        members.clear();
        bookings.clear();
        takenByOthers.clear();
        withdrawn.clear();
        String downtown = "Demo Fitness Downtown", riverside = "Demo Fitness Riverside";
        add(new Weekly("101", downtown, "1", 1, "07:00", 60, "Anna Miller", "Spin Express",
                "A fast indoor cycling class set to music.", 20, "", "2028-06-30"));
        add(new Weekly("102", riverside, "3", 2, "06:30", 45, "Carla Diaz", "HIIT Circuit",
                "High-intensity intervals around the main floor.", 12, "", "2028-12-31"));
        add(new Weekly("102", riverside, "4", 4, "12:00", 60, "Anna Miller", "Pilates Core",
                "Pilates for a strong and stable core.", 10, PACKAGE, "2028-12-31"));
        Member jo = addMember("jo smith", "river side 7", "5001", "102");
        jo.packages.add(new ClassPackage("P5", "Pilates 5-class pack", "102-4", 2, "60.00"));
        addMember("sam.lee@demo.example", "sam-pass", "5002", "101");
    }

    private void add(Weekly w) {
        weekly.put(w.gym + "-" + w.desc, w);
    }

    /** Adds a member who can log in with this name and password. */
    public synchronized Member addMember(String name, String password, String remoteUserId, String homeGym) {
        Member member = new Member(name, password, remoteUserId, homeGym);
        members.put(name, member);
        return member;
    }

    /** What booking a weekly class ("<gym>-<desc>") asks for: "", PACKAGE or PAYMENT. */
    public synchronized void setNeeds(String classKey, String needs) {
        weekly.get(classKey).needs = needs;
    }

    /** The gym takes a session off its timetable: it is no longer found. */
    public synchronized void withdraw(String eventId) {
        withdrawn.add(eventId);
    }

    /** Other members take this many slots of a class. */
    public synchronized void takeSlots(String eventId, int slots) {
        Integer taken = takenByOthers.get(eventId);
        takenByOthers.put(eventId, (taken == null ? 0 : taken) + slots);
    }

    /** The id of the next session of a weekly class ("<gym>-<desc>") from now. */
    public synchronized String next(String classKey) {
        for (int week = 0; ; week++) {
            if (start(weekly.get(classKey), week).getTime() > System.currentTimeMillis()) {
                return classKey + "-" + week;
            }
        }
    }

    /** Books a class for a member as the booking call does; the status code of the answer. */
    public synchronized String book(String memberName, String eventId) {
        return book(members.get(memberName), eventId, null).get("status_code").toString();
    }

    public synchronized boolean isBooked(String memberName, String eventId) {
        return bookedMembers(eventId).contains(memberName);
    }

    public synchronized int slotsAvailable(String eventId) {
        return weekly(eventId).slots - taken(eventId);
    }

    public synchronized int packageCount(String memberName, String itemId) {
        for (ClassPackage p : members.get(memberName).packages) {
            if (p.itemId.equals(itemId)) {
                return p.count;
            }
        }
        return 0;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(CONTEXT.length()).split("/");
        Map<String, String> query = StandInBackend.form(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        Member member = login(query.get("cms_username"), query.get("cms_password"));
        if (path.length == 2 && path[1].equals("login") && method.equals("POST")) {
            if (member == null) {
                send(exchange, 200, json("status_code", "INVALID_LOGIN", "status_message", "Invalid login"));
            } else {
                send(exchange, 200, json("status_code", "SUCCESS", "status_message", "Logged in",
                        "favorite_result_id", member.homeGym, "remote_user_id", member.remoteUserId));
            }
        } else if (path.length >= 3 && path[1].equals("event") && weekly(path[2]) == null) {
            send(exchange, 404, json("status_code", "NOT_FOUND", "status_message", "Event not Found"));
        } else if (path.length == 3 && path[1].equals("event") && method.equals("GET")) {
            details(exchange, path[2], query);
        } else if (path.length == 4 && path[1].equals("event") && path[3].equals("members")) {
            if (query.containsKey("cms_user_id")) {
                member = null;
                for (Member m : members.values()) {
                    member = m.remoteUserId.equals(query.get("cms_user_id")) ? m : member;
                }
            }
            if (member == null) {
                send(exchange, 200, json("status_code", "INVALID_LOGIN", "status_message", "Invalid login",
                        "purchase_items", new ArrayList<Object>()));
            } else if (method.equals("POST")) {
                send(exchange, 200, book(member, path[2], query.get("cms_item_id")));
            } else if (method.equals("DELETE") && bookedMembers(path[2]).remove(member.name)) {
                send(exchange, 200, json("status_code", "SUCCESS", "status_message", "Booking cancelled"));
            } else {
                send(exchange, 200, json("status_code", "NOT_BOOKED", "status_message", "You have no booking for this class"));
            }
        } else if (path.length == 3 && path[2].equals("reset")) {
            send(exchange, 200, json("forgotPasswordUrl", RESET_PAGE));
        } else if (path.length == 3 && (path[2].equals("list") || path[2].equals("listWithoutFilter"))) {
            if (member == null) {
                send(exchange, 200, json("Message", "Invalid login: the user name or password is not correct."));
            } else {
                send(exchange, 200, json("sessions", sessions(member, path[1], path[2].equals("list"))));
            }
        } else {
            send(exchange, 404, json("status_code", "NOT_FOUND", "status_message", "No such service"));
        }
    }

    private Member login(String name, String password) {
        Member member = name == null ? null : members.get(name);
        return member != null && member.password.equals(password) ? member : null;
    }

    private void details(HttpExchange exchange, String eventId, Map<String, String> query) throws IOException {
        Member member = login(query.get("cms_username"), query.get("cms_password"));
        boolean anonymous = "".equals(query.get("cms_username")) && "".equals(query.get("cms_password"));
        if (member == null && !anonymous) {
            send(exchange, 200, json("Message", "Invalid login: the user name or password is not correct."));
            return;
        }
        Weekly w = weekly(eventId);
        boolean booked = member != null && bookedMembers(eventId).contains(member.name);
        send(exchange, 200, json("class_name", w.name, "client_id", member == null ? "" : member.remoteUserId,
                "cms_event_id", eventId, "current_waitlist", "0", "end_date", format(end(eventId), "yyyy-MM-dd HH:mm"),
                "gym_name", w.gymName, "gym_result_id", w.gym, "instructor", w.instructor,
                "max_capacity", String.valueOf(w.slots), "start_date", format(start(eventId), "yyyy-MM-dd HH:mm"),
                "current_capacity", String.valueOf(taken(eventId)), "waitlist_enabled", "false",
                "booking_status", booked ? "Scheduled" : "", "book_until_date", format(start(eventId), "yyyy-MM-dd HH:mm"),
                "cancel_until_date", format(start(eventId), "yyyy-MM-dd HH:mm"), "description", w.description,
                "bookable", !booked && taken(eventId) < w.slots, "isBooked", booked));
    }

    private Map<String, Object> book(Member member, String eventId, String itemId) {
        Weekly w = weekly(eventId);
        List<Object> offered = new ArrayList<Object>();
        ClassPackage used = null;
        for (ClassPackage p : member.packages) {
            if (p.classKey.equals(w.gym + "-" + w.desc) && p.count > 0) {
                offered.add(json("item_id", p.itemId, "item_count", String.valueOf(p.count), "price", p.price,
                        "item_name", p.itemName));
                used = p.itemId.equals(itemId) ? p : used;
            }
        }
        if (bookedMembers(eventId).contains(member.name)) {
            return json("status_code", "ALREADY_BOOKED", "status_message", "You are already booked", "purchase_items", new ArrayList<Object>());
        } else if (taken(eventId) >= w.slots) {
            return json("status_code", "CLASS_FULL", "status_message", "The class is full", "purchase_items", new ArrayList<Object>());
        } else if (w.needs.equals(PAYMENT)) {
            return json("status_code", "PAYMENT_REQUIRED", "status_message", "This class must be paid for", "purchase_items", new ArrayList<Object>());
        } else if (w.needs.equals(PACKAGE) && used == null) {
            return json("status_code", "PACKAGE_REQUIRED", "status_message", "This class needs a package", "purchase_items", offered);
        }
        if (used != null) {
            used.count--;
        }
        bookedMembers(eventId).add(member.name);
        return json("status_code", "SUCCESS", "status_message", "Booked", "purchase_items", new ArrayList<Object>());
    }

    /** The member's bookings at a gym, or (unfiltered) the gym's sessions of the next four weeks too. */
    private List<Object> sessions(Member member, String gym, boolean onlyBooked) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : bookings.entrySet()) {
            if (e.getValue().contains(member.name) && weekly(e.getKey()).gym.equals(gym)) {
                ids.add(e.getKey());
            }
        }
        long now = System.currentTimeMillis();
        for (Weekly w : onlyBooked ? new ArrayList<Weekly>() : weekly.values()) {
            for (int week = 0; w.gym.equals(gym) && weekly(w.gym + "-" + w.desc + "-" + week) != null; week++) {
                String id = w.gym + "-" + w.desc + "-" + week;
                long start = start(id).getTime();
                if (start > now && start < now + 28L * 24 * 3600 * 1000 && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        List<Object> sessions = new ArrayList<Object>();
        for (String id : ids) {
            Weekly w = weekly(id);
            boolean booked = bookedMembers(id).contains(member.name);
            sessions.add(json("cms_event_id", id, "gym_result_id", w.gym, "gym_name", w.gymName, "id", id,
                    "title", w.name, "description", w.description, "siteId", w.gym, "siteName", w.gymName,
                    "type", "Class", "startTimeUTC", format(start(id), "EE,MM/dd hh:mm a"),
                    "endTimeUTC", format(end(id), "EE,MM/dd hh:mm a"), "bookable", !booked,
                    "cancellable", booked, "slotsTotal", w.slots, "slotsAvailable", w.slots - taken(id),
                    "myBookingStatus", booked ? "Scheduled" : "", "resourceName", w.instructor,
                    "hideFullSessions", false));
        }
        return sessions;
    }

    private Weekly weekly(String eventId) {
        int dash = eventId.lastIndexOf('-');
        Weekly w = dash < 0 ? null : weekly.get(eventId.substring(0, dash));
        try {
            int week = Integer.parseInt(eventId.substring(dash + 1));
            return w != null && week >= 0 && !withdrawn.contains(eventId) && format(start(w, week), "yyyy-MM-dd").compareTo(w.until) <= 0 ? w : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<String> bookedMembers(String eventId) {
        List<String> booked = bookings.get(eventId);
        if (booked == null) {
            booked = new ArrayList<String>();
            bookings.put(eventId, booked);
        }
        return booked;
    }

    private int taken(String eventId) {
        Integer others = takenByOthers.get(eventId);
        return bookedMembers(eventId).size() + (others == null ? 0 : others);
    }

    private Date start(String eventId) {
        return start(weekly(eventId), Integer.parseInt(eventId.substring(eventId.lastIndexOf('-') + 1)));
    }

    /** Week 0 starts on Tuesday 2026-12-01; a class falls weekday days after its week's start. */
    private static Date start(Weekly w, int week) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.DECEMBER, 1, Integer.parseInt(w.time.substring(0, 2)), Integer.parseInt(w.time.substring(3)));
        day.add(Calendar.DAY_OF_MONTH, week * 7 + w.weekday);
        return day.getTime();
    }

    private Date end(String eventId) {
        return new Date(start(eventId).getTime() + weekly(eventId).minutes * 60000L);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> object) throws IOException {
        StandInBackend.sendJson(exchange, status, write(object));
    }

    private static String write(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(write(item));
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"').append(((String) value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        } else {
            out.append(value);
        }
        return out.toString();
    }
}
