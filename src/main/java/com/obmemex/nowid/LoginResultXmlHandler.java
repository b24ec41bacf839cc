/*
 * SAX handler that copies a login result XML response into the shared NowIDLoginStatus singleton.
 * Text is buffered between an element's start and end, then trimmed of spaces, tabs and line
 * breaks. The end tag's qualified name is matched, ignoring case, against STATUS, NOWID,
 * NOWID_VERIFIED and FSA_BIND. The buffer is emptied after every end tag, so each element sees
 * only the text since the last start or end tag.
 */
package com.obmemex.nowid;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginResultXmlHandler extends DefaultHandler {

	private StringBuilder tagContentBuffer;
	private boolean isStartCapture;
	private NowIDLoginStatus loginStatus;
	
	public LoginResultXmlHandler() {
		super();
		tagContentBuffer = new StringBuilder();
		loginStatus = NowIDLoginStatus.getInstance();
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// Text arriving after an end tag and before the next start tag is ignored.
		if (isStartCapture) {
			if (ch != null && length > 0) {
				tagContentBuffer.append(ch, start, length);
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

		isStartCapture = true;
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
		if (isStartCapture) {
			trimContentBuffer();
		}
		
		if (name.equalsIgnoreCase("STATUS")) {
			loginStatus.setStatus(getTagContent());
			
			// Only a SUCCESS status sets the logged-in flag; any other status leaves it as it was.
			if (loginStatus.getStatus() != null && loginStatus.getStatus().equalsIgnoreCase("SUCCESS")) {
				loginStatus.setLoggedIn(true);
			}
		}
		if (name.equalsIgnoreCase("NOWID")) {
			loginStatus.setNowID(getTagContent());
		}
		if (name.equalsIgnoreCase("NOWID_VERIFIED")) {
			// Only an exact, case-sensitive "Y" counts as true.
			loginStatus.setEmailVerified(getTagContent() != null && getTagContent().equals("Y"));
		}
		if (name.equalsIgnoreCase("FSA_BIND")) {
			loginStatus.setBinded(getTagContent() != null && getTagContent().equals("Y"));
		}
		
		isStartCapture = false;
		tagContentBuffer.delete(0, tagContentBuffer.length());
	}

	
	/**
	 * Trims in place. For example, "  Y\n" gives start 2 and end 3, which leaves "Y". In an
	 * all-whitespace buffer, start stays equal to the length, so the buffer is emptied.
	 */
	private void trimContentBuffer() {
		int end = tagContentBuffer.length();
		int start = end;
		
		if (end > 0) {
			for (int i = 0; i < end; i++) {
				char ch = tagContentBuffer.charAt(i);
				if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
					start = i;
					break;
				}
			}
			
			for (int i = end - 1; i >= start; i--) {
				char ch = tagContentBuffer.charAt(i);
				if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
					end = i + 1;
					break;
				}
			}
			
			if (start >= end) {
				tagContentBuffer.delete(0, tagContentBuffer.length());
			}
			else {
				tagContentBuffer.delete(0, start);
				tagContentBuffer.delete(end - start, tagContentBuffer.length());
			}
		}
	}
	
	private String getTagContent() {
		return tagContentBuffer.toString();
	}
	
}
