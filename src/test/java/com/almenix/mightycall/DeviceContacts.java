/*
 * Serves as the device's contacts provider, kept in memory. Installed under the contacts
 * authority, it stores every insert as a raw contact or a data row and answers three query shapes
 * from those two lists, with an empty cursor for any other. add writes a contact through insert,
 * so its ids follow the list sizes just as the app's own inserts do. Tests read the lists back
 * directly, for instance by mime type, and updates and deletes change nothing.
 */
package com.almenix.mightycall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address book for the tests: raw contacts and their data rows kept in memory, answering the
 * contacts list, the phones of one contact, one data row and the rows of one account the way the contacts provider does.
 */
public final class DeviceContacts extends ContentProvider {
    /**
     * Each raw contact's _ID is the list size right after it is added, so the first is 1, the
     * second 2.
     */
    public final List<ContentValues> rawContacts = new ArrayList<>();
    /**
     * Data rows are numbered the same way, independently of the raw contacts they point to.
     */
    public final List<ContentValues> data = new ArrayList<>();

    /**
     * Registering under the contacts authority routes the app's resolver calls for contacts to
     * this instance, which is returned so the test can add rows and read them back.
     */
    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact as the phone book app would: a raw contact with its name and phone rows. */
    public long add(String givenName, String familyName, String... phones) {
        // The returned id is the list size after the insert, the same value insert stores as _ID:
        // the first add returns 1, the second 2.
        insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = rawContacts.size();
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
        name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
        insert(ContactsContract.Data.CONTENT_URI, name);
        // Adds one phone row per number given; with none, the contact has only a name and the
        // phones query lists nothing for it.
        for (String phone : phones) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            insert(ContactsContract.Data.CONTENT_URI, row);
        }
        return id;
    }

    /**
     * Returns a new list holding the stored rows themselves, in insertion order; rows without a
     * mime type never match.
     */
    public List<ContentValues> rowsOfType(String mimeType) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : data) {
            if (mimeType.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        // Values are copied, so the caller's object does not receive the _ID and account keys
        // added here.
        ContentValues row = new ContentValues(values);
        if (table.equals("raw_contacts")) {
            rawContacts.add(row);
            row.put(ContactsContract.RawContacts._ID, (long) rawContacts.size());
            for (String key : new String[] {ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE}) {
                // Account name and type given as URI query parameters are kept on the raw contact
                // unless the values already hold them, which lets the account filter of the
                // contacts query match them.
                if (!row.containsKey(key) && uri.getQueryParameter(key) != null) {
                    row.put(key, uri.getQueryParameter(key));
                }
            }
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContacts.size());
        }
        if (table.equals("data")) {
            data.add(row);
            row.put(ContactsContract.Data._ID, (long) data.size());
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, data.size());
        }
        // Any other table stores nothing and answers id 0.
        return ContentUris.withAppendedId(uri, 0);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Each raw contact stands for one contact with the same id. An account type parameter
        // keeps only raw contacts of that type, and the photo is always null.
        if (path.size() == 1 && path.get(0).equals("contacts")) {
            String account = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI});
            for (ContentValues raw : rawContacts) {
                if (account == null || account.equals(raw.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE))) {
                    long id = raw.getAsLong(ContactsContract.RawContacts._ID);
                    cursor.addRow(new Object[] {id, displayName(id), null});
                }
            }
            return cursor;
        }
        if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The contact id is all the digits of the selection: "contact_id = 2" gives "2". No
            // selection lists every phone, and a selection with no digits, such as one using a ?
            // placeholder, matches none.
            String contactId = selection == null ? null : selection.replaceAll("\\D+", "");
            for (ContentValues row : rowsOfType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                String id = row.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
                if (contactId == null || contactId.equals(id)) {
                    cursor.addRow(new Object[] {id, row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER)});
                }
            }
            return cursor;
        }
        // Returns one data row by _ID. data1 to data6 carry the generic columns, so a phone row
        // gives its number in data1 and a name row its given and family names in data2 and data3;
        // absent columns come back null.
        if (path.size() == 1 && path.get(0).equals("data") && (ContactsContract.Data._ID + " = ?").equals(selection)) {
            String[] columns = {ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE, "data1", "data2", "data3", "data4", "data5", "data6"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : data) {
                // _ID is stored as a long and compared, as its string form, with the argument.
                if (selectionArgs[0].equals(row.getAsString(ContactsContract.Data._ID))) {
                    MatrixCursor.RowBuilder values = cursor.newRow();
                    for (String column : columns) {
                        values.add(row.get(column));
                    }
                }
            }
            return cursor;
        }
        // Any other shape gets an empty cursor with the requested columns, or with _id alone.
        return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
    }

    /**
     * Joins the given and family names with a space and trims the result; returns null when the
     * raw contact has no name row.
     */
    private String displayName(long rawContactId) {
        for (ContentValues row : rowsOfType(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            if (String.valueOf(rawContactId).equals(row.getAsString(ContactsContract.Data.RAW_CONTACT_ID))) {
                return (row.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME) + " "
                        + row.getAsString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)).trim();
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes and updates are ignored and report no rows changed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
