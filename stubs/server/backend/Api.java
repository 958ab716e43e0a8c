// Replacement of the app's back end for local runs and tests: its calls, on state in memory seeded from seed.json.
package backend;

import static java.util.Comparator.comparing;

import backend.Server.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Base calls (/api/*.json) need the meta[secret] that authenticate.json issues; feed calls (/feeds/*) name the
 * agent by agentId (or updaterId). Records live in the tables of seed.json, each with a numeric id.
 */
class Api {
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Pattern ID = Pattern.compile("(/api/(?:user|account|rental|photo|lead|landlord))/([^/]+)\\.json");
	private final String base;
	private final JsonObject db;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	/** {base} in the seed stands for this server's root URL; every image file named in it gets a small picture. */
	Api(String base, String seed) throws IOException {
		this.base = base;
		db = JsonParser.parseString(seed.replace("{base}", base)).getAsJsonObject();
		Matcher m = Pattern.compile("([\\w-]+\\.(png|jpg))\"").matcher(seed);
		while (m.find()) {
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 48; i++)
				img.setRGB(i % 64, i / 64, m.group(1).hashCode() ^ i / 64 * 0x030201);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, m.group(2).equals("png") ? "png" : "jpeg", out);
			files.put(m.group(1), out.toByteArray());
		}
	}

	Object handle(Req r) throws IOException {
		String path = r.path, id = null;
		Matcher m = ID.matcher(path);
		if (m.matches()) {
			path = m.group(1) + "/{id}.json";
			id = m.group(2);
		}
		JsonObject me = null;
		if (path.startsWith("/api/") && !path.equals("/api/authenticate.json")) {
			String uid = sessions.get(String.valueOf(r.p("meta[secret]")));
			if (uid == null)
				throw new Fail(401, "Missing or unknown secret: please log in again.");
			me = get("users", uid);
		}
		return switch (r.method + " " + path) {
		case "POST /api/authenticate.json" -> login(r);
		case "GET /api/user/{id}.json" -> content(user(own(me, "id", id)));
		case "GET /api/account/{id}.json" -> {
			own(me, "accountId", id);
			yield content(db.get("account"));
		}
		case "GET /api/configs.json" -> content(db.get("config"));
		case "GET /api/users.json" -> content(list(rows("users").stream().filter(u -> eq(s(u, "status"), r.o("status"))).map(this::user)));
		case "GET /api/features.json" -> content(db.get("features"));
		case "GET /api/pois.json" -> content(db.get("pois"));
		case "GET /api/rentals.json" -> rentals(r);
		case "POST /api/rentals.json" -> {
			JsonObject x = obj("source", "F", "status", "ONMARKET", "creator", s(me, "id"), "createDate", now(), "listingAgentId", s(me, "id"),
					"listingAgentName", name(me), "canEdit", true, "canDelete", true, "canUploadPhoto", true, "isMls", false);
			rental(r, x, me);
			yield content(obj("id", add("rentals", x)));
		}
		case "GET /api/rental/{id}.json" -> {
			JsonObject x = get("rentals", id), o = content(rentalView(x));
			o.addProperty("emailMessage", emailMessage(x, find("users", r.p("userId"))));
			yield o;
		}
		case "PUT /api/rental/{id}.json" -> {
			JsonObject x = can(get("rentals", id), "canEdit");
			rental(r, x, me);
			x.addProperty("updater", s(me, "id"));
			x.addProperty("updateDate", now());
			yield content(obj("id", id));
		}
		case "DELETE /api/rental/{id}.json" -> content(obj("id", remove("rentals", id)));
		case "POST /api/photos.json" -> photo(r, me);
		case "DELETE /api/photo/{id}.json" -> content(obj("id", remove("photos", id)));
		case "POST /api/leads.json" -> newLead(r, me);
		case "DELETE /api/lead/{id}.json" -> { // a deleted lead is kept, deactivated
			JsonObject l = lead(id, s(me, "id"));
			l.addProperty("status", "INA");
			yield content(obj("id", l.get("id")));
		}
		case "GET /api/landlords.json" -> landlords(r);
		case "GET /api/landlords/selection.json" -> // the agency's own (F) and shared (S) landlords; isIncludeAll adds the rest (YGL)
			content(list(rows("landlords").stream().filter(x -> "true".equals(r.o("isIncludeAll")) || !s(x, "source").equals("Y"))));
		case "GET /api/landlord/{id}.json" -> content(get("landlords", id));
		case "DELETE /api/landlord/{id}.json" -> content(obj("id", remove("landlords", id)));
		case "GET /feeds/leads" -> leads(r);
		case "GET /feeds/lead" -> { // the feed's claim makes this call too: an unclaimed lead becomes the agent's
			JsonObject l = lead(r.p("id"), r.p("agentId"));
			if (s(l, "agentId").isEmpty() && has(r.p("agentId")))
				l.addProperty("agentId", s(agent(r.p("agentId")), "id"));
			yield leadExtend(l);
		}
		case "PUT /feeds/lead" -> updateLead(r);
		case "POST /feeds/lead/criteria/rental", "PUT /feeds/lead/criteria/rental" -> card(r);
		case "DELETE /feeds/lead/criteria/rental" -> {
			String by = s(agent(r.p("updaterId")), "id");
			JsonObject c = get("cards", r.p("cardId"));
			lead(s(c, "leadId"), by);
			db.getAsJsonArray("cards").remove(c);
			yield obj("id", c.get("id"));
		}
		case "POST /feeds/agent/device" -> {
			JsonObject a = agent(r.p("agentId"));
			for (String k : List.of("deviceToken", "deviceType", "timeZone"))
				a.addProperty(k, r.p(k));
			yield obj("id", a.get("id"));
		}
		case "GET /feeds/agentfeeds" -> agentFeeds(r);
		case "GET /feeds/agencyfeeds" -> agencyFeeds(r);
		case "POST /feeds/posts" -> {
			String by = s(agent(r.p("agentId")), "id");
			if (!has(r.p("content")))
				throw new Fail(400, "The message is empty.");
			yield obj("id", add("posts", obj("agentId", by, "content", r.p("content"), "date", now(), "seenBy", list(Stream.of(new JsonPrimitive(by))))));
		}
		case "GET /feeds/post/comment" -> comments(r);
		case "POST /feeds/post/comment", "PUT /feeds/post/comment", "DELETE /feeds/post/comment" -> comment(r);
		case "GET /feeds/alerts" -> alerts(r);
		case "POST /feeds/alerts", "PUT /feeds/alert", "DELETE /feeds/alert" -> alert(r);
		case "GET /feeds/sales" -> sales(r);
		case "GET /feeds/sale" -> {
			JsonObject x = get("sales", r.p("id")), v = x.deepCopy();
			v.add("noBeds", x.get("beds"));
			v.add("noBaths", x.get("baths"));
			yield obj("sale", v, "agentInfo", obj("phone", s(x, "agentPhone")), "photos", x.get("photos"));
		}
		case "GET /feeds/lead/emails" -> emails(r);
		case "GET /feeds/lead/email" -> {
			JsonObject l = lead(r.p("leadId"), s(agent(r.p("agentId")), "id")), e = get("emails", r.p("emailId"));
			if (!s(e, "leadId").equals(s(l, "id")))
				throw new Fail(404, "No such email on this lead.");
			e.addProperty("read", true);
			yield obj("agentName", name(find("users", s(l, "agentId"))), "leadName", name(l), "emailReceiver", s(l, "emailReceiver"), "downloadUrl",
					base + "attachment", "email", e);
		}
		case "GET /feeds/dashboard/counts" -> counts(r);
		case "GET /attachment" -> {
			JsonObject e = get("emails", r.p("id"));
			lead(s(e, "leadId"), r.p("agentId"));
			for (JsonElement a : e.getAsJsonArray("attachmentsInfo"))
				if (s(a.getAsJsonObject(), "newFileName").equals(r.p("file")) && files.containsKey(r.p("file")))
					yield files.get(r.p("file"));
			throw new Fail(404, "No such attachment.");
		}
		default -> {
			byte[] b = r.method.equals("GET") && path.startsWith("/files/") ? files.get(path.substring(7)) : null;
			if (b == null)
				throw new Fail(404, "Not found: " + r.method + " " + r.path);
			yield b;
		}
		};
	}

	private JsonElement login(Req r) {
		for (JsonObject u : rows("users"))
			if (s(u, "username").equals(r.p("login[username]")) && s(u, "password").equals(r.p("login[password]")) && s(u, "status").equals("ACT")) {
				String secret = UUID.randomUUID().toString();
				sessions.put(secret, s(u, "id"));
				return obj("content", user(u), "meta", obj("secret", secret));
			}
		throw new Fail(401, "Wrong username or password.");
	}

	private static JsonObject own(JsonObject me, String k, String id) {
		if (!s(me, k).equals(id))
			throw new Fail(403, "Not yours: " + id);
		return me;
	}

	private JsonObject user(JsonObject u) {
		JsonObject c = u.deepCopy();
		c.remove("password");
		return c;
	}

	/** A feed call's agent: an active user. */
	private JsonObject agent(String id) {
		JsonObject u = find("users", id);
		if (u == null || !s(u, "status").equals("ACT"))
			throw new Fail(403, "Unknown agent " + id);
		return u;
	}

	/** An agent sees the leads assigned to them and the unclaimed ones. */
	private JsonObject lead(String id, String agentId) {
		JsonObject l = get("leads", id);
		if (!s(l, "agentId").isEmpty() && !s(l, "agentId").equals(agentId))
			throw new Fail(400, "You do not have the permission to this lead.");
		return l;
	}

	private JsonElement rentals(Req r) {
		Set<String> st = flagged(r, new String[][] { { "onMarket", "ONMARKET" }, { "pending", "APP" }, { "offMarket", "OFFMARKET", "RENTED" } }),
				src = flagged(r, new String[][] { { "sourceYgl", "Y" }, { "sourceShared", "S" }, { "sourceInternal", "F" }, { "sourceMls", "M", "D" } }),
				ids = set(r.o("ids"));
		String city = r.o("cityNeighborhoods"), min = r.o("rentMinimum"), max = r.o("rentMaximum"), beds = r.o("beds"), from = r.o("availFromDate"),
				to = r.o("availToDate");
		String[] cn = has(city) ? city.split(":") : null;
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject x : rows("rentals")) {
			JsonObject v = rentalView(x);
			String avail = s(v, "availableDate");
			if ((st.isEmpty() || st.contains(s(v, "status"))) && (src.isEmpty() || src.contains(s(v, "source"))) && in(s(v, "id"), ids)
					&& eq(s(v, "id"), r.o("id")) && eq(s(v, "streetNumber"), r.o("streetNo")) && like(s(v, "streetName"), r.o("streetName"))
					&& like(s(v, "landlordName"), r.o("landlord"))
					&& (cn == null || s(v, "city").equalsIgnoreCase(cn[0]) && (cn.length < 2 || s(v, "neighborhood").equalsIgnoreCase(cn[1])))
					&& (!has(min) || n(v, "rent") >= Double.parseDouble(min)) && (!has(max) || n(v, "rent") <= Double.parseDouble(max))
					&& (!has(beds) || beds.equals(fmt(n(v, "beds")) + (s(v, "isSplit").matches("1|true") ? "s" : "")))
					&& (!has(from) || has(avail) && !day(avail).isBefore(day(from))) && (!has(to) || has(avail) && !day(avail).isAfter(day(to))))
				l.add(v);
		}
		return paged(l, r);
	}

	/** Stores a rental form under the names that the app reads back. */
	private void rental(Req r, JsonObject x, JsonObject me) {
		Map<String, String> f = r.fields("rental");
		if (f.containsKey("city") && !f.containsKey("neighborhood"))
			x.remove("neighborhood");
		// a share-all agent without premium edits the broker notes (EditRental.loadRental)
		String notes = s(me, "isShareAll").equals("true") && !s(me, "isPremium").equals("true") ? "brokerNotes" : "unitNotes";
		f.forEach((k, v) -> {
			switch (k) {
			case "parking_availability" -> x.addProperty("parkingAvailability", v);
			case "includeGas", "includeHeat", "includeElectricity", "includeHotWater" -> x.addProperty("isI" + k.substring(1), v);
			case "key" -> x.addProperty("keyInfo", v);
			case "notes" -> x.addProperty(notes, v);
			case "features" -> x.add("unitFeatures", values(v));
			case "poi" -> x.add("poi", values(v));
			case "beds" -> {
				x.add("beds", num(v.replace("s", "")));
				x.addProperty("isSplit", v.endsWith("s") ? "1" : "0");
			}
			case "rent", "baths", "squareFootage" -> x.add(k, num(v));
			default -> x.add(k, has(v) ? new JsonPrimitive(v) : JsonNull.INSTANCE); // a blank field has no value (e.g. no unit)
			}
		});
		// the form sends no state: it is the one whose cities, in the agent's selection, hold the city
		me.getAsJsonObject("cityNeighborhoodSelection").entrySet().stream().filter(e -> e.getValue().getAsJsonObject().has(f.getOrDefault("city", "")))
				.findFirst().ifPresent(e -> x.addProperty("state", e.getKey()));
	}

	private JsonObject rentalView(JsonObject x) {
		JsonObject v = x.deepCopy(), ll = find("landlords", s(x, "landlordId"));
		JsonArray up = photos("UNIT", s(x, "id")), bp = photos("BUILDING", s(x, "buildingId"));
		v.add("unitPhotos", up);
		v.add("buildingPhotos", bp);
		v.addProperty("photoCount", up.size());
		v.addProperty("totalPhotoCount", up.size() + bp.size());
		if (ll != null) {
			v.addProperty("landlordName", s(ll, "name"));
			v.addProperty("landlordPhone", s(ll, "primaryPhone"));
		}
		return v;
	}

	private JsonArray photos(String type, String target) {
		return list(rows("photos").stream().filter(p -> s(p, "type").equals(type) && !target.isEmpty() && s(p, "targetId").equals(target)));
	}

	private String emailMessage(JsonObject x, JsonObject u) {
		return "<p>" + s(x, "streetNumber") + " " + s(x, "streetName") + (has(s(x, "unit")) ? " #" + s(x, "unit") : "") + ", " + s(x, "city") + "</p><p>$"
				+ s(x, "rent") + "/month, " + s(x, "beds") + " bed, " + s(x, "baths") + " bath, available " + s(x, "availableDate") + "</p>"
				+ (u == null ? "" : "<p>" + name(u) + "<br>" + s(u, "phone1") + "<br>" + s(u, "email") + "</p>");
	}

	/** Stores the sent picture for a rental (UNIT) or its building (BUILDING). */
	private JsonElement photo(Req r, JsonObject me) throws IOException {
		String type = r.o("type"), target = String.valueOf(r.o("targetId"));
		boolean unit = "UNIT".equals(type);
		can(rows("rentals").stream().filter(x -> s(x, unit ? "id" : "buildingId").equals(target) && (unit || "BUILDING".equals(type))).findFirst()
				.orElseThrow(() -> new Fail(404, "No " + type + " " + target)), "canUploadPhoto");
		if (r.file == null || ImageIO.read(new ByteArrayInputStream(r.file)) == null)
			throw new Fail(400, "The file is not a picture.");
		JsonObject p = obj("type", type, "targetId", target, "source", "F", "canDelete", true);
		String id = add("photos", p), name = "photo" + id + (r.file[0] == (byte) 0x89 ? ".png" : ".jpg");
		files.put(name, r.file);
		p.addProperty("url", base + "files/" + name);
		feed("agencyFeeds", obj("type", unit ? "UP" : "BP", unit ? "rentalId" : "buildingId", target, "agencyId", s(me, "accountId"), "photoIds",
				list(Stream.of(p.get("id")))));
		return content(p);
	}

	private JsonElement newLead(Req r, JsonObject me) {
		Map<String, String> f = r.fields("lead");
		String agent = f.getOrDefault("userId", s(me, "id"));
		JsonObject l = new JsonObject();
		for (String k : List.of("firstName", "lastName", "phone", "email", "source"))
			l.addProperty(k, f.getOrDefault(k, ""));
		l.add("note", el(f.get("notes")));
		for (Object[] kv : new Object[][] { { "status", "NEW" }, { "agentId", agent }, { "agencyId", s(me, "accountId") }, { "groupListings", new JsonArray() },
				{ "createDate", now() }, { "updateDate", now() } })
			l.add((String) kv[0], el(kv[1]));
		String id = add("leads", l);
		l.addProperty("emailReceiver", "lead" + id + "@leads.localhost");
		if (!agent.isEmpty())
			feed("agentFeeds", obj("type", "NL", "agentId", agent, "leadId", id));
		return content(obj("id", l.get("id")));
	}

	private JsonElement landlords(Req r) {
		Set<String> src = flagged(r, new String[][] { { "sourceYgl", "Y" }, { "sourceShared", "S" }, { "sourceInternal", "F" } });
		List<JsonObject> l = rows("landlords");
		l.removeIf(x -> !(like(s(x, "name"), r.o("name")) && like(s(x, "primaryPhone") + " " + s(x, "secondaryPhone"), r.o("phone"))
				&& like(s(x, "email"), r.o("email")) && eq("MC" + s(x, "id"), r.o("id")) && in(s(x, "id"), set(r.o("ids"))) && (src.isEmpty() || src.contains(s(x, "source")))));
		return paged(l, r);
	}

	private JsonElement paged(List<JsonObject> l, Req r) {
		return obj("content", list(page(l, r.o("pageIndex"), r.o("pageCount")).stream()), "meta",
				obj("grandtotal", l.size(), "pageIndex", num(r.o("pageIndex") == null ? "1" : r.o("pageIndex"))));
	}

	private JsonElement leads(Req r) {
		Set<String> ids = set(r.p("ids"));
		String agent = r.p("agentId");
		List<JsonObject> l = rows("leads");
		l.removeIf(x -> !(like(s(x, "firstName") + " " + s(x, "lastName"), r.p("name")) && like(s(x, "phone"), r.p("phone")) && like(s(x, "email"), r.p("email"))
				&& in(s(x, "id"), ids) && eq(s(x, "status"), r.p("status")) && (agent == null || s(x, "agentId").isEmpty() || s(x, "agentId").equals(agent))));
		l.sort(comparing((JsonObject x) -> s(x, "firstName")).thenComparing(x -> n(x, "id")));
		JsonArray out = new JsonArray();
		JsonObject cards = new JsonObject();
		for (JsonObject x : page(l, r.p("pageIndex"), r.p("pageCount"))) {
			JsonObject v = x.deepCopy(), c = cards(s(x, "id"), false).findFirst().orElse(null);
			v.addProperty("phone1", s(x, "phone"));
			out.add(v);
			cards.add(s(x, "id"), c == null ? null
					: obj("beds", c.get("beds"), "moveInFrom", c.get("moveFromDate"), "moveInTo", c.get("moveToDate"), "rentMax", c.get("rentMax"), "rentMin",
							c.get("rentMin")));
		}
		return obj("results", obj("leads", out, "cards", cards), "total", l.size());
	}

	/** A lead's rental cards, or its sale cards (marked sale). */
	private Stream<JsonObject> cards(String lead, boolean sale) {
		return rows("cards").stream().filter(c -> s(c, "leadId").equals(lead) && c.has("sale") == sale);
	}

	private JsonElement leadExtend(JsonObject l) {
		JsonObject v = l.deepCopy();
		v.add("rentalCards", list(cards(s(l, "id"), false).map(c -> {
			JsonObject x = c.deepCopy();
			for (String k : List.of("moveFromDate", "moveToDate"))
				x.addProperty(k, has(s(c, k)) ? LocalDate.parse(s(c, k)).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) : "");
			return x;
		})));
		v.add("saleCards", list(cards(s(l, "id"), true)));
		return v;
	}

	/** The lead form sends status twice: the new one first, the one it loaded last. */
	private JsonElement updateLead(Req r) {
		String by = s(agent(r.p("updaterId")), "id");
		JsonObject l = lead(r.p("id"), by);
		String before = s(l, "agentId");
		for (String k : List.of("firstName", "lastName", "phone", "email", "source", "agentId", "status", "deactivateReason", "deactivateComments", "notes")) {
			String v = r.p(k), key = k.equals("notes") ? "note" : k;
			if (v == null || v.equals(s(l, key)) || k.equals("status") && v.isEmpty()) // no status: a label not in the map (NEW)
				continue;
			if (k.equals("status") && !v.equals("NEW") && !db.getAsJsonObject("config").getAsJsonObject("leadStatus").has(v))
				throw new Fail(400, "Unknown lead status " + v);
			l.addProperty(key, v);
			l.addProperty("updateDate", now());
		}
		if (!s(l, "agentId").equals(before) && has(s(l, "agentId")))
			feed("agentFeeds", obj("type", "AS", "agentId", s(l, "agentId"), "fromAgentId", by, "leadId", s(l, "id")));
		return obj("id", l.get("id"));
	}

	/** Rental criteria: POST adds a card to a lead, PUT changes card cardId. Dates come as y-M-d, kept as yyyy-MM-dd. */
	private JsonElement card(Req r) {
		String by = s(agent(r.p("updaterId")), "id"), lead = s(lead(r.p("leadId"), by), "id");
		boolean post = r.method.equals("POST");
		JsonObject c = post ? obj("leadId", lead, "isByAgent", true, "createDate", now()) : get("cards", r.p("cardId"));
		if (!s(c, "leadId").equals(lead))
			throw new Fail(400, "The card is not on this lead.");
		for (String k : List.of("rentMin", "rentMax", "moveFromDate", "moveToDate", "beds", "hasCat", "hasDog", "cityNeighborhoods", "poi")) {
			String v = r.p(k);
			if (v == null)
				continue;
			c.add(k, k.startsWith("rent") ? num(v) : k.startsWith("has") ? new JsonPrimitive(v.equals("true"))
					: new JsonPrimitive(k.startsWith("move") && has(v) ? LocalDate.parse(v, DateTimeFormatter.ofPattern("y-M-d")).toString() : v));
		}
		c.addProperty("updateDate", now());
		if (post)
			add("cards", c);
		return obj("id", c.get("id"));
	}

	/** Newest first, of the asked types, older than lastEntryDate, at most numOfFeed (20). */
	private List<JsonObject> feeds(Stream<JsonObject> all, Req r) {
		Set<String> types = set(r.p("types"));
		String last = r.p("lastEntryDate");
		return all.filter(f -> in(s(f, "type"), types) && (last == null || s(f, "date").compareTo(last) < 0))
				.sorted(comparing((JsonObject f) -> s(f, "date")).thenComparing(f -> s(f, "id")).reversed()).limit(r.p("numOfFeed") == null ? 20 : Integer.parseInt(r.p("numOfFeed")))
				.toList();
	}

	private JsonElement agentFeeds(Req r) {
		String me = s(agent(r.p("agentId")), "id");
		List<JsonObject> l = feeds(rows("agentFeeds").stream().filter(f -> s(f, "agentId").equals(me) || s(f, "type").equals("UC")), r);
		JsonObject agents = new JsonObject(), leads = new JsonObject(), emails = new JsonObject();
		rows("users").forEach(u -> agents.add(s(u, "id"), pick(u, "firstName", "lastName")));
		for (JsonObject f : l) {
			JsonObject ld = find("leads", s(f, "leadId")), e = find("emails", s(f, "emailId"));
			if (ld != null)
				leads.add(s(ld, "id"), pick(ld, "source", "firstName", "lastName", "agentId"));
			if (e != null)
				emails.add(s(e, "id"), e);
		}
		return obj("agents", agents, "feeds", list(l.stream()), "emails", emails, "leads", leads);
	}

	/** Conversations (PO, one per post) and rental news (RS, UP, BP); reading the posts marks them seen. */
	private JsonElement agencyFeeds(Req r) {
		JsonObject me = agent(r.p("agentId")), acc = db.getAsJsonObject("account");
		List<JsonObject> l = feeds(Stream.concat(rows("agencyFeeds").stream(), rows("posts").stream()
				.map(p -> obj("id", "P" + s(p, "id"), "type", "PO", "date", s(p, "date"), "agencyId", s(acc, "id"), "siteNewsId", s(p, "id")))), r);
		JsonObject agents = new JsonObject(), landlords = new JsonObject(), posts = new JsonObject(), rentals = new JsonObject(), buildings = new JsonObject();
		for (JsonObject u : rows("users")) {
			agents.add(s(u, "id"), pick(u, "avatar", "firstName", "lastName"));
			agents.getAsJsonObject(s(u, "id")).add("agencyId", u.get("accountId"));
		}
		rows("landlords").forEach(x -> landlords.add(s(x, "id"), pick(x, "isRealtime", "name", "source")));
		for (JsonObject p : rows("posts")) {
			posts.add(s(p, "id"), obj("agentId", p.get("agentId"), "content", p.get("content"), "comments", list(rows("comments").stream()
					.filter(c -> s(c, "type").equals("PCM") && s(c, "targetId").equals(s(p, "id")))
					.map(c -> obj("agentId", c.get("ownerId"), "postId", c.get("targetId"), "comments", c.get("comments"))))));
			if (l.stream().anyMatch(f -> s(f, "siteNewsId").equals(s(p, "id"))) && !p.getAsJsonArray("seenBy").contains(new JsonPrimitive(s(me, "id"))))
				p.getAsJsonArray("seenBy").add(s(me, "id"));
		}
		for (JsonObject x : rows("rentals")) {
			rentals.add(s(x, "id"), pick(x, "city", "neighborhood", "streetName", "streetNumber", "unit"));
			rentals.getAsJsonObject(s(x, "id")).add("listDate", x.get("createDate"));
			if (has(s(x, "buildingId")))
				buildings.add(s(x, "buildingId"), pick(x, "city", "neighborhood", "streetName", "streetNumber"));
		}
		return obj("agencies", obj(s(acc, "id"), obj("isShareAll", acc.get("isShareAll"), "name", acc.get("name"))), "agents", agents,
				"feeds", list(l.stream()), "landlords", landlords, "posts", posts,
				"rentalBuildings", buildings, "rentals", rentals);
	}

	private JsonElement comments(Req r) {
		Set<String> types = set(r.p("types"));
		if (types != null && types.contains("NLD"))
			lead(r.p("targetId"), s(agent(r.p("agentId")), "id"));
		return list(rows("comments").stream().filter(c -> eq(s(c, "targetId"), r.p("targetId")) && in(s(c, "type"), types))
				.sorted(comparing((JsonObject c) -> s(c, "updateDate")).reversed()).map(c -> {
					JsonObject v = c.deepCopy();
					v.addProperty("updaterName", name(find("users", s(c, "updater"))));
					return v;
				}));
	}

	/** POST adds a lead note (NLD) or a reply to a post (PCM); PUT and DELETE take commentId. */
	private JsonElement comment(Req r) {
		String by = s(agent(r.p("agentId")), "id");
		JsonObject c = r.method.equals("POST") ? obj("type", r.p("type"), "targetId", r.p("targetId"), "ownerId", by) : get("comments", r.p("commentId"));
		if (s(c, "type").equals("NLD"))
			lead(s(c, "targetId"), by);
		else if (s(c, "type").equals("PCM") && r.method.equals("POST"))
			get("posts", s(c, "targetId")).add("seenBy", list(Stream.of(new JsonPrimitive(by))));
		if (r.method.equals("DELETE"))
			db.getAsJsonArray("comments").remove(c);
		else {
			c.addProperty("comments", String.valueOf(r.p("comment")));
			c.addProperty("updater", by);
			c.addProperty("updateDate", now());
		}
		if (r.method.equals("POST"))
			add("comments", c);
		return obj("id", c.get("id"));
	}

	/** status=ACT asks for the tasks still in the list: open (ACT) and done (CPL); INA ones are deleted. */
	private JsonElement alerts(Req r) {
		String st = r.p("status");
		if ("NLD".equals(r.p("type")))
			lead(r.p("targetId"), s(agent(r.p("agentId")), "id"));
		return list(rows("alerts").stream()
				.filter(a -> eq(s(a, "targetId"), r.p("targetId")) && eq(s(a, "type"), r.p("type")) && ("ACT".equals(st) ? !s(a, "status").equals("INA") : eq(s(a, "status"), st)))
				.map(a -> {
					JsonObject v = a.deepCopy();
					v.addProperty("createrName", name(find("users", s(a, "creater"))));
					return v;
				}));
	}

	private JsonElement alert(Req r) {
		String by = s(agent(r.p("agentId")), "id");
		boolean post = r.method.equals("POST");
		JsonObject a = post ? obj("targetId", r.p("targetId"), "type", r.p("type"), "status", "ACT", "creater", by, "ownerId", by, "createDate", now())
				: get("alerts", r.p("alertId"));
		if (s(a, "type").equals("NLD"))
			lead(s(a, "targetId"), by);
		if (r.method.equals("DELETE"))
			db.getAsJsonArray("alerts").remove(a);
		else
			for (String k : List.of("comment", "alertDate", "status")) {
				String v = r.p(k);
				if (v != null && !(k.equals("alertDate") && s(a, k).startsWith(v))) // a date alone keeps the time
					a.addProperty(k, v);
			}
		if (post)
			add("alerts", a);
		return obj("id", a.get("id"));
	}

	private void feed(String table, JsonObject f) {
		f.addProperty("date", now());
		add(table, f);
	}

	/** cityNeighborhoods is "ST:City[:Area]"; beds is a minimum; propertyIds and propertyTypes are comma lists. */
	private JsonElement sales(Req r) {
		String[] cn = has(r.p("cityNeighborhoods")) ? r.p("cityNeighborhoods").split(":") : new String[0];
		String min = r.p("minPrice"), max = r.p("maxPrice"), beds = r.p("beds");
		Set<String> ids = set(r.p("propertyIds")), types = set(r.p("propertyTypes"));
		List<JsonObject> l = rows("sales");
		l.removeIf(x -> !(eq(s(x, "streetNumber"), r.p("streetNumber")) && like(s(x, "streetName"), r.p("streetName")) && in(s(x, "id"), ids)
				&& in(s(x, "type"), types) && (cn.length < 1 || eq(s(x, "state"), cn[0])) && (cn.length < 2 || eq(s(x, "city"), cn[1]))
				&& (cn.length < 3 || eq(s(x, "neighborhood"), cn[2])) && (!has(min) || n(x, "price") >= Double.parseDouble(min))
				&& (!has(max) || n(x, "price") <= Double.parseDouble(max)) && (!has(beds) || n(x, "beds") >= Double.parseDouble(beds.replace("s", "")))));
		return obj("sales", list(page(l, r.p("pageIndex"), r.p("pageCount")).stream()), "total", l.size());
	}

	private JsonElement emails(Req r) {
		JsonObject l = lead(r.p("leadId"), s(agent(r.p("agentId")), "id")), agents = new JsonObject();
		rows("users").forEach(u -> agents.add(s(u, "id"), obj("name", name(u))));
		return obj("agents", agents, "emailReceiver", s(l, "emailReceiver"), "downloadUrl", base + "attachment", "emails", list(rows("emails").stream()
				.filter(e -> s(e, "leadId").equals(s(l, "id"))).sorted(comparing((JsonObject e) -> s(e, "createDate")).reversed())));
	}

	/** Lead ids of the agent: new, with due open tasks, with unread mail from the lead; unclaimed leads; posts not yet seen. */
	private JsonElement counts(Req r) {
		String me = s(agent(r.p("agentId")), "id"), now = now();
		List<JsonObject> mine = rows("leads").stream().filter(l -> s(l, "agentId").equals(me)).toList();
		Predicate<JsonObject> tasks = l -> rows("alerts").stream()
				.anyMatch(a -> s(a, "targetId").equals(s(l, "id")) && s(a, "status").equals("ACT") && s(a, "alertDate").compareTo(now) <= 0);
		Predicate<JsonObject> mail = l -> rows("emails").stream()
				.anyMatch(e -> s(e, "leadId").equals(s(l, "id")) && s(e, "source").equals("LEAD") && !e.get("read").getAsBoolean());
		return obj("conversations", obj("new", rows("posts").stream().filter(p -> !p.getAsJsonArray("seenBy").contains(new JsonPrimitive(me))).count()),
				"leads", obj("new", ids(mine.stream().filter(l -> s(l, "status").equals("NEW"))), "unclaimed",
						ids(rows("leads").stream().filter(l -> s(l, "agentId").isEmpty())), "tasks", ids(mine.stream().filter(tasks)), "newEmail",
						ids(mine.stream().filter(mail))));
	}

	// ---- state and JSON helpers

	private List<JsonObject> rows(String table) {
		List<JsonObject> l = new ArrayList<>();
		db.getAsJsonArray(table).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private JsonObject find(String table, String id) {
		for (JsonObject o : rows(table))
			if (s(o, "id").equals(id))
				return o;
		return null;
	}

	private JsonObject get(String table, String id) {
		JsonObject o = find(table, id);
		if (o == null)
			throw new Fail(404, "No " + table + " " + id);
		return o;
	}

	/** Stores o under the next free id and returns that id. */
	private String add(String table, JsonObject o) {
		long id = 1;
		for (JsonObject x : rows(table))
			id = Math.max(id, x.get("id").getAsLong() + 1);
		o.addProperty("id", id);
		db.getAsJsonArray(table).add(o);
		return "" + id;
	}

	private String remove(String table, String id) {
		db.getAsJsonArray(table).remove(can(get(table, id), "canDelete"));
		return id;
	}

	private static JsonObject can(JsonObject x, String flag) {
		if (!s(x, flag).equals("true"))
			throw new Fail(403, "Not allowed: " + flag);
		return x;
	}

	private static JsonObject content(JsonElement e) {
		return obj("content", e);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], el(kv[i + 1]));
		return o;
	}

	private static JsonElement el(Object v) {
		return v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
				: v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString());
	}

	private static JsonObject pick(JsonObject x, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.add(k, el(x.get(k)));
		return o;
	}

	private static JsonArray list(Stream<? extends JsonElement> s) {
		JsonArray a = new JsonArray();
		s.forEach(a::add);
		return a;
	}

	private static JsonArray ids(Stream<JsonObject> s) {
		return list(s.map(x -> x.get("id")));
	}

	private static JsonArray values(String joined) {
		return list(Arrays.stream(joined.split("\\|")).filter(v -> !v.isEmpty()).map(v -> obj("value", v)));
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static double n(JsonObject o, String k) {
		return has(s(o, k)) ? Double.parseDouble(s(o, k)) : 0;
	}

	private static JsonElement num(String v) {
		if (!has(v))
			return JsonNull.INSTANCE;
		double d = Double.parseDouble(v.trim());
		return d == Math.rint(d) ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
	}

	private static String fmt(double d) {
		return d == Math.rint(d) ? "" + (long) d : "" + d;
	}

	private static LocalDate day(String mdy) {
		return LocalDate.parse(mdy.trim(), DateTimeFormatter.ofPattern("M/d/y"));
	}

	private static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String name(JsonObject u) {
		return (s(u, "firstName") + " " + s(u, "lastName")).trim();
	}

	private static boolean has(String v) {
		return v != null && !v.isBlank();
	}

	private static boolean eq(String v, String q) {
		return !has(q) || v.equalsIgnoreCase(q.trim());
	}

	private static boolean like(String v, String q) {
		return !has(q) || v.toLowerCase().contains(q.trim().toLowerCase());
	}

	private static Set<String> set(String csv) {
		return has(csv) ? new HashSet<>(Arrays.asList(csv.trim().split("\\s*,\\s*"))) : null;
	}

	/** The values of the options sent as true: each row names an option, then the values it stands for. */
	private static Set<String> flagged(Req r, String[][] options) {
		Set<String> s = new HashSet<>();
		for (String[] f : options)
			if ("true".equals(r.o(f[0])))
				s.addAll(Arrays.asList(f).subList(1, f.length));
		return s;
	}

	private static boolean in(String v, Set<String> set) {
		return set == null || set.contains(v);
	}

	private static <T> List<T> page(List<T> l, String index, String count) {
		if (index == null || count == null)
			return l;
		int c = Integer.parseInt(count), from = Math.min(l.size(), Math.max(0, Integer.parseInt(index) - 1) * c);
		return l.subList(from, Math.min(l.size(), from + c));
	}
}
