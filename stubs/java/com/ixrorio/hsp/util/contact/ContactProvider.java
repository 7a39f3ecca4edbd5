// Stand-in for the platform SDK's ContactProvider.
package com.ixrorio.hsp.util.contact;

import static com.ixrorio.hsp.core.HSPServer.*;

import com.ixrorio.hsp.HSPResult;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's address book, which the stand-in takes from the data's contacts, sorted by sort ID.
 */
public final class ContactProvider {
	public interface LoadContactsCB {
		void onLoadContacts(List<Contact> contacts, HSPResult result);
	}

	private ContactProvider() {
	}

	public static void loadAllContacts(final LoadContactsCB cb) {
		loadContacts("", cb);
	}

	/** The contacts whose name contains the text, ignoring case. */
	@SuppressWarnings("unchecked")
	public static void loadContacts(final String name, final LoadContactsCB cb) {
		post(() -> {
			ArrayList<Contact> contacts = new ArrayList<Contact>();
			for (Object o : list(data, "contacts")) {
				JSONObject contact = (JSONObject) o;
				String contactName = str(contact, "name");
				if (contactName.toLowerCase().contains(name.toLowerCase())) {
					String sortId = str(contact, "sortId");
					contacts.add(new Contact(contactName, str(contact, "phone"), new ArrayList<String>(list(contact, "emails")), sortId != null ? sortId : contactName));
				}
			}
			Collections.sort(contacts, (a, b) -> a.getSortId().equals(b.getSortId()) ? a.getName().compareTo(b.getName()) : a.getSortId().compareTo(b.getSortId()));
			cb.onLoadContacts(contacts, ok());
		});
	}
}
