/*
 * Stand-in for the member sign-in service (POST /member/<dir>/login): it checks the form against
 * its own store of members, by membership id and last name, or by first name, last name and
 * e-mail, and answers with the MiGym services' status codes. It starts with two members of demogym.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberLogin implements HttpHandler {
    private final List<Map<String, String>> members = new ArrayList<Map<String, String>>();
    private final List<String> signedIn = new ArrayList<String>();

    /** Adds a member of a chain directory. */
    public synchronized void addMember(String directory, String membershipId, String firstName, String lastName, String email) {
        Map<String, String> member = new HashMap<String, String>();
        member.put("dir", directory);
        member.put("membership_id", membershipId);
        member.put("first_name", firstName);
        member.put("last_name", lastName);
        member.put("email", email);
        members.add(member);
    }

    public MemberLogin() {
        reset();
    }

    /** Back to the chain's own members, none signed in. */
    public synchronized void reset() {
        members.clear();
        signedIn.clear();
        addMember("demogym", "M-1001", "Jo", "Bloggs", "jo.bloggs@demofitness.example");
        addMember("demogym", "M-1002", "Priya", "Shah", "priya.shah@demofitness.example");
    }

    /** The membership ids of the members who signed in, in order. */
    public synchronized List<String> signedIn() {
        return new ArrayList<String>(signedIn);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 4 || !"login".equals(path[3])) {
            StandInBackend.sendJson(exchange, 404, "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"Not found\"}");
            return;
        }
        Map<String, String> form = StandInBackend.form(StandInBackend.body(exchange));
        String id = form.containsKey("membership_id") ? form.get("membership_id") : "";
        for (Map<String, String> member : members) {
            boolean match = member.get("dir").equals(path[2]) && (id.isEmpty()
                    ? same(member, form, "first_name") && same(member, form, "last_name") && same(member, form, "email")
                    : id.equals(member.get("membership_id")) && same(member, form, "last_name"));
            if (match) {
                signedIn.add(member.get("membership_id"));
                StandInBackend.sendJson(exchange, 200, "{\"status_code\":\"SUCCESS\",\"status_message\":\"Welcome back\"}");
                return;
            }
        }
        StandInBackend.sendJson(exchange, 200, "{\"status_code\":\"USER_NOT_FOUND\",\"status_message\":\"No member matches these details.\"}");
    }

    private static boolean same(Map<String, String> member, Map<String, String> form, String key) {
        return member.get(key).equalsIgnoreCase(form.containsKey(key) ? form.get(key).trim() : "");
    }
}
