/*
 * Turns an XML reply into a status, an error count, a submission id and a list of ValidationError
 * objects, and turns those back into JSON. parseXML fills the fields from a SubmitResult element
 * or, failing that, a SendFMCSAEmailResult element whose text is JSON; ConvertToJSON then reads
 * the same fields. The errors list is the shared state: parseXML only appends to it, so call
 * parseXML once per instance before ConvertToJSON. Both methods catch exceptions, log and report
 * them, and do not throw.
 */
package modelClasses.fmcsa;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import services.ApolloLogger;

import utils.Utils;

public class FMCSAResponse {

	private static final String TAG = "FMCSAResponse";

	/**
	 * Taken from the ErrorCount element as sent and never recomputed from errors, so it can differ
	 * from errors.size().
	 */
	private int errorCount;
	private String status;
	private String submissionId;
	/**
	 * Filled by parseXML from Broadcast but not read by ConvertToJSON, which always writes an
	 * empty string for that key.
	 */
	private String broadcast;
	private long timestamp;
	/**
	 * Starts empty; setErrors swaps in the caller's list, after which parseXML appends to that
	 * list.
	 */
	private List<ValidationError> errors = new ArrayList<>();

	public JSONObject ConvertToJSON() {
		// Stays null if construction fails, and the catch returns null as well, so callers must
		// check for null.
		JSONObject res = null;
		try {
			res = new JSONObject();
			res.put("errorCount", this.errorCount);
			res.put("status", this.status);
			res.put("submissionId", this.submissionId);
			res.put("broadcast", "");
			res.put("timestamp", this.timestamp);

			JSONArray array = new JSONArray();
			JSONObject obj;
			// One JSON object per error, in list order, with keys detail, errorType and message;
			// an empty list gives an empty array.
			for (int i = 0; i < errors.size(); i++) {
				obj = new JSONObject();
				obj.put("detail", errors.get(i).getDetail());
				obj.put("errorType", errors.get(i).getErrorType());
				obj.put("message", errors.get(i).getMessage());
				array.put(obj);
			}
			res.put("errors", array);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics("SubmitResponse.ConvertToJSON: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
			return null;
		}

		return res;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public List<ValidationError> getErrors() {
		return errors;
	}

	public String getStatus() {
		return status;
	}

	public String getSubmissionId() {
		return submissionId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Fills this object from a SOAP-style XML reply. It reads SubmitResult first and falls back to
	 * SendFMCSAEmailResult. Errors are appended and never cleared, so parsing twice doubles them.
	 * Children that are not Elements are skipped. Any exception ends parsing, is logged, and keeps
	 * the fields set so far.
	 */
	public void parseXML(final String xmlStr) {
		try {
			// Seconds since the epoch at parse time, not from the reply; integer division drops
			// milliseconds, e.g. 12,345 ms becomes 12. Setting it first keeps it even when parsing
			// later fails.
			timestamp = System.currentTimeMillis() / 1000L;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DTDs so the response cannot pull in external entities
			try {
				// Parsers that do not know this feature throw ParserConfigurationException here,
				// which is ignored so parsing proceeds with only the entity setting below.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignore) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlStr));

			final Document doc = db.parse(is);
			final NodeList nodes = doc.getElementsByTagName("SubmitResult");
			boolean foundNode = nodes != null;
			foundNode &= nodes.getLength() > 0;
			if (foundNode) {
				// Only the first SubmitResult is read; any further ones are ignored.
				final NodeList elements = nodes.item(0).getChildNodes();
				if (elements != null && elements.getLength() > 0) {
					Node obj;
					for (int i = 0; i < elements.getLength(); i++) {
						obj = elements.item(i);
						// Text nodes such as whitespace between elements are skipped.
						if (obj.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						// Tag names are matched as written, prefix included, because the factory
						// is not namespace-aware; the top-level tags here carry no prefix while
						// the error fields below use b:.
						final String tagName = ((Element) obj).getTagName();
						if (tagName.equals("Broadcast")) {
							// An empty element has no first child, so getNodeValue here throws and
							// the outer catch stops all parsing; the same holds for each field
							// read this way below.
							broadcast = obj.getFirstChild().getNodeValue();
						} else if (tagName.equals("ErrorCount")) {
							errorCount = Integer.valueOf(obj.getFirstChild().getNodeValue());
						} else if (tagName.equals("Errors")) {
							final NodeList errNodes = obj.getChildNodes();
							if (errNodes != null && errNodes.getLength() > 0) {
								NodeList errsNodes;
								Node errObj;
								for (int j = 0; j < errNodes.getLength(); j++) {
									// Each child of Errors that has children becomes one
									// ValidationError; whitespace text nodes have none and are
									// skipped.
									errsNodes = errNodes.item(j).getChildNodes();
									if (errsNodes != null && errsNodes.getLength() > 0) {
										// Fields absent from an entry stay empty, e.g. an entry
										// holding only b:Message X yields detail "", errorType ""
										// and message X.
										String detail = "", errorType = "", message = "";
										for (int k = 0; k < errsNodes.getLength(); k++) {
											errObj = errsNodes.item(k);
											if (errObj.getNodeType() != Node.ELEMENT_NODE) {
												continue;
											}
											final String err = ((Element) errObj).getTagName();
											if (err.equals("b:Detail")) {
												detail = errObj.getFirstChild().getNodeValue();
											} else if (err.equals("b:Message")) {
												message = errObj.getFirstChild().getNodeValue();
											} else if (err.equals("b:ErrorType")) {
												errorType = errObj.getFirstChild().getNodeValue();
											}
										}

										final ValidationError val = new ValidationError(detail, errorType, message);
										this.errors.add(val);
									}
								}
							}
						} else if (tagName.equals("Status")) {
							status = obj.getFirstChild().getNodeValue();
						} else if (tagName.equals("SubmissionId")) {
							submissionId = obj.getFirstChild().getNodeValue();
						}
					}
				}
			}
			else {
				// Fallback reply: the element's first child must be a text node holding JSON with
				// a numeric code and a message.
				final NodeList sendFMCSAEmailNodes = doc.getElementsByTagName("SendFMCSAEmailResult");
				if (sendFMCSAEmailNodes != null && sendFMCSAEmailNodes.getLength() > 0) {
					Node sendFMCSAEmailNode = sendFMCSAEmailNodes.item(0);

					if (sendFMCSAEmailNode != null) {
						NodeList sendFMCSAEmailChildNodes = sendFMCSAEmailNode.getChildNodes();
						if (sendFMCSAEmailChildNodes != null && sendFMCSAEmailChildNodes.getLength() > 0) {
							Node sendFMCSAEmailContentNode = sendFMCSAEmailChildNodes.item(0);

							if (sendFMCSAEmailContentNode != null && sendFMCSAEmailContentNode.getNodeType() == Node.TEXT_NODE) {
								String sendFMCSAEmailResultContent = sendFMCSAEmailContentNode.getNodeValue();

								try {
									JSONObject sendFMCSAEmailResultJSON = new JSONObject(sendFMCSAEmailResultContent);
									// A missing code becomes -1 and so counts as failure; a
									// missing message becomes Unknown Error.
									int responseCode = sendFMCSAEmailResultJSON.optInt("code", -1);
									String responseMessage = sendFMCSAEmailResultJSON.optString("message", "Unknown Error");

									// Only code 1 succeeds; e.g. code 0 with message Bad file sets
									// status to Bad file and adds one GeneralError carrying that
									// message.
									if (responseCode == 1) {
										status = "Success";
									} else {
										ValidationError genericError = new ValidationError("", "GeneralError", responseMessage);
										errors.add(genericError);
										status = responseMessage;
									}
								} catch (JSONException e) {
									status = "INVALID_JSON";
									errors.add(new ValidationError("", "JSONError", "Invalid JSON content in SendFMCSAEmailResult."));
								}
							} else {
								// Reached when the first child is not a text node, for example an
								// element or a CDATA section, which DOM types separately from
								// text.
								status = "INVALID_JSON";
								errors.add(new ValidationError("", "JSONError", "SendFMCSAEmailResult JSON content is invalid."));
							}
						} else {
							status = "MISSING_CONTENT";
							errors.add(new ValidationError("", "MissingContent", "SendFMCSAEmailResult is missing its content."));
						}
					} else {
						status = "NULL_NODE";
						errors.add(new ValidationError("", "NullNode", "SendFMCSAEmailResult node is null."));
					}
				} else {
					status = "NOT_FOUND";
					errors.add(new ValidationError("", "NotFound", "SendFMCSAEmailResult element is missing from the XML."));
				}
			}
		} catch (Exception ex) {
			// status stays null when the failure comes before any status is set, which is the only
			// sign a caller gets.
			Utils.SendErrorToFirebaseCrashlytics("FMCSAResponse.parseXML: ", ex.getMessage());
			ApolloLogger.getInstance().e(TAG, "Exception", ex);
		}
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	/**
	 * Stores the reference rather than a copy, so later parseXML calls append into the caller's
	 * list.
	 */
	public void setErrors(List<ValidationError> errors) {
		this.errors = errors;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubmissionId(String submissionId) {
		this.submissionId = submissionId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
