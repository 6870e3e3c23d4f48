/*
 * Turns server JSON responses into chat message, file transfer, contact, role, stream, account and
 * link-preview objects, and for several of them writes the result to local stores. Static methods
 * handle messages and contacts: saveChatMessages runs each entry through parseChatMessage and
 * stores messages and file transfers, saveContacts runs parseContact per entry and then replaces
 * contact methods, and saveMessagesAndGetNextMin hands raw messages to the socket handler and
 * returns a paging cursor. Instance methods share one Jackson ObjectMapper for account, contact,
 * role and stream mapping, and fetchLinkPreviews is synchronized on the instance. Most methods
 * catch their failures, log or report them, and return null, empty or partial results instead of
 * throwing.
 */
package app.chat.sync;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.FileTransferStore;
import com.dalsanix.anywhereworks.database.RoleDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AWAccountJDO;
import com.dalsanix.anywhereworks.object.AwCollection;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.api.ApiRequests;
import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat2.SocketEventHandler;
import com.drew.imaging.ImageMetadataReader;
import app.integration.IntegrationConfig;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.Metadata;
import com.drew.metadata.png.PngDirectory;
import app.preview.db.PreviewDao;
import com.drew.metadata.Directory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncDataParser {
    /**
     * Used by parseAccountCollection, parseContacts, parseStream and parseStreams; static methods
     * cannot reach it, and fetchLinkPreviews creates a separate mapper for each preview.
     */
    ObjectMapper mapper = new ObjectMapper();

    /**
     * Strips HTML to plain text, finds each substring matching Android's web URL pattern and keeps
     * those URLUtil accepts, in order of appearance, duplicates included. Any exception ends the
     * scan and returns what was found so far, possibly an empty list.
     */
    public static ArrayList extractUrls(String input) {
        ArrayList<String> result = new ArrayList<>();
        try {
            // Both CRLF and LF line breaks are replaced, so either line ending gives the same text
            // to match against.
            String inputText = Html.fromHtml(input).toString().replaceAll("(\r\n" +
                    "|\n)", "<br> ");

            Matcher matcher = Patterns.WEB_URL.matcher(inputText);
            while (matcher.find()) {
                if (URLUtil.isValidUrl(matcher.group())) {
                    result.add(matcher.group());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses a server message array and stores it; the current user id from preferences ("" when
     * unset) feeds the receiver, pin and reminder logic in parseChatMessage, and entries that
     * parse to null are skipped. The returned list is whatever was built, even when storing
     * failed. If an entry cannot be read as an object, the loop stops and nothing at all is
     * inserted.
     */
    public static ArrayList saveChatMessages(Context cntx, JSONArray conversationsMessageList) throws JSONException {
        ChatMessageJDO chatMessage;
        ArrayList<ChatMessageJDO> chatMessageList = new ArrayList<>();
        ArrayList<FileTransferMessageJDO> fileTransferMessageList = new ArrayList<>();
        String userId = new PreferenceStore(cntx).getPreferences().getString("id", "");
        {
            try {
                for (int i = 0; i < conversationsMessageList.length(); i++) {
                    chatMessage = SyncDataParser.parseChatMessage(userId, conversationsMessageList.getJSONObject(i));
                    if (chatMessage == null) continue;
                    // A multi-file message with two or more files is split: message m1 with files
                    // f1 and f2 is stored as m1,f1 and m1,f2, each a clone holding one file. With
                    // exactly one file it takes the else branch and keeps its plain id.
                    if ("multi-file-transfer".equals(chatMessage.getType()) && chatMessage.getFileJdoList().size() > 1) {
                        // one stored message per attached file
                        for (FileTransferMessageJDO fileTransferMessageJDO : chatMessage.getFileJdoList()) {
                            ChatMessageJDO chatMessageData = chatMessage.clone(chatMessage);
                            chatMessageData.setMessageID(chatMessageData.getMessageID() + "," + fileTransferMessageJDO.getFileId());
                            chatMessageData.setFileId(fileTransferMessageJDO.getFileId());
                            chatMessageData.setFileJDO(fileTransferMessageJDO);
                            fileTransferMessageList.add(fileTransferMessageJDO);
                            chatMessageList.add(chatMessageData);
                        }
                    } else {
                        chatMessageList.add(chatMessage);
                        // Only messages to which the parser attached a file contribute a file
                        // transfer row.
                        if (chatMessage.getFileJDO() != null) {
                            fileTransferMessageList.add(chatMessage.getFileJDO());
                        }
                    }
                }
                chatMessageList.size();

                ChatMessageDao messageDao = new ChatMessageDao(cntx);
                messageDao.insertMessages(chatMessageList);
                // File transfers are written only when at least one exists, and only after their
                // messages were inserted.
                if (fileTransferMessageList.size() > 0) {
                    FileTransferStore fileTransferStore = new FileTransferStore(cntx);
                    fileTransferStore.insertFileTransfers(fileTransferMessageList);
                }
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (Exception ex) {
                SentryReporter.SentryEvents.captureException(ex);
                ex.printStackTrace();
            }
        }
        return chatMessageList;
    }

    /**
     * Returns the brandId from the meta of the first integration whose appId equals
     * IntegrationConfig.APP_ID. Returns "" for a null helper, a status other than 200, a response
     * lacking ok true, data or integrations, no matching entry, or any parse failure.
     */
    public static String getBrandId(HttpHelper httpHelper) {
        if (httpHelper != null) {
            int statusCode = httpHelper.getResponseStatusCode();
            if (statusCode == 200) {
                try {
                    String response = httpHelper.getResponseData();
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.has("ok") && jsonResponse.getBoolean("ok") && jsonResponse.has("data") && jsonResponse.getJSONObject("data").has("integrations")) {
                        JSONArray integrations = jsonResponse.getJSONObject("data").getJSONArray("integrations");
                        for (int i = 0; i < integrations.length(); i++) {
                            JSONObject integrationObject = integrations.getJSONObject(i);
                            // Entries lacking appId, meta or meta.brandId are skipped rather than
                            // ending the search.
                            if (integrationObject.has("appId") && integrationObject.getString("appId").equals(IntegrationConfig.APP_ID) && integrationObject.has("meta") && integrationObject.getJSONObject("meta").has("brandId")) {
                                return integrationObject.getJSONObject("meta").getString("brandId");
                            }
                        }
                    }
                } catch (JSONException e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Builds one ChatMessageJDO from a server message, using userId for the receiver of customer
     * conversations and for the per-user pin and reminder flags. Returns null when a required
     * field is missing (convId, senderId, id, createdAt, and convType for ids without a comma) or
     * any step outside the file block throws; failures inside the file block only leave the
     * message without file data.
     */
    public static ChatMessageJDO parseChatMessage(String userId, JSONObject conversationsMessage) {
        ChatMessageJDO chatMessage = null;

        try {
            chatMessage = new ChatMessageJDO();
            chatMessage.setConversationId(conversationsMessage.getString("convId"));

            // A comma marks a staff conversation id made of two user ids. Taking the id that is
            // not the sender leaves the other party, e.g. "u1,u2" from sender "u2" gives receiver "u1".
            if (conversationsMessage.getString("convId").contains(",")) {
                chatMessage.setUserOrStream(EntityJDO.EntityType.CONTACT);
                chatMessage.setContactType(EntityJDO.ContactType.STAFF);
                chatMessage.setSenderId(conversationsMessage.getString("senderId"));
                String[] convIds = chatMessage.getConversationId().split(",", -1);
                // Splitting with limit -1 keeps empty trailing parts, so convId "u1," from sender
                // "u1" yields an empty receiver.
                chatMessage.setReceiverID(convIds[0].equals(chatMessage.getSenderId()) ? convIds[convIds.length - 1] : convIds[0]);
            } else {
                // For stream conversations the receiver is the convId itself.
                if (conversationsMessage.getString("convType").equalsIgnoreCase("stream")) {
                    chatMessage.setUserOrStream(EntityJDO.EntityType.COLLAB);
                    chatMessage.setSenderId(conversationsMessage.getString("senderId"));
                    chatMessage.setReceiverID(conversationsMessage.getString("convId"));
                } else {
                    chatMessage.setUserOrStream(EntityJDO.EntityType.CONTACT);
                    chatMessage.setContactType(EntityJDO.ContactType.CUSTOMER);
                    chatMessage.setSenderId(conversationsMessage.getString("senderId"));
                    // When convId equals the sender, the receiver is the current user, otherwise
                    // the convId; e.g. convId c9 from sender c9 gives receiver userId, while from
                    // sender s1 it gives c9.
                    chatMessage.setReceiverID(chatMessage.getConversationId().equals(chatMessage.getSenderId()) ? userId : chatMessage.getConversationId());
                }
            }

            if (conversationsMessage.has("marked")) {
                JSONObject markedObject = conversationsMessage.getJSONObject("marked");
                if (markedObject.has("reminder")) {
                    JSONArray reminderArray = markedObject.getJSONArray("reminder");
                    for (int i = 0; i < reminderArray.length(); i++) {
                        // The trimmed user id is compared case-insensitively with each reminder
                        // entry; a match sets the flag, and nothing in this loop clears it.
                        if (userId.trim().equalsIgnoreCase(reminderArray.getString(i))) {
                            chatMessage.setReminderMessage(true);
                        }
                    }
                }
            }

            chatMessage.setMessageID(conversationsMessage.getString("id"));
            chatMessage.setDateAdded(conversationsMessage.getLong("createdAt"));
            // A missing msgType becomes "unknown" and a missing status becomes "sent".
            chatMessage.setType(conversationsMessage.has("msgType") ? conversationsMessage.getString("msgType") : "unknown");
            chatMessage.setDeliveryStatus(conversationsMessage.has("status") ? conversationsMessage.getString("status") : "sent");

            // Status starts as "deleted" only for delivery status "deleted"; a msgMeta.deleted
            // value below replaces it either way, so deleted false clears it again.
            chatMessage.setStatus(chatMessage.getDeliveryStatus().equals("deleted") ? "deleted" : "");
            if (conversationsMessage.has("inboundMsgId"))
                chatMessage.setInboundMessageID(conversationsMessage.getString("inboundMsgId"));
            if (conversationsMessage.has("msgMeta") && conversationsMessage.getJSONObject("msgMeta").has("deleted"))
                chatMessage.setStatus(conversationsMessage.getJSONObject("msgMeta").getBoolean("deleted") ? "deleted" : "");
            // Keeps the marked object's JSON text as returned by getString.
            if (conversationsMessage.has("marked"))
                chatMessage.setMarked(conversationsMessage.getString("marked"));
            // Pinned is true only if the PIN array holds userId (case-insensitive, not trimmed);
            // without a PIN array it is set false, and with one that lacks the user it is left as
            // the constructor set it.
            if (conversationsMessage.has("marked") && conversationsMessage.getJSONObject("marked").has("PIN")) {
                JSONArray pinnedStatus = conversationsMessage.getJSONObject("marked").getJSONArray("PIN");

                for (int idx = 0; idx < pinnedStatus.length(); idx++) {
                    if (pinnedStatus.get(idx).toString().equalsIgnoreCase(userId)) {
                        chatMessage.setPinnedMessage(true);
                        break;
                    }
                }
            } else {
                chatMessage.setPinnedMessage(false);
            }
            // For file-transfer and quote-feed the text is msgMeta.content, or the whole msgMeta
            // JSON when content is absent; msg is ignored, and without msgMeta no text is set.
            if ("file-transfer".equals(chatMessage.getType()) || "quote-feed".equals(chatMessage.getType())) {
                if (conversationsMessage.has("msgMeta")) {
                    chatMessage.setEdited(conversationsMessage.getJSONObject("msgMeta").optBoolean("edited", false));
                    if(conversationsMessage.getJSONObject("msgMeta").has("content")){
                        chatMessage.setMessage(conversationsMessage.getJSONObject("msgMeta").getString("content"));
                    }else{
                        chatMessage.setMessage(conversationsMessage.getJSONObject("msgMeta").toString());
                    }
                }
            } else {
                if (conversationsMessage.has("msg")) {
                    chatMessage.setMessage(conversationsMessage.getString("msg"));
                }
                if (conversationsMessage.has("msgMeta")) {
                    JSONObject msgMeta = conversationsMessage.getJSONObject("msgMeta");
                    // Missing fromNumber or toNumber become "", and the full msgMeta is kept as
                    // text.
                    chatMessage.setFromContactMethod((msgMeta.has("fromNumber") ? msgMeta.getString("fromNumber") : ""));
                    chatMessage.setToContactMethod((msgMeta.has("toNumber") ? msgMeta.getString("toNumber") : ""));
                    chatMessage.setMessageMeta(msgMeta.toString());
                    if (msgMeta.has("edited"))
                        chatMessage.setEdited(msgMeta.optBoolean("edited", false));

                    // Meta type becomes cwa_note_mention for a FETCH_HIPAA_MESSAGE callback
                    // action, else aw_link_chat_transcript when attended_participants exists, else
                    // stays unset. A callbackAction without a type throws, and the outer catch
                    // then returns null.
                    if (msgMeta.has("meta") && msgMeta.getJSONObject("meta").has("callbackAction") && msgMeta.getJSONObject("meta").getJSONObject("callbackAction").getString("type").equalsIgnoreCase("FETCH_HIPAA_MESSAGE")) {
                        chatMessage.setMessageMetaType("cwa_note_mention");
                    } else if (msgMeta.has("meta") && msgMeta.getJSONObject("meta").has("attended_participants")) {
                        chatMessage.setMessageMetaType("aw_link_chat_transcript");
                    }
                }
            }

            // && binds tighter than ||, so this runs for a non-deleted file-transfer, or for a
            // multi-file-transfer that has msgMeta whatever its status.
            if (!chatMessage.getStatus().equalsIgnoreCase("deleted") && "file-transfer".equals(chatMessage.getType())
                    || "multi-file-transfer".equals(chatMessage.getType()) && conversationsMessage.has("msgMeta")) {
                // Failures in this block are only printed, so the message is still returned, just
                // without file fields.
                try {
                    ChatHelper chatHelper = new ChatHelper();
                    // A fileId directly in msgMeta means msgMeta itself describes the single file.
                    if (conversationsMessage.getJSONObject("msgMeta").has("fileId")) {
                        JSONObject fileTransferJSON = conversationsMessage.getJSONObject("msgMeta");
                        FileTransferMessageJDO fileTransferMessageJDO = ChatHelper.parseFileTransfer(chatMessage.getMessageID(), fileTransferJSON);
                        chatMessage.setFileId(fileTransferMessageJDO.getFileId());
                        chatMessage.setFileJDO(fileTransferMessageJDO);
                    } else {
                        if ("multi-file-transfer".equals(chatMessage.getType())) {
                            // Every entry of msgMeta.files is parsed and the first fills the
                            // single-file fields; an empty files array throws at get(0) and leaves
                            // the message without file data.
                            JSONArray fileList = conversationsMessage.getJSONObject("msgMeta").getJSONArray("files");
                            JSONObject items = conversationsMessage.getJSONObject("msgMeta");
                            ArrayList<FileTransferMessageJDO> fileTransferList = new ArrayList<>();
                            for (int fileIndex = 0; fileIndex < fileList.length(); fileIndex++) {
                                JSONObject file = fileList.getJSONObject(fileIndex);
                                fileTransferList.add(ChatHelper.parseFileTransfer(chatMessage.getMessageID(), file));
                            }
                            chatMessage.setFileId(fileTransferList.get(0).getFileId());
                            chatMessage.setFileJDO(fileTransferList.get(0));
                            chatMessage.setFileJdoList(fileTransferList);
                        } else {
                            // no file data in the payload: fall back to the stored message
                            ChatMessageDao chatMessageDao = new ChatMessageDao(AWApplication.appContext);
                            // The stored message's text must parse as file JSON; otherwise this
                            // throws and is caught above, and the stored text also replaces the
                            // message text.
                            ChatMessageJDO storedMessage = chatMessageDao.getMessageById(conversationsMessage.getString("id"));
                            JSONObject payload = new JSONObject(storedMessage.getMessage());
                            chatMessage.setMessage(storedMessage.getMessage());
                            FileTransferMessageJDO fileTransferMessageJDO = ChatHelper.parseFileTransfer(chatMessage.getMessageID(), payload);
                            chatMessage.setFileId(fileTransferMessageJDO.getFileId());
                            chatMessage.setFileJDO(fileTransferMessageJDO);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return chatMessage;
    }

    /**
     * Parses a file-upload response and returns the first file in data.files, or null when ok is
     * false or the array is empty. id, raw_url, title, mimeType, size, fileType and
     * raw_url_download are required; a missing one, like missing ok or data, throws JSONException
     * to the caller.
     */
    public static FileTransferMessageJDO parseFileTransfer(String fileTransferData) throws JSONException {
        JSONObject jsonObject = new JSONObject(fileTransferData);
        FileTransferMessageJDO fileTransferMessageJDO = null;
        if (jsonObject.getBoolean("ok")) {
            JSONArray filesArray = jsonObject.getJSONObject("data").getJSONArray("files");
            if (filesArray.length() > 0) {
                JSONObject fileObject = filesArray.getJSONObject(0);
                fileTransferMessageJDO = new FileTransferMessageJDO();
                fileTransferMessageJDO.setFileId(fileObject.getString("id"));
                fileTransferMessageJDO.setFileLink(fileObject.getString("raw_url"));
                fileTransferMessageJDO.setFileName(fileObject.getString("title"));
                fileTransferMessageJDO.setFileContentType(fileObject.getString("mimeType"));
                fileTransferMessageJDO.setFileSize(fileObject.getLong("size"));
                fileTransferMessageJDO.setFileType(fileObject.getString("fileType"));
                fileTransferMessageJDO.setDownloadLink(fileObject.getString("raw_url_download"));
                // Thumbnail and image info are optional, and imageInfo is stored as its JSON text.
                if (fileObject.has("img_serve_url"))
                    fileTransferMessageJDO.setThumbnail(fileObject.getString("img_serve_url"));
                if (fileObject.has("imageInfo"))
                    fileTransferMessageJDO.setFileInfo(fileObject.getJSONObject("imageInfo").toString());
            }
        }
        return fileTransferMessageJDO;
    }

    /**
     * Parses a JSON array of contacts with parseContact and stores them. Only the last element is
     * parsed with isCustomerCall, so in a customer sync customer_sync_time comes from the last
     * contact's modifiedAt. A parse failure stops the loop, but contacts collected before it are
     * still saved.
     */
    public static void saveContacts(String response, EntityJDO.ContactType contactJdo, Context context, boolean isCustomerCall) {
        ArrayList<Contact> contactList = new ArrayList<>();
        ArrayList<ContactMethod> contactMethodList = new ArrayList<>();
        try {
            JSONArray contactArray = new JSONArray(response);
            for (int i = 0; i < contactArray.length(); i++) {
                ContactCollection contactCollection = SyncDataParser.parseContact(contactArray.getJSONObject(i).toString(), contactJdo, isCustomerCall && i == contactArray.length() - 1);
                contactList.addAll(contactCollection.getContactList());
                contactMethodList.addAll(contactCollection.getContactMethodList());
            }
        } catch (JSONException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }

        ContactCollection c = new ContactCollection(contactList, contactMethodList);
        // Nothing is written if no contact was parsed or the first one is DELETED. Otherwise all
        // contacts are inserted, then the stored methods of the first contact alone are deleted,
        // and then the methods of all parsed contacts are inserted.
        if (!c.getContactList().isEmpty() && !"DELETED".equals(c.getContactList().get(0).getStatus())) {
            new ContactDao(context).insertContacts(c.getContactList());
            ArrayList<ContactMethod> list = new ContactMethodDao(context).getContactMethods(c.getContactList().get(0).getId());
            ArrayList<String> ids = new ArrayList<>();
            for (ContactMethod contactMethod : list)
                ids.add(contactMethod.getId());
            new ContactMethodDao(context).deleteContactMethods(ids);
            new ContactMethodDao(context).insertContactMethods(c.getContactMethodList());
        }
    }

    /**
     * Hands each message of a successful page to SocketEventHandler.onSocketMessage as raw text
     * with the flag true, and returns data.nextMin as the cursor for the next page. Returns null
     * for a null response, ok false, a missing or "null" nextMin, or a parse error; messages
     * handled before an error stay handled.
     */
    public static String saveMessagesAndGetNextMin(String response) {
        String nextMin = null;
        SocketEventHandler socketEventHandler = new SocketEventHandler();
        if (response != null) {
            try {
                JSONObject conversationsMessages = new JSONObject(response);
                if (conversationsMessages.getBoolean("ok")) {
                    JSONArray conversationsMessageList = conversationsMessages.getJSONObject("data").getJSONArray("messages");
                    for (int j = 0; j < conversationsMessageList.length(); j++) {
                        // A JSON null entry reads back from getString as the text "null" and is
                        // skipped.
                        if (conversationsMessageList.get(j) != null && !"null".equalsIgnoreCase(conversationsMessageList.getString(j)))
                            socketEventHandler.onSocketMessage(conversationsMessageList.getString(j), true);
                    }
                    if (conversationsMessages.getJSONObject("data").has("nextMin") && conversationsMessages.getJSONObject("data").getString("nextMin") != null
                            && !"null".equalsIgnoreCase(conversationsMessages.getJSONObject("data").getString("nextMin")))
                        nextMin = conversationsMessages.getJSONObject("data").getString("nextMin");
                }
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
        return nextMin;
    }

    /**
     * Maps one contact object and its contact methods into a ContactCollection holding exactly
     * that contact. id is required; when it or any later read fails, the error is reported and the
     * collection still holds the contact with the fields set so far and no methods.
     */
    public static ContactCollection parseContact(String contactUserObject, EntityJDO.ContactType userJdo, boolean isCustomerCall) {
        Contact contact = new Contact();
        ArrayList<ContactMethod> contactMethodArrayList = new ArrayList<ContactMethod>();
        try {
            JSONObject contactObj = new JSONObject(contactUserObject);
            contact.setId(contactObj.getString("id"));
            if (contactObj.has("firstName")) {
                contact.setFirstName(contactObj.getString("firstName"));
            } else {
                contact.setFirstName("");
            }
            // A missing lastName and the text "null" both become "".
            if (contactObj.has("lastName") && !contactObj.getString("lastName").equalsIgnoreCase(null) && !contactObj.getString("lastName").equalsIgnoreCase("null")) {
                contact.setLastName(contactObj.getString("lastName"));
            } else {
                contact.setLastName("");
            }
            // Only with isCustomerCall is the contact's modifiedAt written to preferences as
            // customer_sync_time, replacing the earlier value.
            if (isCustomerCall && contactObj.has("modifiedAt")) {
                PreferenceStore preferenceStore = new PreferenceStore(AWApplication.appContext);
                preferenceStore.getPreferences().edit().putLong("customer_sync_time", contactObj.getLong("modifiedAt")).apply();

            }

            if (contactObj.has("title") && !contactObj.getString("title").equalsIgnoreCase(null) && !contactObj.getString("title").equalsIgnoreCase("null")) {
                contact.setTitle(contactObj.getString("title"));
            } else {
                contact.setTitle("");
            }

            // status wins over deleted here, the reverse of the order used for contact methods
            // below; with neither, the status is not set.
            if (contactObj.has("status")) {
                contact.setStatus(contactObj.getString("status"));
            } else if (contactObj.has("deleted")) {
                contact.setStatus(contactObj.getBoolean("deleted") ? "DELETED" : "ACTIVE");
            }
            if (contactObj.has("scope")) {
                contact.setScope(contactObj.getString("scope"));
            }
            if (contactObj.has("photoID")) {
                contact.setPhotoID(contactObj.getString("photoID"));
            }
            // When both keys exist, photoId is read second and wins over photoID.
            if (contactObj.has("photoId")) {
                contact.setPhotoID(contactObj.getString("photoId"));
            }
            if (contactObj.has("accountID")) {
                contact.setAccountId(contactObj.getString("accountID"));
            }

            contact.setUserType(userJdo);

            // isVerified is applied only when present and not JSON null; otherwise the Contact
            // default stands.
            if (contactObj.has("isVerified") && !contactObj.isNull("isVerified")) {
                contact.setContactIsVerifiedOrNot(contactObj.getBoolean("isVerified"));
            }
            JSONArray contactMethodList = new JSONArray();
            // contactMethods is preferred and linkedContactMethods used only without it; with
            // neither, the empty array yields no methods.
            if (contactObj.has("contactMethods")) {
                contactMethodList = contactObj.getJSONArray("contactMethods");
            } else if (contactObj.has("linkedContactMethods")) {
                contactMethodList = contactObj.getJSONArray("linkedContactMethods");
            }

            ArrayList<ContactMethod> methods = new ArrayList<>();
            for (int i = 0; i < contactMethodList.length(); i++) {
                ContactMethod contactMethod = new ContactMethod();
                JSONObject contactMethodJSONObject = contactMethodList.getJSONObject(i);
                // Each method needs an id; a missing one ends the whole contact parse through the
                // catch below.
                contactMethod.setId(contactMethodJSONObject.getString("id"));
                contactMethod.setContactId(contact.getId());
                contactMethod.setType(contactMethodJSONObject.has("type") ? contactMethodJSONObject.getString("type") : "");
                contactMethod.setValue(contactMethodJSONObject.has("value") ? contactMethodJSONObject.getString("value") : "");
                contactMethod.setStatus("");
                // deleted wins over status; with neither, the status stays "".
                if (contactMethodJSONObject.has("deleted")) {
                    contactMethod.setStatus(contactMethodJSONObject.getBoolean("deleted") ? "DELETED" : "ACTIVE");
                } else if (contactMethodJSONObject.has("status")) {
                    contactMethod.setStatus(contactMethodJSONObject.getString("status"));
                }
                contactMethod.setScope(contactMethodJSONObject.has("scope") ? contactMethodJSONObject.getString("scope") : "");
                // subType falls back to title and subTypeId to typeID; with neither key the field
                // is left unset.
                if (contactMethodJSONObject.has("subType")) {
                    contactMethod.setSubType(contactMethodJSONObject.getString("subType"));
                } else if (contactMethodJSONObject.has("title")) {
                    contactMethod.setSubType(contactMethodJSONObject.getString("title"));
                }
                contactMethod.setIsPrimary(contactMethodJSONObject.has("isPrimary") ? contactMethodJSONObject.getBoolean("isPrimary") : false);
                if (contactMethodJSONObject.has("subTypeId")) {
                    contactMethod.setSubTypeId(contactMethodJSONObject.getString("subTypeId"));
                } else if (contactMethodJSONObject.has("typeID")) {
                    contactMethod.setSubTypeId(contactMethodJSONObject.getString("typeID"));
                }
                methods.add(contactMethod);
            }
            contact.setContactMethods(methods);
            contactMethodArrayList.addAll(methods);
        } catch (JSONException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
        ContactCollection c = new ContactCollection(Collections.singletonList(contact), contactMethodArrayList);

        return c;
    }

    /**
     * Collects the userId of each entry in data.roles. Returns null for a null or empty response,
     * a response that does not parse or lacks ok, or ok false; an empty list when ok is true but
     * data is absent; and the ids read so far when reading the roles fails.
     */
    public static ArrayList parseRoleUserIds(String response) {
        ArrayList<String> accountIJDOList = null;
        if (response != null && !response.equals("")) {
            JSONObject accountData = null;
            try {
                accountData = new JSONObject(response);
                boolean ok = accountData.getBoolean("ok");
                if (ok) {
                    accountIJDOList = new ArrayList<String>();
                    if (accountData.has("data")) {
                        int rolesLength = accountData.getJSONObject("data").getJSONArray("roles").length();
                        JSONArray roles = accountData.getJSONObject("data").getJSONArray("roles");
                        for (int i = 0; i < rolesLength; i++) {
                            accountIJDOList.add(roles.getJSONObject(i).getString("userId"));
                        }
                    }
                }
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
        return accountIJDOList;
    }

    /**
     * Builds light ChatMessageJDOs holding only id, sender, text, type and creation time, with ""
     * or 0 for missing keys, and stores nothing. A null or empty array gives an empty list; an
     * entry that is not an object ends parsing and keeps those before it.
     */
    public static ArrayList parseChatMessages(JSONArray messageList) {

        ArrayList<ChatMessageJDO> messages = new ArrayList<>();

        if (messageList != null && messageList.length() > 0) {
            try {
                for (int i = 0; i < messageList.length(); i++) {
                    JSONObject message = messageList.getJSONObject(i);
                    ChatMessageJDO messageJDO = new ChatMessageJDO();
                    messageJDO.setMessageID(message.has("id") ? message.getString("id") : "");
                    messageJDO.setSenderId(message.has("senderId") ? message.getString("senderId") : "");
                    messageJDO.setMessage(message.has("msg") ? message.getString("msg") : "");
                    messageJDO.setType(message.has("msgType") ? message.getString("msgType") : "");
                    messageJDO.setDateAdded(message.has("createdAt") ? message.getLong("createdAt") : 0);
                    messages.add(messageJDO);
                }
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
     * Fetches metadata for links not yet in the preview store, in batches, and saves every new
     * preview in one call at the end. synchronized makes calls on the same instance run one at a
     * time, and the caller's list is copied, never changed. URLs whose metadata is missing or
     * fails are dropped for this call, not retried.
     */
    public final synchronized void fetchLinkPreviews(Context context, ArrayList<String> links) {
        ArrayList<String> urlList = new ArrayList<>(links);
        if (urlList.size() == 0) return;
        PreviewDao previewDao = new PreviewDao(context);

        ArrayList<String> availableUrls = previewDao.findUrls(new ArrayList<>(urlList));
        // Already stored URLs are removed; if every link is stored, nothing is requested or saved.
        urlList.removeAll(availableUrls);

        if (urlList.size() != 0) {
            ArrayList<PreviewJDO> previews = new ArrayList<>();
            do {
                // request metadata in batches of at most 10 urls
                ArrayList<String> urlLists = new ArrayList<>(urlList.subList(0, urlList.size() <= 10 ? urlList.size() : 10));

                try {
                    // E.g. 23 new URLs go out as batches of 10, 10 and 3, because every URL of a
                    // batch leaves urlList before the next pass.
                    HttpHelper response = ApiRequests.postBatch(context, new JSONArray(urlLists));
                    if (response.getResponseStatusCode() == 200) {
                        String data = response.getResponseData();
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject urlJsonObject = null;
                        // data.urlMeta maps each requested URL to its metadata; without it every
                        // URL of the batch is dropped.
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            if (dataObject.has("urlMeta")) {
                                urlJsonObject = dataObject.getJSONObject("urlMeta");
                            }
                        }
                        for (String url : urlLists) {
                            try {
                                if (urlJsonObject != null && urlJsonObject.has(url)) {
                                    JSONObject urlMeta = urlJsonObject.getJSONObject(url);
                                    ObjectMapper mapper = new ObjectMapper();
                                    // A mapping failure here drops only this URL, through the
                                    // catch below.
                                    PreviewJDO previewJDO = mapper.readValue(urlMeta.toString(), PreviewJDO.class);
                                    // The requested URL is set after mapping, replacing any url
                                    // the metadata carried.
                                    previewJDO.setUrl(url);
                                    // A protocol-relative image such as //host/a.png gets an http:
                                    // prefix so it can be opened as a URL.
                                    if (previewJDO.getImage().startsWith("//")) {
                                        previewJDO.setImage("http:" + previewJDO.getImage());
                                    }

                                    if (!TextUtils.isEmpty(previewJDO.getImage())) {
                                        try {
                                            // Sizes are read only for images whose URL ends in
                                            // jpg, jpeg or png in any case; other previews are
                                            // saved without them.
                                            if (previewJDO.getImage().toLowerCase().endsWith("jpg") || previewJDO.getImage().toLowerCase().endsWith("jpeg") || previewJDO.getImage().toLowerCase().endsWith("png")) {
                                                InputStream imageStream = ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(previewJDO.getImage()).openConnection())).getInputStream();
                                                Metadata metadata;
                                                try {
                                                    // The stream is closed even when reading the
                                                    // metadata fails.
                                                    metadata = ImageMetadataReader.readMetadata(imageStream);
                                                } finally {
                                                    imageStream.close();
                                                }
                                                if (previewJDO.getImage().toLowerCase().endsWith("jpg") || previewJDO.getImage().toLowerCase().endsWith("jpeg")) {
                                                    Directory exif = metadata.getFirstDirectoryOfType(JpegDirectory.class);
                                                    if (exif != null) {
                                                        // Height and width come from fixed tags of the first
                                                        // JPEG directory, and the PNG branch uses different
                                                        // tags. A missing directory leaves the size unset,
                                                        // and a failed read is caught while the preview is
                                                        // still kept.
                                                        previewJDO.setImageHeight(exif.getInt(1));
                                                        previewJDO.setImageWidth(exif.getInt(3));
                                                    }
                                                } else if (previewJDO.getImage().toLowerCase().endsWith("png")) {
                                                    Directory exif = metadata.getFirstDirectoryOfType(PngDirectory.class);
                                                    if (exif != null) {
                                                        previewJDO.setImageHeight(exif.getInt(2));
                                                        previewJDO.setImageWidth(exif.getInt(1));
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            SentryReporter.SentryEvents.captureException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                    previews.add(previewJDO);
                                    // Each URL leaves urlList on every path, which is what ends
                                    // the do-while.
                                    urlList.remove(url);
                                } else {
                                    urlList.remove(url);
                                    continue;
                                }
                            } catch (Exception e) {
                                SentryReporter.SentryEvents.captureException(e);
                                e.printStackTrace();
                                urlList.remove(url);
                            }
                        }
                    } else {
                        // A non-200 reply or any exception drops the whole batch.
                        urlList.removeAll(urlLists);
                    }
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                    urlList.removeAll(urlLists);
                }
            } while (urlList.size() > 0);

            // Saved once after all batches; the list may be empty when no metadata was found.
            previewDao.savePreviews(previews);
        }
    }

    /**
     * Maps the text of the account and role fields through the shared mapper into one account and
     * one role, with no streams. Returns null if either field is missing or fails to map.
     */
    public final AwCollection parseAccountCollection(JSONObject responseObj) {
        AwCollection awCollection = null;
        try {
            AWAccountJDO awAccountJDO = mapper.readValue(responseObj.getString("account"), AWAccountJDO.class);
            RoleJDONew roleJDO = mapper.readValue(responseObj.getString("role"), RoleJDONew.class);
            awCollection = new AwCollection(Collections.singletonList(awAccountJDO), Collections.singletonList(roleJDO), null);
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
        return awCollection;
    }

    /**
     * Maps the bots array for BOT, otherwise the users array, into contacts through
     * ContactListTypeRef. Non-bot contacts become STAFF when their accountId equals the given one
     * and GUEST otherwise; e.g. with accountId a1, a user of a1 is STAFF and one of a2 is GUEST.
     * Returns null when the array is missing or mapping fails.
     */
    public final List<Contact> parseContacts(JSONObject response, EntityJDO.ContactType type, String accountId) {
        List<Contact> contacts = null;
        try {
            JSONArray array;
            array = EntityJDO.ContactType.BOT == type ? response.getJSONArray("bots") : response.getJSONArray("users");
            contacts = mapper.readValue(array.toString(), new ContactListTypeRef());


            for(int i=0;i<contacts.size();i++){
                Contact contact = contacts.get(i);
                if (EntityJDO.ContactType.BOT != type) {
                    // Each non-bot contact needs a non-null accountId; only JSON and I/O
                    // exceptions are caught below, so other exceptions reach the caller.
                    contacts.get(i).setUserType(contact.getAccountId().equals(accountId) ? EntityJDO.ContactType.STAFF : EntityJDO.ContactType.GUEST);
                }
            }
        } catch (JSONException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        } catch (JsonParseException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        } catch (JsonMappingException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
        return contacts;
    }


    /**
     * Maps one stream and its roles, marks whether the stream has guests, and stores the roles
     * before the stream. Returns null on any failure in mapping or storing.
     */
    public final AwCollection parseStream(Context context, JSONObject responseObj) {
        AwCollection awCollection = null;
        try {
            JSONObject streamsNRoles = responseObj.getJSONObject("stream");
            // RoleListTypeRef2 captures the same List<RoleJDONew> type as RoleListTypeRef.
            List<RoleJDONew> roleJDOs = mapper.readValue(responseObj.getJSONArray("roles").toString(), new RoleListTypeRef2());
            StreamJDO streamJDO = mapper.readValue(responseObj.getJSONObject("stream").toString(), StreamJDO.class);
            // more than one member account means the stream has guests
            streamJDO.setGuestStream((streamsNRoles.has("acctMembers") && streamsNRoles.getJSONObject("acctMembers").length() > 1));
            awCollection = new AwCollection(null, roleJDOs, Collections.singletonList(streamJDO));
            new RoleDao(context).insertRoles(awCollection.getRoleJDOList());
            new StreamDao(context).saveStreams(awCollection.getStreamJDOList());
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
            return null;
        }
        return awCollection;
    }

    /**
     * Same mapping as parseStream for a list of streams, but nothing is stored. Returns null when
     * streams or roles is missing or mapping fails.
     */
    public final AwCollection parseStreams(JSONObject responseObj) {
        AwCollection awCollection = null;
        try {
            JSONArray streamsNRoles = responseObj.getJSONArray("streams");
            List<RoleJDONew> roleJDOs = mapper.readValue(responseObj.getJSONArray("roles").toString(), new RoleListTypeRef());
            List<StreamJDO> streamJDOList = mapper.readValue(responseObj.getJSONArray("streams").toString(), new StreamListTypeRef());
            // Jackson keeps array order, so list index i matches JSON entry i, whose acctMembers
            // decides guest status: two or more member accounts make a guest stream, one or none
            // does not.
            for (int i = 0; i < streamJDOList.size(); i++) {
                StreamJDO streamJDO = streamJDOList.get(i);
                streamJDO.setGuestStream((streamsNRoles.getJSONObject(i).has("acctMembers") && streamsNRoles.getJSONObject(i).getJSONObject("acctMembers").length() > 1));
            }
            awCollection = new AwCollection(null, roleJDOs, streamJDOList);
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
        return awCollection;
    }

}
