// Stand-in for the push service API (mobile.api.pushservice.example and its staging name
// mobileapistaging.pushservice.example): devices, tokens, locations, alert types, lightning and
// custom alert registrations kept in memory; active events, lightning alerts and custom events
// read from the data folder.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.server.StubServer.Reply;

/**
 * Paths under /v1/apps/&lt;app&gt;/ as the app's push client calls them. Each request needs an
 * "Authorization: Basic &lt;key&gt;" header (401 without). Every JSON reply carries
 * "apiVersion": "1.0". Unknown paths and devices give 404, a malformed body 400.
 *
 * - GET tokens/&lt;token&gt;: {deviceID, token} of the latest device sent with that token, else 404.
 * - POST devices: stores the body as a new device, answers it with its new "id".
 * - GET, PUT devices/&lt;uuid&gt;: the device; PUT merges the body into it.
 * - GET, POST devices/&lt;uuid&gt;/locations: {"locations": [...]}; POST needs "tileName" and answers
 *   the location with its new "id". DELETE locations/&lt;id&gt;: answers the removed one, else 404.
 *   The location quota is the client's own check (it reads the list first).
 * - GET, PUT devices/&lt;uuid&gt;/types: {"types": [...]}; PUT stores the body's "types" array.
 * - POST, GET, DELETE devices/&lt;uuid&gt;/lightning_alert_registrations: one registration (the
 *   POST body); POST while one exists gives 409, GET and DELETE without one give 404.
 * - POST, GET, DELETE devices/&lt;uuid&gt;/custom_alert_registrations/&lt;id&gt;: the same, per id.
 * Read from the data folder (the same path without "devices/&lt;uuid&gt;/", found by StubServer's
 * file rule, so &lt;data&gt;/&lt;host&gt;/v1/apps/&lt;app&gt;/active_events and so on):
 * - GET devices/&lt;uuid&gt;/active_events[?fields=a,b]: the file's
 *   {"activeEventLocations": [{locationId, alertableLocationId, activeEvents: [...]}]}, each event
 *   cut to the listed fields; no file gives an empty list.
 * - GET devices/&lt;uuid&gt;/alertable_locations/&lt;loc&gt;/active_events/&lt;event&gt;[?fields=]:
 *   {"activeEvent": ...} for the event whose eventKey (or id) is &lt;event&gt; in the location whose
 *   alertableLocationId (or locationId) is &lt;loc&gt; in that same file, else 404.
 * - GET devices/&lt;uuid&gt;/lightning_alerts: the file lightning_alerts ({"alertableIds": [...]}),
 *   no file gives an empty list.
 * - GET devices/&lt;uuid&gt;/custom_events/&lt;id&gt;: the file custom_events/&lt;id&gt;, else 404.
 */
public final class PushService {

    private final File hostDir;
    private final Map<String, Map<String, Device>> apps = new LinkedHashMap<>();
    private int nextId = 1;

    private static final class Device {
        JsonObject body;
        final Map<String, JsonObject> locations = new LinkedHashMap<>();
        JsonArray types = new JsonArray();
        JsonObject lightning;
        final Map<String, JsonObject> customAlerts = new LinkedHashMap<>();
    }

    PushService(File hostDir) {
        this.hostDir = hostDir;
    }

    /**
     * Everything kept, as a copy: {app: {uuid: {device, locations, types,
     * lightningAlertRegistration, customAlertRegistrations}}}.
     */
    public synchronized JsonObject snapshot() {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Map<String, Device>> app : apps.entrySet()) {
            JsonObject devices = new JsonObject();
            for (Map.Entry<String, Device> entry : app.getValue().entrySet()) {
                Device d = entry.getValue();
                JsonObject json = new JsonObject();
                json.add("device", d.body.deepCopy());
                json.add("locations", list(d.locations));
                json.add("types", d.types.deepCopy());
                if (d.lightning != null) {
                    json.add("lightningAlertRegistration", d.lightning.deepCopy());
                }
                JsonObject custom = new JsonObject();
                for (Map.Entry<String, JsonObject> c : d.customAlerts.entrySet()) {
                    custom.add(c.getKey(), c.getValue().deepCopy());
                }
                json.add("customAlertRegistrations", custom);
                devices.add(entry.getKey(), json);
            }
            result.add(app.getKey(), devices);
        }
        return result;
    }

    synchronized Reply handle(String method, List<String> path, List<String[]> query, String auth, byte[] body)
            throws IOException {
        if (auth == null || !auth.startsWith("Basic ") || auth.substring(6).trim().isEmpty()) {
            return Reply.error(401, "Authorization: Basic <key> required.");
        }
        if (path.size() < 2) {
            return notFound();
        }
        String app = path.get(0);
        Map<String, Device> devices = apps.get(app);
        if (devices == null) {
            devices = new LinkedHashMap<>();
            apps.put(app, devices);
        }
        if (path.get(1).equals("tokens") && path.size() == 3) {
            return method.equals("GET") ? readToken(devices, path.get(2)) : notAllowed(method);
        }
        if (!path.get(1).equals("devices")) {
            return notFound();
        }
        if (path.size() == 2) {
            return method.equals("POST") ? createDevice(devices, body) : notAllowed(method);
        }
        Device d = devices.get(path.get(2));
        if (d == null) {
            return Reply.error(404, "Unknown device " + path.get(2));
        }
        if (path.size() == 3) {
            if (method.equals("GET")) {
                return ok(d.body.deepCopy());
            } else if (method.equals("PUT")) {
                JsonObject update = StubServer.parseObject(body);
                if (update == null) {
                    return badBody();
                }
                for (Map.Entry<String, JsonElement> e : update.entrySet()) {
                    if (!e.getKey().equals("id")) {
                        d.body.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                return ok(d.body.deepCopy());
            }
            return notAllowed(method);
        }
        String resource = path.get(3);
        List<String> rest = path.subList(4, path.size());
        if (resource.equals("locations")) {
            return locations(d, method, rest, body);
        } else if (resource.equals("types") && rest.isEmpty()) {
            return types(d, method, body);
        } else if (resource.equals("lightning_alert_registrations") && rest.isEmpty()) {
            return lightningRegistration(d, method, body);
        } else if (resource.equals("custom_alert_registrations") && rest.size() == 1) {
            return customRegistration(d, method, rest.get(0), body);
        } else if (!method.equals("GET")) {
            return notAllowed(method);
        } else if (resource.equals("lightning_alerts") && rest.isEmpty()) {
            JsonObject seed = seed(app, Arrays.asList("lightning_alerts"), query);
            return ok(seed != null ? seed : emptyList("alertableIds"));
        } else if (resource.equals("custom_events") && rest.size() == 1) {
            JsonObject seed = seed(app, Arrays.asList("custom_events", rest.get(0)), query);
            return seed != null ? ok(seed) : notFound();
        } else if (resource.equals("active_events") && rest.isEmpty()) {
            return ok(activeEvents(app, query));
        } else if (resource.equals("alertable_locations") && rest.size() == 3 && rest.get(1).equals("active_events")) {
            return alertableEvent(app, rest.get(0), rest.get(2), query);
        }
        return notFound();
    }

    private Reply readToken(Map<String, Device> devices, String token) {
        String found = null;
        for (Map.Entry<String, Device> e : devices.entrySet()) {
            if (token.equals(StubServer.string(e.getValue().body, "token"))) {
                found = e.getKey();
            }
        }
        if (found == null) {
            return Reply.error(404, "Unknown token");
        }
        JsonObject json = new JsonObject();
        json.addProperty("deviceID", found);
        json.addProperty("token", token);
        return ok(json);
    }

    private Reply createDevice(Map<String, Device> devices, byte[] body) {
        JsonObject json = StubServer.parseObject(body);
        if (json == null) {
            return badBody();
        }
        String uuid = UUID.randomUUID().toString();
        Device d = new Device();
        d.body = json.deepCopy();
        d.body.addProperty("id", uuid);
        devices.put(uuid, d);
        return ok(d.body.deepCopy());
    }

    private Reply locations(Device d, String method, List<String> rest, byte[] body) {
        if (rest.isEmpty()) {
            if (method.equals("GET")) {
                JsonObject json = new JsonObject();
                json.add("locations", list(d.locations));
                return ok(json);
            } else if (method.equals("POST")) {
                JsonObject location = StubServer.parseObject(body);
                String tileName = location == null ? null : StubServer.string(location, "tileName");
                if (tileName == null || tileName.isEmpty()) {
                    return Reply.error(400, "A location needs a tileName.");
                }
                String id = String.valueOf(nextId++);
                location.addProperty("id", id);
                d.locations.put(id, location);
                return ok(location.deepCopy());
            }
        } else if (rest.size() == 1 && method.equals("DELETE")) {
            JsonObject removed = d.locations.remove(rest.get(0));
            return removed != null ? ok(removed) : notFound();
        } else if (rest.size() == 1) {
            return notAllowed(method);
        } else {
            return notFound();
        }
        return notAllowed(method);
    }

    private Reply types(Device d, String method, byte[] body) {
        if (method.equals("PUT")) {
            JsonObject json = StubServer.parseObject(body);
            if (json == null || json.get("types") == null || !json.get("types").isJsonArray()) {
                return Reply.error(400, "A \"types\" array is required.");
            }
            d.types = json.getAsJsonArray("types").deepCopy();
        } else if (!method.equals("GET")) {
            return notAllowed(method);
        }
        JsonObject json = new JsonObject();
        json.add("types", d.types.deepCopy());
        return ok(json);
    }

    private Reply lightningRegistration(Device d, String method, byte[] body) {
        if (method.equals("POST")) {
            if (d.lightning != null) {
                return Reply.error(409, "Lightning alerts are already registered.");
            }
            JsonObject json = body.length == 0 ? new JsonObject() : StubServer.parseObject(body);
            if (json == null) {
                return badBody();
            }
            d.lightning = json;
            return ok(json.deepCopy());
        } else if (method.equals("GET") || method.equals("DELETE")) {
            if (d.lightning == null) {
                return Reply.error(404, "No lightning alert registration.");
            }
            JsonObject json = d.lightning.deepCopy();
            if (method.equals("DELETE")) {
                d.lightning = null;
            }
            return ok(json);
        }
        return notAllowed(method);
    }

    private Reply customRegistration(Device d, String method, String id, byte[] body) {
        if (method.equals("POST")) {
            if (d.customAlerts.containsKey(id)) {
                return Reply.error(409, "Custom alert " + id + " is already registered.");
            }
            JsonObject json = body.length == 0 ? new JsonObject() : StubServer.parseObject(body);
            if (json == null) {
                return badBody();
            }
            json.addProperty("id", id);
            d.customAlerts.put(id, json);
            return ok(json.deepCopy());
        } else if (method.equals("GET") || method.equals("DELETE")) {
            JsonObject json = method.equals("GET") ? d.customAlerts.get(id) : d.customAlerts.remove(id);
            return json != null ? ok(json.deepCopy()) : Reply.error(404, "No custom alert registration " + id);
        }
        return notAllowed(method);
    }

    private JsonObject activeEvents(String app, List<String[]> query) throws IOException {
        JsonObject seed = seed(app, Arrays.asList("active_events"), query);
        if (seed == null) {
            return emptyList("activeEventLocations");
        }
        Set<String> fields = fields(query);
        if (fields != null) {
            for (JsonObject location : objects(seed, "activeEventLocations")) {
                JsonArray cut = new JsonArray();
                for (JsonObject event : objects(location, "activeEvents")) {
                    cut.add(only(event, fields));
                }
                location.add("activeEvents", cut);
            }
        }
        return seed;
    }

    private Reply alertableEvent(String app, String locationId, String eventId, List<String[]> query)
            throws IOException {
        JsonObject seed = seed(app, Arrays.asList("active_events"), null);
        if (seed != null) {
            for (JsonObject location : objects(seed, "activeEventLocations")) {
                if (locationId.equals(StubServer.string(location, "alertableLocationId"))
                        || locationId.equals(StubServer.string(location, "locationId"))) {
                    for (JsonObject event : objects(location, "activeEvents")) {
                        if (eventId.equals(StubServer.string(event, "eventKey"))
                                || eventId.equals(StubServer.string(event, "id"))) {
                            Set<String> fields = fields(query);
                            JsonObject json = new JsonObject();
                            json.add("activeEvent", fields != null ? only(event, fields) : event);
                            return ok(json);
                        }
                    }
                }
            }
        }
        return Reply.error(404, "No active event " + eventId + " at " + locationId);
    }

    /** The JSON object of the data file for apps/&lt;app&gt;/&lt;segments&gt;, or null. */
    private JsonObject seed(String app, List<String> segments, List<String[]> query) throws IOException {
        List<String> path = new ArrayList<>(Arrays.asList("v1", "apps", app));
        path.addAll(segments);
        File file = StubServer.findFile(hostDir, path, query != null ? query : new ArrayList<String[]>());
        if (file == null) {
            return null;
        }
        JsonObject json = StubServer.parseObject(Files.readAllBytes(file.toPath()));
        if (json == null) {
            throw new IOException("Not a JSON object: " + file);
        }
        return json;
    }

    private static Set<String> fields(List<String[]> query) {
        String value = StubServer.queryValue(query, "fields");
        return value == null || value.isEmpty() ? null : new HashSet<>(Arrays.asList(value.split(",")));
    }

    private static JsonObject only(JsonObject source, Set<String> fields) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            if (fields.contains(e.getKey())) {
                json.add(e.getKey(), e.getValue());
            }
        }
        return json;
    }

    private static List<JsonObject> objects(JsonObject parent, String key) {
        List<JsonObject> result = new ArrayList<>();
        JsonElement array = parent.get(key);
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    result.add(e.getAsJsonObject());
                }
            }
        }
        return result;
    }

    private static JsonArray list(Map<String, JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items.values()) {
            array.add(item.deepCopy());
        }
        return array;
    }

    private static JsonObject emptyList(String key) {
        JsonObject json = new JsonObject();
        json.add(key, new JsonArray());
        return json;
    }

    private static Reply ok(JsonObject json) {
        json.addProperty("apiVersion", "1.0");
        return Reply.json(200, json);
    }

    private static Reply notFound() {
        return Reply.error(404, "Not found");
    }

    private static Reply notAllowed(String method) {
        return Reply.error(405, method + " not allowed here");
    }

    private static Reply badBody() {
        return Reply.error(400, "A JSON object body is required.");
    }
}
