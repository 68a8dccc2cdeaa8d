package nz.co.c3.c3mobile.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import nz.co.c3.c3mobile.model.AuthenticationResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a SOAP Authentication response: the header's success flag, the security token and the
 * user's permissions. Errors are read past; AuthenticationResult keeps none.
 */
public class AuthenticationParser
{
	private static final String ns = null;

	private AuthenticationResult _authenticationResult = new AuthenticationResult();

	public AuthenticationResult getAuthenticationResult() {
		return _authenticationResult;
	}

	public void parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so names carry their prefixes, as in the other parsers.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            readElement(parser, "s:Envelope");
        } finally {
            in.close();
        }
	}

    /**
     * Walks the wrappers s:Envelope, s:Body, AuthenticationResponse, AuthenticationResult, Header
     * and a:Permissions down to the fields, skipping anything else.
     */
    private void readElement(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("s:Body") || name.equals("AuthenticationResponse")
                        || name.equals("AuthenticationResult") || name.equals("Header")
                        || name.equals("a:Permissions")) {
                	readElement(parser, name);
                } else if (name.equals("Success")) {
                	_authenticationResult.header.success = readText(parser).equalsIgnoreCase("true");
                } else if (name.equals("a:SecurityToken")) {
                	_authenticationResult.token = readText(parser);
                } else if (name.equals("b:string")) {
                	_authenticationResult.permissions.add(readText(parser));
                } else {
                    skip(parser);
                }
            }
        }
    }

    /**
     * Leaves the parser on the element's END_TAG; an empty element gives "".
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
    	String result = "";
    	if (parser.next() == XmlPullParser.TEXT) {
    		result = parser.getText();
    		parser.nextTag();
    	}
    	return result;
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    	int depth = 1;
    	while (depth != 0) {
    		switch(parser.next()) {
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
