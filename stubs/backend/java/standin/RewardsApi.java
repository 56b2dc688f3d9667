/*
 * Stand-in for the rewards web service and the MiGym services' barcode registration, under
 * /rewards/ (the app's GymConstants.api, rewardApi and barcodeApi point here):
 *   POST gymmembers/<dir>/devices/<deviceId>            registers the device as a member
 *   POST gymmembers/<dir>/registerUser (deviceId, barcode) adds the barcode to the member
 *   PUT  gymmembers/<dir>/earnPoints?deviceId=&numPointsEarned=  adds points; every
 *        POINTS_PER_REWARD points issue a reward
 *   POST gymmembers/<dir>/getRewards (deviceId)         points, points to the next reward, rewards
 *   PUT  rewards/redeemReward?rewardId=                 "true" once per reward, then "false"
 *   PUT  rewards/giveReward?rewardId=                   an issued reward is handed on: "true"
 *   PUT  rewards/validateReward?referralCode=&chainId=&firstName=&lastName=&email=&phoneNumber=
 *        &deviceId=&gymResultId=                        "true" once per referral code
 *   POST barcodes/<dir>/registerUser (barcode, deviceId, gymResultId)  200 new, 409 known
 * A reward's referral code is its verification code, "<rewardId>-<letters>".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Members, rewards and per-chain barcode sets live in memory behind one lock, keyed by chain and
 * device id. A member is created on first mention, so no call fails for an unknown device. earn
 * issues a reward each time the running total reaches a multiple of POINTS_PER_REWARD. Each reward
 * takes the next id from 501 and a random code: two letters and three digits after the id. A
 * reward moves from issued to given or redeemed; once redeemed, every reward call on it answers
 * false.
 */
public class RewardsApi implements HttpHandler {
    public static final int POINTS_PER_REWARD = 5;
    private static final String REWARD_TYPE = "One month free";

    private final Map<String, Member> members = new HashMap<String, Member>();
    private final Map<Integer, Reward> rewards = new HashMap<Integer, Reward>();
    private final Map<String, Set<String>> barcodes = new HashMap<String, Set<String>>();
    private final Random random = new Random();
    private int nextRewardId = 501;

    private static class Member {
        final String chain;
        int points;
        final List<String> barcodes = new ArrayList<String>();
        final List<Reward> rewards = new ArrayList<Reward>();

        Member(String chain) {
            this.chain = chain;
        }
    }

    private static class Reward {
        final int id;
        final String chain;
        final String code;
        String state = "issued";
        boolean validated;

        Reward(int id, String chain, String code) {
            this.id = id;
            this.chain = chain;
            this.code = code;
        }
    }

    /** Starts afresh: no members, rewards or registered barcodes. */
    public synchronized void reset() {
        members.clear();
        rewards.clear();
        barcodes.clear();
        nextRewardId = 501;
    }

    /** Adds points to a member of a chain, as earnPoints does. */
    public synchronized void earn(String chain, String deviceId, int points) {
        Member member = member(chain, deviceId);
        for (int i = 0; i < points; i++) {
            member.points++;
            if (member.points % POINTS_PER_REWARD == 0) {
                int id = nextRewardId++;
                String code = id + "-" + (char) ('A' + random.nextInt(26)) + (char) ('A' + random.nextInt(26))
                        + (100 + random.nextInt(900));
                Reward reward = new Reward(id, chain, code);
                rewards.put(id, reward);
                member.rewards.add(reward);
            }
        }
    }

    public synchronized int points(String chain, String deviceId) {
        return member(chain, deviceId).points;
    }

    /** The referral codes of a member's rewards, oldest first. */
    public synchronized List<String> codes(String chain, String deviceId) {
        List<String> codes = new ArrayList<String>();
        for (Reward reward : member(chain, deviceId).rewards) {
            codes.add(reward.code);
        }
        return codes;
    }

    /** The barcodes registered with a chain's barcode registration. */
    public synchronized Set<String> barcodes(String chain) {
        return new HashSet<String>(registered(chain));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/rewards/".length()).split("/");
        Map<String, String> params = StandInBackend.form(exchange.getRequestURI().getRawQuery());
        params.putAll(StandInBackend.form(StandInBackend.body(exchange)));
        String method = exchange.getRequestMethod();
        try {
            if (path.length >= 3 && path[0].equals("gymmembers")) {
                members(exchange, method, path, params);
            } else if (path.length == 2 && path[0].equals("rewards") && "PUT".equals(method)) {
                send(exchange, 200, String.valueOf(rewardCall(path[1], params)));
            } else if (path.length == 3 && path[0].equals("barcodes") && path[2].equals("registerUser")
                    && "POST".equals(method)) {
                String barcode = params.get("barcode");
                boolean added = barcode != null && registered(path[1]).add(barcode);
                send(exchange, added ? 200 : 409, new JSONObject().put("barcode", barcode)
                        .put("registered", added).toString());
            } else {
                send(exchange, 404, "{\"message\":\"not found\"}");
            }
        } catch (JSONException e) {
            send(exchange, 500, "{\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private void members(HttpExchange exchange, String method, String[] path, Map<String, String> params)
            throws IOException, JSONException {
        String chain = path[1];
        String call = path[2];
        if (call.equals("devices") && path.length == 4 && "POST".equals(method)) {
            send(exchange, 200, json(member(chain, path[3]), false));
        } else if (call.equals("registerUser") && "POST".equals(method) && params.get("deviceId") != null) {
            Member member = member(chain, params.get("deviceId"));
            if (params.get("barcode") != null && !member.barcodes.contains(params.get("barcode"))) {
                member.barcodes.add(params.get("barcode"));
            }
            send(exchange, 200, json(member, false));
        } else if (call.equals("earnPoints") && "PUT".equals(method) && params.get("deviceId") != null) {
            earn(chain, params.get("deviceId"), Integer.parseInt(params.get("numPointsEarned")));
            send(exchange, 200, json(member(chain, params.get("deviceId")), false));
        } else if (call.equals("getRewards") && "POST".equals(method) && params.get("deviceId") != null) {
            send(exchange, 200, json(member(chain, params.get("deviceId")), true));
        } else {
            send(exchange, 404, "{\"message\":\"not found\"}");
        }
    }

    private boolean rewardCall(String call, Map<String, String> params) {
        if (call.equals("validateReward")) {
            String code = params.get("referralCode");
            for (Reward reward : rewards.values()) {
                if (reward.code.equals(code) && reward.chain.equals(params.get("chainId")) && !reward.validated) {
                    reward.validated = true;
                    return true;
                }
            }
            return false;
        }
        Reward reward = null;
        try {
            reward = rewards.get(Integer.valueOf(params.get("rewardId")));
        } catch (NumberFormatException e) {
            return false;
        }
        if (reward == null || reward.state.equals("redeemed")) {
            return false;
        } else if (call.equals("redeemReward")) {
            reward.state = "redeemed";
            return true;
        } else if (call.equals("giveReward") && reward.state.equals("issued")) {
            reward.state = "given";
            return true;
        }
        return false;
    }

    private Member member(String chain, String deviceId) {
        Member member = members.get(chain + "/" + deviceId);
        if (member == null) {
            member = new Member(chain);
            members.put(chain + "/" + deviceId, member);
        }
        return member;
    }

    private Set<String> registered(String chain) {
        if (!barcodes.containsKey(chain)) {
            barcodes.put(chain, new HashSet<String>());
        }
        return barcodes.get(chain);
    }

    private static String json(Member member, boolean withRewards) throws JSONException {
        JSONObject json = new JSONObject()
                .put("points", String.valueOf(member.points))
                .put("pointsToNextReward", String.valueOf(POINTS_PER_REWARD - member.points % POINTS_PER_REWARD))
                .put("barcodes", new JSONArray(member.barcodes));
        if (withRewards) {
            JSONArray list = new JSONArray();
            for (Reward reward : member.rewards) {
                list.put(new JSONObject().put("rewardId", String.valueOf(reward.id))
                        .put("rewardVerificationCode", reward.code)
                        .put("rewardState", new JSONObject().put("state", reward.state)
                                .put("rewardStateId", reward.state.equals("issued") ? "1" : "2"))
                        .put("rewardType", new JSONObject().put("rewardTypeId", "1").put("type", REWARD_TYPE)));
            }
            json.put("rewards", list);
        }
        return json.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        StandInBackend.send(exchange, status, body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain",
                body.getBytes(StandardCharsets.UTF_8));
    }
}
