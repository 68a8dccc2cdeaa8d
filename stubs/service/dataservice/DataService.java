package dataservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the app's SOAP data service, used by the tests and the start command. It serves
 * POST /MobileService/DataService.svc on 127.0.0.1 and answers the three operations the app calls
 * (Authentication, GetData and LogDocketSearch, chosen by the SOAPAction header) from a small
 * line-based data file (see data.txt next to this file). Tokens are random, kept in memory and
 * expire tokenLifetimeMillis after they were issued. Each user sees only his own branches; a
 * token issued while impersonating acts for the impersonated user.
 *
 * The app reads replies with namespace processing off, so element names carry the exact
 * prefixes the app compares against (s:, a:, b:, and unprefixed Header, Errors, Error ...).
 *
 * Run: java stubs/service/dataservice/DataService.java <port> [dataFile] [tokenLifetimeMillis]
 */
public class DataService {
    public static final String PATH = "/MobileService/DataService.svc";
    public static final String DEFAULT_DATA_FILE = "stubs/service/dataservice/data.txt";
    public static final long DEFAULT_TOKEN_LIFETIME_MILLIS = 30L * 60 * 1000;

    private static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS_TEMPURI = "http://tempuri.org/";
    private static final String NS_CONTRACTS = "http://schemas.datacontract.org/2004/07/C3.Mobile.Services.Contracts";
    private static final String NS_COMMON = NS_CONTRACTS + ".Common";
    private static final String NS_DATA = NS_CONTRACTS + ".Data";
    private static final String NS_SEARCH = NS_CONTRACTS + ".Search";
    private static final String NS_ARRAYS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
    private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static final String PERMISSION_IMPERSONATE = "C3MOBILE_IMPERSONATE";
    private static final String AUTHENTICATION_FAILED = "AuthenticationFailed";
    private static final String SESSION_EXPIRED = "Session Expired";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DATE_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * The fields of each kind of data file line, after the kind itself. A suffix gives the type
     * the value is checked against and written as: i whole number, n decimal number, d date and
     * time, m date and time with milliseconds, b true/false. No suffix is text.
     */
    private static final String[][] LAYOUTS = {
        {"branch", "BranchCode", "BranchName", "BranchOrder:i"},
        {"user", "Username", "Password", "Permissions", "Branches"},
        {"volume", "Section", "BranchCode", "LoggingOrgCode", "SupplierCode", "SubSupplierCode", "Species",
            "Grade", "Length:n", "PieceCount:i", "Volume:n"},
        {"vessel", "VesselCode", "BranchCode", "VesselName", "CompanyId:i", "LoadingStarted:d"},
        {"togo", "VesselCode", "Lot", "SupplierCode", "Species", "Grade", "Length:n", "Target:n", "Loaded:n"},
        {"gang", "VesselCode", "GangId:i", "GangDetails", "LoadRateLastHour:n", "LoadRateAverage:n",
            "LiftsPerHour:n", "AverageLiftSize:n", "AveragePieceSize:n"},
        {"point", "VesselCode", "Time:d", "LoadRate:n", "LoadRateTrend:n"},
        {"voyage", "BranchCode", "VoyageCode", "VesselName", "LoadStartDateTime:d", "LoadEndDateTime:d",
            "SailedDateTime:d", "StatusDescription", "LoadRate:n", "TotalLots:i", "AvgVol:n", "PieceCount:i",
            "Volume:n", "Weight:n"},
        {"docket", "DocketJadeOIDKey", "BranchCode", "DocketNumber", "Type", "Species", "Grade", "Length:n",
            "PieceCount:i", "AvgSED:n", "Volume:n", "Carrier", "Truck", "Trailer", "FellDate:d", "ScalingDateTime:d",
            "TareWeight:n", "GrossWeight:n", "NetWeight:n", "Exporter", "SubSupplier", "Treatment", "Forest",
            "Location", "LoggingContractor", "LoggingCrew", "Compartment", "Stand", "FSCCertified:b", "LogOrg",
            "Spec", "CartInDateTime:m", "DocketCheckDateTime:d", "Comments", "dim_security_key"},
        {"log", "LogJadeOIDKey", "DocketJadeOIDKey", "TicketNumber", "Type", "Species", "Grade", "Length:n",
            "MinSED:n", "MaxSED:n", "MeanSED:n", "Volume:n", "Weight:n", "LogCondition", "Spec", "SubSupplier",
            "Exporter", "LogOrg", "Area", "Location", "Treatment", "Voyage", "ReceivedDateTime:m",
            "InspectedDateTime:m", "FumigatedDateTime:m", "ReleasedDateTime:m", "dim_security_key"},
    };

    /* The fields written for each reply row, as b: elements in this order. */
    private static final String[] BRANCH_SPEC_FIELDS = {"BranchCode", "BranchName", "BranchOrder", "Grade", "Length",
        "LoggingOrgCode", "PieceCount", "Species", "SubSupplierCode", "SupplierCode", "Volume"};
    private static final String[] TOGO_FIELDS = {"BranchCode", "BranchName", "BranchOrder", "CompanyId", "Grade",
        "Length", "Loaded", "LoadingStarted", "Lot", "Species", "SupplierCode", "Target", "ToGo", "VesselCode",
        "VesselName"};
    private static final String[] VOYAGE_FIELDS = {"AvgVol", "BranchCode", "BranchName", "BranchOrder",
        "LoadEndDateTime", "LoadRate", "LoadStartDateTime", "PieceCount", "SailedDateTime", "StatusDescription",
        "TotalLots", "VesselName", "Volume", "VoyageCode", "Weight"};
    private static final String[] GANG_FIELDS = {"AverageLiftSize", "AveragePieceSize", "BranchCode", "GangDetails",
        "GangId", "LiftsPerHour", "LoadRateAverage", "LoadRateLastHour", "VesselCode"};
    private static final String[] POINT_FIELDS = {"LoadRate", "LoadRateTrend", "Time"};
    private static final String[] DOCKET_FIELDS = {"AvgSED", "Branch", "BranchCode", "Carrier", "CartInDateTime",
        "Comments", "Compartment", "DocketCheckDateTime", "DocketJadeOIDKey", "DocketNumber", "Exporter",
        "FSCCertified", "FellDate", "Forest", "Grade", "GrossWeight", "Length", "Location", "LogOrg",
        "LoggingContractor", "LoggingCrew", "NetWeight", "PieceCount", "ScalingDateTime", "Spec", "Species", "Stand",
        "SubSupplier", "TareWeight", "Trailer", "Treatment", "Truck", "Type", "Volume", "dim_security_key"};
    private static final String[] LOG_FIELDS = {"Area", "Branch", "BranchCode", "DocketJadeOIDKey", "Exporter",
        "FumigatedDateTime", "Grade", "InspectedDateTime", "Length", "Location", "LogCondition", "LogJadeOIDKey",
        "LogOrg", "MaxSED", "MeanSED", "MinSED", "ReceivedDateTime", "ReleasedDateTime", "Spec", "Species",
        "SubSupplier", "TicketNumber", "Treatment", "Type", "Volume", "Voyage", "Weight", "dim_security_key"};

    private static final List<String> OPERATIONS = Arrays.asList("Authentication", "GetData", "LogDocketSearch");
    private static final List<String> VOLUME_SECTIONS = Arrays.asList("cartinnow", "cartin7days", "wharfstorage");

    /* Rows of the data file by kind, in file order; each row maps field name to value. */
    private final Map<String, List<Map<String, String>>> _records = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, Map<String, String>> _branches;
    private final Map<String, Map<String, String>> _users;
    private final Map<String, Map<String, String>> _vessels;
    private final Map<String, Map<String, String>> _dockets;

    private final long _tokenLifetimeMillis;
    private final Map<String, Session> _sessions = new ConcurrentHashMap<String, Session>();
    private final SecureRandom _random = new SecureRandom();
    private HttpServer _server;

    /* A token's acting user and when it was issued. */
    private static final class Session {
        final String username;
        final long issuedNanos;

        Session(String username, long issuedNanos) {
            this.username = username;
            this.issuedNanos = issuedNanos;
        }
    }

    /**
     * Reads and checks the data file; a missing file or a bad line throws at once.
     */
    public DataService(String dataFile, long tokenLifetimeMillis) {
        _tokenLifetimeMillis = tokenLifetimeMillis;
        try {
            readData(dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read data file " + dataFile, e);
        }
        _branches = index("branch", "BranchCode");
        _users = index("user", "Username");
        _vessels = index("vessel", "VesselCode");
        _dockets = index("docket", "DocketJadeOIDKey");
        link();
    }

    /**
     * Binds 127.0.0.1:port (0 picks a free port), starts serving and returns the bound port.
     */
    public synchronized int start(int port) {
        if (_server != null) {
            throw new IllegalStateException("Already started");
        }
        try {
            _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot bind port " + port, e);
        }
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
        _server.start();
        return _server.getAddress().getPort();
    }

    /**
     * Stops the server at once, without waiting for open exchanges.
     */
    public synchronized void stop() {
        if (_server != null) {
            _server.stop(0);
            _server = null;
        }
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: java stubs/service/dataservice/DataService.java <port> [dataFile] [tokenLifetimeMillis]");
            System.exit(2);
        }
        String dataFile = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        long lifetime = args.length > 2 ? Long.parseLong(args[2]) : DEFAULT_TOKEN_LIFETIME_MILLIS;
        DataService service = new DataService(dataFile, lifetime);
        int port = service.start(Integer.parseInt(args[0]));
        System.out.println("DataService serving http://127.0.0.1:" + port + PATH);
    }

    // ---- data file ----

    private void readData(String dataFile) throws IOException {
        Map<String, String[]> layouts = new HashMap<String, String[]>();
        for (String[] layout : LAYOUTS) {
            layouts.put(layout[0], layout);
            _records.put(layout[0], new ArrayList<Map<String, String>>());
        }
        List<String> lines = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String where = dataFile + ":" + (n + 1);
            String[] fields = line.split("\\|", -1);
            String[] layout = layouts.get(fields[0].trim());
            if (layout == null) {
                throw new IllegalArgumentException(where + ": unknown kind of line '" + fields[0] + "'");
            }
            if (fields.length != layout.length) {
                throw new IllegalArgumentException(where + ": " + layout[0] + " needs " + (layout.length - 1)
                        + " fields, found " + (fields.length - 1));
            }
            Map<String, String> row = new HashMap<String, String>();
            row.put("_at", where);
            for (int i = 1; i < layout.length; i++) {
                String[] nameAndType = layout[i].split(":");
                String type = nameAndType.length > 1 ? nameAndType[1] : "";
                row.put(nameAndType[0], normalise(fields[i].trim(), type, where + " " + nameAndType[0]));
            }
            _records.get(layout[0]).add(row);
        }
    }

    /* Checks a value against its type and brings it into the form it is written in. */
    private static String normalise(String value, String type, String where) {
        if (value.isEmpty()) {
            return value;
        }
        try {
            switch (type) {
                case "i": return Integer.toString(Integer.parseInt(value));
                case "n": return new BigDecimal(value).toPlainString();
                case "d": return LocalDateTime.parse(value).format(DATE);
                case "m": return LocalDateTime.parse(value).format(DATE_MS);
                case "b":
                    if (!value.equals("true") && !value.equals("false")) {
                        throw new IllegalArgumentException("expected true or false");
                    }
                    return value;
                default: return value;
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(where + ": bad value '" + value + "' (" + e.getMessage() + ")", e);
        }
    }

    private Map<String, Map<String, String>> index(String kind, String key) {
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        for (Map<String, String> row : _records.get(kind)) {
            if (row.get(key).isEmpty() || result.put(row.get(key), row) != null) {
                throw new IllegalArgumentException(row.get("_at") + ": empty or repeated " + key + " '" + row.get(key) + "'");
            }
        }
        return result;
    }

    private static Map<String, String> lookup(Map<String, Map<String, String>> index, Map<String, String> row, String key) {
        Map<String, String> found = index.get(row.get(key));
        if (found == null) {
            throw new IllegalArgumentException(row.get("_at") + ": unknown " + key + " '" + row.get(key) + "'");
        }
        return found;
    }

    /* Fills in the fields a row takes from the branch, vessel or docket it refers to. */
    private void link() {
        for (Map<String, String> user : _records.get("user")) {
            for (String code : list(user.get("Branches"))) {
                if (!_branches.containsKey(code)) {
                    throw new IllegalArgumentException(user.get("_at") + ": unknown branch '" + code + "'");
                }
            }
        }
        for (String kind : Arrays.asList("volume", "vessel", "voyage", "docket")) {
            for (Map<String, String> row : _records.get(kind)) {
                Map<String, String> branch = lookup(_branches, row, "BranchCode");
                row.put("BranchName", branch.get("BranchName"));
                row.put("Branch", branch.get("BranchName"));
                row.put("BranchOrder", branch.get("BranchOrder"));
            }
        }
        for (Map<String, String> row : _records.get("volume")) {
            if (!VOLUME_SECTIONS.contains(row.get("Section"))) {
                throw new IllegalArgumentException(row.get("_at") + ": section must be one of " + VOLUME_SECTIONS);
            }
        }
        for (String kind : Arrays.asList("togo", "gang", "point")) {
            for (Map<String, String> row : _records.get(kind)) {
                Map<String, String> vessel = lookup(_vessels, row, "VesselCode");
                for (String field : Arrays.asList("BranchCode", "BranchName", "BranchOrder", "VesselName",
                        "CompanyId", "LoadingStarted")) {
                    row.put(field, vessel.get(field));
                }
            }
        }
        for (Map<String, String> row : _records.get("togo")) {
            row.put("ToGo", number(row.get("Target")).subtract(number(row.get("Loaded"))).toPlainString());
        }
        for (Map<String, String> row : _records.get("log")) {
            Map<String, String> docket = lookup(_dockets, row, "DocketJadeOIDKey");
            row.put("Branch", docket.get("Branch"));
            row.put("BranchCode", docket.get("BranchCode"));
        }
    }

    private static BigDecimal number(String value) {
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /* Splits a comma separated field, dropping blanks. */
    private static List<String> list(String value) {
        List<String> result = new ArrayList<String>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                result.add(item.trim());
            }
        }
        return result;
    }

    /* The rows of a kind that belong to one of the given branches, in file order. */
    private List<Map<String, String>> rows(String kind, Set<String> branches) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : _records.get(kind)) {
            if (branches.contains(row.get("BranchCode"))) {
                result.add(row);
            }
        }
        return result;
    }

    // ---- HTTP ----

    private void respond(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "text/xml; charset=utf-8";
        byte[] reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(path)) {
                throw new IllegalArgumentException("no service at " + exchange.getRequestMethod() + " " + path);
            }
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.trim().replace("\"", "");
            String operation = action.substring(action.lastIndexOf('/') + 1);
            if (!action.contains("/") || !OPERATIONS.contains(operation)) {
                throw new IllegalArgumentException("unknown SOAPAction '" + action + "'");
            }
            Document request = parse(exchange.getRequestBody());
            if (first(request, operation) == null) {
                throw new IllegalArgumentException("no " + operation + " request in the envelope");
            }
            String xml;
            if (operation.equals("Authentication")) {
                xml = authenticate(request);
            } else if (operation.equals("GetData")) {
                xml = getData(request);
            } else {
                xml = logDocketSearch(request);
            }
            reply = xml.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            contentType = "text/plain; charset=utf-8";
            reply = ("Bad request: " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream body = exchange.getResponseBody();
        body.write(reply);
        body.close();
    }

    private static Document parse(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Fatal errors throw; nothing is printed.
        builder.setErrorHandler(new DefaultHandler());
        Document document = builder.parse(new ByteArrayInputStream(bytes.toByteArray()));
        Element root = document.getDocumentElement();
        if (!"Envelope".equals(root.getLocalName()) || !NS_SOAP.equals(root.getNamespaceURI())) {
            throw new IllegalArgumentException("not a SOAP envelope");
        }
        return document;
    }

    /* The first element with this local name, whatever its prefix or namespace. */
    private static Element first(Document document, String localName) {
        NodeList found = document.getElementsByTagNameNS("*", localName);
        return found.getLength() > 0 ? (Element) found.item(0) : null;
    }

    /* The text of the first element with this local name; null when absent or i:nil="true". */
    private static String text(Document document, String localName) {
        Element element = first(document, localName);
        if (element == null || "true".equals(element.getAttributeNS(NS_XSI, "nil"))) {
            return null;
        }
        return element.getTextContent();
    }

    // ---- operations ----

    private String authenticate(Document request) {
        String username = text(request, "Username");
        String password = text(request, "UserPassword");
        String impersonate = text(request, "ImpersonateUserName");
        impersonate = impersonate == null ? "" : impersonate.trim();

        Map<String, String> user = username == null ? null : _users.get(username);
        Map<String, String> acting = user;
        String error = null;
        if (user == null || !user.get("Password").equals(password)) {
            error = "Invalid username or password";
        } else if (!impersonate.isEmpty()) {
            acting = _users.get(impersonate);
            if (!list(user.get("Permissions")).contains(PERMISSION_IMPERSONATE)) {
                error = "Impersonation not allowed";
            } else if (acting == null) {
                error = "Impersonation not allowed: unknown user '" + impersonate + "'";
            }
        }

        StringBuilder out = new StringBuilder();
        out.append("<AuthenticationResponse xmlns=\"").append(NS_TEMPURI).append("\">");
        out.append("<AuthenticationResult xmlns:a=\"").append(NS_CONTRACTS).append("\" xmlns:i=\"").append(NS_XSI).append("\">");
        writeHeader(out, error == null ? null : AUTHENTICATION_FAILED, error);
        out.append("<a:Permissions xmlns:b=\"").append(NS_ARRAYS).append("\">");
        if (error == null) {
            // The signing-in user's own permissions, so an impersonating user can still stop.
            for (String permission : list(user.get("Permissions"))) {
                element(out, "b:string", permission);
            }
        }
        out.append("</a:Permissions>");
        if (error == null) {
            element(out, "a:SecurityToken", newToken(acting.get("Username")));
        } else {
            out.append("<a:SecurityToken i:nil=\"true\"/>");
        }
        out.append("</AuthenticationResult></AuthenticationResponse>");
        return envelope(out);
    }

    private String getData(Document request) {
        Map<String, String> user = actingUser(request);
        StringBuilder out = new StringBuilder();
        out.append("<GetDataResponse xmlns=\"").append(NS_TEMPURI).append("\">");
        out.append("<GetDataResult xmlns:a=\"").append(NS_CONTRACTS).append("\" xmlns:i=\"").append(NS_XSI).append("\">");
        if (user == null) {
            writeHeader(out, AUTHENTICATION_FAILED, SESSION_EXPIRED);
        } else {
            writeHeader(out, null, null);
            Set<String> branches = new LinkedHashSet<String>(list(user.get("Branches")));
            // One section per distinct requested name, in the order asked; unknown names are ignored.
            Set<String> names = new LinkedHashSet<String>();
            Element query = first(request, "Query");
            if (query != null) {
                for (Node node = query.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element && "string".equals(node.getLocalName())) {
                        names.add(node.getTextContent().trim().toLowerCase(Locale.ROOT));
                    }
                }
            }
            for (String name : names) {
                writeSection(out, name, branches);
            }
        }
        out.append("</GetDataResult></GetDataResponse>");
        return envelope(out);
    }

    private void writeSection(StringBuilder out, String name, Set<String> branches) {
        if (name.equals("cartinnow")) {
            writeRows(out, "a:CartInNow", "b:DataBranchSpec", volumes(name, branches), BRANCH_SPEC_FIELDS, NS_DATA);
        } else if (name.equals("cartin7days")) {
            writeRows(out, "a:CartIn7Days", "b:DataBranchSpec", volumes(name, branches), BRANCH_SPEC_FIELDS, NS_DATA);
        } else if (name.equals("wharfstorage")) {
            writeRows(out, "a:WharfStorage", "b:DataBranchSpec", volumes(name, branches), BRANCH_SPEC_FIELDS, NS_DATA);
        } else if (name.equals("togo")) {
            writeRows(out, "a:ToGo", "b:DataToGo", rows("togo", branches), TOGO_FIELDS, NS_DATA);
        } else if (name.equals("vesselsummary")) {
            writeRows(out, "a:VesselSummary", "b:DataVesselSummary", rows("voyage", branches), VOYAGE_FIELDS, NS_DATA);
        } else if (name.equals("loadrate")) {
            writeRows(out, "a:LoadRateGangStats", "b:DataLoadRateGangStats", rows("gang", branches), GANG_FIELDS, NS_DATA);
            out.append("<a:LoadRateVesselDataPoints xmlns:b=\"").append(NS_DATA).append("\">");
            for (Map<String, String> vessel : rows("vessel", branches)) {
                out.append("<b:DataLoadRateVesselDataPoints>");
                element(out, "b:BranchCode", vessel.get("BranchCode"));
                out.append("<b:LoadRatePoints>");
                for (Map<String, String> point : _records.get("point")) {
                    if (point.get("VesselCode").equals(vessel.get("VesselCode"))) {
                        out.append("<b:DataVesselDataPoint>");
                        writeFields(out, point, POINT_FIELDS);
                        out.append("</b:DataVesselDataPoint>");
                    }
                }
                out.append("</b:LoadRatePoints>");
                element(out, "b:VesselCode", vessel.get("VesselCode"));
                out.append("</b:DataLoadRateVesselDataPoints>");
            }
            out.append("</a:LoadRateVesselDataPoints>");
        }
    }

    private List<Map<String, String>> volumes(String section, Set<String> branches) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows("volume", branches)) {
            if (row.get("Section").equals(section)) {
                result.add(row);
            }
        }
        return result;
    }

    private String logDocketSearch(Document request) {
        Map<String, String> user = actingUser(request);
        String query = text(request, "Query");
        query = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        String flag = text(request, "IsDocketSearch");
        boolean docketSearch = flag != null && flag.trim().equalsIgnoreCase("true");

        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        List<Map<String, String>> dockets = new ArrayList<Map<String, String>>();
        // A blank query matches nothing.
        if (user != null && !query.isEmpty()) {
            Set<String> branches = new LinkedHashSet<String>(list(user.get("Branches")));
            if (docketSearch) {
                for (Map<String, String> docket : rows("docket", branches)) {
                    if (docket.get("DocketNumber").toLowerCase(Locale.ROOT).contains(query)) {
                        dockets.add(docket);
                    }
                }
            } else {
                for (Map<String, String> log : rows("log", branches)) {
                    if (log.get("TicketNumber").toLowerCase(Locale.ROOT).contains(query)) {
                        hits.add(log);
                        Map<String, String> docket = _dockets.get(log.get("DocketJadeOIDKey"));
                        if (!dockets.contains(docket)) {
                            dockets.add(docket);
                        }
                    }
                }
            }
        }

        StringBuilder out = new StringBuilder();
        out.append("<LogDocketSearchResponse xmlns=\"").append(NS_TEMPURI).append("\">");
        out.append("<LogDocketSearchResult xmlns:a=\"").append(NS_CONTRACTS).append("\" xmlns:i=\"").append(NS_XSI).append("\">");
        if (user == null) {
            writeHeader(out, AUTHENTICATION_FAILED, SESSION_EXPIRED);
        } else {
            writeHeader(out, null, null);
        }
        // Both lists are always written, empty when nothing matched.
        out.append("<a:Dockets>");
        for (Map<String, String> docket : dockets) {
            out.append("<a:DocketLogEntity>");
            out.append("<a:Docket xmlns:b=\"").append(NS_SEARCH).append("\">");
            writeFields(out, docket, DOCKET_FIELDS);
            out.append("</a:Docket>");
            List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
            for (Map<String, String> log : _records.get("log")) {
                if (log.get("DocketJadeOIDKey").equals(docket.get("DocketJadeOIDKey"))) {
                    logs.add(log);
                }
            }
            writeRows(out, "a:Logs", "b:LogEntity", logs, LOG_FIELDS, NS_SEARCH);
            out.append("</a:DocketLogEntity>");
        }
        out.append("</a:Dockets>");
        out.append("<a:LogSearchResults>");
        for (Map<String, String> log : hits) {
            out.append("<a:LogSearchResultEntity>");
            element(out, "a:DocketJadeOIDKey", log.get("DocketJadeOIDKey"));
            element(out, "a:Log", log.get("TicketNumber"));
            out.append("</a:LogSearchResultEntity>");
        }
        out.append("</a:LogSearchResults>");
        out.append("</LogDocketSearchResult></LogDocketSearchResponse>");
        return envelope(out);
    }

    // ---- tokens ----

    private String newToken(String username) {
        long now = System.nanoTime();
        for (Iterator<Session> it = _sessions.values().iterator(); it.hasNext(); ) {
            if (expired(it.next(), now)) {
                it.remove();
            }
        }
        byte[] bytes = new byte[16];
        _random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        _sessions.put(token.toString(), new Session(username, now));
        return token.toString();
    }

    private boolean expired(Session session, long now) {
        return (now - session.issuedNanos) / 1000000L > _tokenLifetimeMillis;
    }

    /* The user a request's token acts for; null when the token is missing, unknown or expired. */
    private Map<String, String> actingUser(Document request) {
        String token = text(request, "SecurityToken");
        Session session = token == null ? null : _sessions.get(token.trim());
        if (session == null || expired(session, System.nanoTime())) {
            return null;
        }
        return _users.get(session.username);
    }

    // ---- XML writing ----

    private static String envelope(StringBuilder body) {
        return "<s:Envelope xmlns:s=\"" + NS_SOAP + "\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    /* The common header; errorType null means success with an empty error list. */
    private static void writeHeader(StringBuilder out, String errorType, String message) {
        out.append("<Header xmlns=\"").append(NS_COMMON).append("\">");
        if (errorType == null) {
            out.append("<Errors/>");
        } else {
            out.append("<Errors><Error>");
            element(out, "ErrorType", errorType);
            element(out, "Message", message);
            out.append("</Error></Errors>");
        }
        element(out, "Success", Boolean.toString(errorType == null));
        out.append("</Header>");
    }

    private static void writeRows(StringBuilder out, String list, String item, List<Map<String, String>> rows,
                                  String[] fields, String namespace) {
        out.append('<').append(list).append(" xmlns:b=\"").append(namespace).append("\">");
        for (Map<String, String> row : rows) {
            out.append('<').append(item).append('>');
            writeFields(out, row, fields);
            out.append("</").append(item).append('>');
        }
        out.append("</").append(list).append('>');
    }

    private static void writeFields(StringBuilder out, Map<String, String> row, String[] fields) {
        for (String field : fields) {
            element(out, "b:" + field, row.get(field));
        }
    }

    /* One element with escaped text; an empty or missing value is written as i:nil="true". */
    private static void element(StringBuilder out, String name, String value) {
        if (value == null || value.isEmpty()) {
            out.append('<').append(name).append(" i:nil=\"true\"/>");
            return;
        }
        out.append('<').append(name).append('>');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        out.append("</").append(name).append('>');
    }
}
