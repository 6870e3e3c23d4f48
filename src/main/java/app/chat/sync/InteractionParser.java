/*
 * Turns server JSON into model objects: asset accounts, interactions with their extra info rows
 * and notes, and the reply to a recording-setting change. parseAssets sends each of its two arrays
 * through parseAccounts with an active flag. parseInteractions walks the "data" array, keeps only
 * interactions whose status list marks them, calls parseNotes for each kept one and gathers
 * everything into one InteractionCollection. Failures caught inside these methods are reported
 * through SentryReporter and printed, and whatever was already collected is returned instead of
 * thrown. The class holds no state: every parsing method is static and creates its own
 * ObjectMapper where it needs one.
 */
package app.chat.sync;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import com.dalsanix.anywhereworks.object.InteractionInfo;
import com.dalsanix.anywhereworks.object.InteractionNote;

import app.chat.Country;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InteractionParser {
	public InteractionParser() {
		new ObjectMapper();
	}

	/**
	 * Binds each element of accounts to an AssetAccount with Jackson, then overwrites its title,
	 * active flag and account number, and its call-record flag when present, from the raw JSON. An
	 * element Jackson cannot read is reported and skipped, so the list can be shorter than the
	 * array. A JSONException from getJSONObject or getString("asset") is not caught here, so it
	 * ends the whole call.
	 */
	private static ArrayList parseAccounts(final JSONArray accounts, final boolean assetActive) throws JSONException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < accounts.length(); i++) {
			AssetAccount assetAccount = null;
			JSONObject asset = accounts.getJSONObject(i);
			try {
				assetAccount = new ObjectMapper().readValue(asset.toString(), AssetAccount.class);
			} catch (IOException e) {
				int logcode = SentryReporter.defaultCode;
				SentryReporter.SentryEvents.captureException(e);
				e.printStackTrace();
			}
			// A missing title and a JSON null title both become "".
			String title = asset.isNull("title") ? "" : asset.optString("title", "");
			if (assetAccount != null) {
				assetAccount.setTitle(title);
				assetAccount.setAssetActive(assetActive);
				// The type is compared case-insensitively, and only "ivr" accounts with a country
				// code get a dial-code prefix. Every other account stores the raw "asset" string.
				if (assetAccount.getType() != null && assetAccount.getType().equalsIgnoreCase("ivr")) {
					if (assetAccount.getCountryCode() != null) {
						Country country = null;
						String alpha3Code = assetAccount.getCountryCode().toLowerCase();
						String alpha2Code = "";
						// Maps the lower-cased code to a two-letter ISO code: "usa" and "us"
						// become "US", "cdn" becomes "CA", and "gbr" and "uk" become "GB". Any
						// other code leaves alpha2Code empty before the lookup.
						switch (alpha3Code) {
						case "usa":
						case "us":
							alpha2Code = "US";
							break;
						case "cdn":
							alpha2Code = "CA";
							break;
						case "gbr":
						case "uk":
							alpha2Code = "GB";
							break;
						}
						country = Country.getCountryByIso(alpha2Code);
						// When the lookup returns no country, the account number falls back to the
						// bare asset string.
						if (country != null) {
							// For example, a dial code of "+1" and an asset of "5551234" give
							// "+15551234". The dial code is trimmed first, so surrounding spaces
							// do not end up in the number.
							assetAccount.setAccountNo(country.getDialCode().trim() + asset.getString("asset"));
						} else {
							assetAccount.setAccountNo(asset.getString("asset"));
						}
					} else {
						assetAccount.setAccountNo(asset.getString("asset"));
					}
				} else {
					assetAccount.setAccountNo(asset.getString("asset"));
				}
				// The call-record flag is overwritten only when the key is present. Otherwise the
				// value Jackson bound is kept.
				if (asset.has("isCallRecordEnabled"))
					assetAccount.setCallRecordEnabled(asset.getBoolean("isCallRecordEnabled"));
				list.add(assetAccount);
			}
		}

		return list;
	}

	/**
	 * Returns the active accounts first, then the inactive ones, each tagged through the
	 * assetActive argument. Both arrays must exist, or getJSONArray throws a JSONException to the
	 * caller.
	 */
	public static ArrayList parseAssets(final String data) throws JSONException {
		ArrayList list = new ArrayList();
		JSONObject json = new JSONObject(data);
		list.addAll(parseAccounts(json.getJSONArray("activeAssets"), true));
		list.addAll(parseAccounts(json.getJSONArray("inactiveAssets"), false));
		return list;
	}

	/**
	 * Builds one InteractionNote per element, with an id of interactionId + ":" + uniqueIdentifier
	 * (for example "abc:7"). Every key read here is required. Any exception, including a missing
	 * key, stops the loop and is reported, so the notes parsed before it are returned and the rest
	 * are lost. Because of that catch, no exception escapes to the caller.
	 */
	public static ArrayList parseNotes(final String interactionId, final JSONArray notes) throws JSONException {
		ArrayList list = new ArrayList();
		try {
			// One mapper is shared by all notes in the loop.
			ObjectMapper objectMapper = new ObjectMapper();
			for (int i = 0; i < notes.length(); i++) {
				InteractionNote note = new InteractionNote();
				JSONObject jsonNote = notes.getJSONObject(i);
				note.setInteractionId(interactionId);
				note.setId(interactionId + ":" + jsonNote.getString("uniqueIdentifier"));
				note.setUserContactId(jsonNote.getString("userContactId"));
				note.setText(jsonNote.getString("text"));
				note.setTitle(jsonNote.getString("title"));
				// The attachments array is serialised back to text and bound through
				// NotesAttachmentType into a typed list.
				note.setNotesAttachmentJDO(objectMapper.readValue(jsonNote.get("attachments").toString(), new NotesAttachmentType()));
				note.setType(jsonNote.getString("label"));
				note.setSavedDate(jsonNote.getLong("savedDate"));
				list.add(note);
			}
		} catch(Exception e) {
			int logcode = SentryReporter.defaultCode;
			SentryReporter.SentryEvents.captureException(e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds an InteractionCollection from the "data" array. An element becomes an Interaction
	 * only if its status list sets shouldAdd. A kept interaction also adds its extra info rows,
	 * its notes and, when non-empty, its customer id. The whole loop sits in one try block, so an
	 * exception on one element is reported and ends parsing, and later elements are never read.
	 */
	public static InteractionCollection parseInteractions(final String data) throws JSONException, IOException {
		ArrayList<Interaction> interactions = new ArrayList<>();
		ArrayList<InteractionNote> notes = new ArrayList<>();
		ArrayList<InteractionInfo> infoList = new ArrayList<>();
		ArrayList<String> customerIds = new ArrayList<>();
		try {

			JSONObject outerJson = new JSONObject(data);
			JSONArray jsonInteractionSet = outerJson.getJSONArray("data");

			for (int i = 0; i < jsonInteractionSet.length(); i++) {
				boolean shouldAdd = false;
				// Info rows are gathered for each interaction and merged into infoList only if the
				// interaction is kept, so rows from dropped interactions are discarded.
				ArrayList<InteractionInfo> infos = new ArrayList<>();
				JSONObject jsonInteraction = jsonInteractionSet.getJSONObject(i);
				Interaction interaction = new Interaction();
				JSONArray interactionStatusList = jsonInteraction.getJSONArray("interactionStatusList");
				interaction.setInteractionId(jsonInteraction.getString("interactionId"));
				interaction.setMessageKey(jsonInteraction.getString("messageKey"));

				// With exactly one status, only the id mapped to ANSWERED keeps the interaction,
				// and no extra info is read from it. An empty status list goes to the loop, does
				// nothing and drops the interaction.
				if (interactionStatusList.length() == 1) {
					JSONObject jsonInteractionStatus = interactionStatusList.getJSONObject(0);
					String statusTypeId = jsonInteractionStatus.getString("id");

					if ("79694a3f-c238-439f-b8a7-c6768746ce80".equals(statusTypeId)) {
						interaction.setInteractionType(Interaction.InteractionType.ANSWERED);
						shouldAdd = true;
					}

				} else {

					for (int j = 0; j < interactionStatusList.length(); j++) {

						JSONObject jsonInteractionStatus = interactionStatusList.getJSONObject(j);
						String statusTypeId = jsonInteractionStatus.getString("id");

						if ("c3cca2f9-9449-4c1a-80a4-2343f9e147a6;0aee59d2-2994-462c-a0b2-b1970aefd057;cec2b1c5-33be-41c8-b70b-384aa7cdb5fc;79694a3f-c238-439f-b8a7-c6768746ce80"
								.contains(statusTypeId)) {
							// Each recognised status overwrites the type, so the last recognised
							// one in the array wins. For example, a VOICE_MAIL status followed by
							// an ANSWERED one leaves ANSWERED.
							switch (statusTypeId) {
								case "c3cca2f9-9449-4c1a-80a4-2343f9e147a6":
									interaction.setInteractionType(Interaction.InteractionType.MESSAGE_SAVED);
									break;

								case "79694a3f-c238-439f-b8a7-c6768746ce80":
									interaction.setInteractionType(Interaction.InteractionType.ANSWERED);
									break;

								case "0aee59d2-2994-462c-a0b2-b1970aefd057":
									interaction.setInteractionType(Interaction.InteractionType.PARTIAL_SAVED);
									break;

								case "cec2b1c5-33be-41c8-b70b-384aa7cdb5fc":
									interaction.setInteractionType(Interaction.InteractionType.VOICE_MAIL);
									break;
							}
							shouldAdd = true;
						}

						// EXTRA INFO PARSE
						if (statusTypeId.equals("c3cca2f9-9449-4c1a-80a4-2343f9e147a6")
								|| statusTypeId.equals("0aee59d2-2994-462c-a0b2-b1970aefd057")
								|| statusTypeId.equals("79694a3f-c238-439f-b8a7-c6768746ce80")) {
							// Extra info is read only from the statuses mapped to MESSAGE_SAVED,
							// PARTIAL_SAVED and ANSWERED, and such a status must carry
							// interactionInfoList or parsing ends.
							JSONArray interactionExtraInfo = jsonInteractionStatus.getJSONArray("interactionInfoList");
							for (int k = 0; k < interactionExtraInfo.length(); k++) {
								InteractionInfo info = new InteractionInfo();
								JSONObject jsonInfo = interactionExtraInfo.getJSONObject(k);
								// Titles listed in the cases are dropped. Every other title
								// becomes an InteractionInfo whose id is interactionId + ":" +
								// interactionInfoId.
								switch (jsonInfo.getString("title")) {
									case "Original Message Taken Time":
									case "Call Recording":
									case "Original Interaction ID":
									case "Parent Interaction ID":
									case "fullCreativeUserEmailId":
									case "SB Comment":
									case "Original Message Answered Time":
									case "Child Interaction ID":
									case "Delivery ID":
									case "Caller ID":
										break;
									default:
										info.setId(interaction.getInteractionId() + ":" + jsonInfo.getString("interactionInfoId"));
										info.setTitle(jsonInfo.getString("title"));
										info.setValue(jsonInfo.getString("value"));
										info.setInteractionId(interaction.getInteractionId());
										infos.add(info);
								}
							}
						}
					}
				}

				// Detail fields are read only for kept interactions. Keys read with get* are
				// required here: accountId, accountNumber, label, userContactId and clientNotes.
				// Keys read with opt* default to 0, false or "".
				if (shouldAdd) {
					if (jsonInteraction.has("callConcluded")) {
						interaction.setCallConcluded(jsonInteraction.getBoolean("callConcluded"));
					}
					if (jsonInteraction.has("callConclusionStatus")) {
						interaction.setCallConclusionStatus(jsonInteraction.getString("callConclusionStatus"));
					}
					interaction.setAccountId(jsonInteraction.getString("accountId"));
					interaction.setAccountNumber(jsonInteraction.getString("accountNumber"));
					interaction.setTime(jsonInteraction.optLong("time"));
					interaction.setAnsweredTime(jsonInteraction.optLong("messageAnsweredTime"));
					interaction.setTakenTime(jsonInteraction.optLong("messageTakenTime"));
					interaction.setSavedTime(jsonInteraction.optLong("messageSavedTime"));
					interaction.setRead(jsonInteraction.optBoolean("isRead"));
					// Only the first label's id is stored, and an empty label array throws.
					interaction.setLabelId(jsonInteraction.getJSONArray("label").getJSONObject(0).getString("id"));
					interaction.setInteractionDeleted(jsonInteraction.optBoolean("isDeleted"));
					interaction.setCustomerId(jsonInteraction.optString("customerContactId", ""));
					interaction.setCallerId(jsonInteraction.optString("callerId"));
					interaction.setCustomerPhoneNumber(jsonInteraction.optString("customerPhoneNumber"));
					interaction.setAgentId(jsonInteraction.getString("userContactId"));
					interaction.setAgentName(jsonInteraction.optString("userName"));
					interaction.setAgentEmail(jsonInteraction.optString("userEmail"));
					interaction.setDeliveryAddress(jsonInteraction.optString("deliveryAddress"));
					// The preferences are read once per kept interaction. The "actions" key is
					// required only while the reminder preference is true.
					if (new PreferenceStore(AWApplication.appContext).getPreferences().getBoolean("is_reminder_enabled", false)) {
						interaction.setReminderInfo(jsonInteraction.getString("actions"));
					}
					interaction.setHasAgentFeedback((jsonInteraction.has("agentFeedback")));
					interaction.setCallType(jsonInteraction.optString("callType","").trim());
					// The display title is chosen in this order: nameTitle, then first and last
					// name joined by a space, then callerId, then "N/A". Only nameTitle and the
					// name fallback also set the customer name.
					String title = jsonInteraction.optString("nameTitle", "");
					if (jsonInteraction.has("connectionId")) {
						interaction.setConnectionId(jsonInteraction.getString("connectionId"));
					}
					if (jsonInteraction.has("recordEnabled")) {
						interaction.setRecordEnabled(jsonInteraction.getBoolean("recordEnabled"));
					}

					// title
					if (!title.isEmpty()) {
						interaction.setTitle(title);
						interaction.setCustomerName(title);
					} else {
						// fall back to first and last name
						if (jsonInteraction.has("firstName") || jsonInteraction.has("lastName")) {
							if (jsonInteraction.has("firstName") && jsonInteraction.has("lastName")) {
								title = jsonInteraction.getString("firstName") + " " + jsonInteraction.getString("lastName");
							} else if (jsonInteraction.has("firstName")) {
								title = jsonInteraction.getString("firstName");
							} else if (jsonInteraction.has("lastName")) {
								title = jsonInteraction.getString("lastName");
							}
							interaction.setCustomerName(title);
						} else {
							// if nothing else, then we fall back to the caller id
							if (!TextUtils.isEmpty(interaction.getCallerId())) {
								title = interaction.getCallerId();
							} else {
								title = "N/A";
							}
						}
					}
					interaction.setTitle(title);

					String detailedMessage = jsonInteraction.optString("agentNotes");
					String informationText = jsonInteraction.optString("previewText");
					String customSubject = jsonInteraction.optString("customSubject");
					String plainMessage = jsonInteraction.optString("detailedMessage");

					// The subtitle is chosen in this order: agentNotes, then customSubject, then
					// detailedMessage, then previewText alone, else "". Blank means empty after
					// trimming. For agentNotes and detailedMessage, a non-blank previewText is
					// prefixed with " | ": for example, previewText "Call" and agentNotes "Ring
					// back" give "Call | Ring back".
					String subTitle;
					if (!detailedMessage.trim().isEmpty()) {

						if (!TextUtils.isEmpty(informationText.trim()) ) {
							subTitle = informationText + " | " + detailedMessage;
						} else {
							subTitle = detailedMessage;
						}

					} else if(!TextUtils.isEmpty(customSubject.trim())) {

						subTitle = customSubject;

					} else if (!TextUtils.isEmpty(plainMessage.trim())) {

						if (!TextUtils.isEmpty(informationText.trim()) ) {
							subTitle = informationText + " | " + plainMessage;
						} else {
							subTitle = plainMessage;
						}

					} else {
						if (!TextUtils.isEmpty(informationText.trim())) {
							subTitle = informationText;
						} else {
							subTitle = "";
						}
					}

					interaction.setAgentNotes(detailedMessage);
					interaction.setVoiceMailUrl(jsonInteraction.optString("recordingUrl"));
					interaction.setVoiceMailDuration(jsonInteraction.optString("duration"));

					// These flags override whatever type the status list set, and isVoiceMail
					// takes precedence over isPartialSave.
					if (jsonInteraction.optBoolean("isVoiceMail", false)) {
						interaction.setInteractionType(Interaction.InteractionType.VOICE_MAIL);
					} else if (jsonInteraction.optBoolean("isPartialSave", false)) {
						interaction.setInteractionType(Interaction.InteractionType.PARTIAL_SAVED);
					}

					JSONArray interactionNotes;
					interactionNotes = jsonInteraction.getJSONArray("clientNotes");

					// The notes go into the shared notes list, tied to this interaction through
					// its id.
					ArrayList<InteractionNote> thisInteractionNotes = parseNotes(interaction.getInteractionId(), interactionNotes);

					notes.addAll(thisInteractionNotes);
					interaction.setSubTitle(subTitle);
					interactions.add(interaction);
					infoList.addAll(infos);

					// Customer ids are not de-duplicated, so one customer appears once per kept
					// interaction.
					if (!TextUtils.isEmpty(interaction.getCustomerId()))
						customerIds.add(interaction.getCustomerId());
				}
			}
		} catch(Exception e) {
			int logcode = SentryReporter.defaultCode;
			SentryReporter.SentryEvents.captureException(e);
			e.printStackTrace();
		}
		// The collection is returned even after a failure, possibly with empty lists.
		return new InteractionCollection(interactions, infoList, notes, customerIds);
	}

	/**
	 * Writes through ContactDao.setVerified and returns doRecord only when the response has "ok"
	 * set to true. Any other response, or JSON that fails to parse, returns false and writes
	 * nothing. A successful request with doRecord false therefore also returns false.
	 */
	public static boolean updateRecordingSetting(final String response, final String contactId, Context context, final boolean doRecord) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("ok") && json.getBoolean("ok")) {
				new ContactDao(context).setVerified(contactId, doRecord);
				return doRecord;
			}
		} catch (JSONException e) {
			int logcode = SentryReporter.defaultCode;
			SentryReporter.SentryEvents.captureException(e);
			e.printStackTrace();
		}
		return false;
	}
}
