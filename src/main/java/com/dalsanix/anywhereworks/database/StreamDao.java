/*
 * Reads and writes group streams in the SQLite table stream_table through a DatabaseHelper,
 * turning rows into EntityJDO objects and StreamJDO objects into rows. saveStreams stores each
 * member list in the bracketed "[a, b]" form of Arrays.toString and stores colours as a JSON
 * object holding colorCode. Every reader undoes both, stripping brackets and spaces to rebuild the
 * member list and parsing the JSON back. deactivateStream sets status to INACTIVE rather than
 * deleting, so the ACTIVE-only queries drop the row while getAllStreams and findStreamsByMembers
 * still return it. Each method opens its own database handle and closes it before returning, so
 * calls need no particular order.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;

import app.chat.SentryReporter.SentryEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public final class StreamDao {
    /**
     * Set only by the Context constructor; each method takes a fresh readable or writable database
     * from it and closes that database itself.
     */
    DatabaseHelper dbHelper;

    /**
     * Leaves dbHelper null, so any method called on an instance built this way would fail; callers
     * outside the class must pass a Context.
     */
    private StreamDao() {
    }

    public StreamDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * @return Returns ArrayList<EntityJDO> containing all the active streams
     */
    public final ArrayList<EntityJDO> getActiveStreams() {
        final ArrayList<EntityJDO> activeStreams = new ArrayList<>();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The read runs inside a transaction. setTransactionSuccessful is reached only after every
        // row converts, and endTransaction in the finally block ends the transaction either way.
        db.beginTransaction();
        final Cursor cursor = db.rawQuery("Select * from stream_table where status = 'ACTIVE' ORDER BY name COLLATE NOCASE ASC", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    final EntityJDO stream = new EntityJDO();
                    stream.setID(cursor.getString(0));
                    stream.setAccountID(cursor.getString(1));
                    stream.setName(cursor.getString(2));
                    stream.setContactActiveStatus(cursor.getString(4));
                    stream.setPhotoID(cursor.getString(6));
                    // Column 7 holds the members text as saveStreams wrote it, e.g. "[u1, u2]".
                    // Removing both brackets and all whitespace gives "u1,u2", which splits into
                    // [u1, u2]. An empty list "[]" becomes a single empty-string entry.
                    final String members = cursor.getString(7).replace("[", "");
                    final String finalMembers = members.replace("]", "");
                    final String strippedMembers = finalMembers.replaceAll("\\s", "");
                    final String[] entitys = strippedMembers.split(",");
                    final ArrayList<String> linkedContacts = new ArrayList<>(Arrays.asList(entitys));
                    stream.setLinkedContacts(linkedContacts);
                    // Boolean.valueOf yields true only for the text "true" in any case; null or
                    // any other text gives false.
                    stream.setGuestStream(Boolean.valueOf(cursor.getString(11)));
                    // The count splits the untouched text on commas, so "[u1, u2]" counts 2 and
                    // "[]" counts 1.
                    final String membersCount = cursor.getString(7);
                    final ArrayList<String> allGroupContacts = new ArrayList<>(Arrays.asList(membersCount.split(",")));
                    stream.setCount(allGroupContacts.size());
                    // Column 8 must hold a JSON object with a colorCode key. A parse failure or a
                    // missing key throws, jumps to the catch, and the method returns only the rows
                    // built before that row.
                    final JSONObject obj = new JSONObject(cursor.getString(8));
                    stream.setColorCode(obj.getString("colorCode"));
                    // Every stream row is typed COLLAB, with presence priority 5 and no presence
                    // object.
                    stream.setType(EntityJDO.EntityType.COLLAB);
                    stream.setPresencePriority(5);
                    stream.setPresenceJDO(null);
                    activeStreams.add(stream);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are reported and swallowed, so callers get a possibly partial list rather
            // than an exception.
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
        return activeStreams;
    }

    /**
     * @return Returns ArrayList<EntityJDO> containing the active streams (only public ones when isEveryoneStream),
     * otherwise limited to streams whose members contain searchTerm when it is given
     */
    public final ArrayList<EntityJDO> searchStreams(final String searchTerm, final boolean isEveryoneStream) {
        final ArrayList<EntityJDO> searchedStreams = new ArrayList<EntityJDO>();
        // Takes a writable handle even though this method only reads.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        // The public-only query has no ORDER BY, so results in Everyone mode come in table order
        // rather than sorted by name.
        if (isEveryoneStream) {
            cursor = db.rawQuery(" Select * from stream_table WHERE status = 'ACTIVE' AND is_public = 'true'", null);
        } else {
            cursor = db.rawQuery(" Select * from stream_table WHERE status = 'ACTIVE' ORDER BY name COLLATE NOCASE ASC", null);
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    final EntityJDO stream = new EntityJDO();
                    stream.setID(cursor.getString(0));
                    stream.setAccountID(cursor.getString(1));
                    // In Everyone mode, a row whose ID contains "_all" and whose name is "All
                    // hands" (in any case) is shown under the name "Everyone".
                    if (isEveryoneStream && stream.getID().contains("_all") && cursor.getString(2).equalsIgnoreCase("All hands")) {
                        stream.setName("Everyone");
                    } else {
                        stream.setName(cursor.getString(2));
                    }
                    stream.setPhotoID(cursor.getString(6));
                    stream.setContactActiveStatus(cursor.getString(4));
                    final String rawMembers = cursor.getString(7);
                    final String members = rawMembers.replace("[", "");
                    final String finalMembers = members.replace("]", "");
                    final String strippedMembers = finalMembers.replaceAll("\\s", "");
                    final String[] entitys = strippedMembers.split(",");
                    final ArrayList<String> linkedContacts = new ArrayList<String>(Arrays.asList(entitys));
                    stream.setLinkedContacts(linkedContacts);
                    stream.setGuestStream(Boolean.valueOf(cursor.getString(11)));
                    // Counted from the raw text split on commas, so "[u1, u2]" gives 2.
                    final ArrayList<String> allGroupContacts = new ArrayList<String>(Arrays.asList(rawMembers.split(",")));
                    stream.setCount(allGroupContacts.size());
                    final JSONObject obj = new JSONObject(cursor.getString(8));
                    stream.setColorCode(obj.getString("colorCode"));
                    stream.setType(EntityJDO.EntityType.COLLAB);
                    stream.setPresencePriority(5);
                    stream.setPresenceJDO(null);
                    // Everyone mode ignores searchTerm. Otherwise a null term keeps every row, and
                    // a given term keeps rows whose raw members text contains it as a
                    // case-sensitive substring, so "u1" also matches "u12".
                    if (isEveryoneStream || searchTerm == null || rawMembers.contains(searchTerm)) {
                        searchedStreams.add(stream);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
        return searchedStreams;
    }

    /**
     * Builds the same active-stream objects as getActiveStreams, keyed by ID. If two rows share an
     * ID, the later one in name order replaces the earlier one.
     */
    public final HashMap<String, EntityJDO> getStreamMap() {
        final HashMap<String, EntityJDO> streamJDOMap = new HashMap<>();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        final Cursor cursor = db.rawQuery(" Select * from stream_table WHERE status = 'ACTIVE' ORDER BY name COLLATE NOCASE ASC", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    final EntityJDO stream = new EntityJDO();
                    stream.setID(cursor.getString(0));
                    stream.setAccountID(cursor.getString(1));
                    stream.setName(cursor.getString(2));
                    stream.setContactActiveStatus(cursor.getString(4));
                    stream.setPhotoID(cursor.getString(6));
                    final String members = cursor.getString(7).replace("[", "");
                    final String finalMembers = members.replace("]", "");
                    final String strippedMembers = finalMembers.replaceAll("\\s", "");
                    final String[] entitys = strippedMembers.split(",");
                    final ArrayList<String> linkedContacts = new ArrayList<String>(Arrays.asList(entitys));
                    stream.setLinkedContacts(linkedContacts);
                    stream.setGuestStream(Boolean.valueOf(cursor.getString(11)));
                    final String membersCount = cursor.getString(7);
                    final ArrayList<String> allGroupContacts = new ArrayList<>(Arrays.asList(membersCount.split(",")));
                    stream.setCount(allGroupContacts.size());
                    final JSONObject obj = new JSONObject(cursor.getString(8));
                    stream.setColorCode(obj.getString("colorCode"));
                    stream.setType(EntityJDO.EntityType.COLLAB);
                    stream.setPresencePriority(5);
                    stream.setPresenceJDO(null);
                    streamJDOMap.put(stream.getID(), stream);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();

        return streamJDOMap;
    }

    /**
     * @return Returns ArrayList<EntityJDO> containing all the streams, active or not
     */
    public final ArrayList<EntityJDO> getAllStreams() {
        final ArrayList<EntityJDO> allStreams = new ArrayList<EntityJDO>();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        // There is no status filter, so rows set INACTIVE by deactivateStream are included.
        final Cursor cursor = db.rawQuery("Select * from stream_table ORDER BY name COLLATE NOCASE ASC", null);
        try {
            if (cursor.moveToFirst()) {

                do {
                    final EntityJDO stream = new EntityJDO();
                    stream.setID(cursor.getString(0));
                    stream.setAccountID(cursor.getString(1));
                    stream.setName(cursor.getString(2));
                    stream.setContactActiveStatus(cursor.getString(4));
                    stream.setPhotoID(cursor.getString(6));
                    final String members = cursor.getString(7).replace("[", "");
                    final String finalMembers = members.replace("]", "");
                    final String strippedMembers = finalMembers.replaceAll("\\s", "");
                    final String[] entitys = strippedMembers.split(",");
                    final ArrayList<String> linkedContacts = new ArrayList<String>(Arrays.asList(entitys));
                    stream.setLinkedContacts(linkedContacts);
                    stream.setGuestStream(Boolean.valueOf(cursor.getString(11)));
                    final String membersCount = cursor.getString(7);
                    final ArrayList<String> allGroupContacts = new ArrayList<String>(Arrays.asList(membersCount.split(",")));
                    stream.setCount(allGroupContacts.size());
                    final JSONObject obj = new JSONObject(cursor.getString(8));
                    stream.setColorCode(obj.getString("colorCode"));
                    stream.setType(EntityJDO.EntityType.COLLAB);
                    stream.setPresencePriority(5);
                    stream.setPresenceJDO(null);
                    allStreams.add(stream);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
        return allStreams;
    }

    /**
     * @param filter  Text that must appear in the stream's members
     * @param secondFilter Further text that must also appear in the stream's members
     * @return EntityJDO ArrayList of the matching streams
     */
    public final ArrayList<EntityJDO> findStreamsByMembers(String filter, String secondFilter) {
        final String dbTableColumnName = "members";
        final ArrayList<EntityJDO> streamJDOArrayList = new ArrayList<EntityJDO>();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        // Both terms are bound as parameters wrapped in %, so a row must contain both of them
        // anywhere in its members text. SQLite LIKE ignores ASCII case and treats % or _ inside a
        // term as wildcards, and a null term is concatenated as the text "null". There is no
        // status filter. With "u1" and "u2", "[u1, u2, u3]" matches and "[u1, u3]" does not.
        final Cursor cur = db.rawQuery("select distinct * from stream_table where " + dbTableColumnName + " LIKE ? and " + dbTableColumnName + " LIKE ?",
                new String[]{"%" + filter + "%", "%" + secondFilter + "%"});
        try {
            if (cur.moveToFirst()) {

                do {
                    final EntityJDO stream = new EntityJDO();
                    stream.setID(cur.getString(0));
                    stream.setAccountID(cur.getString(1));
                    stream.setName(cur.getString(2));
                    stream.setContactActiveStatus(cur.getString(4));
                    stream.setPhotoID(cur.getString(6));
                    final String members = cur.getString(7).replace("[", "");
                    final String finalMembers = members.replace("]", "");
                    final String strippedMembers = finalMembers.replaceAll("\\s", "");
                    final String[] entitys = strippedMembers.split(",");
                    final ArrayList<String> linkedContacts = new ArrayList<String>(Arrays.asList(entitys));
                    stream.setLinkedContacts(linkedContacts);
                    stream.setGuestStream(Boolean.valueOf(cur.getString(11)));
                    final String membersCount = cur.getString(7);
                    final ArrayList<String> allGroupContacts = new ArrayList<String>(Arrays.asList(membersCount.split(",")));
                    stream.setCount(allGroupContacts.size());
                    final JSONObject obj = new JSONObject(cur.getString(8));
                    stream.setColorCode(obj.getString("colorCode"));
                    stream.setType(EntityJDO.EntityType.COLLAB);
                    stream.setPresencePriority(5);
                    stream.setPresenceJDO(null);
                    streamJDOArrayList.add(stream);
                } while (cur.moveToNext());
            }
            cur.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
        return streamJDOArrayList;
    }

    /**
     * @param id The group id of the stream
     * @return EntityJDO The EntityJDO object that was found, or null
     */
    public final EntityJDO getStreamByGroupId(final String id) {
        EntityJDO userJDO = null;
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Unlike the other readers, this one opens no transaction; the finally block closes the
        // database on every path.
        try {
            final Cursor cursor = db.rawQuery("Select * from stream_table where group_id = ?", new String[]{id});
            // When no row matches, the result stays null.
            if (cursor.moveToFirst()) {
                // one object is reused for every row, so the last row wins
                userJDO = new EntityJDO();
                do {
                    userJDO.setID(cursor.getString(0));
                    userJDO.setAccountID(cursor.getString(1));
                    userJDO.setName(cursor.getString(2));
                    userJDO.setContactActiveStatus(cursor.getString(4));
                    userJDO.setPhotoID(cursor.getString(6));
                    final String members = cursor.getString(7).replace("[", "");
                    final String finalMembers = members.replace("]", "");
                    final String strippedMembers = finalMembers.replaceAll("\\s", "");
                    final String[] entitys = strippedMembers.split(",");
                    final ArrayList<String> linkedContacts = new ArrayList<String>(Arrays.asList(entitys));
                    userJDO.setLinkedContacts(linkedContacts);
                    userJDO.setGuestStream(Boolean.valueOf(cursor.getString(11)));
                    final String membersCount = cursor.getString(7);
                    final ArrayList<String> allGroupContacts = new ArrayList<String>(Arrays.asList(membersCount.split(",")));
                    userJDO.setCount(allGroupContacts.size());
                    final JSONObject obj = new JSONObject(cursor.getString(8));
                    userJDO.setColorCode(obj.getString("colorCode"));
                    userJDO.setType(EntityJDO.EntityType.COLLAB);
                    userJDO.setPresencePriority(5);
                    userJDO.setPresenceJDO(null);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // If a row fails after the object was created, the partly filled object is still
            // returned.
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
        return userJDO;
    }

    /**
     * @param allStreams The StreamJDO list that will be saved
     */

    public final void saveStreams(final List allStreams) {
        // One transaction covers the whole list. Any exception rolls back every insert, including
        // a ClassCastException for an element that is not a StreamJDO or a failure on a null
        // colorCode map.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        final ObjectMapper om = new ObjectMapper();

        try {
            // Fallback palette for streams that arrive without a colorCode; one entry is picked at
            // random for each such stream.
            final String[] colorCode = new String[]{"#ed6a78", "#2BACEF", "#00c882", "#e9599a", "#996231"};
            final Random rand = new Random();
            for (final Object object : allStreams) {
                final StreamJDO stream = (StreamJDO) object;
                final String accountID = stream.getAcctId();
                final ContentValues values = new ContentValues();
                values.put("group_id", stream.getId());
                values.put("account_id", stream.getAcctId());
                // Written in Arrays.toString form, e.g. [u1, u2], which the readers strip and
                // split.
                values.put("members", Arrays.toString(stream.getMembers().toArray()));
                values.put("description", stream.getDesc());
                values.put("photo_id", stream.getImageUrl());
                values.put("name", stream.getName());
                values.put("status", stream.getStatus());
                values.put("is_public", stream.getIsPublic());
                values.put("photo_id", stream.getImageUrl());
                // When the map carries colorCode, Jackson serializes the whole map, so any extra
                // keys are kept. Otherwise a new object holding only a random palette colour is
                // stored. Either way, every saved row has the colorCode key that the readers
                // require.
                if (stream.getColorCode().containsKey("colorCode")) {
                    final String StringfiedColorCodeJson = om.writeValueAsString(stream.getColorCode());
                    values.put("color_code", StringfiedColorCodeJson);
                } else {
                    final JSONObject colorCodeValue = new JSONObject();
                    colorCodeValue.put("colorCode", colorCode[rand.nextInt(colorCode.length)]);
                    values.put("color_code", colorCodeValue.toString());
                }
                values.put("modified_At", Long.valueOf(stream.getModifiedAt()));
                values.put("created_At", Long.valueOf(stream.getCreatedAt()));
                // Stored as "true" or "false", the text the readers pass to Boolean.valueOf.
                values.put("is_guest_stream", String.valueOf(stream.isGuestStream()));
                // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that clashes
                // on a unique key is deleted and replaced by this one instead of the insert
                // failing.
                db.insertWithOnConflict("stream_table", null, values, 5);
                stream.getName();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * @param groupId Id of the group to be deactivated
     */
    public final void deactivateStream(final String groupId) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            final ContentValues cv = new ContentValues();
            // Soft delete: the row stays in the table with status INACTIVE. It drops out of the
            // ACTIVE-only queries while getAllStreams still lists it.
            cv.put("status", "INACTIVE");
            // A groupId that matches no row updates nothing and raises no error.
            db.update("stream_table", cv, "group_id= ?", new String[]{groupId});
        } catch (Exception e) {
            SentryEvents.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
