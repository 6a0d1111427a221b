/*
 * Parses a response built from struct, member name and value elements with SAX. startElement
 * tracks struct depth and whether text belongs to a name or to a value. characters accumulates
 * member names and user fields into strings. At each closing struct in the list, endElement
 * decodes those strings into the current user, appends the user and clears the strings for the
 * next one.
 */
package com.syledor.tapatalkpro.xml;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringCodec;
import com.syledor.tapatalkpro.util.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import java.util.ArrayList;

/**
 * SAX handler that builds one UserBean for each struct nested under the member named "list" and
 * keeps them in getUsers().
 */
public class UserListXmlHandler implements ContentHandler {
	/**
	 * Counts open struct elements; endElement decrements it first, before its list checks use it.
	 */
	private int structDepth = 0;
	private boolean inUserList = false;
	private boolean inNameTag = false;
	private boolean inValueTag = false;
	private boolean inValueElement = false;
	/**
	 * Name of the member whose value is being read; the name "list" sets inUserList instead of
	 * replacing it.
	 */
	private String currentElement;
	private String currentName = null;
	private UserBean currentUser = null;
	private String displayText;
	private String displayName;
	private String userName;
	private String iconUrl;
	private String userId;
	private ArrayList<UserBean> users = new ArrayList<UserBean>();

	/** The users read so far, in list order. */
	public ArrayList<UserBean> getUsers() {
		return users;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text run in several chunks, so each field below is appended to
		// rather than replaced. A chunk that is exactly one newline is dropped.
		String thisValue = new String(ch, start, length);
		if (thisValue.equals("\n"))
			return;
		if (true == this.inNameTag) {
			if (this.currentName != null) {
				this.currentName += thisValue;
			} else {
				this.currentName = thisValue;
			}
			// The accumulated name is checked on every chunk, so a "list" split across chunks
			// still sets inUserList once it is complete.
			if (!this.currentName.equals("list")) {
				this.currentElement = this.currentName;
			} else {
				this.inUserList = true;
			}
		} else if (true == this.inValueTag) {
			if (this.currentElement != null) {
				if (this.currentElement.equals("member_count")
						|| this.currentElement.equals("guest_count")) {
					if (thisValue.trim().length() > 0) {
						Integer.parseInt(thisValue.trim());
					}

				} else if (this.inUserList != false) {
					// User fields are collected only while inside the list; other values are
					// ignored.
					if (this.currentElement.equals("icon_url")) {
						currentUser.getForumAvatarUrl();
						if (this.iconUrl != null) {
							this.iconUrl += thisValue;
						} else {
							this.iconUrl = thisValue;
						}
					} else if (this.currentElement.equals("user_name")) {

						// Tapatalk Username

						if (this.userName != null) {
							this.userName += thisValue;
						} else {
							this.userName = thisValue;
						}
					} else if (this.currentElement.equals("display_text")) {

						// Last Active

						if (this.displayText != null) {
							this.displayText += thisValue;
						} else {
							this.displayText = thisValue;
						}
					} else if (this.currentElement.equals("display_name")) {

						// Forum Username

						if (this.displayName != null) {
							this.displayName += thisValue;
						} else {
							this.displayName = thisValue;
						}
					} else if (this.currentElement.equals("topic_id")) {

					} else if (this.currentElement.equals("user_id")) {

						if (this.userId != null) {
							this.userId += thisValue;
						} else {
							this.userId = thisValue;
						}
					}
				}
			}
		}
	}

	public void endDocument() throws SAXException {

	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equals("struct")) {
			this.structDepth--;
		}

		// Each closing struct inside the list completes one user. The decoded text goes into the
		// bean, the icon URL and id are trimmed, the id is parsed with StringUtils.toInt, and the
		// strings are cleared for the next user.
		if (this.inUserList && localName.equals("struct")) {
			this.currentName = null;

			if (this.displayText != null) {
				currentUser.setLastActivity(new String(StringCodec
						.decode(this.displayText)));
			}

			if (this.displayName != null) {
				currentUser.setForumUsername(new String(StringCodec
						.decode(this.displayName)));
			}

			if (this.userName != null) {
				currentUser.setTapaUsername(new String(StringCodec
						.decodeUserName(this.userName)));
			}

			if (this.iconUrl != null) {
				currentUser.setForumAvatarUrl(this.iconUrl.trim());
			}

			if (this.userId != null) {
				currentUser.setFuid(StringUtils.toInt(this.userId.trim()));
			}
			users.add(currentUser);

			this.displayText = null;
			this.displayName = null;
			this.userName = null;
			this.iconUrl = null;
			this.userId = null;

		} else if (this.inUserList && localName.equals("array")) {
			// Example: the outer struct is at depth 1 and each user struct at depth 2. Closing a
			// user struct brings the depth back to 1 and stores that user, and closing the array
			// at depth 1 then ends the list.
			if (this.structDepth == 1) {
				this.inUserList = false;
			}

		}
	}

	public void endPrefixMapping(String prefix) throws SAXException {

	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {

	}

	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	public void setDocumentLocator(Locator locator) {

	}

	public void skippedEntity(String name) throws SAXException {

	}

	public void startDocument() throws SAXException {

	}

	public void startElement(String namespaceURI, String localName,
			String fullQualifiedName, Attributes a) throws SAXException {

		// Counted for every struct, inside the list or not.
		if (localName.equals("struct")) {
			this.structDepth++;
		}
		// Opening a name or value element switches which string characters fills. currentName is
		// reset so the next member name isn't appended to the previous one.
		if (localName.equals("name")) {
			this.currentName = null;
			this.inNameTag = true;
			this.inValueElement = false;
			return;
		} else if (localName.equals("value")) {
			this.currentName = null;
			this.inNameTag = false;
			this.inValueElement = true;
			return;
		} else if (this.inUserList && localName.equals("struct")) {
			// A struct opened while in the list starts a new user, which endElement fills when
			// that struct closes.
			currentUser = new UserBean();
		}
		// the value flag is only raised by an element nested inside <value>
		if (true == this.inValueElement) {
			this.inValueTag = true;
		}
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

}
