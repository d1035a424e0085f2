/*
 * Part of the stand-in backend (see BackendServer): the in-memory state seeded from data.json and
 * the work behind every path. JSON field names are the app entities' serialized names; dates are
 * written as yyyy-MM-dd'T'HH:mm:ss; error bodies are the Spanish texts the app shows.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class Store {

    /** An answer that is not 2xx: its status and the message the app shows. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Token {
        final long clientId;
        Date expiration;
        boolean replaced;

        Token(long clientId, Date expiration) {
            this.clientId = clientId;
            this.expiration = expiration;
        }
    }

    /** An order with what the server keeps beside it. */
    private static final class Sale {
        JsonObject order;
        long clientId;
        long city;
        String payment = "";
        boolean paid;
        boolean deleted;
        long transaction;
        long created;
        JsonObject giftCard;
        double giftAmount;
    }

    private static final long PAY_CREDIT = 1, PAY_GIFT_CARD = 3, PAY_CARD = 4, PAY_QR = 5;
    private static final long STATE_DELIVERED = 0, STATE_IN_PROCESS = 1, STATE_TO_PAY = 2, STATE_CANCELLED = 9;
    private static final long DELIVERY_HOME = 2, DELIVERY_OFFICE = 3;
    private static final long SHIPPING_PRODUCT = 60000;
    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String base;
    private final JsonObject data;
    private final List<JsonObject> clients = new ArrayList<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private final List<Sale> sales = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Long, String[]> validations = new HashMap<>();
    private final Map<Long, byte[]> files = new HashMap<>();
    private long nextClient, nextAddress, nextOrder = 1001, nextFile = 1;

    Store(String json, String base) {
        this.base = base;
        data = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("clients")) clients.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("addresses")) addresses.add(e.getAsJsonObject());
        nextClient = clients.stream().mapToLong(c -> num(c, "Id")).max().orElse(0) + 1;
        nextAddress = addresses.stream().mapToLong(a -> num(a, "Id")).max().orElse(0) + 1;
    }

    synchronized Reply handle(String method, String path, String authorization, String contentType, byte[] bytes)
            throws Exception {
        String body = new String(bytes, StandardCharsets.UTF_8);
        String[] segs = path.replaceAll("^/+|/+$", "").split("/+");
        // The path comes raw: each segment is decoded on its own, so an encoded '/' stays in its segment.
        for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        String token = authorization != null && authorization.startsWith("Bearer")
                ? authorization.substring(6).trim() : "";
        String[] a;

        if (segs.length > 0 && segs[0].equals("images") && method.equals("GET"))
            return new Reply(200, "image/png", Pictures.placeholder(path));
        if ((a = route(method, segs, "GET pay *")) != null) return payPage(id(a[0]), false);
        if ((a = route(method, segs, "POST pay *")) != null) return payPage(id(a[0]), true);

        // Server date and minimum version: no token (every new Service asks for the date first).
        if (route(method, segs, "GET api default info") != null) return json(new JsonPrimitive(now()));
        if ((a = route(method, segs, "GET api default minversion android *")) != null) return minVersion(a[0]);

        // Lists anyone may read (guests browse the catalog without an account).
        if (route(method, segs, "GET api classifier cities") != null) return list(places());
        if (route(method, segs, "GET api classifier Departments") != null) return list(departments());
        if (route(method, segs, "GET api classifier UserGuest") != null) return list(copies("guests", "CityId"));
        if (route(method, segs, "GET api classifier OrderStatus") != null) return list(copies("orderStatuses"));
        if (route(method, segs, "GET api classifier DeliveryType") != null) return list(copies("deliveryTypes"));
        if ((a = route(method, segs, "GET api classifier Offices * * *")) != null) return list(offices(id(a[0])));
        if (route(method, segs, "GET api client documentType") != null) return list(copies("documentTypes"));
        if (route(method, segs, "GET api product Banners") != null) return list(copies("banners"));
        if (route(method, segs, "GET api product catalog") != null) return list(catalog(null));
        if (route(method, segs, "POST api product catalogv2") != null) return list(catalog(cityOf(text(body), token)));
        if ((a = route(method, segs, "GET api product ProductListAndGuest * * * * * *")) != null)
            return list(page(byCatalog(id(a[0]), id(a[1]), id(a[2])), cityOf(a[4], ""), (int) id(a[3])));
        if ((a = route(method, segs, "GET api product SearchByDescriptionAndGuest * * * *")) != null)
            return list(page(byText(a[0]), cityOf(a[2], ""), (int) id(a[1])));

        // Account: registration, login and recovery need no token.
        if (route(method, segs, "POST api client") != null) return register(obj(body));
        if (route(method, segs, "POST api client validateemail") != null)
            return json(new JsonPrimitive(byEmail(text(body)) != null));
        if (route(method, segs, "POST api client logintemp") != null) return login(obj(body));
        if (route(method, segs, "POST api client refreshtoken") != null) return refresh(token, obj(body));
        if (route(method, segs, "POST api client Recover") != null) return recover(text(body));

        // Files (Web.post(File)/put(File)): the app sends its fixed Basic credentials, no token.
        if (route(method, segs, "POST api files") != null) return saveFile(nextFile++, bytes, contentType, 201);
        if ((a = route(method, segs, "PUT api files *")) != null) return saveFile(id(a[0]), bytes, contentType, 202);
        if ((a = route(method, segs, "GET api files *")) != null) return file(id(a[0]));

        // Everything else is the signed-in client's: Bearer token required (an unknown path is a 404).
        if (route(method, segs, "POST api client UpdateClient") != null) return updateClient(me(token), obj(body));
        if (route(method, segs, "POST api client validateAccount") != null) return validateAccount(me(token), obj(body));
        if (route(method, segs, "DELETE api client deleteaccount") != null) return deleteAccount(me(token), obj(body));
        if (route(method, segs, "GET api client Address *") != null) return list(addressesOf(me(token)));
        if (route(method, segs, "POST api client NewAddress") != null) return newAddress(me(token), obj(body));
        if ((a = route(method, segs, "DELETE api client DeleteAddress *")) != null) return deleteAddress(me(token), id(a[0]));
        if ((a = route(method, segs, "GET api product ProductList * * * * *")) != null)
            return list(page(byCatalog(id(a[0]), id(a[1]), id(a[2])), num(me(token), "City"), (int) id(a[3])));
        if ((a = route(method, segs, "GET api Product SearchByDescription * * *")) != null)
            return list(page(byText(a[0]), num(me(token), "City"), (int) id(a[1])));
        if ((a = route(method, segs, "GET api product search * * *")) != null)
            return bannerProduct(me(token), id(a[0]), id(a[1]));
        if (route(method, segs, "POST api order") != null) return order(me(token), obj(body));
        if (route(method, segs, "GET api order history") != null) return list(history(me(token)));
        if ((a = route(method, segs, "GET api order giftcard *")) != null && me(token) != null)
            return json(giftCardView(giftCard(a[0])));
        if ((a = route(method, segs, "POST api order CancelOrder *")) != null) return cancel(sale(me(token), id(a[0])));
        if ((a = route(method, segs, "DELETE api order DeleteOrder *")) != null) return delete(sale(me(token), id(a[0])));
        if ((a = route(method, segs, "GET api order *")) != null) return json(sale(me(token), id(a[0])).order);
        if (route(method, segs, "POST api qraidisa qrstatus") != null) return qrStatus(me(token), obj(body));
        throw new Fail(404, "Recurso no encontrado: " + path);
    }

    // ---------------------------------------------------------------- version and account

    private Reply minVersion(String version) {
        String minimum = data.get("minVersion").getAsString();
        if (compareVersions(version, minimum) < 0)
            throw new Fail(426, "Tu versión de la aplicación (" + version + ") ya no es compatible. Instala la versión "
                    + minimum + " o superior desde Google Play para continuar.");
        return json(new JsonPrimitive(minimum));
    }

    private Reply register(JsonObject body) {
        String email = trim(str(body, "Email"));
        if (email.isEmpty()) throw new Fail(500, "El correo electrónico es obligatorio.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(500, "El correo electrónico no es válido.");
        if (byEmail(email) != null) throw new Fail(500, "El correo electrónico " + email + " ya está registrado.");
        boolean social = !trim(str(body, "GoogleId")).isEmpty() || !trim(str(body, "FacebookId")).isEmpty();
        if (trim(str(body, "Password")).isEmpty() && !social) throw new Fail(500, "La contraseña es obligatoria.");
        if (trim(str(body, "Name")).isEmpty()) throw new Fail(500, "El nombre es obligatorio.");
        if (body.has("City") && !body.get("City").isJsonNull() && city(num(body, "City")) == null)
            throw new Fail(500, "La ciudad elegida no es válida.");

        JsonObject client = new JsonObject();
        client.addProperty("Id", nextClient++);
        client.addProperty("Email", email);
        client.addProperty("Login", email);
        client.addProperty("Password", trim(str(body, "Password")));
        copy(body, client, "Name", "InvoiceName", "DocumentTypeId", "DocumentNumber", "Complement", "NIT", "Telephone",
                "CellPhone", "Departament", "City", "Address", "Reference", "Latitude", "Longitude", "GoogleId",
                "FacebookId", "Whatsapp", "Version", "Token", "ApnGcm");
        client.addProperty("Active", true);
        client.addProperty("PasswordChanged", true);
        client.addProperty("Created", now());
        JsonObject type = new JsonObject();
        type.addProperty("UserId", email);
        type.addProperty("TypeId", 3);
        type.addProperty("Description", clientTypeName(3));
        type.addProperty("HasCredit", false);
        JsonArray types = new JsonArray();
        types.add(type);
        client.add("ClientTypes", types);
        clients.add(client);

        // The address typed at registration becomes the client's first delivery address.
        if (!trim(str(body, "Address")).isEmpty()) {
            JsonObject address = new JsonObject();
            address.addProperty("Description", str(body, "Address"));
            address.addProperty("Reference", trim(str(body, "Reference")));
            address.addProperty("Cellphone", digits(str(body, "CellPhone")));
            address.addProperty("Telephone", digits(str(body, "Telephone")));
            copy(body, address, "Latitude", "Longitude");
            addAddress(client, address);
        }
        Reply reply = json(new JsonPrimitive(num(client, "Id")));
        return new Reply(201, reply.type, reply.body);
    }

    private Reply login(JsonObject body) {
        String user = trim(str(body, "Usuario"));
        String password = str(body, "Password");
        long provider = body.has("providerType") && !body.get("providerType").isJsonNull() ? num(body, "providerType") : 1;
        JsonObject client;
        if (provider == 1) {
            client = byEmail(user);
            if (client == null || password == null || !password.equals(str(client, "Password")))
                throw new Fail(404, "Correo o contraseña incorrectos.");
        } else if (provider == 2 || provider == 3) {
            String field = provider == 2 ? "FacebookId" : "GoogleId";
            client = password == null || password.isEmpty() ? null : clients.stream()
                    .filter(c -> password.equals(str(c, field))).findFirst().orElse(null);
            if (client == null)
                throw new Fail(404, "No hay una cuenta vinculada a esta cuenta de " + (provider == 2 ? "Facebook." : "Google."));
        } else {
            throw new Fail(400, "Tipo de inicio de sesión no válido.");
        }
        if (!client.get("Active").getAsBoolean()) throw new Fail(404, "La cuenta está desactivada.");
        return json(session(client));
    }

    /** A new token for the session of the given token (or of the body's TokenJwt); the old one expires now. */
    private Reply refresh(String bearer, JsonObject body) {
        String old = bearer.isEmpty() ? trim(str(body, "TokenJwt")) : bearer;
        Token token = tokens.get(old);
        if (token == null || token.replaced || (body.has("Id") && !body.get("Id").isJsonNull() && num(body, "Id") != token.clientId))
            throw new Fail(401, "Sesión no válida. Inicia sesión nuevamente.");
        token.replaced = true;
        token.expiration = new Date();
        return json(session(clientById(token.clientId)));
    }

    private Reply recover(String email) {
        JsonObject client = byEmail(email);
        if (client == null) throw new Fail(500, "No existe una cuenta con el correo " + email + ".");
        String temporary = Long.toString(100000 + random.nextInt(900000), 36).toUpperCase(Locale.ROOT) + random.nextInt(10);
        client.addProperty("Password", temporary);
        client.addProperty("PasswordChanged", false);
        mail(email, "Tu contraseña temporal es " + temporary + ". Cámbiala al ingresar.");
        return json(new JsonPrimitive(true));
    }

    private Reply updateClient(JsonObject me, JsonObject body) {
        if (body.has("Id") && !body.get("Id").isJsonNull() && num(body, "Id") != num(me, "Id"))
            throw new Fail(403, "No puedes modificar otra cuenta.");
        String email = trim(str(body, "Email"));
        if (!email.isEmpty() && !email.equalsIgnoreCase(str(me, "Email"))) {
            if (byEmail(email) != null) throw new Fail(500, "El correo electrónico " + email + " ya está registrado.");
            String login = str(me, "Login");
            for (JsonObject address : addresses)
                if (login.equals(str(address, "Login"))) address.addProperty("Login", email);
            for (JsonElement type : me.getAsJsonArray("ClientTypes")) type.getAsJsonObject().addProperty("UserId", email);
            me.addProperty("Email", email);
            me.addProperty("Login", email);
        }
        for (String field : new String[]{"Name", "InvoiceName", "DocumentTypeId", "DocumentNumber", "Complement", "NIT",
                "Telephone", "CellPhone", "Departament", "City", "Address", "Reference", "Latitude", "Longitude",
                "Whatsapp", "Topic", "Version", "Token", "ApnGcm", "PasswordChanged", "GoogleId", "FacebookId"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) me.add(field, body.get(field));
        }
        if (!trim(str(body, "Password")).isEmpty()) me.addProperty("Password", trim(str(body, "Password")));
        Reply reply = json(view(me));
        return new Reply(201, reply.type, reply.body);
    }

    /** Records the code the app generated and "mails" it; deleteaccount then needs it. */
    private Reply validateAccount(JsonObject me, JsonObject body) {
        if (!trim(str(body, "Email")).equalsIgnoreCase(str(me, "Email")))
            throw new Fail(500, "El correo no corresponde a tu cuenta.");
        String code = trim(str(body, "Code"));
        if (!code.matches("\\d{4,6}")) throw new Fail(500, "El código de verificación no es válido.");
        validations.put(num(me, "Id"), new String[]{code, Long.toString(System.currentTimeMillis())});
        mail(str(me, "Email"), "Tu código para eliminar la cuenta es " + code + ".");
        return json(new JsonPrimitive(true));
    }

    private Reply deleteAccount(JsonObject me, JsonObject body) {
        long id = num(me, "Id");
        if (!trim(str(body, "Email")).equalsIgnoreCase(str(me, "Email")))
            throw new Fail(403, "El correo no corresponde a tu cuenta.");
        String[] validation = validations.get(id);
        if (validation == null || System.currentTimeMillis() - Long.parseLong(validation[1]) > 15 * 60_000L)
            throw new Fail(403, "Primero valida tu cuenta con el código enviado a tu correo.");
        String code = trim(str(body, "Code"));
        if (!code.isEmpty() && !code.equals(validation[0]))
            throw new Fail(403, "El código de verificación no es correcto.");
        validations.remove(id);
        for (Sale sale : sales) {
            if (sale.clientId != id || sale.deleted) continue;
            if (isActive(sale)) cancelSale(sale);
            sale.deleted = true;
        }
        addresses.removeIf(a -> str(me, "Login").equals(str(a, "Login")));
        tokens.values().removeIf(t -> t.clientId == id);
        clients.remove(me);
        return json(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- addresses

    private List<JsonObject> addressesOf(JsonObject me) {
        JsonObject city = city(num(me, "City"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject address : addresses) {
            if (!str(me, "Login").equals(str(address, "Login"))) continue;
            JsonObject copy = address.deepCopy();
            if (city != null) {
                copy.addProperty("Cost", city.get("DeliveryCost").getAsDouble());
                copy.addProperty("DeliveryDate", format(days(city.get("DeliveryDays").getAsInt())));
                copy.addProperty("Note", data.get("deliveryNote").getAsString());
            }
            list.add(copy);
        }
        if (list.isEmpty()) throw new Fail(404, "No tienes direcciones registradas.");
        return list;
    }

    private Reply newAddress(JsonObject me, JsonObject body) {
        if (trim(str(body, "Description")).isEmpty()) throw new Fail(500, "La dirección es obligatoria.");
        JsonObject address = new JsonObject();
        copy(body, address, "Description", "Reference", "Cellphone", "Telephone", "Latitude", "Longitude", "IsMainAddress");
        // An Id of one of the client's addresses edits that address in place of adding one.
        long edited = body.has("Id") && !body.get("Id").isJsonNull() ? num(body, "Id") : -1;
        addresses.stream().filter(a -> num(a, "Id") == edited && str(me, "Login").equals(str(a, "Login"))).findFirst()
                .ifPresent(old -> {
                    addresses.remove(old);
                    address.addProperty("Id", edited);
                    if (old.get("IsMainAddress").getAsBoolean()) address.addProperty("IsMainAddress", true);
                });
        long id = addAddress(me, address);
        Reply reply = json(new JsonPrimitive(id));
        return new Reply(201, reply.type, reply.body);
    }

    private long addAddress(JsonObject client, JsonObject address) {
        String login = str(client, "Login");
        boolean first = addresses.stream().noneMatch(a -> login.equals(str(a, "Login")));
        boolean main = first || (address.has("IsMainAddress") && address.get("IsMainAddress").getAsBoolean());
        if (main) for (JsonObject other : addresses) if (login.equals(str(other, "Login"))) other.addProperty("IsMainAddress", false);
        long id = address.has("Id") ? num(address, "Id") : nextAddress++;
        address.addProperty("Id", id);
        address.addProperty("Login", login);
        if (!address.has("Reference") || address.get("Reference").isJsonNull()) address.addProperty("Reference", "");
        if (!address.has("Cellphone") || address.get("Cellphone").isJsonNull()) address.addProperty("Cellphone", 0);
        if (!address.has("Telephone") || address.get("Telephone").isJsonNull()) address.addProperty("Telephone", 0);
        address.addProperty("IsMainAddress", main);
        addresses.add(address);
        return id;
    }

    private Reply deleteAddress(JsonObject me, long id) {
        String login = str(me, "Login");
        JsonObject address = addresses.stream().filter(a -> num(a, "Id") == id && login.equals(str(a, "Login")))
                .findFirst().orElseThrow(() -> new Fail(404, "La dirección no existe."));
        addresses.remove(address);
        if (address.get("IsMainAddress").getAsBoolean())
            addresses.stream().filter(a -> login.equals(str(a, "Login"))).findFirst()
                    .ifPresent(a -> a.addProperty("IsMainAddress", true));
        return json(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- catalog

    private List<JsonObject> places() {
        List<JsonObject> list = copies("cities", "DeliveryCost", "DeliveryDays", "Topic");
        for (JsonObject place : list) place.add("Id", place.get("IdCity"));
        return list;
    }

    private List<JsonObject> departments() {
        Map<Long, JsonObject> found = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            JsonObject department = new JsonObject();
            department.addProperty("Id", num(city, "IdDep"));
            department.addProperty("ClassifierTypeId", 10);
            department.addProperty("Name", str(city, "NameDep"));
            found.putIfAbsent(num(city, "IdDep"), department);
        }
        return new ArrayList<>(found.values());
    }

    private List<JsonObject> offices(long cityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("offices"))
            if (num(e.getAsJsonObject(), "CityId") == cityId) list.add(without(e.getAsJsonObject(), "CityId"));
        return list;
    }

    /** The city whose stock a user sees: a guest user's city, or the client's (by login or token). */
    private Long cityOf(String user, String token) {
        for (JsonElement e : data.getAsJsonArray("guests"))
            if (str(e.getAsJsonObject(), "UserId").equalsIgnoreCase(trim(user))) return num(e.getAsJsonObject(), "CityId");
        JsonObject client = byEmail(user);
        if (client == null && tokens.containsKey(token)) client = me(token);
        if (client == null || !client.has("City") || client.get("City").isJsonNull())
            throw new Fail(404, "Usuario no encontrado.");
        return num(client, "City");
    }

    /** One row per division, family and brand that has products in stock (in the city, if given). */
    private List<JsonObject> catalog(Long city) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject product : products()) {
            if (stock(product, city) <= 0) continue;
            String key = num(product, "DivisionId") + "/" + num(product, "FamilyId") + "/" + num(product, "BrandId");
            JsonObject row = rows.get(key);
            if (row == null) {
                JsonObject brand = item("brands", num(product, "BrandId"));
                row = new JsonObject();
                row.addProperty("Id", rows.size() + 1);
                row.addProperty("DivisionId", num(product, "DivisionId"));
                row.addProperty("DivisionDescripcion", str(item("divisions", num(product, "DivisionId")), "Description"));
                row.addProperty("FamilyId", num(product, "FamilyId"));
                row.addProperty("FamilyDescription", str(item("families", num(product, "FamilyId")), "Description"));
                row.addProperty("BrandId", num(product, "BrandId"));
                row.addProperty("BrandDescription", str(brand, "Description"));
                row.addProperty("BrandOrder", num(brand, "Order"));
                row.addProperty("FileExtension", "png");
                row.addProperty("ProductCount", 0);
                rows.put(key, row);
            }
            row.addProperty("ProductCount", num(row, "ProductCount") + 1);
        }
        List<JsonObject> list = new ArrayList<>(rows.values());
        list.sort(Comparator.<JsonObject>comparingLong(r -> num(item("divisions", num(r, "DivisionId")), "Order"))
                .thenComparingLong(r -> num(item("families", num(r, "FamilyId")), "Order"))
                .thenComparingLong(r -> num(r, "BrandOrder")));
        long id = 1;
        for (JsonObject row : list) row.addProperty("Id", id++);
        return list;
    }

    private List<JsonObject> byCatalog(long division, long family, long brand) {
        return products().stream().filter(p -> num(p, "DivisionId") == division
                && (family == 0 || num(p, "FamilyId") == family) && (brand == 0 || num(p, "BrandId") == brand))
                .collect(Collectors.toList());
    }

    /** Products whose name, description or brand hold every word of the text (case and accents aside). */
    private List<JsonObject> byText(String text) {
        String[] words = plain(text).trim().split("\\s+");
        return products().stream().filter(p -> {
            String where = plain(str(p, "Name") + " " + str(p, "Description") + " "
                    + str(item("brands", num(p, "BrandId")), "Description"));
            for (String word : words) if (!where.contains(word)) return false;
            return true;
        }).collect(Collectors.toList());
    }

    /** The page (from 1) of the products in stock in the city, ordered by brand and name. */
    private List<JsonObject> page(List<JsonObject> found, Long city, int page) {
        int size = data.get("pageSize").getAsInt();
        List<JsonObject> list = found.stream().filter(p -> stock(p, city) > 0)
                .sorted(Comparator.<JsonObject>comparingLong(p -> num(item("brands", num(p, "BrandId")), "Order"))
                        .thenComparing(p -> str(p, "Name")))
                .skip((long) Math.max(page - 1, 0) * size).limit(size)
                .map(this::productView).collect(Collectors.toList());
        if (list.isEmpty()) throw new Fail(404, "No se encontraron productos.");
        return list;
    }

    private Reply bannerProduct(JsonObject me, long productId, long companyId) {
        JsonObject product = item("products", productId);
        if (product == null || num(product, "CompanyId") != companyId || stock(product, num(me, "City")) <= 0)
            throw new Fail(404, "El producto de la promoción ya no está disponible.");
        return json(productView(product));
    }

    private JsonObject productView(JsonObject product) {
        JsonObject view = without(product, "Stock");
        view.addProperty("BrandDescription", str(item("brands", num(product, "BrandId")), "Description"));
        view.addProperty("PriceListId", data.get("priceListId").getAsLong());
        return view;
    }

    // ---------------------------------------------------------------- orders

    private Reply order(JsonObject me, JsonObject order) throws Exception {
        JsonArray details = order.getAsJsonArray("CollectionDetailOrder");
        JsonArray payments = order.getAsJsonArray("CollectionPaymentTypes");
        if (details == null || details.size() == 0) throw new Fail(500, "0|Tu pedido no tiene productos.");
        if (payments == null || payments.size() == 0) throw new Fail(500, "0|Elige una forma de pago.");
        if (!me.has("City") || me.get("City").isJsonNull()) throw new Fail(500, "0|Completa tu ciudad en tu perfil.");
        long cityId = num(me, "City");
        JsonObject city = city(cityId);
        long delivery = parseLong(str(order, "DeliveryType"));
        if (item("deliveryTypes", delivery) == null) throw new Fail(500, "0|Elige un tipo de entrega.");
        if (delivery == DELIVERY_OFFICE && offices(cityId).stream().noneMatch(o -> String.valueOf(num(o, "Id")).equals(str(order, "Office"))))
            throw new Fail(500, "0|Elige una oficina de tu ciudad.");
        if (delivery == DELIVERY_HOME && addresses.stream().noneMatch(a -> str(me, "Login").equals(str(a, "Login"))
                && String.valueOf(num(a, "Id")).equals(str(order, "Office"))))
            throw new Fail(500, "0|Elige una dirección de entrega.");

        // Lines priced by the server; products without enough stock are sent back as company_code.
        JsonArray lines = new JsonArray();
        List<String> names = new ArrayList<>(), codes = new ArrayList<>();
        double total = 0;
        for (JsonElement e : details) {
            JsonObject line = e.getAsJsonObject();
            JsonObject sent = line.has("Product") && line.get("Product").isJsonObject() ? line.getAsJsonObject("Product") : new JsonObject();
            long productId = line.has("ProductId") && !line.get("ProductId").isJsonNull() ? num(line, "ProductId") : num(sent, "Id");
            int quantity = line.has("Quantity") ? line.get("Quantity").getAsInt() : 0;
            if (quantity <= 0) throw new Fail(500, "0|La cantidad de cada producto debe ser mayor a cero.");
            if (productId == SHIPPING_PRODUCT) {
                if (delivery != DELIVERY_HOME || city == null) continue;
                double cost = city.get("DeliveryCost").getAsDouble();
                line.addProperty("UnitPrice", cost);
                line.addProperty("SubTotal", cost);
                line.addProperty("ICE", 0.0);
                line.addProperty("ICEProduct", 0.0);
                line.addProperty("Total", cost);
                sent.addProperty("Id", SHIPPING_PRODUCT);
                sent.addProperty("UnitPrice", cost);
                if (trim(str(sent, "Name")).isEmpty()) sent.addProperty("Name", "Costo de envío");
                line.addProperty("ProductId", SHIPPING_PRODUCT);
                line.add("Product", sent);
                lines.add(line);
                total += cost;
                continue;
            }
            JsonObject product = item("products", productId);
            if (product == null || stock(product, cityId) < quantity) {
                names.add(product != null ? str(product, "Name") : trim(str(sent, "Name")));
                codes.add((product != null ? num(product, "CompanyId") : num(line, "CompanyId")) + "_"
                        + (product != null ? num(product, "Code") : num(sent, "Code")));
                continue;
            }
            double price = product.get("UnitPrice").getAsDouble();
            line.addProperty("ProductId", productId);
            line.addProperty("CompanyId", num(product, "CompanyId"));
            line.addProperty("CustomerPriceListId", data.get("priceListId").getAsLong());
            line.addProperty("UnitPrice", price);
            line.addProperty("SubTotal", round(quantity * price));
            line.addProperty("ICE", round(quantity * product.get("ICEPrice").getAsDouble()));
            line.addProperty("ICEProduct", round(quantity * product.get("ICE2Price").getAsDouble()));
            line.addProperty("Discount", 0.0);
            line.addProperty("Total", round(line.get("SubTotal").getAsDouble() + line.get("ICE").getAsDouble()
                    + line.get("ICEProduct").getAsDouble()));
            line.add("Product", productView(product));
            lines.add(line);
            total += line.get("Total").getAsDouble();
        }
        if (!codes.isEmpty())
            throw new Fail(500, "0|No hay stock suficiente de: " + String.join(", ", names) + "|" + String.join(",", codes));
        total = round(total);

        // Payments: card and QR go alone; credit needs a client type with credit; gift cards are checked and charged.
        Sale sale = new Sale();
        for (JsonElement e : payments) {
            JsonObject payment = e.getAsJsonObject();
            long type = num(payment, "Id");
            if ((type == PAY_CARD || type == PAY_QR) && payments.size() > 1)
                throw new Fail(500, "0|El pago con tarjeta o QR no se puede combinar con otras formas de pago.");
            if (type == PAY_CREDIT) {
                boolean credit = false;
                for (JsonElement t : me.getAsJsonArray("ClientTypes"))
                    credit |= t.getAsJsonObject().has("HasCredit") && t.getAsJsonObject().get("HasCredit").getAsBoolean();
                if (!credit) throw new Fail(500, "0|Tu cuenta no tiene crédito habilitado.");
            }
            if (type == PAY_GIFT_CARD) {
                JsonObject card = giftCard(str(payment, "AdditionalData"));
                double amount = payment.get("Amount").getAsDouble();
                double allowed = 0;
                // The card's company lines without ICE, and the shipping line (the app's PaymentDialog counts it too).
                for (JsonElement l : lines) {
                    JsonObject line = l.getAsJsonObject();
                    if (num(line, "ProductId") == SHIPPING_PRODUCT || num(line, "CompanyId") == num(card, "IdCompany")
                            && line.get("ICE").getAsDouble() == 0 && line.get("ICEProduct").getAsDouble() == 0)
                        allowed += line.get("Total").getAsDouble();
                }
                if (amount > card.get("Amount").getAsDouble() + 0.005 || amount > allowed + 0.005)
                    throw new Fail(500, "0|El monto de la tarjeta de regalo no es válido para este pedido.");
                sale.giftCard = card;
                sale.giftAmount = amount;
            }
            if (type == PAY_CARD || type == PAY_QR) {
                payment.addProperty("Amount", total);
                sale.payment = type == PAY_CARD ? "card" : "qr";
            }
        }
        if (sale.giftCard != null) {
            JsonObject card = sale.giftCard;
            card.addProperty("Amount", round(card.get("Amount").getAsDouble() - sale.giftAmount));
            if (num(card, "Type") == 1) card.addProperty("Used", true);
        }

        long id = nextOrder++;
        Date deliveryDate = days(delivery == DELIVERY_OFFICE || city == null ? 0 : city.get("DeliveryDays").getAsInt());
        for (String field : new String[]{"IdOrderServer", "IdTransactionServer", "deliveredDateFromServer", "Email"})
            order.remove(field);
        order.addProperty("Id", id);
        order.addProperty("Code", id);
        order.addProperty("CreateDate", now());
        order.addProperty("ProcessedDate", now());
        order.addProperty("DeliveryDate", format(deliveryDate));
        order.addProperty("StateIdc", sale.payment.isEmpty() ? STATE_IN_PROCESS : STATE_TO_PAY);
        order.addProperty("TypeIdc", 52);
        order.addProperty("CreateTypeIdc", 54);
        order.addProperty("UserId", str(me, "Login"));
        order.addProperty("CreateUserId", num(me, "Id"));
        order.addProperty("Total", total);
        for (JsonElement e : data.getAsJsonArray("documentTypes"))
            if (order.has("DocumentTypeId") && !order.get("DocumentTypeId").isJsonNull()
                    && num(e.getAsJsonObject(), "Code") == num(order, "DocumentTypeId"))
                order.addProperty("DocumentTypeName", str(e.getAsJsonObject(), "Description"));
        if (delivery == DELIVERY_OFFICE) order.addProperty("DeliveryAddress", str(item("offices", parseLong(str(order, "Office"))), "Name"));
        order.add("CollectionDetailOrder", lines);
        for (JsonElement l : lines) l.getAsJsonObject().addProperty("OrderId", id);

        sale.order = order;
        sale.clientId = num(me, "Id");
        sale.city = cityId;
        sale.created = System.currentTimeMillis();
        takeStock(sale, -1);
        sales.add(sale);

        String date = new SimpleDateFormat("dd/MM/yyyy").format(deliveryDate);
        String reply = id + "|" + date;
        if (sale.payment.equals("card")) {
            reply += "|" + base + "/pay/" + id;
            order.addProperty("KiphuIdTransaction", base + "/pay/" + id);
        } else if (sale.payment.equals("qr")) {
            sale.transaction = 100_000_000L + random.nextInt(900_000_000);
            order.addProperty("KiphuIdTransaction", String.valueOf(sale.transaction));
            byte[] picture = Pictures.qr(base + "/pay/" + id + "?transaccion=" + sale.transaction);
            reply += "|" + Base64.getEncoder().encodeToString(picture) + "|" + sale.transaction;
        }
        return Reply.text(201, reply);
    }

    private List<JsonObject> history(JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = sales.size() - 1; i >= 0; i--) {
            Sale sale = sales.get(i);
            if (sale.clientId != num(me, "Id") || sale.deleted) continue;
            JsonObject row = new JsonObject();
            for (String field : new String[]{"Id", "Code", "CreateDate", "StateIdc", "DeliveryDate", "Total", "Credit",
                    "TypeIdc", "CollectionPaymentTypes"})
                if (sale.order.has(field)) row.add(field, sale.order.get(field));
            list.add(row);
        }
        if (list.isEmpty()) throw new Fail(404, "Aún no tienes pedidos.");
        return list;
    }

    private Sale sale(JsonObject me, long id) {
        for (Sale sale : sales)
            if (num(sale.order, "Id") == id && sale.clientId == num(me, "Id") && !sale.deleted) return sale;
        throw new Fail(404, "No se encontró el pedido N.º " + id + ".");
    }

    private Reply cancel(Sale sale) {
        long state = num(sale.order, "StateIdc");
        if (state == STATE_CANCELLED) throw new Fail(500, "El pedido ya fue anulado.");
        if (state == STATE_DELIVERED) throw new Fail(500, "El pedido ya fue entregado y no se puede anular.");
        cancelSale(sale);
        return json(new JsonPrimitive(true));
    }

    private Reply delete(Sale sale) {
        if (isActive(sale)) cancelSale(sale);
        sale.deleted = true;
        return json(new JsonPrimitive(true));
    }

    private boolean isActive(Sale sale) {
        long state = num(sale.order, "StateIdc");
        return state == STATE_IN_PROCESS || state == STATE_TO_PAY;
    }

    /** Cancels the order: its stock goes back and a gift card gets its amount back. */
    private void cancelSale(Sale sale) {
        sale.order.addProperty("StateIdc", STATE_CANCELLED);
        takeStock(sale, 1);
        if (sale.giftCard != null) {
            sale.giftCard.addProperty("Amount", round(sale.giftCard.get("Amount").getAsDouble() + sale.giftAmount));
            sale.giftCard.remove("Used");
            sale.giftCard = null;
        }
    }

    private void takeStock(Sale sale, int sign) {
        for (JsonElement e : sale.order.getAsJsonArray("CollectionDetailOrder")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = item("products", num(line, "ProductId"));
            if (product == null) continue;
            JsonObject stock = product.getAsJsonObject("Stock");
            String city = String.valueOf(sale.city);
            stock.addProperty(city, (stock.has(city) ? stock.get(city).getAsInt() : 0) + sign * line.get("Quantity").getAsInt());
        }
    }

    private JsonObject giftCard(String code) {
        for (JsonElement e : data.getAsJsonArray("giftCards")) {
            JsonObject card = e.getAsJsonObject();
            if (!str(card, "Code").equalsIgnoreCase(trim(code))) continue;
            if (card.has("Used") || card.get("Amount").getAsDouble() <= 0)
                throw new Fail(404, "La tarjeta de regalo ya fue utilizada.");
            return card;
        }
        throw new Fail(404, "La tarjeta de regalo no existe.");
    }

    private JsonObject giftCardView(JsonObject card) {
        return without(card, "Code", "Used");
    }

    /** QR status: 1 unknown, 2 paid, 3 expired or cancelled, 4 pending. */
    private Reply qrStatus(JsonObject me, JsonObject body) {
        long orderId = body.has("idOrder") && !body.get("idOrder").isJsonNull() ? num(body, "idOrder") : 0;
        Sale sale = sales.stream().filter(s -> num(s.order, "Id") == orderId && s.clientId == num(me, "Id")
                && s.payment.equals("qr") && String.valueOf(s.transaction).equals(trim(str(body, "idTransaction"))))
                .findFirst().orElse(null);
        long status;
        if (sale == null) status = 1;
        else if (sale.paid) status = 2;
        else if (num(sale.order, "StateIdc") == STATE_CANCELLED
                || System.currentTimeMillis() - sale.created > data.get("qrMinutes").getAsLong() * 60_000L) status = 3;
        else status = 4;
        JsonObject reply = new JsonObject();
        reply.addProperty("IdOrder", orderId);
        if (sale != null) reply.addProperty("IdTransaction", sale.transaction);
        reply.addProperty("Token", trim(str(body, "token")));
        reply.addProperty("Email", str(me, "Email"));
        reply.addProperty("StatusIdc", status);
        return json(reply);
    }

    /** The payment page of a card or QR order (the card link, and what the QR picture stands for); POST pays it. */
    private Reply payPage(long id, boolean pay) {
        Sale sale = sales.stream().filter(s -> num(s.order, "Id") == id && !s.payment.isEmpty()).findFirst().orElse(null);
        String message;
        int status = 200;
        if (sale == null) {
            status = 404;
            message = "No existe un pago pendiente para el pedido N.º " + id + ".";
        } else if (num(sale.order, "StateIdc") == STATE_CANCELLED) {
            status = pay ? 409 : 200;
            message = "El pedido N.º " + id + " fue anulado.";
        } else if (pay || sale.paid) {
            if (!sale.paid) {
                sale.paid = true;
                sale.order.addProperty("StateIdc", STATE_IN_PROCESS);
            }
            message = "Pago del pedido N.º " + id + " registrado. ¡Gracias por tu compra!";
        } else {
            message = "Pedido N.º " + id + ": total Bs. " + String.format(Locale.ROOT, "%.2f", sale.order.get("Total").getAsDouble())
                    + "</p><form method=\"post\"><button type=\"submit\">Pagar</button></form><p>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Pago Ralsatia</title></head><body><h2>Pago en línea</h2><p>" + message + "</p>"
                + (sale != null && sale.paid ? "<button onclick=\"if(window.android)android.log()\">Volver a la aplicación</button>" : "")
                + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- files

    private Reply saveFile(long id, byte[] body, String contentType, int status) {
        byte[] content = body;
        String boundary = contentType != null && contentType.contains("boundary=")
                ? contentType.substring(contentType.indexOf("boundary=") + 9) : null;
        if (boundary != null) {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            int start = raw.indexOf("\r\n\r\n");
            int end = raw.lastIndexOf("\r\n--" + boundary);
            if (start < 0 || end < start) throw new Fail(400, "Archivo no válido.");
            content = raw.substring(start + 4, end).replaceAll("(\r\n)+$", "").getBytes(StandardCharsets.ISO_8859_1);
        }
        files.put(id, content);
        Reply reply = Reply.text(status, String.valueOf(id));
        reply.location = base + "/api/files/" + id;
        return reply;
    }

    private Reply file(long id) {
        byte[] content = files.get(id);
        if (content == null) throw new Fail(404, "El archivo no existe.");
        return new Reply(200, "application/octet-stream", content);
    }

    // ---------------------------------------------------------------- helpers

    /** The client of a Bearer token: 401 when it is missing, unknown or expired. */
    private JsonObject me(String token) {
        if (token.isEmpty()) throw new Fail(401, "Inicia sesión para continuar.");
        Token found = tokens.get(token);
        if (found == null) throw new Fail(401, "Sesión no válida. Inicia sesión nuevamente.");
        if (!found.expiration.after(new Date())) throw new Fail(401, "Tu sesión expiró. Inicia sesión nuevamente.");
        JsonObject client = clientById(found.clientId);
        if (client == null) throw new Fail(401, "Sesión no válida. Inicia sesión nuevamente.");
        return client;
    }

    /** The client as the app stores it after login, with a newly issued token. */
    private JsonObject session(JsonObject client) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        Date expiration = new Date(System.currentTimeMillis() + data.get("tokenHours").getAsLong() * 3_600_000L);
        tokens.put(token, new Token(num(client, "Id"), expiration));
        JsonObject view = view(client);
        view.addProperty("TokenJwt", token);
        view.addProperty("TokenJwtExpiration", format(expiration));
        return view;
    }

    private JsonObject view(JsonObject client) {
        JsonObject view = without(client, "Password");
        // The push topic the server hands a client: its city's, unless the client has one.
        if (!view.has("Topic")) view.addProperty("Topic", str(city(num(client, "City")), "Topic"));
        return view;
    }

    private JsonObject clientById(long id) {
        return clients.stream().filter(c -> num(c, "Id") == id).findFirst().orElse(null);
    }

    private JsonObject byEmail(String email) {
        String wanted = trim(email);
        return clients.stream().filter(c -> str(c, "Email").equalsIgnoreCase(wanted)).findFirst().orElse(null);
    }

    private String clientTypeName(long typeId) {
        return str(item("clientTypes", typeId, "TypeId"), "Description");
    }

    private JsonObject city(long id) {
        return item("cities", id, "IdCity");
    }

    private List<JsonObject> products() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("products")) list.add(e.getAsJsonObject());
        return list;
    }

    private int stock(JsonObject product, Long city) {
        JsonObject stock = product.getAsJsonObject("Stock");
        if (city != null) return stock.has(String.valueOf(city)) ? stock.get(String.valueOf(city)).getAsInt() : 0;
        int total = 0;
        for (Map.Entry<String, JsonElement> e : stock.entrySet()) total += e.getValue().getAsInt();
        return total;
    }

    private JsonObject item(String list, long id) {
        return item(list, id, "Id");
    }

    private JsonObject item(String list, long id, String key) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (num(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> copies(String list, String... hidden) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) copies.add(without(e.getAsJsonObject(), hidden));
        return copies;
    }

    private static JsonObject without(JsonObject object, String... fields) {
        JsonObject copy = object.deepCopy();
        for (String field : fields) copy.remove(field);
        return copy;
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields)
            if (from.has(field) && !from.get(field).isJsonNull()) to.add(field, from.get(field));
    }

    /** Segments of the path matched against "METHOD seg seg *" (case aside); the '*' values, or null. */
    private static String[] route(String method, String[] segs, String pattern) {
        String[] parts = pattern.split(" ");
        if (!parts[0].equals(method) || parts.length - 1 != segs.length) return null;
        List<String> values = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].equals("*")) values.add(segs[i - 1]);
            else if (!parts[i].equalsIgnoreCase(segs[i - 1])) return null;
        }
        return values.toArray(new String[0]);
    }

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** A list answers 200, or 404 when it is empty (the app's getList then gives an empty list). */
    private Reply list(List<JsonObject> items) {
        if (items.isEmpty()) throw new Fail(404, "No se encontraron registros.");
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return json(array);
    }

    private static JsonObject obj(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** A body the app sends as a JSON string (gson.toJson of a String). */
    private static String text(String body) {
        JsonElement e = JsonParser.parseString(body);
        return e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static String str(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static long id(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Identificador no válido: " + segment);
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(trim(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long digits(String text) {
        String digits = trim(text).replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.substring(0, Math.min(digits.length(), 15)));
    }

    private static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    private static String plain(String text) {
        return Normalizer.normalize(trim(text), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static int compareVersions(String a, String b) {
        Iterator<String> x = List.of(a.split("\\.")).iterator();
        Iterator<String> y = List.of(b.split("\\.")).iterator();
        while (x.hasNext() || y.hasNext()) {
            int p = x.hasNext() ? (int) parseLong(x.next()) : 0;
            int q = y.hasNext() ? (int) parseLong(y.next()) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE).format(date);
    }

    private static Date days(int days) {
        return new Date(System.currentTimeMillis() + days * 86_400_000L);
    }

    /** No mail here: what would be mailed is printed. */
    private static void mail(String to, String text) {
        System.out.println("[backend] correo a " + to + ": " + text);
    }
}
