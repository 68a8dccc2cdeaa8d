/*
 * Reads an XML envelope response with a pull parser and copies its data sections into local
 * database tables. parse descends through Envelope, Body, GetDataResponse and GetDataResult, one
 * nested read method per level; each loops over child start tags and passes unrecognised ones to
 * skip. Success and error details go into the GetDataResult object that getGetDataResult returns.
 * Each data section is first read into its own list field, and its save method runs straight
 * after, so the order of sections in the XML sets the order of table writes. Every read method
 * must be entered on its element's start tag and leaves the parser on that element's end tag,
 * which the caller's loop depends on.
 */
package nz.co.c3.c3mobile.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nz.co.c3.c3mobile.model.DataBranchSpec;
import nz.co.c3.c3mobile.model.DataLoadRateGang;
import nz.co.c3.c3mobile.model.DataLoadRateVessel;
import nz.co.c3.c3mobile.model.DataToGo;
import nz.co.c3.c3mobile.model.DataVesselSummary;
import nz.co.c3.c3mobile.model.Database;
import nz.co.c3.c3mobile.model.GetDataResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetDataParser
{
	/**
	 * With a null namespace, require checks only the event type and the name. Because namespace
	 * processing is off, the name includes its prefix, so "s:Envelope" is matched as literal text.
	 */
	private static final String ns = null;
	/**
	 * Filled while parsing: header.success by readSuccess and the error list by readError. The
	 * caller reads it through getGetDataResult once parse returns.
	 */
	private GetDataResult _getDataResult = new GetDataResult();
	/**
	 * Each list holds the items of one section between its read method and its save method. The
	 * lists are not cleared, so a section that appears twice in one response is saved with both
	 * batches of items.
	 */
	private ArrayList<DataBranchSpec> _cartInNow = new ArrayList<DataBranchSpec>();
	private ArrayList<DataBranchSpec> _cartIn7Days = new ArrayList<DataBranchSpec>();
	private ArrayList<DataBranchSpec> _wharfStorage = new ArrayList<DataBranchSpec>();
	private ArrayList<DataToGo> _toGo = new ArrayList<DataToGo>();
	private ArrayList<DataVesselSummary> _voyages = new ArrayList<DataVesselSummary>();
	private ArrayList<DataLoadRateGang> _loadRateGang = new ArrayList<DataLoadRateGang>();
	private ArrayList<DataLoadRateVessel> _loadRateVessel = new ArrayList<DataLoadRateVessel>();
	
	public GetDataResult getGetDataResult() {
		return _getDataResult;
	}
	
	/**
	 * Throws if the document is malformed or its root is not s:Envelope. The stream is closed in
	 * the finally block whether parsing finishes or throws, so the caller must not reuse it.
	 */
	public void parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName returns the qualified name, for example "a:CartInNow".
            // Every comparison in this class depends on the exact prefixes s:, a: and b:, so an
            // element using a different prefix falls through to skip.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the character encoding from the input
            // itself.
            parser.setInput(in, null);
            // Moves past the XML declaration and any leading whitespace to the root start tag,
            // which readEnvelope then requires.
            parser.nextTag();
            readEnvelope(parser);
        } finally {
            in.close();
        }
	}

    private void readEnvelope(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "s:Envelope");
        // The END_TAG that ends this loop is the envelope's own. Each child is consumed entirely
        // by its reader or by skip, which leaves the parser on that child's end tag. Text and
        // whitespace events between children match neither branch and are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("s:Body")) {
                    readBody(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }
	
	private void readBody(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "s:Body");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("GetDataResponse")) {
                    readGetDataResponse(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    /**
     * Ignores everything inside GetDataResponse except GetDataResult, which holds both the header
     * and the data sections.
     */
    private void readGetDataResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "GetDataResponse");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("GetDataResult")) {
                    readGetDataResult(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    /**
     * A section that is absent from the response is neither read nor saved, so its table keeps its
     * previous rows. A section that is present replaces its table's contents, even when it has no
     * items.
     */
    private void readGetDataResult(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "GetDataResult");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("Header")) {
                	readHeader(parser);
                } else if (name.equals("a:CartInNow")) {
                	readCartInNow(parser);
                	// The save runs only after the read returns normally. If reading a section
                	// throws, that section is not written and the exception ends the whole parse.
                	saveCartInNow();
                } else if (name.equals("a:CartIn7Days")) {
                	readCartIn7Days(parser);
                	saveCartIn7Days();
                } else if (name.equals("a:WharfStorage")) {
                	readWharfStorage(parser);
                	saveWharfStorage();
                } else if (name.equals("a:ToGo")) {
                	readToGo(parser);
                	saveToGo();
                } else if (name.equals("a:VesselSummary")) {
                	readVesselSummary(parser);
                	saveVesselSummary();
                } else if (name.equals("a:LoadRateGangStats")) {
                	readLoadRateGang(parser);
                	saveLoadRateGangDetails();
                } else if (name.equals("a:LoadRateVesselDataPoints")) {
                	readLoadRateVessel(parser);
                	saveLoadRateVesselDetails();
                } else {
                    skip(parser);
                }
            }
        }
    }
	
    /**
     * Reads Success and each Error entry; other header children are skipped.
     */
    private void readHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "Header");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("Success")) {
                	readSuccess(parser);
                } else if (name.equals("Errors")) {
                	readErrors(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
	private void readSuccess(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "Success");
        // readBoolean leaves the parser on the Success end tag, for text and for an empty element
        // alike, so the require below holds in both cases.
        _getDataResult.header.success = readBoolean(parser);
        parser.require(XmlPullParser.END_TAG, ns, "Success");
	}

	private void readErrors(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "Errors");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("Error")) {
                	readError(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }
	
    /**
     * Collects one error entry from whatever ErrorType and Message children are present, in either
     * order.
     */
    private void readError(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(XmlPullParser.START_TAG, ns, "Error");
    	// Kept as "" when the child element is missing or empty, so an Error element with no
    	// children still adds the pair ("", "").
    	String errorType = "";
    	String message = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("ErrorType")) {
                	errorType = readErrorType(parser);
                } else if (name.equals("Message")) {
                	message = readErrorMessage(parser);
                } else {
                    skip(parser);
                }
            }
        }
        _getDataResult.addError(errorType, message);
    }

    private String readErrorType(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ErrorType");
        String text = readText(parser);
        // Confirms that ErrorType held nothing but text. If it had a nested element, nextTag in
        // readText would stop on that child's start tag and this check would throw.
        parser.require(XmlPullParser.END_TAG, ns, "ErrorType");
        return text;
    }
    
    private String readErrorMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "Message");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "Message");
        return text;
    }
    
    /**
     * Collects each b:DataBranchSpec under a:CartInNow into _cartInNow. saveCartInNow writes them
     * afterwards.
     */
    private void readCartInNow(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "a:CartInNow");
        // Runs as soon as the section starts, before any item is read. If an item then fails to
        // parse, the table stays empty and saveCartInNow is not reached.
        Database.getInstance().delete("cartinnow", null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("b:DataBranchSpec")) {
                	DataBranchSpec dbs = readDataBranchSpec(parser);
                	_cartInNow.add(dbs);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    private void readCartIn7Days(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "a:CartIn7Days");
        // Same pattern as readCartInNow, but for the cartin7days table and _cartIn7Days.
        Database.getInstance().delete("cartin7days", null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("b:DataBranchSpec")) {
                	DataBranchSpec dbs = readDataBranchSpec(parser);
                	_cartIn7Days.add(dbs);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    private void readWharfStorage(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "a:WharfStorage");
        // Same pattern, for the wharfstorage table and _wharfStorage.
        Database.getInstance().delete("wharfstorage", null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("b:DataBranchSpec")) {
                	DataBranchSpec dbs = readDataBranchSpec(parser);
                	_wharfStorage.add(dbs);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    private void readToGo(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "a:ToGo");
        // Same pattern, but the items are b:DataToGo and go into _toGo.
        Database.getInstance().delete("togo", null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("b:DataToGo")) {
                	DataToGo dtg = readDataToGo(parser);
                	_toGo.add(dtg);
                } else {
                    skip(parser);
                }
            }
        }
    }

    private void readVesselSummary(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "a:VesselSummary");
        // The vessel summaries go into a table named voyages, through _voyages.
        Database.getInstance().delete("voyages", null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("b:DataVesselSummary")) {
                	DataVesselSummary dvs = readDataVesselSummary(parser);
                	_voyages.add(dvs);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    private void readLoadRateGang(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "a:LoadRateGangStats");
        // The container is a:LoadRateGangStats, each item is b:DataLoadRateGangStats, and the
        // target table is loadrategang.
        Database.getInstance().delete("loadrategang", null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("b:DataLoadRateGangStats")) {
                	DataLoadRateGang dlrg = readDataLoadRateGang(parser);
                	_loadRateGang.add(dlrg);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    private void readLoadRateVessel(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "a:LoadRateVesselDataPoints");
        Database.getInstance().delete("loadratevessel", null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("b:DataLoadRateVesselDataPoints")) {
                	// Unlike the other section readers, this call returns nothing.
                	// readDataLoadRateVessel appends its rows to _loadRateVessel itself, because
                	// one element can produce many rows.
                	readDataLoadRateVessel(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    /**
     * Fields whose elements are absent keep the values the new DataBranchSpec started with. Child
     * elements may arrive in any order.
     */
    private DataBranchSpec readDataBranchSpec(XmlPullParser parser) throws XmlPullParserException, IOException {
    	DataBranchSpec result = new DataBranchSpec();
    	parser.require(XmlPullParser.START_TAG, ns, "b:DataBranchSpec");
    	while (parser.next() != XmlPullParser.END_TAG) {
    		if (parser.getEventType() == XmlPullParser.START_TAG) {
    			String name = parser.getName();
    			if (name.equals("b:BranchCode")) {
    				result.branchCode = readText(parser);
    			} else if (name.equals("b:BranchName")) {
    				result.branchName = readText(parser);
    			} else if (name.equals("b:BranchOrder")) {
    				// readInt throws NumberFormatException on text that is not a plain integer,
    				// such as "3.0". The exception is not caught, so it ends the whole parse.
    				result.branchOrder = readInt(parser);
    			} else if (name.equals("b:Grade")) {
    				result.grade = readText(parser);
    			} else if (name.equals("b:Length")) {
    				// Length and Volume are decimals. An empty element gives 0.0, and non-numeric
    				// text ends the parse.
    				result.length = readDouble(parser);
    			} else if(name.equals("b:LoggingOrgCode")) {
    				result.loggingOrgCode = readText(parser);
    			} else if(name.equals("b:PieceCount")) {
    				result.pieceCount = readInt(parser);
    			} else if(name.equals("b:Species")) {
    				result.species = readText(parser);
    			} else if(name.equals("b:SupplierCode")) {
    				result.supplierCode = readText(parser);
    			} else if(name.equals("b:SubSupplierCode")) {
    				result.subSupplierCode = readText(parser);
    			} else if(name.equals("b:Volume")) {
    				result.volume = readDouble(parser);
    			} else {
    				skip(parser);
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Reads one b:DataToGo. LoadingStarted is kept as raw text rather than parsed as a date.
     */
    private DataToGo readDataToGo(XmlPullParser parser) throws XmlPullParserException, IOException {
    	DataToGo result = new DataToGo();
    	parser.require(XmlPullParser.START_TAG, ns, "b:DataToGo");
    	while (parser.next() != XmlPullParser.END_TAG) {
    		if (parser.getEventType() == XmlPullParser.START_TAG) {
    			String name = parser.getName();
    			if (name.equals("b:BranchName")) {
    				result.branchName = readText(parser);
    			} else if (name.equals("b:BranchCode")) {
    				result.branchCode = readText(parser);
    			} else if (name.equals("b:BranchOrder")) {
    				result.branchOrder = readInt(parser);
    			} else if (name.equals("b:CompanyId")) {
    				result.companyId = readInt(parser);
    			} else if (name.equals("b:Grade")) {
    				result.grade = readText(parser);
    			} else if (name.equals("b:Length")) {
    				result.length = readDouble(parser);
    			} else if(name.equals("b:Loaded")) {
    				result.loaded = readDouble(parser);
    			} else if(name.equals("b:LoadingStarted")) {
    				result.loadingStarted = readText(parser);
    			} else if(name.equals("b:Lot")) {
    				result.lot = readText(parser);
    			} else if(name.equals("b:Species")) {
    				result.species = readText(parser);
    			} else if(name.equals("b:SupplierCode")) {
    				result.supplierCode = readText(parser);
    			} else if(name.equals("b:Target")) {
    				result.target = readDouble(parser);
    			} else if(name.equals("b:ToGo")) {
    				result.togo = readDouble(parser);
    			} else if(name.equals("b:VesselCode")) {
    				result.vesselCode = readText(parser);
    			} else if (name.equals("b:VesselName")) {
    				result.vesselName = readText(parser);
    			} else {
    				skip(parser);
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Reads one b:DataLoadRateGangStats. GangId is the only integer field; the rates and sizes are
     * doubles.
     */
    private DataLoadRateGang readDataLoadRateGang(XmlPullParser parser) throws XmlPullParserException, IOException {
    	DataLoadRateGang result = new DataLoadRateGang();
    	parser.require(XmlPullParser.START_TAG, ns, "b:DataLoadRateGangStats");
    	while (parser.next() != XmlPullParser.END_TAG) {
    		if (parser.getEventType() == XmlPullParser.START_TAG) {
    			String name = parser.getName();
    			if (name.equals("b:BranchCode")) {
    				result.branchCode = readText(parser);
    			} else if (name.equals("b:VesselCode")) {
    				result.vesselCode = readText(parser);
    			} else if (name.equals("b:GangId")) {
    				result.gangId = readInt(parser);
    			} else if (name.equals("b:GangDetails")) {
    				result.gangDetails = readText(parser);
    			} else if (name.equals("b:LoadRateLastHour")) {
    				result.loadRateLastHour = readDouble(parser);
    			} else if(name.equals("b:LoadRateAverage")) {
    				result.loadRateAvg = readDouble(parser);
    			} else if(name.equals("b:LiftsPerHour")) {
    				result.liftsPerHour = readDouble(parser);
    			} else if(name.equals("b:AverageLiftSize")) {
    				result.avgLiftSize = readDouble(parser);
    			} else if(name.equals("b:AveragePieceSize")) {
    				result.avgPieceSize = readDouble(parser);
    			} else {
    				skip(parser);
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Turns one vessel element into one row per timed data point, copying the branch and vessel
     * code onto each. The rows are built after the loop, so the codes may appear before or after
     * LoadRatePoints. A missing code is stored as "".
     */
    private void readDataLoadRateVessel(XmlPullParser parser) throws XmlPullParserException, IOException {
    	// These defaults are what each row gets when the vessel element has no BranchCode or
    	// VesselCode child.
    	String branchCode = "";
    	String vesselCode = "";
    	// Starts empty, so a vessel element without LoadRatePoints produces no rows.
    	ArrayList<VesselDataPoint> dataPoints = new ArrayList<VesselDataPoint>();
    	parser.require(XmlPullParser.START_TAG, ns, "b:DataLoadRateVesselDataPoints");
    	while (parser.next() != XmlPullParser.END_TAG) {
    		if (parser.getEventType() == XmlPullParser.START_TAG) {
    			String name = parser.getName();
    			if (name.equals("b:BranchCode")) {
    				branchCode = readText(parser);
    			} else if (name.equals("b:VesselCode")) {
    				vesselCode = readText(parser);
    			} else if (name.equals("b:LoadRatePoints")) {
    				// The list is replaced, not added to. If LoadRatePoints appeared twice, only
    				// the last one's points would be kept.
    				dataPoints = readDataLoadRateVesselDataPoints(parser);
    			} else {
    				skip(parser);
    			}
    		}
    	}
    	// Example: three points where one has unparseable time text give two rows in
    	// _loadRateVessel, and both carry the same branch and vessel code.
    	for (VesselDataPoint dataPoint : dataPoints) {
    		// A point without a readable time can't be placed on the chart, so it is left out.
    		if (dataPoint.time == null) continue;
    		DataLoadRateVessel point = new DataLoadRateVessel();
    		point.branchCode = branchCode;
    		point.vesselCode = vesselCode;
    		point.time = dataPoint.time;
    		point.loadRate = dataPoint.loadRate;
    		point.loadRateTrend = dataPoint.loadRateTrend;
    		_loadRateVessel.add(point);
    	}
    }
    
    /**
     * Collects every b:DataVesselDataPoint in order. Other children are skipped.
     */
    private ArrayList<VesselDataPoint> readDataLoadRateVesselDataPoints(XmlPullParser parser) throws XmlPullParserException, IOException {
    	ArrayList<VesselDataPoint> dataPoints = new ArrayList<VesselDataPoint>();
    	parser.require(XmlPullParser.START_TAG, ns, "b:LoadRatePoints");
    	while (parser.next() != XmlPullParser.END_TAG) {
    		if (parser.getEventType() == XmlPullParser.START_TAG) {
    			String name = parser.getName();
    			if (name.equals("b:DataVesselDataPoint")) {
    				VesselDataPoint dataPoint = readDataLoadRateVesselDataPoint(parser);
    				dataPoints.add(dataPoint);
    			} else {
    				skip(parser);
    			}
    		}
    	}
    	return dataPoints;
    }
    
    /**
     * Reads one timed point. Missing LoadRate or LoadRateTrend stay at 0.0, and a missing Time
     * stays null.
     */
    private VesselDataPoint readDataLoadRateVesselDataPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(XmlPullParser.START_TAG, ns, "b:DataVesselDataPoint");
    	VesselDataPoint dataPoint = new VesselDataPoint();
    	while (parser.next() != XmlPullParser.END_TAG) {
    		if (parser.getEventType() == XmlPullParser.START_TAG) {
    			String name = parser.getName();
    			if (name.equals("b:Time")) {
    				// readDate gives null when Time is empty or its text does not match the
    				// pattern. readDataLoadRateVessel filters those points out.
    				dataPoint.time = readDate(parser);
    			} else if (name.equals("b:LoadRate")) {
    				dataPoint.loadRate = readDouble(parser);
    			} else if (name.equals("b:LoadRateTrend")) {
    				dataPoint.loadRateTrend = readDouble(parser);
    			} else {
    				skip(parser);
    			}
    		}
    	}
    	return dataPoint;
    }
    
    /**
     * Reads one b:DataVesselSummary. The three date-time fields are kept as raw text.
     */
    private DataVesselSummary readDataVesselSummary(XmlPullParser parser) throws XmlPullParserException, IOException {
    	DataVesselSummary result = new DataVesselSummary();
    	parser.require(XmlPullParser.START_TAG, ns, "b:DataVesselSummary");
    	while (parser.next() != XmlPullParser.END_TAG) {
    		if (parser.getEventType() == XmlPullParser.START_TAG) {
    			String name = parser.getName();
    			if (name.equals("b:AvgVol")) {
    				result.avgVol = readDouble(parser);
    			} else if (name.equals("b:BranchCode")) {
    				result.branchCode = readText(parser);
    			} else if (name.equals("b:BranchName")) {
    				result.branchName = readText(parser);
    			} else if (name.equals("b:BranchOrder")) {
    				result.branchOrder = readInt(parser);
    			} else if (name.equals("b:LoadEndDateTime")) {
    				result.loadEndDateTime = readText(parser);
    			} else if(name.equals("b:LoadRate")) {
    				result.loadRate = readDouble(parser);
    			} else if(name.equals("b:LoadStartDateTime")) {
    				result.loadStartDateTime = readText(parser);
    			} else if(name.equals("b:PieceCount")) {
    				// Read as a double here, unlike the int PieceCount in readDataBranchSpec. It
    				// is later written with Double.toString, so 12 becomes 12.0 in the SQL.
    				result.pieceCount = readDouble(parser);
    			} else if(name.equals("b:SailedDateTime")) {
    				result.sailedDateTime = readText(parser);
    			} else if(name.equals("b:StatusDescription")) {
    				result.statusDescription = readText(parser);
    			} else if (name.equals("b:TotalLots")) {
    				result.totalLots = readInt(parser);
    			} else if (name.equals("b:VesselName")) {
    				result.vesselName = readText(parser);
    			} else if (name.equals("b:Volume")) {
    				result.volume = readDouble(parser);
    			} else if (name.equals("b:VoyageCode")) {
    				result.voyageCode = readText(parser);
    			} else if (name.equals("b:Weight")) {
    				result.weight = readDouble(parser);
    			} else {
    				skip(parser);
    			}
    		}
    	}
    	return result;
    }

    /**
     * Called on a start tag. It returns the element's text and leaves the parser on the matching
     * end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
    	String result = "";
    	// For an empty element, next() already returns the end tag, so nothing more is read and ""
    	// is returned. For text, nextTag moves on to the end tag.
    	if (parser.next() == XmlPullParser.TEXT) {
    		result = parser.getText();
    		parser.nextTag();
    	}
    	return result;
    }
    
    /**
     * Empty elements give false.
     */
    private boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
    	boolean result = false;
    	if (parser.next() == XmlPullParser.TEXT) {
    		// Only the text "true", in any letter case, counts as true. Values such as "1" or
    		// "yes" read as false.
    		if (parser.getText().equalsIgnoreCase("true")) {
    			result = true;
    		} else {
    			result = false;
    		}
    		parser.nextTag();
    	}
    	return result;
    }
    
    /**
     * Empty elements give 0. Double.parseDouble throws NumberFormatException on non-numeric text,
     * and nothing here catches it.
     */
    private double readDouble(XmlPullParser parser) throws IOException, XmlPullParserException {
    	double result = 0;
    	if (parser.next() == XmlPullParser.TEXT) {
    		result = Double.parseDouble(parser.getText());
    		parser.nextTag();
    	}
    	return result;
    }
    
    /**
     * Empty elements give 0. Text with a fraction or outside the int range throws
     * NumberFormatException.
     */
    private int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
    	int result = 0;
    	if (parser.next() == XmlPullParser.TEXT) {
    		result = Integer.parseInt(parser.getText());
    		parser.nextTag();
    	}
    	return result;
    }
    
    /**
     * Unlike the other value readers, this one never throws on bad text: a missing or unreadable
     * date comes back as null.
     */
    private Date readDate(XmlPullParser parser) throws IOException, XmlPullParserException {
    	Date result = null;
    	if (parser.next() == XmlPullParser.TEXT) {
    		// A new format is made on each call and uses the device's default time zone.
    		// DateFormat.parse(String) stops at the end of the pattern, so any text after the
    		// seconds is not examined.
    		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    		try {
    			result = format.parse(parser.getText());
    		} catch (Exception ex) {
    			// ignore
    		}
    		// Outside the try, so text that fails to parse still moves the parser to the end tag.
    		parser.nextTag();
    	}
    	return result;
    }
    
    /**
     * Consumes the current element and everything inside it, leaving the parser on its end tag. It
     * must be called on a start tag, otherwise it throws IllegalStateException.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    	if (parser.getEventType() != XmlPullParser.START_TAG) {
    		throw new IllegalStateException();
    	}
    	// Depth counts the open elements. Example: for <x><y/></x>, starting on x gives depth 1,
    	// y's start raises it to 2, y's end lowers it to 1, and x's end brings it to 0 and stops
    	// the loop.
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
    
    // Doubles single quotes so text values can be embedded in SQL string literals
    private static String escapeSql(String value) {
    	// Example: it's becomes it''s. A null value is returned as null, and when concatenated
    	// into the SQL it turns into the text null inside the quotes.
    	return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Writes _cartInNow into cartinnow, one INSERT statement per item.
     */
    private void saveCartInNow() {
    	// Runs before the transaction starts, so the delete is not rolled back if an insert fails.
    	Database.getInstance().delete("cartinnow", null, null);
    	// setTransactionSuccessful is reached only when every execSQL in the loop returned without
    	// throwing. endTransaction runs in finally either way, so an exception from an insert
    	// still closes the transaction before it propagates.
    	Database.getInstance().beginTransaction();
    	try {
    		for (DataBranchSpec dbs : _cartInNow) {
    			// Text columns are wrapped in single quotes after escaping, and numeric columns
    			// are written with Integer.toString or Double.toString. The values must follow the
    			// column list in the same order.
    			String sql = "INSERT INTO cartinnow (branchCode, branchName, branchOrder, grade, length, loggingOrgCode, pieceCount, species, supplierCode, subSupplierCode, volume) VALUES ('" + 
    						escapeSql(dbs.branchCode) + "', '" +
    						escapeSql(dbs.branchName) + "', " + 
    						Integer.toString(dbs.branchOrder) + ", '" + 
    						escapeSql(dbs.grade) + "', " +
    						Double.toString(dbs.length) + ", '" +
    						escapeSql(dbs.loggingOrgCode) + "', " +
    						Integer.toString(dbs.pieceCount) + ", '" +
    						escapeSql(dbs.species) + "', '" +
    						escapeSql(dbs.supplierCode) + "', '" +
    						escapeSql(dbs.subSupplierCode) + "', " +
    						Double.toString(dbs.volume) + ");"; 
    			
    			Database.getInstance().execSQL(sql);
    		}
            Database.getInstance().setTransactionSuccessful();
    	} finally {
            Database.getInstance().endTransaction();
    	}
    }
    
    /**
     * Same as saveCartInNow, but writes _cartIn7Days into cartin7days.
     */
    private void saveCartIn7Days() {
    	Database.getInstance().delete("cartin7days", null, null);
    	Database.getInstance().beginTransaction();
    	try {
    		for (DataBranchSpec dbs : _cartIn7Days) {
    			String sql = "INSERT INTO cartin7days (branchCode, branchName, branchOrder, grade, length, loggingOrgCode, pieceCount, species, supplierCode, subSupplierCode, volume) VALUES ('" + 
    						escapeSql(dbs.branchCode) + "', '" +
    						escapeSql(dbs.branchName) + "', " + 
    						Integer.toString(dbs.branchOrder) + ", '" + 
    						escapeSql(dbs.grade) + "', " +
    						Double.toString(dbs.length) + ", '" +
    						escapeSql(dbs.loggingOrgCode) + "', " +
    						Integer.toString(dbs.pieceCount) + ", '" +
    						escapeSql(dbs.species) + "', '" +
    						escapeSql(dbs.supplierCode) + "', '" +
    						escapeSql(dbs.subSupplierCode) + "', " +
    						Double.toString(dbs.volume) + ");"; 
    			
    			Database.getInstance().execSQL(sql);
    		}
            Database.getInstance().setTransactionSuccessful();
    	} finally {
            Database.getInstance().endTransaction();
    	}
    }
    
    /**
     * Same as saveCartInNow, but writes _wharfStorage into wharfstorage.
     */
    private void saveWharfStorage() {
    	Database.getInstance().delete("wharfstorage", null, null);
    	Database.getInstance().beginTransaction();
    	try {
    		for (DataBranchSpec dbs : _wharfStorage) {
    			String sql = "INSERT INTO wharfstorage (branchCode, branchName, branchOrder, grade, length, loggingOrgCode, pieceCount, species, supplierCode, subSupplierCode, volume) VALUES ('" + 
    						escapeSql(dbs.branchCode) + "', '" +
    						escapeSql(dbs.branchName) + "', " + 
    						Integer.toString(dbs.branchOrder) + ", '" + 
    						escapeSql(dbs.grade) + "', " +
    						Double.toString(dbs.length) + ", '" +
    						escapeSql(dbs.loggingOrgCode) + "', " +
    						Integer.toString(dbs.pieceCount) + ", '" +
    						escapeSql(dbs.species) + "', '" +
    						escapeSql(dbs.supplierCode) + "', '" +
    						escapeSql(dbs.subSupplierCode) + "', " +
    						Double.toString(dbs.volume) + ");"; 
    			
    			Database.getInstance().execSQL(sql);
    		}
            Database.getInstance().setTransactionSuccessful();
    	} finally {
            Database.getInstance().endTransaction();
    	}
    }
    
    /**
     * Writes _toGo into togo. The value order below must follow the fifteen-column list.
     */
    private void saveToGo() {
    	Database.getInstance().delete("togo", null, null);
    	Database.getInstance().beginTransaction();
    	try {
    		for (DataToGo dtg : _toGo) {
    			// loadingStarted is inserted as quoted text because readDataToGo keeps it as raw
    			// text.
    			String sql = "INSERT INTO togo (branchName, branchCode, branchOrder, companyId, grade, length, loaded, loadingStarted, lot, species, supplierCode, target, togo, vesselCode, vesselName) VALUES ('" + 
    						escapeSql(dtg.branchName) + "', '" +
    						escapeSql(dtg.branchCode) + "', " + 
    						Integer.toString(dtg.branchOrder) + ", " + 
    						Integer.toString(dtg.companyId) + ", '" +
    						escapeSql(dtg.grade) + "', " +
    						Double.toString(dtg.length) + ", " +
    						Double.toString(dtg.loaded) + ", '" +
    						escapeSql(dtg.loadingStarted) + "', '" +
    						escapeSql(dtg.lot) + "', '" +
    						escapeSql(dtg.species) + "', '" +
    						escapeSql(dtg.supplierCode) + "', " +
    						Double.toString(dtg.target) + ", " +
    						Double.toString(dtg.togo) + ", '" +
    						escapeSql(dtg.vesselCode) + "', '" +
    						escapeSql(dtg.vesselName) + "'); ";
    			
    			Database.getInstance().execSQL(sql);
    		}
            Database.getInstance().setTransactionSuccessful();
    	} finally {
            Database.getInstance().endTransaction();
    	}
    }
    
    /**
     * Writes _voyages into the voyages table. Numeric and quoted text values alternate, following
     * the column list.
     */
    private void saveVesselSummary() {
    	Database.getInstance().delete("voyages", null, null);
    	Database.getInstance().beginTransaction();
    	try {
    		for (DataVesselSummary dvs : _voyages) {
    			String sql = "INSERT INTO voyages (avgVol, branchCode, branchName, branchOrder, loadEndDateTime, loadRate, loadStartDateTime, pieceCount, sailedDateTime, statusDescription, totalLots, vesselName, volume, voyageCode, weight) VALUES (" + 
    						Double.toString(dvs.avgVol) + ", '" +
    						escapeSql(dvs.branchCode) + "', '" + 
    						escapeSql(dvs.branchName) + "', " + 
    						Integer.toString(dvs.branchOrder) + ", '" + 
    						escapeSql(dvs.loadEndDateTime) + "', " +
    						Double.toString(dvs.loadRate) + ", '" +
    						escapeSql(dvs.loadStartDateTime) + "', " +
    						Double.toString(dvs.pieceCount) + ", '" +
    						escapeSql(dvs.sailedDateTime) + "', '" +
    						escapeSql(dvs.statusDescription) + "', " +
    						Integer.toString(dvs.totalLots) + ", '" +
    						escapeSql(dvs.vesselName) + "', " +
    						Double.toString(dvs.volume) + ", '" +
    						escapeSql(dvs.voyageCode) + "', " +
    						Double.toString(dvs.weight) + "); ";
    			
    			Database.getInstance().execSQL(sql);
    		}
            Database.getInstance().setTransactionSuccessful();
    	} finally {
            Database.getInstance().endTransaction();
    	}
    }
    
    /**
     * Writes _loadRateGang into loadrategang. gangId is the only integer column written here.
     */
    private void saveLoadRateGangDetails() {
    	Database.getInstance().delete("loadrategang", null, null);
    	Database.getInstance().beginTransaction();
    	try {
    		for (DataLoadRateGang dlrg : _loadRateGang) {
    			String sql = "INSERT INTO loadrategang (branchCode, vesselCode, gangId, gangDetails, loadRateLastHour, loadRateAvg, liftsPerHour, avgLiftSize, avgPieceSize) VALUES ('" + 
    						escapeSql(dlrg.branchCode) + "', '" +
    						escapeSql(dlrg.vesselCode) + "', " + 
    						Integer.toString(dlrg.gangId) + ", '" + 
    						escapeSql(dlrg.gangDetails) + "', " +
    						Double.toString(dlrg.loadRateLastHour) + ", " +
    						Double.toString(dlrg.loadRateAvg) + ", " +
    						Double.toString(dlrg.liftsPerHour) + ", " +
    						Double.toString(dlrg.avgLiftSize) + ", " +
    						Double.toString(dlrg.avgPieceSize) + "); ";
    			
    			Database.getInstance().execSQL(sql);
    		}
            Database.getInstance().setTransactionSuccessful();
    	} finally {
            Database.getInstance().endTransaction();
    	}
    }
    
    /**
     * Writes _loadRateVessel into loadratevessel, one row for each time point of each vessel.
     */
    private void saveLoadRateVesselDetails() {
    	Database.getInstance().delete("loadratevessel", null, null);
    	Database.getInstance().beginTransaction();
    	try {
    		for (DataLoadRateVessel dlrv : _loadRateVessel) {
    			String sql = "INSERT INTO loadratevessel (branchCode, vesselCode, time, loadRate, loadRateTrend) VALUES ('" + 
    						escapeSql(dlrv.branchCode) + "', '" +
    						escapeSql(dlrv.vesselCode) + "', " + 
    						dlrv.time.getTime() + ", " + 
    						Double.toString(dlrv.loadRate) + ", " +
    						Double.toString(dlrv.loadRateTrend) + "); ";
    			
    			Database.getInstance().execSQL(sql);
    		}
            Database.getInstance().setTransactionSuccessful();
    	} finally {
            Database.getInstance().endTransaction();
    	}
    }

    /**
     * Holds one point only until readDataLoadRateVessel copies it into a DataLoadRateVessel along
     * with the shared branch and vessel codes. Fields whose elements are missing keep Java
     * defaults: null for time and 0.0 for the rates.
     */
    private class VesselDataPoint {
    	public Date time;
    	public double loadRate;
    	public double loadRateTrend;
    }
}
