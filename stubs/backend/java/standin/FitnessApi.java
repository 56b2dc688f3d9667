/*
 * Stand-in for the fitness-tracking API the galaxy proxies call (the Netpulse-style "/np" API),
 * served under /fitness/<brand>/ so that the brand the app puts into the address is checked.
 * It keeps its own state: accounts with passcodes (a login opens a session cookie that names the
 * member), goals, workouts (manual and photo uploads), workout categories and challenges with
 * their participants. Goal progress, aggregates and challenge standings are computed from the
 * workouts stored; a join adds the member to a challenge and a leave takes them off again.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FitnessApi implements HttpHandler {
    public static final String CONTEXT = "/fitness/";
    private static final String COOKIE = "NPSESSION";
    private static final List<String> GOAL_TYPES = Arrays.asList("Workout", "Calories", "Time", "Distance");
    private static final List<String> MACHINES = Arrays.asList("Treadmill", "Elliptical", "Bike", "Stepper");
    private static final DateTimeFormatter NO_TZ = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** The brand whose API this is; other brands in the address get 404. */
    public String brand = "demofitness";

    public static class Account {
        public String uuid, memberId, email, passcode, firstName, lastName, homeClub;
    }

    public static class Goal {
        public long id;
        public String uuid, name, type;
        public double target;
        public int iterations;
        public LocalDate start;
        public boolean deleted;
    }

    public static class Workout {
        public long id;
        public String uuid, timezone, workoutType;
        public LocalDateTime start;
        public int category, duration, calories;
        /** The photo of a machine's display, for uploads by photo. */
        public byte[] image;
    }

    public static class Challenge {
        public long id;
        public String name, shortDescription, longDescription, units, rules;
        public int goal;
        public LocalDate start, end;
        public boolean hidden;
        /** Participant name to their value, for members other than the app's. */
        public final Map<String, Integer> others = new LinkedHashMap<String, Integer>();
        /** The app's members that joined. */
        public final List<String> members = new ArrayList<String>();
    }

    public final List<Account> accounts = new ArrayList<Account>();
    public final List<Goal> goals = new ArrayList<Goal>();
    public final List<Workout> workouts = new ArrayList<Workout>();
    public final List<Challenge> challenges = new ArrayList<Challenge>();
    /** Category id to {name, calories per minute}. */
    public final Map<Integer, Object[]> categories = new LinkedHashMap<Integer, Object[]>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final AtomicLong ids = new AtomicLong(100);

    public FitnessApi() {
        account("100200", "alex@demofitness.example", "2468", "Alex", "Morgan");
        categories.put(1, new Object[] {"Running", 11.0});
        categories.put(2, new Object[] {"Cycling", 9.0});
        categories.put(3, new Object[] {"Strength Training", 6.0});
        categories.put(5, new Object[] {"Group Exercise Class", 7.0});
        LocalDate today = LocalDate.now();
        Challenge month = challenge("Workout Month", "Work out as often as you can this month.", "workouts", 20, today.minusDays(10), today.plusDays(20));
        month.others.put("Jamie R.", 9);
        month.others.put("Sam K.", 4);
        month.others.put("Pat L.", 2);
        Challenge minutes = challenge("1000 Minutes", "Together to a thousand minutes of exercise.", "minutes", 1000, today.minusDays(3), today.plusDays(25));
        minutes.others.put("Jamie R.", 240);
        challenge("Staff Only", "A challenge the members do not see.", "workouts", 10, today, today.plusDays(5)).hidden = true;
    }

    public synchronized Account account(String memberId, String email, String passcode, String firstName, String lastName) {
        Account account = new Account();
        account.uuid = UUID.randomUUID().toString();
        account.memberId = memberId;
        account.email = email;
        account.passcode = passcode;
        account.firstName = firstName;
        account.lastName = lastName;
        account.homeClub = "102";
        accounts.add(account);
        return account;
    }

    public synchronized Challenge challenge(String name, String description, String units, int goal, LocalDate start, LocalDate end) {
        Challenge challenge = new Challenge();
        challenge.id = ids.incrementAndGet();
        challenge.name = name;
        challenge.shortDescription = description;
        challenge.longDescription = description + " Every workout you record counts.";
        challenge.rules = "Workouts recorded between the start and the end count.";
        challenge.units = units;
        challenge.goal = goal;
        challenge.start = start;
        challenge.end = end;
        challenges.add(challenge);
        return challenge;
    }

    /** A goal of the member's, starting today. */
    public synchronized Goal goal(Account member, String name, String type, double target, int weeks) {
        Goal goal = new Goal();
        goal.id = ids.incrementAndGet();
        goal.uuid = member.uuid;
        goal.name = name;
        goal.type = type;
        goal.target = target;
        goal.iterations = weeks;
        goal.start = LocalDate.now();
        goals.add(goal);
        return goal;
    }

    /** A workout the member recorded. */
    public synchronized Workout workout(Account member, LocalDateTime start, int category, int minutes, int calories) {
        Workout workout = new Workout();
        workout.start = start;
        workout.timezone = ZoneId.systemDefault().getId();
        workout.category = category;
        workout.workoutType = (String) categories.get(category)[0];
        workout.duration = minutes;
        workout.calories = calories;
        store(workout, member);
        return workout;
    }

    public synchronized List<Workout> workoutsOf(String uuid) {
        List<Workout> list = new ArrayList<Workout>();
        for (Workout workout : workouts) {
            if (workout.uuid.equals(uuid)) {
                list.add(workout);
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
        int slash = path.indexOf('/');
        if (slash < 0 || !path.substring(0, slash).equals(brand)) {
            StandInBackend.sendJson(exchange, 404, "{\"message\":\"Unknown brand\"}");
            return;
        }
        path = path.substring(slash);
        byte[] body = bytes(exchange.getRequestBody());
        Map<String, String> query = StandInBackend.form(exchange.getRequestURI().getRawQuery());
        try {
            synchronized (this) {
                if (path.startsWith("/img/challenges/logos/")) {
                    sendLogo(exchange, path.substring("/img/challenges/logos/".length()));
                } else {
                    route(exchange, exchange.getRequestMethod() + " " + path, query, body);
                }
            }
        } catch (JSONException e) {
            StandInBackend.sendJson(exchange, 500, "{\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private void route(HttpExchange exchange, String call, Map<String, String> query, byte[] body) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? StandInBackend.form(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
        if (call.equals("POST /np/login")) {
            login(exchange, form);
            return;
        }
        if (call.equals("POST /np/exerciser")) {
            signUp(exchange, form);
            return;
        }
        Account member = member(exchange);
        Matcher m = match("\\w+ /np/exerciser/([^/]+)/.*", call);
        if (member == null) {
            StandInBackend.sendJson(exchange, 401, "{\"message\":\"Please log in\"}");
        } else if (m != null && !m.group(1).equals(member.uuid)) {
            StandInBackend.sendJson(exchange, 403, "{\"message\":\"Not your account\"}");
        } else if ((m = match("(GET|POST) /np/exerciser/([^/]+)/goal", call)) != null) {
            if (m.group(1).equals("GET")) {
                Goal goal = activeGoal(member.uuid);
                StandInBackend.sendJson(exchange, 200, new JSONObject().put("goal", goal == null ? JSONObject.NULL : goalJson(goal)).toString());
            } else {
                createGoal(exchange, member, form);
            }
        } else if ((m = match("GET /np/exerciser/([^/]+)/goal/progress", call)) != null) {
            JSONArray list = new JSONArray();
            for (Goal goal : goals) {
                if (goal.uuid.equals(member.uuid) && !goal.deleted && finished(goal) == "true".equals(query.get("completed"))) {
                    list.put(goalJson(goal));
                }
            }
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("goals", list).toString());
        } else if ((m = match("(DELETE|POST) /np/goal/(\\d+)", call)) != null) {
            changeGoal(exchange, member, m, form);
        } else if ((m = match("GET /np/exerciser/([^/]+)/workouts", call)) != null) {
            aggregates(exchange, member, query);
        } else if (call.equals("GET /np/workout/categories")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Object[]> category : categories.entrySet()) {
                list.put(new JSONObject().put("id", category.getKey()).put("name", category.getValue()[0])
                        .put("caloriePerMinute", category.getValue()[1]));
            }
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("categories", list).toString());
        } else if ((m = match("POST /np/exerciser/([^/]+)/workout/", call)) != null) {
            postWorkout(exchange, member, form);
        } else if ((m = match("POST /np/exerciser/([^/]+)/workout/xcapture", call)) != null) {
            postCapture(exchange, member, type, body);
        } else if ((m = match("GET /np/exerciser/([^/]+)/workout/(\\d+)", call)) != null) {
            Workout workout = find(workoutsOf(member.uuid), Long.parseLong(m.group(2)));
            StandInBackend.sendJson(exchange, workout == null ? 404 : 200, workout == null ? "{}" : workoutJson(workout).toString());
        } else if ((m = match("GET /np/exerciser/([^/]+)/challenges", call)) != null) {
            JSONArray list = new JSONArray();
            for (Challenge challenge : page(challenges, query)) {
                list.put(challengeJson(challenge, member));
            }
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("challenges", list).toString());
        } else if ((m = match("(GET|POST) /np/challenge/(\\d+)(/participants)?", call)) != null) {
            challengeCall(exchange, member, m, query);
        } else {
            StandInBackend.sendJson(exchange, 404, "{\"message\":\"Not found\"}");
        }
    }

    private static Matcher match(String pattern, String call) {
        Matcher m = Pattern.compile(pattern).matcher(call);
        return m.matches() ? m : null;
    }

    // ---- accounts

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        String username = form.get("username");
        for (Account account : accounts) {
            if (username != null && (username.equalsIgnoreCase(account.email) || username.equals(account.memberId))
                    && account.passcode.equals(form.get("password"))) {
                openSession(exchange, account);
                return;
            }
        }
        StandInBackend.sendJson(exchange, 401, "{\"message\":\"Wrong member id or passcode\"}");
    }

    private void signUp(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        String email = form.get("email");
        String passcode = form.get("passcode");
        String message = null;
        if (email == null || !email.contains("@")) {
            message = "A valid e-mail is required";
        } else if (passcode == null || passcode.isEmpty() || !passcode.equals(form.get("confirmPasscode"))) {
            message = "The passcodes do not match";
        }
        for (Account account : accounts) {
            if (account.email.equalsIgnoreCase(String.valueOf(email))) {
                message = "This e-mail is already registered";
            }
        }
        if (message != null) {
            StandInBackend.sendJson(exchange, 400, new JSONObject().put("message", message).toString());
            return;
        }
        Account account = account(form.get("clientLoginId"), email, passcode, form.get("firstname"), form.get("lastname"));
        account.homeClub = form.get("homeClub");
        openSession(exchange, account);
    }

    private void openSession(HttpExchange exchange, Account account) throws IOException, JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.uuid);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        StandInBackend.sendJson(exchange, 200, new JSONObject().put("uuid", account.uuid).put("firstName", account.firstName)
                .put("lastName", account.lastName).put("email", account.email).put("homeClub", account.homeClub).toString());
    }

    private Account member(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? new ArrayList<String>() : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) {
                    for (Account account : accounts) {
                        if (account.uuid.equals(sessions.get(pair[1]))) {
                            return account;
                        }
                    }
                }
            }
        }
        return null;
    }

    // ---- goals

    private Goal activeGoal(String uuid) {
        for (Goal goal : goals) {
            if (goal.uuid.equals(uuid) && !goal.deleted && !finished(goal)) {
                return goal;
            }
        }
        return null;
    }

    private static boolean finished(Goal goal) {
        return !LocalDate.now().isBefore(goal.start.plusDays(7L * goal.iterations));
    }

    private void createGoal(HttpExchange exchange, Account member, Map<String, String> form) throws IOException, JSONException {
        String name = form.get("name");
        double target = number(form.get("targetAmount"));
        int iterations = (int) number(form.get("iterationCount"));
        String message = null;
        if (name == null || name.trim().isEmpty()) {
            message = "A goal needs a name";
        } else if (!GOAL_TYPES.contains(form.get("goalType"))) {
            message = "Unknown goal type";
        } else if (target <= 0 || iterations < 1) {
            message = "The target and the number of weeks must be above zero";
        } else if (activeGoal(member.uuid) != null && !"true".equals(form.get("deleteActive"))) {
            message = "There is an active goal already";
        }
        if (message != null) {
            StandInBackend.sendJson(exchange, 400, new JSONObject().put("message", message).toString());
            return;
        }
        Goal active = activeGoal(member.uuid);
        if (active != null) {
            active.deleted = true;
        }
        Goal goal = goal(member, name, form.get("goalType"), target, iterations);
        if (form.containsKey("startDate")) {
            goal.start = LocalDate.parse(form.get("startDate"));
        }
        StandInBackend.sendJson(exchange, 200, new JSONObject().put("id", goal.id).toString());
    }

    private void changeGoal(HttpExchange exchange, Account member, Matcher m, Map<String, String> form) throws IOException, JSONException {
        Goal goal = null;
        for (Goal candidate : goals) {
            if (candidate.id == Long.parseLong(m.group(2)) && candidate.uuid.equals(member.uuid) && !candidate.deleted) {
                goal = candidate;
            }
        }
        if (goal == null) {
            StandInBackend.sendJson(exchange, 404, "{\"message\":\"No such goal\"}");
            return;
        }
        if (m.group(1).equals("DELETE")) {
            goal.deleted = true;
        } else if ("true".equals(form.get("restart"))) {
            goal.start = LocalDate.now();
        } else if (number(form.get("additionalIterationCount")) >= 1) {
            goal.iterations += (int) number(form.get("additionalIterationCount"));
        } else {
            StandInBackend.sendJson(exchange, 400, "{\"message\":\"Nothing to change\"}");
            return;
        }
        StandInBackend.sendJson(exchange, 200, new JSONObject().put("id", goal.id).toString());
    }

    private JSONObject goalJson(Goal goal) throws JSONException {
        int totalDays = 7 * goal.iterations;
        LocalDate end = goal.start.plusDays(totalDays);
        double done = 0;
        for (Workout workout : workoutsOf(goal.uuid)) {
            LocalDate day = workout.start.toLocalDate();
            if (!day.isBefore(goal.start) && day.isBefore(end)) {
                done += goal.type.equals("Workout") ? 1 : goal.type.equals("Calories") ? workout.calories
                        : goal.type.equals("Time") ? workout.duration : 0;
            }
        }
        long elapsed = Math.min(totalDays, Math.max(0, ChronoUnit.DAYS.between(goal.start, LocalDate.now())));
        double achieved = 100.0 * done / goal.target;
        String[] units = {"workouts", "kcal", "minutes", "miles"};
        return new JSONObject().put("id", goal.id).put("name", goal.name).put("type", goal.type)
                .put("targetAmount", goal.target).put("remainingDays", totalDays - elapsed).put("totalDays", totalDays)
                .put("totalWorkoutUnit", done).put("percentComplete", 100.0 * elapsed / totalDays)
                .put("percentAchieved", achieved)
                .put("progressState", achieved >= 100 ? "achieved" : finished(goal) ? "missed" : "in_progress")
                .put("measurementUnit", units[GOAL_TYPES.indexOf(goal.type)])
                .put("completedTimeUtc", finished(goal) ? end + "T00:00:00Z" : JSONObject.NULL);
    }

    // ---- workouts

    private void postWorkout(HttpExchange exchange, Account member, Map<String, String> form) throws IOException, JSONException {
        Workout workout = new Workout();
        String message = null;
        try {
            workout.start = LocalDateTime.parse(String.valueOf(form.get("workoutDateTimeNoTz")), NO_TZ);
            workout.timezone = ZoneId.of(String.valueOf(form.get("timezone"))).getId();
            workout.category = Integer.parseInt(String.valueOf(form.get("category")));
            workout.duration = Integer.parseInt(String.valueOf(form.get("duration")));
            workout.calories = Integer.parseInt(String.valueOf(form.get("calories")));
        } catch (RuntimeException e) {
            message = "Bad workout: " + e.getMessage();
        }
        if (message == null && !categories.containsKey(workout.category)) {
            message = "Unknown category";
        } else if (message == null && workout.duration <= 0) {
            message = "The duration must be above zero";
        }
        for (Workout other : workoutsOf(member.uuid)) {
            if (message == null && workout.start.equals(other.start) && workout.category == other.category) {
                message = "This workout is recorded already";
            }
        }
        if (message != null) {
            StandInBackend.sendJson(exchange, 400, new JSONObject().put("message", message).toString());
            return;
        }
        workout.workoutType = (String) categories.get(workout.category)[0];
        StandInBackend.sendJson(exchange, 200, new JSONObject().put("id", store(workout, member)).toString());
    }

    private void postCapture(HttpExchange exchange, Account member, String type, byte[] body) throws IOException, JSONException {
        Map<String, byte[]> parts = multipart(type, body);
        byte[] image = parts.get("image");
        String machine = parts.containsKey("machineType") ? new String(parts.get("machineType"), StandardCharsets.UTF_8) : null;
        boolean picture = image != null && image.length > 8 && ((image[0] & 0xff) == 0x89 && image[1] == 'P'
                || (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8);
        if (!picture || !MACHINES.contains(machine)) {
            StandInBackend.sendJson(exchange, 400, "{\"message\":\"An image of the display and the machine type are needed\"}");
            return;
        }
        Workout workout = new Workout();
        workout.start = LocalDateTime.now().withSecond(0).withNano(0);
        workout.timezone = ZoneId.systemDefault().getId();
        workout.workoutType = machine;
        workout.image = image;
        StandInBackend.sendJson(exchange, 200, new JSONObject().put("id", store(workout, member)).toString());
    }

    private long store(Workout workout, Account member) {
        workout.id = ids.incrementAndGet();
        workout.uuid = member.uuid;
        workouts.add(workout);
        return workout.id;
    }

    private JSONObject workoutJson(Workout workout) throws JSONException {
        return new JSONObject().put("id", workout.id).put("startTimeUtc", utc(workout.start, workout.timezone))
                .put("startTimeLocal", workout.start.format(NO_TZ)).put("timezone", workout.timezone)
                .put("duration", workout.duration).put("calories", workout.calories).put("workoutType", workout.workoutType)
                .put("deviceType", workout.image != null ? "xcapture" : "manual");
    }

    private static long utc(LocalDateTime time, String zone) {
        return time.atZone(ZoneId.of(zone)).toInstant().toEpochMilli();
    }

    /** Totals by interval, the last intervalCount intervals up to endDate, oldest first. */
    private void aggregates(HttpExchange exchange, Account member, Map<String, String> query) throws IOException, JSONException {
        String interval = String.valueOf(query.get("interval"));
        LocalDate end;
        int count;
        try {
            end = LocalDate.parse(String.valueOf(query.get("endDate")), DAY);
            count = Integer.parseInt(String.valueOf(query.get("intervalCount")));
        } catch (RuntimeException e) {
            StandInBackend.sendJson(exchange, 400, "{\"message\":\"endDate and intervalCount are needed\"}");
            return;
        }
        if (!Arrays.asList("single", "day", "week", "month").contains(interval)) {
            StandInBackend.sendJson(exchange, 400, "{\"message\":\"Unknown interval\"}");
            return;
        }
        List<Workout> mine = new ArrayList<Workout>();
        for (Workout workout : workoutsOf(member.uuid)) {
            if (!workout.start.toLocalDate().isAfter(end)) {
                mine.add(workout);
            }
        }
        mine.sort((a, b) -> a.start.compareTo(b.start));
        // each bucket: its first day and the workouts in it
        List<Object[]> buckets = new ArrayList<Object[]>();
        if (interval.equals("single")) {
            for (Workout workout : mine.subList(Math.max(0, mine.size() - count), mine.size())) {
                buckets.add(new Object[] {workout.start.toLocalDate(), Arrays.asList(workout)});
            }
        } else {
            for (int i = count - 1; i >= 0; i--) {
                LocalDate first, last;
                if (interval.equals("month")) {
                    first = end.minusMonths(i).withDayOfMonth(1);
                    last = i == 0 ? end : first.withDayOfMonth(first.lengthOfMonth());
                } else {
                    int days = interval.equals("day") ? 1 : 7;
                    last = end.minusDays((long) days * i);
                    first = last.minusDays(days - 1);
                }
                List<Workout> in = new ArrayList<Workout>();
                for (Workout workout : mine) {
                    LocalDate day = workout.start.toLocalDate();
                    if (!day.isBefore(first) && !day.isAfter(last)) {
                        in.add(workout);
                    }
                }
                buckets.add(new Object[] {first, in});
            }
        }
        JSONArray list = new JSONArray();
        for (Object[] bucket : buckets) {
            int duration = 0, calories = 0;
            @SuppressWarnings("unchecked")
            List<Workout> in = (List<Workout>) bucket[1];
            for (Workout workout : in) {
                duration += workout.duration;
                calories += workout.calories;
            }
            LocalDate first = (LocalDate) bucket[0];
            list.put(new JSONObject().put("startDateUtc", first.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli())
                    .put("startDateLocal", first.toString()).put("durationTotal", duration).put("distanceTotal", 0)
                    .put("caloriesTotal", calories).put("workoutTotal", in.size()));
        }
        StandInBackend.sendJson(exchange, 200, new JSONObject().put("interval", interval).put("aggregates", list).toString());
    }

    // ---- challenges

    private void challengeCall(HttpExchange exchange, Account member, Matcher m, Map<String, String> query) throws IOException, JSONException {
        Challenge challenge = find(challenges, Long.parseLong(m.group(2)));
        if (challenge == null) {
            StandInBackend.sendJson(exchange, 404, "{\"message\":\"No such challenge\"}");
        } else if (m.group(1).equals("GET") && m.group(3) == null) {
            StandInBackend.sendJson(exchange, 200, challengeJson(challenge, member).toString());
        } else if (m.group(1).equals("GET")) {
            JSONArray list = new JSONArray();
            List<Object[]> standings = standings(challenge);
            for (Object[] row : page(standings, query)) {
                list.put(new JSONObject().put("rank", standings.indexOf(row) + 1).put("name", row[0])
                        .put("workouts", row[2]).put("value", row[1]));
            }
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("participants", list).toString());
        } else if (m.group(3) == null && ("join".equals(query.get("command")) || "leave".equals(query.get("command")))) {
            boolean join = "join".equals(query.get("command"));
            boolean changed = join ? !challenge.members.contains(member.uuid) && challenge.members.add(member.uuid)
                    : challenge.members.remove(member.uuid);
            StandInBackend.sendJson(exchange, 200, new JSONObject().put("success", changed).toString());
        } else {
            StandInBackend.sendJson(exchange, 400, "{\"message\":\"Unknown command\"}");
        }
    }

    /** {name, value, workouts, uuid or null} by value, highest first. */
    private List<Object[]> standings(Challenge challenge) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map.Entry<String, Integer> other : challenge.others.entrySet()) {
            rows.add(new Object[] {other.getKey(), other.getValue(), challenge.units.equals("workouts") ? other.getValue() : 0, null});
        }
        for (String uuid : challenge.members) {
            int count = 0, minutes = 0;
            for (Workout workout : workoutsOf(uuid)) {
                LocalDate day = workout.start.toLocalDate();
                if (!day.isBefore(challenge.start) && !day.isAfter(challenge.end)) {
                    count++;
                    minutes += workout.duration;
                }
            }
            for (Account account : accounts) {
                if (account.uuid.equals(uuid)) {
                    rows.add(new Object[] {account.firstName + " " + account.lastName.charAt(0) + ".",
                            challenge.units.equals("workouts") ? count : minutes, count, uuid});
                }
            }
        }
        rows.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        return rows;
    }

    private JSONObject challengeJson(Challenge challenge, Account member) throws JSONException {
        List<Object[]> standings = standings(challenge);
        int total = 0;
        Object[] mine = null;
        for (Object[] row : standings) {
            total += (Integer) row[1];
            mine = member.uuid.equals(row[3]) ? row : mine;
        }
        return new JSONObject().put("id", challenge.id).put("name", challenge.name)
                .put("shortDescription", challenge.shortDescription).put("longDescription", challenge.longDescription)
                .put("goal", challenge.goal).put("units", challenge.units)
                .put("startTime", challenge.start.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli())
                .put("endTime", challenge.end.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli())
                .put("totalProgress", total).put("totalParticipants", standings.size()).put("joined", mine != null)
                .put("myRank", mine == null ? 0 : standings.indexOf(mine) + 1).put("myValue", mine == null ? 0 : mine[1])
                .put("myWorkouts", mine == null ? 0 : mine[2])
                .put("remainingDays", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), challenge.end)))
                .put("workoutCreditMode", "all").put("hidden", challenge.hidden).put("rulesDescription", challenge.rules);
    }

    /** A logo drawn for each challenge (and the generic one); 404 for other names. */
    private void sendLogo(HttpExchange exchange, String file) throws IOException {
        Challenge challenge = file.matches("\\d+\\.png") ? find(challenges, Long.parseLong(file.replace(".png", ""))) : null;
        if (challenge == null && !file.equals("generic_sm.png")) {
            StandInBackend.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage logo = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(challenge == null ? Color.GRAY : new Color(Color.HSBtoRGB((challenge.id % 7) / 7f, 0.7f, 0.9f)));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(logo, "png", png);
        StandInBackend.send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- helpers

    private static <T> List<T> page(List<T> list, Map<String, String> query) {
        int start = query.containsKey("start") ? (int) number(query.get("start")) : 1;
        int size = query.containsKey("pageSize") ? (int) number(query.get("pageSize")) : list.size();
        start = Math.max(1, start);
        return new ArrayList<T>(list.subList(Math.min(list.size(), start - 1), Math.min(list.size(), start - 1 + Math.max(0, size))));
    }

    private static <T> T find(List<T> list, long id) {
        for (T item : list) {
            long itemId = item instanceof Workout ? ((Workout) item).id : ((Challenge) item).id;
            if (itemId == id) {
                return item;
            }
        }
        return null;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).split(";")[0].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
