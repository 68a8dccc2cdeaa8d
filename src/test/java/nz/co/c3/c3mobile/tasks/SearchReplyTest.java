/*
 * Robolectric tests for the search reply path: SearchParser reading a canned LogDocketSearch SOAP
 * envelope into a LogDocketSearchResult, that result crossing a Parcel intact, and
 * ConnectionFactory.escapeXml. parse feeds REPLY, or an edited copy of it, to the parser as UTF-8
 * bytes. assertReply holds the field checks, so the parsed and the parcelled results meet the same
 * expectations.
 */
package nz.co.c3.c3mobile.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import nz.co.c3.c3mobile.model.search.DocketLogEntity;
import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;
import nz.co.c3.c3mobile.parsers.SearchParser;

@RunWith(RobolectricTestRunner.class)
public class SearchReplyTest {

    /**
     * Holds one failed header, one docket with one log, and one log hit. The s:, a:, b: and i:
     * prefixes are never declared, so this is well-formed only for a parser that does not resolve
     * namespaces. CartInDateTime carries milliseconds and DocketCheckDateTime does not.
     */
    private static final String REPLY = "<s:Envelope><s:Body><LogDocketSearchResponse><LogDocketSearchResult>"
            + "<Header><Errors><Error><ErrorType>AuthenticationFailed</ErrorType><Message>Session Expired</Message>"
            + "</Error></Errors><Success>false</Success></Header><a:Dockets><a:DocketLogEntity><a:Docket>"
            + "<b:DocketNumber>D1</b:DocketNumber><b:PieceCount>3</b:PieceCount><b:Volume>6.412</b:Volume>"
            + "<b:CartInDateTime>2024-05-14T07:38:05.293</b:CartInDateTime><b:Comments i:nil=\"true\"/>"
            + "<b:DocketCheckDateTime>2024-05-14T08:02:40</b:DocketCheckDateTime><b:FSCCertified>true</b:FSCCertified>"
            + "</a:Docket><a:Logs><b:LogEntity><b:TicketNumber>T1</b:TicketNumber><b:Volume>2.134</b:Volume>"
            + "<b:ReceivedDateTime>2024-05-14T07:38:05.293</b:ReceivedDateTime></b:LogEntity></a:Logs>"
            + "</a:DocketLogEntity></a:Dockets><a:LogSearchResults><a:LogSearchResultEntity>"
            + "<a:DocketJadeOIDKey>K1</a:DocketJadeOIDKey><a:Log>T1</a:Log></a:LogSearchResultEntity>"
            + "</a:LogSearchResults></LogDocketSearchResult></LogDocketSearchResponse></s:Body></s:Envelope>";

    private static LogDocketSearchResult parse() throws Exception {
        return parse(REPLY);
    }

    private static LogDocketSearchResult parse(String reply) throws Exception {
        SearchParser parser = new SearchParser();
        parser.parse(new ByteArrayInputStream(reply.getBytes("UTF-8")));
        return parser.getSearchResult();
    }

    /**
     * Parses in the default time zone, so the equality checks hold only if the parser reads times
     * in that same zone.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(text);
    }

    private static void assertReply(LogDocketSearchResult r) throws Exception {
        assertFalse(r.header.success);
        assertEquals("AuthenticationFailed", r.header.errors.get(0).errorType);
        assertEquals("Session Expired", r.header.errors.get(0).message);
        DocketLogEntity d = r.dockets.get(0);
        assertEquals("D1", d.docket.docketNumber);
        assertEquals(3, d.docket.pieceCount);
        assertEquals(6.412f, d.docket.volume, 0f);
        // The i:nil Comments element is expected as an empty string, not null.
        assertEquals("", d.docket.comments);
        assertTrue(d.docket.FSCCertified);
        assertEquals(date("2024-05-14T07:38:05.293"), d.docket.cartInDateTime);
        // A time without a fraction is expected at exactly .000 milliseconds.
        assertEquals(date("2024-05-14T08:02:40.000"), d.docket.docketCheckDateTime);
        assertEquals("T1", d.logs.get(0).ticketNumber);
        assertEquals(2.134f, d.logs.get(0).volume, 0f);
        assertEquals(date("2024-05-14T07:38:05.293"), d.logs.get(0).receivedDateTime);
        assertEquals("K1", r.logSearchResults.get(0).docketJadeOIDKey);
        assertEquals("T1", r.logSearchResults.get(0).ticketNumber);
    }

    // error header, docket, log, hit, both date formats
    @Test
    public void parserReadsHeaderDocketsLogsAndBothDateFormats() throws Exception {
        assertReply(parse());
    }

    // a fraction of seven or of two digits is read as part of a second
    @Test
    public void fractionOfAnyLengthIsPartOfASecond() throws Exception {
        // Each replace target runs into the next tag's start, so it hits one timestamp only. Seven
        // digits, .2934567, must give 293 ms, the first three digits. Two digits, .29, must give
        // 290 ms, not 29.
        LogDocketSearchResult r = parse(REPLY.replace("05.293</b:Cart", "05.2934567</b:Cart").replace("05.293</b:Rec", "05.29</b:Rec"));
        assertEquals(date("2024-05-14T07:38:05.293"), r.dockets.get(0).docket.cartInDateTime);
        assertEquals(date("2024-05-14T07:38:05.290"), r.dockets.get(0).logs.get(0).receivedDateTime);
    }

    // the whole result survives a parcel
    @Test
    public void searchResultSurvivesAParcel() throws Exception {
        LogDocketSearchResult r = parse();
        // The reply carries none of these three fields, so setting them checks that the parcel
        // keeps fields the parser does not fill.
        r.isDocketSearch = true;
        r.dockets.get(0).selectedLog = "T1";
        r.logSearchResults.get(0).isChosen = true;
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(r, 0);
        parcel.setDataPosition(0);
        // readParcelable needs a class loader that can see the result class and its nested
        // classes.
        LogDocketSearchResult back = parcel.readParcelable(getClass().getClassLoader());
        assertReply(back);
        assertTrue(back.isDocketSearch);
        assertEquals("T1", back.dockets.get(0).selectedLog);
        assertTrue(back.logSearchResults.get(0).isChosen);
    }

    // & < > " ' in a query are escaped
    @Test
    public void queryIsEscapedForXml() {
        // Each of the five characters becomes its entity exactly once; the ampersands inside the
        // produced entities are not escaped again.
        assertEquals("T1&amp;2 &lt;a&gt; &quot;b&quot; &apos;c&apos;", ConnectionFactory.escapeXml("T1&2 <a> \"b\" 'c'"));
    }
}
