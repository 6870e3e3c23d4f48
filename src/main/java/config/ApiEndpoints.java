package config;

/**
 * The app's server addresses. Every one is built on one setting, the server's base address: the
 * system property "aw.server" (or the environment variable AW_SERVER), by default this machine.
 */
public final class ApiEndpoints {
    private ApiEndpoints() {
    }

    /** The environments the app can run against. */
    public static final class AppConstantKeys {
        public static final int LIVE = 1;
        public static final int STAGING = 2;

        private AppConstantKeys() {
        }
    }

    public static int environment = AppConstantKeys.LIVE;

    public static final String BASE_URL = serverBase();

    public static String serverBase() {
        String base = System.getProperty("aw.server");
        if (base == null || base.isEmpty()) {
            base = System.getenv("AW_SERVER");
        }
        if (base == null || base.isEmpty()) {
            base = "http://127.0.0.1:8080";
        }
        return base.endsWith("/") ? base : base + "/";
    }

    /** The app's websocket, on the same server; its client always speaks TLS (SocketManager). */
    public static final String baseUrl = BASE_URL.replaceFirst("^https?://", "wss://") + "ws/";
    public static final String API_BASE_URL = BASE_URL + "api/";
    public static final String ACCOUNT_API_URL = BASE_URL + "api/account";
    public static final String ACCOUNTS_URL = BASE_URL + "api/accounts";
    public static final String CUSTOMER_API_URL = BASE_URL + "api/customer";
    public static final String CONTACT_URL = BASE_URL + "api/contact";
    public static final String CONTACTS_URL = BASE_URL + "api/contacts";
    public static final String CONTACTS_BASE_URL = BASE_URL + "api/contacts/base/";
    public static final String CUSTOMER_CREATE_URL = BASE_URL + "api/customer/create/";
    public static final String ACCOUNT_BY_PIN_URL = BASE_URL + "api/account/byPin?";
    public static final String ACCOUNT_FETCH_URL = BASE_URL + "api/account/fetch?";
    public static final String ACCOUNT_DETAILS_URL = BASE_URL + "api/account/details";
    public static final String ACCOUNT_INFO_URL = BASE_URL + "api/account/info";
    public static final String ACCOUNT_LIST_URL = BASE_URL + "api/account/list";
    public static final String ACCOUNT_OR_USER_URL = BASE_URL + "api/accountOrUser";
    public static final String ACCOUNT_SETTINGS_URL = BASE_URL + "api/account/settings";
    public static final String ACTIVITY_URL = BASE_URL + "api/activity";
    public static final String USER_ACTIVITY_PATH = "/activities";
    public static final String USER_POST_PATH = "/posts";
    public static final String ACTION_URL = BASE_URL + "api/action";
    public static final String ACTION_PATH = "/action";
    public static final String APPOINTMENT_URL = BASE_URL + "api/appointment";
    public static final String ASSET_ACCOUNT_NOTE_URL = BASE_URL + "api/assetAccount/note/";
    public static final String ASSET_ACCOUNT_NOTE_FETCH_URL = BASE_URL + "api/assetAccount/note/fetch/";
    public static final String BILLING_URL = BASE_URL + "billing?uniquePin=";
    public static final String billingUrl = BASE_URL + "billing?uniquePin=";
    public static final String businessAccountDetailsUrl = BASE_URL + "api/businessAccount?brandId=";
    public static final String BRAND_BASE_URL = BASE_URL + "api/brand";
    public static final String BRAND_FETCH_URL = BASE_URL + "api/brand/fetch";
    public static final String PERSON_SEARCH_PATH = "/search?";
    public static final String BATCH_URL = BASE_URL + "api/batch";
    public static final String BULK_URL = BASE_URL + "api/bulk";
    public static final String CALL_INTERACTION_BASE_URL = BASE_URL + "api/interactions/calls";
    public static final String CHEER_FEED = "/cheer";
    public static final String UNCHEER_FEED = "/uncheer";
    public static final String updateFeedUrl = BASE_URL + "api/feed/update";
    public static final String CLEAR_HISTORY_URL = BASE_URL + "api/history/clear";
    public static final String CONFIGURED_POST_URL = BASE_URL + "api/verification/send";
    public static final String CREATE_ITEM_URL = BASE_URL + "api/item/create";
    public static final String ITEM_URL = BASE_URL + "api/item/";
    public static final String DELETE_ITEM_URL = BASE_URL + "api/item/delete";
    public static final String SUBMIT_ITEM_URL = BASE_URL + "api/item/submit";
    public static final String SYNC_ITEMS_URL = BASE_URL + "api/item/sync";
    public static final String DEVICES_URL = BASE_URL + "api/devices";
    public static final String DEVICE_URL = BASE_URL + "api/device";
    public static final String EVENT_SERVER_URL = BASE_URL + "events";
    public static final String SCHEDULE_BASE_URL = BASE_URL + "events";
    public static final String FILES_URL = BASE_URL + "api/files";
    public static final String FILE_ACCESS_TOKEN_URL = BASE_URL + "api/files/accessToken";
    public static final String FILE_ACCESS_URL = BASE_URL + "api/files/access";
    public static final String FIRST_FOLDER_LABELS_URL = BASE_URL + "api/labels/1";
    public static final String SECOND_FOLDER_LABELS_URL = BASE_URL + "api/labels/2";
    public static final String THIRD_FOLDER_LABELS_URL = BASE_URL + "api/labels/3";
    public static final String FOURTH_FOLDER_LABELS_URL = BASE_URL + "api/labels/4";
    public static final String FULL_AUTH_INVITE_URL = BASE_URL + "api/invite";
    public static final String INVITE_EMAILS_URL = BASE_URL + "api/invite/emails";
    public static final String GATEWAY_BASE_URL = BASE_URL + "api/gateway/";
    public static final String INBOX_URL = BASE_URL + "api/inbox";
    public static final String INBOX_SEARCH_URL = BASE_URL + "api/inbox/search";
    public static final String INITIAL_CONFIG_URL = BASE_URL + "api/config/initial";
    public static final String INTERACTIONS_URL = BASE_URL + "api/interactions";
    public static final String INTERACTIONS_UPDATE_URL = BASE_URL + "api/interactions/update";
    public static final String INTERACTION_DETAILS_URL = BASE_URL + "api/interactions/details";
    public static final String MULTI_BRAND_INTERACTIONS_URL = BASE_URL + "api/interactions/multiBrand";
    public static final String MAIN_POST_URL = BASE_URL + "api/verification/verify";
    public static final String MESSAGE_URL = BASE_URL + "api/message";
    public static final String MESSAGES_URL = BASE_URL + "api/messages";
    public static final String MESSAGES_SINCE_URL = BASE_URL + "api/messages/since";
    public static final String MOBILE_REQUEST_URL = BASE_URL + "api/mobileRequest?accountId=";
    public static final String NOTIFICATION_BASE_URL = BASE_URL + "api/settings/";
    public static final String PASSWORD_BASE_URL = BASE_URL + "api/password/";
    public static final String PIN_PAYLOAD_URL = BASE_URL + "api/pin/payload";
    public static final String POST_ENDPOINT_BASE_URL = BASE_URL + "api/post/";
    public static final String POST_JSON_URL = BASE_URL + "api/post/json";
    public static final String POST_PAYLOAD_URL = BASE_URL + "api/post/payload";
    public static final String POST_RECORD_URL = BASE_URL + "api/post/record";
    public static final String PROFILE_URL = BASE_URL + "api/profile/";
    public static final String RECORD_CREATE_URL = BASE_URL + "api/record";
    public static final String RECORD_DELETE_URL = BASE_URL + "api/record/delete";
    public static final String RECORD_UPDATE_URL = BASE_URL + "api/record/update";
    public static final String REMINDER_BASE_URL = BASE_URL + "api/reminder/";
    public static final String REMINDER_URL = BASE_URL + "api/reminder/";
    public static final String REMINDER_UPDATE_URL = BASE_URL + "api/reminder/update/";
    public static final String REMINDER_WEBHOOK_URL = BASE_URL + "api/reminder/listener";
    public static final String REQUEST_BY_CODE_URL = BASE_URL + "api/request/";
    public static final String RESOURCE_URL = BASE_URL + "api/resource";
    public static final String SERVER_TOKEN_URL = BASE_URL + "api/serverToken";
    public static final String SERVER_TOKEN_MAIN_URL = BASE_URL + "api/serverToken/main";
    public static final String SERVICES_BASE_URL = BASE_URL;
    public static final String SESSION_URL = BASE_URL + "api/session/";
    public static final String SETTINGS_URL = BASE_URL + "api/settings/";
    public static final String UPDATE_SETTINGS_URL = BASE_URL + "api/settings/update";
    public static final String SIGNUP_PATH = "/signup";
    public static final String STATUS_URL = BASE_URL + "api/status";
    public static final String UNIQUE_PIN_INFO_URL = BASE_URL + "api/uniquePin/info";
    public static final String UNIQUE_PIN_POST_URL = BASE_URL + "api/uniquePin/post";
    public static final String USER_URL = BASE_URL + "api/user";
    public static final String VERIFICATION_BASE_URL = BASE_URL + "api/verification/";
    public static final String WORKING_HOURS_URL = BASE_URL + "api/workingHours";
    public static final String USER_TRACKING_ID = "UA-USER-1";
    public static final String ACCOUNT_TRACKING_ID = "UA-ACCOUNT-1";
}
