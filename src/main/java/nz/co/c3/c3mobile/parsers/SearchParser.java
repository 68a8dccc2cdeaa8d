package nz.co.c3.c3mobile.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nz.co.c3.c3mobile.model.search.Docket;
import nz.co.c3.c3mobile.model.search.DocketLogEntity;
import nz.co.c3.c3mobile.model.search.Header;
import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;
import nz.co.c3.c3mobile.model.search.LogEntity;
import nz.co.c3.c3mobile.model.search.LogSearchResultEntity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parses a SOAP search response into a LogDocketSearchResult. Each read method expects the
 * parser on its element's START_TAG and returns with it on the matching END_TAG. Elements it does
 * not recognise are skipped whole. State lives in one instance field, so one instance should not
 * parse two streams at once.
 */
public class SearchParser {
    /**
     * Represents the search result model to be parsed out of the SOAP response.
     */
    private LogDocketSearchResult _searchResult;

    /**
     * The namespace for the SOAP output.
     */
    private final String ns = null;

    /**
     * @return Gets the search result model.
     */
    public LogDocketSearchResult getSearchResult() {
        // Null until a LogDocketSearchResult element has been read. parse() does not reset it, so
        // parsing a second response that lacks that element still returns the earlier result.
        return _searchResult;
    }

    /*
     * Parses the response stream into the search result model.
     */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName() returns the name with its prefix, for
            // example "s:Envelope". Every tag test in this class therefore matches the literal
            // prefix the response uses. A response that binds a different prefix to the same
            // namespace would have those elements skipped.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(in, null);
            // Moves to the root start tag, passing the prolog and whitespace. readEnvelope then
            // requires that tag to be s:Envelope.
            parser.nextTag();
            readEnvelope(parser);
        } finally {
            // The stream is closed even when parsing throws, so the caller must not read from it
            // afterwards.
            in.close();
        }
    }

    private void readEnvelope(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "s:Envelope";
        // ns is null, so require() does not check the namespace. Only the event type and the
        // prefixed name are compared, and a mismatch throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // There is only 1 child we care about.
        // the s:Body
        while(parser.next() != XmlPullParser.END_TAG) {
            // Every branch below reads its element through to the matching END_TAG. Because of
            // that, the END_TAG that ends this loop is the close of s:Envelope itself. Text and
            // whitespace between children are passed over here.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if(parser.getName().equals("s:Body")) {
                readBody(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void readBody(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "s:Body";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // There is only 1 child we care about.
        // the LogDocketSearchResponse
        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // LogDocketSearchResponse
            if(parser.getName().equals("LogDocketSearchResponse")) {
                readLogDocketSearchResponse(parser);
            } else {
                skip(parser);
            }
        }

    }

    private void readLogDocketSearchResponse(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "LogDocketSearchResponse";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // There is only 1 child we care about.
        // the LogDocketSearchResult
        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // LogDocketSearchResult
            if(parser.getName().equals("LogDocketSearchResult")) {
                readLogDocketSearchResult(parser);
            } else {
                skip(parser);
            }
        }
    }

    private void readLogDocketSearchResult(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "LogDocketSearchResult";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // Create an instance of the search result.
        _searchResult = new LogDocketSearchResult();

        // There are 3 children we care about
        // the header
        // The LogSearchResults
        // the Dockets
        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String eventName = parser.getName();

            // Header
            if(eventName.equals("Header")) {
                readHeader(parser);
            }
            // Dockets
            // return back a list of dockets.
            // with logs attached.
            else if(eventName.equals("a:Dockets")) {
                readDockets(parser);
            }
            // LogSearchResults
            // this is just a ticket number.
            // and a docket jade oid key link id.
            else if(eventName.equals("a:LogSearchResults")) {
                readLogSearchResults(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Reads the response header from the soap output search section.
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readHeader(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "Header";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // A repeated Header element replaces the earlier one. Success stays false when its element
        // is absent.
        _searchResult.header = new Header();

        // The header has 2 children
        // 1. Success flag.
        // 2. Errors which is a list of operations errors.
        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            // Success flag.
            if(name.equals("Success")) {
                readSuccess(parser);
            }
            // Errors xml.
            else if(name.equals("Errors")) {
                readErrors(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Reads the success flag from the header.
     * @param parser
     */
    private void readSuccess(XmlPullParser parser) throws IOException, XmlPullParserException {
        final String tag = "Success";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        _searchResult.header.success =  readBoolean(parser);

        // This holds because readBoolean leaves the parser on the closing tag whether or not the
        // element had text.
        parser.require(XmlPullParser.END_TAG, ns, tag);
    }

    /**
     * Reads the array of errors from the xml.
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readErrors(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "Errors";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // Errors stays null when no Errors element is present. An empty Errors element gives an
        // empty list.
        _searchResult.header.errors = new ArrayList<nz.co.c3.c3mobile.model.search.Error>();

        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            // Single error in the errors list.
            if(name.equals("Error")) {
                readError(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Reads a single error from the xml.
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readError(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "Error";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        nz.co.c3.c3mobile.model.search.Error error = new nz.co.c3.c3mobile.model.search.Error();

        while(parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            // Add the error details.
            if(name.equals("ErrorType")) {
                // errorType and message stay null when their elements are missing.
                error.errorType = readErrorType(parser);
            }
            else if(name.equals("Message")) {
                error.message = readErrorMessage(parser);
            } else {
                skip(parser);
            }
        }

        _searchResult.header.errors.add(error);
    }

    /**
     * @param parser
     * @return Returns the error type from the xml response.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readErrorType(XmlPullParser parser) throws IOException, XmlPullParserException {
        final String tag = "ErrorType";
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return result;
    }

    /**
     * @param parser
     * @return Returns the error message from the xml response.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readErrorMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        final String tag = "Message";
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);

        return result;
    }

    /**
     * Reads the list of dockets from the xml response.
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readDockets(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "a:Dockets";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // Null when the response has no a:Dockets element, and empty when the element has no
        // a:DocketLogEntity children.
        _searchResult.dockets = new ArrayList<DocketLogEntity>();
        while(parser.next() != XmlPullParser.END_TAG) {
            // skip non-start tags.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String eventName = parser.getName();

            // a:DocketLogEntity
            if(eventName.equals("a:DocketLogEntity")) {
                _searchResult.dockets.add(readDocketLogEntity(parser));
            } else {
                skip(parser);
            }
        }
    }
    /*
     * Parses the DocketLogEntity object into our class model for more compile friendly purposes.
     *
     * /s:Body/LogDocketSearchResponse/LogDocketSearchResult/Dockets/DocketLogEntity
     */
    private DocketLogEntity readDocketLogEntity(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        final String tag = "a:DocketLogEntity";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // Create an instance of our docket log entity class.
        DocketLogEntity dle = new DocketLogEntity();

        // The docket log entity has 2 children.
        // 1. The Docket object.
        // 2. The Logs object.
        while (parser.next() != XmlPullParser.END_TAG) {

            // skip non-start tags.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Returns the current event's tag.
            String name = parser.getName();

            // Found the docket object.
            if (name.equals("a:Docket")) {
                dle.docket = readDocket(parser);
            }
            // Log the search results logs.
            else if(name.equals("a:Logs")) {
                dle.logs = readLogs(parser);
            } else {
                skip(parser);
            }
        }

        return dle;
    }

    /*
     * Parses the docket object into our class model for more compile friendly purposes.
     *
     * /s:Body/LogDocketSearchResponse/LogDocketSearchResult/Dockets/DocketLogEntity/Docket
     */
    private Docket readDocket(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Elements missing from the response leave their fields at the model's defaults. A
        // repeated element overwrites the earlier value.
        Docket result = new Docket();

        final String tag = "a:Docket";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // Each docket property has its own tag.
        while (parser.next() != XmlPullParser.END_TAG) {

            // skip non-start tags.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Returns the current event's tag.
            String name = parser.getName();

            // Avg sed.
            if (name.equals("b:AvgSED")) {
                // readFloat and readInt throw on non-numeric text, so one malformed number ends
                // the parse of the whole response, not just this field.
                result.avgSED = readFloat(parser);
            }
            // Branch.
            else if (name.equals("b:Branch")) {
                result.branch = readText(parser);
            }
            // Branch Code.
            else if (name.equals("b:BranchCode")) {
                result.branchCode = readText(parser);
            }
            // Carrier.
            else if (name.equals("b:Carrier")) {
                result.carrier = readText(parser);
            }
            // Cart In Date Time.
            else if (name.equals("b:CartInDateTime")) {
                // Docket dates come in two formats. CartInDateTime carries milliseconds, while the
                // other dates here do not. Reading a field with the other method changes whether
                // it parses.
                result.cartInDateTime = readDateWithMilliseconds(parser);
            }
            // Comments
            else if (name.equals("b:Comments")) {
                result.comments = readText(parser);
            }
            // Compartment
            else if (name.equals("b:Compartment")) {
                result.compartment = readText(parser);
            }
            // Docket Check Date Time
            else if (name.equals("b:DocketCheckDateTime")) {
                result.docketCheckDateTime = readDate(parser);
            }
            // Docket Jade OID Key
            else if (name.equals("b:DocketJadeOIDKey")) {
                result.docketJadeOIDKey = readText(parser);
            }
            // Docket Number
            else if (name.equals("b:DocketNumber")) {
                result.docketNumber = readText(parser);
            }
            // Exporter
            else if (name.equals("b:Exporter")) {
                result.exporter = readText(parser);
            }
            // FSC
            else if (name.equals("b:FSCCertified")) {
                result.FSCCertified = readBoolean(parser);
            }
            // Fell Date
            else if (name.equals("b:FellDate")) {
                result.fellDate = readDate(parser);
            }
            // Forest
            else if (name.equals("b:Forest")) {
                result.forest = readText(parser);
            }
            // Grade
            else if (name.equals("b:Grade")) {
                result.grade = readText(parser);
            }
            // Gross Weight
            else if (name.equals("b:GrossWeight")) {
                result.grossWeight = readFloat(parser);
            }
            // Length
            else if (name.equals("b:Length")) {
                result.length = readFloat(parser);
            }
            // Location
            else if (name.equals("b:Location")) {
                result.location = readText(parser);
            }
            // Log Org
            else if (name.equals("b:LogOrg")) {
                result.logOrg = readText(parser);
            }
            // Logging Contractor
            else if (name.equals("b:LoggingContractor")) {
                result.loggingContractor = readText(parser);
            }
            // Logging Crew
            else if (name.equals("b:LoggingCrew")) {
                result.loggingCrew = readText(parser);
            }
            // Net Weight
            else if (name.equals("b:NetWeight")) {
                result.netWeight = readFloat(parser);
            }
            // Piece Count
            else if (name.equals("b:PieceCount")) {
                result.pieceCount = readInt(parser);
            }
            // Scaling Date Time
            else if (name.equals("b:ScalingDateTime")) {
                result.scalingDateTime = readDate(parser);
            }
            // Spec
            else if (name.equals("b:Spec")) {
                result.spec = readText(parser);
            }
            // Species
            else if (name.equals("b:Species")) {
                result.species = readText(parser);
            }
            // Stand
            else if (name.equals("b:Stand")) {
                result.stand = readText(parser);
            }
            // Sub Supplier
            else if (name.equals("b:SubSupplier")) {
                result.subSupplier = readText(parser);
            }
            // Tare Weight
            else if (name.equals("b:TareWeight")) {
                result.tareWeight = readFloat(parser);
            }
            // Treatment
            else if (name.equals("b:Treatment")) {
                result.treatment = readText(parser);
            }
            // Truck
            else if (name.equals("b:Truck")) {
                result.truck = readText(parser);
            }
            // Trailer
            else if (name.equals("b:Trailer")) {
                result.trailer = readText(parser);
            }
            // Type
            else if (name.equals("b:Type")) {
                result.type = readText(parser);
            }
            // Volume
            else if (name.equals("b:Volume")) {
                result.volume = readFloat(parser);
            }
            // Security key
            else if (name.equals("b:dim_security_key")) {
                result.dim_security_key = readText(parser);
            } else {
                skip(parser);
            }
        }

        return result;
    }

    /*
     * Reads the list of logs linked to a docket.
     */
    private ArrayList<LogEntity> readLogs(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "a:Logs";
        parser.require(XmlPullParser.START_TAG, ns, tag);
        // The list element uses the a: prefix but its entries use b:. An empty a:Logs element
        // gives an empty list.
        ArrayList<LogEntity> logs = new ArrayList<LogEntity>();

        while(parser.next() != XmlPullParser.END_TAG) {
            // skip non-start tags.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Returns the current event's tag.
            String name = parser.getName();

            // List of LogEntity. These are linked logs.
            if (name.equals("b:LogEntity")) {
                logs.add(readLogEntity(parser));
            } else {
                skip(parser);
            }
        }

        return logs;
    }

    /**
     * Reads the LogEntity attributes from the xml response.
     * @param parser
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    private LogEntity readLogEntity(XmlPullParser parser) throws XmlPullParserException, IOException{
        LogEntity result = new LogEntity();

        final String tag = "b:LogEntity";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // Each log property has its own tag.
        while (parser.next() != XmlPullParser.END_TAG) {

            // skip non-start tags.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Returns the current event's tag.
            String name = parser.getName();

            // Add the attributes.

            // Area
            if(name.equals("b:Area")) {
                result.area = readText(parser);
            }
            // Branch
            else if(name.equals("b:Branch")) {
                result.branch = readText(parser);
            }
            // Branch Code
            else if(name.equals("b:BranchCode")) {
                result.branchCode = readText(parser);
            }
            // Docket Jade OID Key
            else if(name.equals("b:DocketJadeOIDKey")) {
                result.docketJadeOIDKey = readText(parser);
            }
            // Exporter
            else if(name.equals("b:Exporter")) {
                result.exporter = readText(parser);
            }
            // Fumigated Date Time
            else if(name.equals("b:FumigatedDateTime")) {
                // All LogEntity dates are read with milliseconds, so a value without a fraction
                // becomes null.
                result.fumigatedDateTime = readDateWithMilliseconds(parser);
            }      // Grade
            else if(name.equals("b:Grade")) {
                result.grade = readText(parser);
            }
            // Inspected Date Time
            else if(name.equals("b:InspectedDateTime")) {
                result.inspectedDateTime = readDateWithMilliseconds(parser);
            }
            // Length
            else if(name.equals("b:Length")) {
                result.length = readFloat(parser);
            }
            // Location
            else if(name.equals("b:Location")) {
                result.location = readText(parser);
            }
            // Log Condition
            else if(name.equals("b:LogCondition")) {
                result.logCondition = readText(parser);
            }
            // Log Jade OID Key
            else if(name.equals("b:LogJadeOIDKey")) {
                result.logJadeOIDKey = readText(parser);
            }
            // Log Org
            else if(name.equals("b:LogOrg")) {
                result.logOrg = readText(parser);
            }
            // Max SED
            else if(name.equals("b:MaxSED")) {
                result.maxSED = readFloat(parser);
            }
            // Mean SED
            else if(name.equals("b:MeanSED")) {
                result.meanSED = readFloat(parser);
            }
            // Min SED
            else if(name.equals("b:MinSED")) {
                result.minSED = readFloat(parser);
            }
            // Received Date Time
            else if(name.equals("b:ReceivedDateTime")) {
                result.receivedDateTime = readDateWithMilliseconds(parser);
            }
            // Released Date Time
            else if(name.equals("b:ReleasedDateTime")) {
                result.releasedDateTime = readDateWithMilliseconds(parser);
            }
            // Spec
            else if(name.equals("b:Spec")) {
                result.spec = readText(parser);
            }
            // Species
            else if(name.equals("b:Species")) {
                result.species = readText(parser);
            }
            // Sub Supplier
            else if(name.equals("b:SubSupplier")) {
                result.subSupplier = readText(parser);
            }
            // Ticket number
            else if(name.equals("b:TicketNumber")) {
                result.ticketNumber = readText(parser);
            }
            // Treatment
            else if(name.equals("b:Treatment")) {
                result.treatment = readText(parser);
            }
            // Type
            else if(name.equals("b:Type")) {
                result.type = readText(parser);
            }
            // Volume
            else if(name.equals("b:Volume")) {
                result.volume = readFloat(parser);
            }
            // Voyage
            else if(name.equals("b:Voyage")) {
                result.voyage = readText(parser);
            }
            // Weight
            else if(name.equals("b:Weight")) {
                result.weight = readFloat(parser);
            }
            // Security Key
            else if(name.equals("b:dim_security_key")) {
                result.dim_security_key = readText(parser);
            } else {
                skip(parser);
            }
        }
        return result;
    }

    /**
     * Reads the LogSearchResults linked search ids.
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readLogSearchResults(XmlPullParser parser) throws XmlPullParserException, IOException{
        final String tag = "a:LogSearchResults";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        // Null when the response has no a:LogSearchResults element, and empty when it has no
        // entries.
        _searchResult.logSearchResults = new ArrayList<LogSearchResultEntity>();
        while(parser.next() != XmlPullParser.END_TAG) {

            // skip non-start tags.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Returns the current event's tag.
            String name = parser.getName();

            // LogSearchResultEntity
            // Add these to the array list.
            if(name.equals("a:LogSearchResultEntity")) {
                _searchResult.logSearchResults.add(readLogSearchResultEntity(parser));
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Reads a single logs search result.
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private LogSearchResultEntity readLogSearchResultEntity(XmlPullParser parser) throws XmlPullParserException, IOException{
        LogSearchResultEntity result = new LogSearchResultEntity();

        final String tag = "a:LogSearchResultEntity";
        parser.require(XmlPullParser.START_TAG, ns, tag);

        while(parser.next() != XmlPullParser.END_TAG) {

            // skip non-start tags.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Returns the current event's tag.
            String name = parser.getName();

            // The log tag holds the ticket number.
            if(name.equals("a:Log")) {
                // The ticket number arrives in an element named a:Log.
                result.ticketNumber = readText(parser);
            }
            else if(name.equals("a:DocketJadeOIDKey")) {
                result.docketJadeOIDKey = readText(parser);
            } else {
                skip(parser);
            }
        }

        return result;
    }

    /**
     * @param parser
     * @return Reads a text node.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // For an empty element, next() returns END_TAG at once, so "" is returned and the parser
        // already sits on the closing tag. With text, nextTag() moves to the closing tag. Either
        // way the caller resumes from this element's END_TAG, which its next() != END_TAG loop
        // relies on.
        String result = "";

        // got to the next section.
        // then get the text.
        if(parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    /**
     * Reads the current node as a boolean value.
     * @param parser
     * @return Returns a boolean.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException{
        boolean result = false;

        if(parser.next() == XmlPullParser.TEXT) {
            String text = parser.getText();

            // true
            if(text.equalsIgnoreCase("true")) {
                result = true;
            } else {
                result = false;
            }

            parser.nextTag();
        }

        return result;
    }

    private float readFloat(XmlPullParser parser) throws IOException, XmlPullParserException {
        float result = 0f;

        // got to the next section.
        // then get the text.
        if(parser.next() == XmlPullParser.TEXT) {
            // Non-numeric text throws an unchecked NumberFormatException, and so does
            // whitespace-only content. Nothing here catches it, so the whole parse stops. An empty
            // element gives 0.
            result = Float.parseFloat(parser.getText());
            parser.nextTag();
        }

        return result;
    }

    private int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        int result = 0;

        // got to the next section.
        // then get the text.
        if(parser.next() == XmlPullParser.TEXT) {
            // Integer.parseInt does not trim, so text such as " 12" also throws. An empty element
            // gives 0.
            result = Integer.parseInt(parser.getText());
            parser.nextTag();
        }

        return result;
    }

    /**
     * Reads a date in the correct format.
     * @param parser
     * @return Returns a date.
     */
    private Date readDate(XmlPullParser parser) throws IOException, XmlPullParserException{
        Date result = null;

        // 2013-01-04T14:03:45
        if(parser.next() == XmlPullParser.TEXT) {
            try {
                // The pattern has no fraction, and SimpleDateFormat.parse(String) stops once the
                // pattern is matched without needing to use up the whole text. So
                // "2013-01-04T14:03:45.293" still parses here, and its ".293" is dropped. The time
                // is read in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                result = formatter.parse(parser.getText());
            } catch (Exception e) {
                // Do nothing.
            } finally {
                // Runs even when the text fails to parse, so the parser still moves to the closing
                // tag and the caller's loop stays in step. A bad date gives null rather than
                // ending the whole parse.
                parser.nextTag();
            }
        }

        return result;
    }

    /**
     * Reads a date in the correct format.
     * @param parser
     * @return Returns a date.
     */
    private Date readDateWithMilliseconds(XmlPullParser parser) throws IOException, XmlPullParserException{
        Date result = null;

        // 2012-11-27T09:26:17.293
        if(parser.next() == XmlPullParser.TEXT) {
            try {
                // Here the fraction is required. "2013-01-04T14:03:45" with no milliseconds
                // throws, the exception is caught, and null is returned. SSS reads the digits as a
                // count of milliseconds, so the fraction is first padded or cut to three digits:
                // ".29" gives 290 ms and ".2934567" gives 293 ms.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                result = formatter.parse(parser.getText().replaceFirst("\\.(\\d+)", ".$1000").replaceFirst("(\\.\\d{3})\\d*", "$1"));
            } catch (Exception e) {
                // Do nothing.
            } finally {
                // As in readDate, the closing tag is reached whether or not the text parsed, and
                // an unparseable value gives null.
                parser.nextTag();
            }
        }

        return result;
    }

    /**
     * Skips the current element and all of its children.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a START_TAG. The depth count tracks nesting, so it returns with the
        // parser on this element's matching END_TAG, and the caller's next() moves past it.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Example: for <x><y/></x> called on x, START y raises depth to 2, END y brings it back to
        // 1, and END x brings it to 0.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
