// Part of a small stand-in for the POS platform's server, written from the calls of the app's m2
// backend: the platform check, sign-in, the session's configuration, the active key, the currency
// and the staff's account.
package com.bribedor.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SignInRoutes {

    private SignInRoutes() {
    }

    static void add(final StandInServer server) {
        final Map<String, Object> settings = server.data("settings");

        server.route("!GET platform", request -> server.data("platform"));

        server.route("!POST login", request -> {
            String[] credentials = StandInServer.credentials(request);
            for (Map<String, Object> staff : server.<List<Map<String, Object>>>data("staff")) {
                if (credentials != null && credentials[0].equals(staff.get("username"))
                        && credentials[1].equals(staff.get("password"))) {
                    Map<String, Object> session = server.newSession(staff);
                    session.put("currency", settings.get("base_currency"));
                    return object("session_id", session.get("id"));
                }
            }
            throw new StandInServer.Refusal(401, "Invalid login or password.");
        });

        server.route("GET config", request -> {
            Map<String, Object> config = new LinkedHashMap<>(settings);
            config.put("staff", publicStaff(request));
            config.put("stores", server.data("stores"));
            config.put("guest_customer", server.data("guest_customer"));
            config.put("currencies", server.data("currencies"));
            config.putAll(currency(server, (String) request.session.get("currency")));
            return config;
        });

        // like a licence server that knows no licence for this site: never hands a key
        server.route("GET active-key", request -> {
            throw new StandInServer.Refusal(403, "No active key for this site.");
        });

        server.route("PUT currency", request -> {
            String code = String.valueOf(request.bodyMap().get("code"));
            Map<String, Object> answer = currency(server, code);
            request.session.put("currency", code);
            return answer;
        });

        server.route("PUT staff", request -> {
            Map<String, Object> change = request.bodyMap();
            @SuppressWarnings("unchecked")
            Map<String, Object> staff = (Map<String, Object>) request.session.get("staff");
            if (!staff.get("password").equals(change.get("current_password"))) {
                throw new StandInServer.Refusal(400, "The current password is wrong.");
            }
            String name = (String) change.get("name");
            String newPassword = (String) change.get("new_password");
            if (name == null || name.trim().isEmpty()) {
                throw new StandInServer.Refusal(400, "The name is required.");
            }
            staff.put("name", name);
            if (newPassword != null && !newPassword.isEmpty()) {
                staff.put("password", newPassword);
            }
            Map<String, Object> answer = object("staff", publicStaff(request));
            answer.put("message", "Your account has been saved.");
            return answer;
        });
    }

    /** The currency of the code and its price format (the store's when it has none of its own). */
    private static Map<String, Object> currency(StandInServer server, String code) throws StandInServer.Refusal {
        for (Map<String, Object> currency : server.<List<Map<String, Object>>>data("currencies")) {
            if (currency.get("code").equals(code)) {
                Map<String, Object> answer = object("currency", currency);
                Object format = currency.get("price_format");
                answer.put("price_format", format != null ? format
                        : server.<Map<String, Object>>data("settings").get("price_format"));
                return answer;
            }
        }
        throw new StandInServer.Refusal(400, "Unknown currency: " + code);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> publicStaff(StandInServer.Request request) {
        Map<String, Object> staff = new LinkedHashMap<>((Map<String, Object>) request.session.get("staff"));
        staff.remove("username");
        staff.remove("password");
        return staff;
    }

    static Map<String, Object> object(String key, Object value) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put(key, value);
        return object;
    }
}
