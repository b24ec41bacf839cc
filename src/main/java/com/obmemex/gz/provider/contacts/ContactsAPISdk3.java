/*
 * Builds the contacts intents and the number lookup for platforms below ECLAIR, using the older
 * Contacts provider. addContactsByIntent copies a Contact's name, up to three phones and emails,
 * and the last postal address and organization into extras of an insert intent aimed at the People
 * table. It then starts the contact editor, either for a result or not; websites are not carried
 * over in this variant. isPhoneNumberSaved queries the Phones filter URL and reports whether any
 * row matches.
 */
package com.obmemex.gz.provider.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

import java.util.ArrayList;

public class ContactsAPISdk3 extends ContactsAPI {

    private static final String TAG = ContactsAPISdk3.class.getSimpleName();

    @Override
    public Intent getContactIntent() {
        // Picks from the People table; the chosen person's URI comes back in the result intent.
        return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
    }

    @Override
    public void addContactsByIntent(Context context, Contact contact, int actionCode) {
        Intent intent = new Intent(Intent.ACTION_INSERT);

        // The insert targets the People content URI itself instead of a MIME type.
        intent.setData(Contacts.People.CONTENT_URI);

        // name
        if (!isBlank(contact.getDisplayName())) {
            intent.putExtra("name", contact.getDisplayName());
        }
        // phone
        ArrayList<Phone> phones = contact.getPhone();
        if (phones != null) {
            int phoneSize = phones.size();
            if (phoneSize > 0) {
                for (int i = 0; i < phoneSize; i++) {
                    Phone phone = phones.get(i);
                    if (!isBlank(phone.getNumber())) {
                        // The slot follows the list index, not the count of filled numbers: with
                        // four phones where the first is blank, the second and third fill
                        // secondary_phone and tertiary_phone, phone stays unset and the fourth is
                        // dropped.
                        switch (i) {
                            case 0:
                                // Only the digits reach the extra, via getPhone; the type value is
                                // copied unchanged.
                                intent.putExtra("phone", getPhone(phone.getNumber()));
                                intent.putExtra("phone_type", phone.getType());
                                break;
                            case 1:
                                intent.putExtra("secondary_phone", getPhone(phone.getNumber()));
                                intent.putExtra("secondary_phone_type", phone.getType());
                                break;
                            case 2:
                                intent.putExtra("tertiary_phone", getPhone(phone.getNumber()));
                                intent.putExtra("tertiary_phone_type", phone.getType());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // email
        ArrayList<Email> emailList = contact.getEmail();
        if (emailList != null) {
            int emailSize = emailList.size();
            if (emailSize > 0) {
                for (int i = 0; i < emailSize; i++) {
                    Email email = emailList.get(i);
                    if (!isBlank(email.getAddress())) {
                        // Emails use the same index-to-slot rule as phones, and the address is
                        // passed unchanged.
                        switch (i) {
                            case 0:
                                intent.putExtra("email", email.getAddress());
                                intent.putExtra("email_type", email.getType());
                                break;
                            case 1:
                                intent.putExtra("secondary_email", email.getAddress());
                                intent.putExtra("secondary_email_type", email.getType());
                                break;
                            case 2:
                                intent.putExtra("tertiary_email", email.getAddress());
                                intent.putExtra("tertiary_email_type", email.getType());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // address
        ArrayList<Address> addressList = contact.getAddresses();
        if (addressList != null) {
            for (Address address : addressList) {
                // Every non-blank address writes the same two keys, so the last one in the list
                // wins.
                if (!isBlank(address.getAsString())) {
                    intent.putExtra("postal", address.getAsString());
                    intent.putExtra("postal_type", address.getType());
                }
            }
        }
        // organization
        ArrayList<Organization> organizationList = contact.getOrganizations();
        if (organizationList != null) {
            for (Organization organization : organizationList) {
                // Company and job title are tested separately, so each keeps the last non-blank
                // value found, possibly from different entries.
                if (!isBlank(organization.getOrganization())) {
                    intent.putExtra("company", organization.getOrganization());
                }
                if (!isBlank(organization.getTitle())) {
                    intent.putExtra("job_title", organization.getTitle());
                }

            }
        }

        // A non-negative request code requires context to be an Activity, since it is cast to
        // start the editor for a result; a negative code starts it without a result.
        if (actionCode >= 0) {
            ((Activity) context).startActivityForResult(intent, actionCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean isPhoneNumberSaved(ContentResolver resolver, String number) {
        boolean flag = false;
        // The number is encoded as a single path segment appended to the Phones filter URL.
        Uri lookupUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
            Uri.encode(number));
        Cursor c = resolver.query(lookupUri,
            new String[] {
                "_id", "display_name"
            }, null, null, null);
        try {
            // Any row counts as a match; only the first is read, and only for the log line.
            if (c.moveToNext()) {
                Log.d(TAG, "Phone id " + c.getLong(c.getColumnIndex("_id")) + ", name "
                           + c.getString(c.getColumnIndex("display_name")));
                flag = true;
            }
        } finally {
            // The finally block closes the cursor even when reading a column throws.
            c.close();
        }
        Log.d(TAG, "PhoneNumber " + number + " is saved " + flag);
        return flag;
    }
}
