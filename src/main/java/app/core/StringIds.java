/*
 * Gives each string resource the code uses a named int field holding its id from the generated R;
 * there is no state and there are no methods. Several ids appear under two names. Short names such
 * as TITLE or MESSAGE stand for the discard_video strings, so a field's name is no guide to its
 * string; the R entry on its right is.
 */
package app.core;

import se.lanteno.taltetro.R;

/**
 * String resources, taken from the generated R. A string read through LocalizationManager holds a
 * message key, which the bundled messages (TextIds.defaultMessages, TextIds.swedishMessages) and the
 * configured messages files translate.
 */
public abstract class StringIds {
    public static final int addContact = R.string.add_contact;
    public static final int address = R.string.address;
    public static final int camera = R.string.camera;
    public static final int camera_unavailable = R.string.camera_unavailable;
    /**
     * cancel and CANCEL share one id, so an edit to the cancel resource shows under both names,
     * while pointing one field elsewhere leaves the other as it was.
     */
    public static final int cancel = R.string.cancel;
    public static final int CANCEL = R.string.cancel;
    public static final int CLOSE = R.string.close;
    /**
     * CONFIRM_TITLE and confirmTitle are not aliases: CONFIRM_TITLE is confirm_title and
     * confirmTitle is confirm_delete_title, so the two names can't be swapped.
     */
    public static final int CONFIRM_TITLE = R.string.confirm_title;
    public static final int confirmMessage = R.string.confirm_message;
    public static final int confirmOk = R.string.confirm_ok;
    public static final int confirmTitle = R.string.confirm_delete_title;
    public static final int DEFAULT_ERROR_MESSAGE = R.string.default_error_message;
    public static final int DEFAULT_SECTION = R.string.default_section;
    public static final int DRAWER_CLOSE = R.string.drawer_close;
    public static final int DRAWER_OPEN = R.string.drawer_open;
    public static final int email = R.string.email;
    public static final int EMPTY_MESSAGE = R.string.empty_message;
    /**
     * file_provider_suffix and fileProviderSuffix share one id.
     */
    public static final int file_provider_suffix = R.string.file_provider_suffix;
    public static final int fileProviderSuffix = R.string.file_provider_suffix;
    public static final int forceSyncMessage = R.string.force_sync_message;
    public static final int gallery = R.string.gallery;
    public static final int GROUP_CHECKBOX = R.string.group_checkbox;
    public static final int highTemperature = R.string.high_temperature;
    public static final int image_source_message = R.string.image_source_message;
    public static final int image_source_title = R.string.image_source_title;
    public static final int lastUpdatedFormat = R.string.last_updated_format;
    public static final int legacyWarningMessage = R.string.legacy_warning_message;
    public static final int legacyWarningTitle = R.string.legacy_warning_title;
    public static final int loading_failed = R.string.loading_failed;
    public static final int loading_item = R.string.loading_item;
    /**
     * The login fields are separate resources, and loginTitle and loginDialogTitle are two
     * distinct strings.
     */
    public static final int loginCancel = R.string.login_cancel;
    public static final int loginConfirm = R.string.login_confirm;
    public static final int loginDialogTitle = R.string.login_dialog_title;
    public static final int loginPassword = R.string.login_password;
    public static final int loginTitle = R.string.login_title;
    public static final int loginUsername = R.string.login_username;
    public static final int lowTemperature = R.string.low_temperature;
    /**
     * MESSAGE, NEGATIVE, POSITIVE and TITLE all point at discard_video strings, whereas
     * NEGATIVE_BUTTON and POSITIVE_BUTTON are the separate negative_button and positive_button
     * entries.
     */
    public static final int MESSAGE = R.string.discard_video_message;
    public static final int mobile = R.string.mobile;
    public static final int more = R.string.more;
    public static final int NEGATIVE = R.string.discard_video_negative;
    public static final int NEGATIVE_BUTTON = R.string.negative_button;
    public static final int NOTIFICATION_TITLE = R.string.notification_title;
    public static final int OFFLINE_MESSAGE = R.string.offline_message;
    public static final int OK = R.string.ok;
    public static final int OPEN_DOCUMENT_ERROR_MESSAGE = R.string.open_document_error_message;
    public static final int OPEN_DOCUMENT_ERROR_TITLE = R.string.open_document_error_title;
    /**
     * open_settings and openSettings share one id, as do permission_denied_title and
     * permissionDeniedTitle below.
     */
    public static final int open_settings = R.string.open_settings;
    public static final int openSettings = R.string.open_settings;
    public static final int pageLoadError = R.string.page_load_error;
    public static final int pauseDescription = R.string.pause_description;
    public static final int permission_denied_message = R.string.permission_denied_message;
    public static final int permission_denied_title = R.string.permission_denied_title;
    /**
     * Each permission kind has its own message resource: camera, location, microphone and
     * notifications. They all share the single permission_denied_title.
     */
    public static final int permissionCameraMessage = R.string.permission_camera_message;
    public static final int permissionDeniedTitle = R.string.permission_denied_title;
    public static final int permissionLocationMessage = R.string.permission_location_message;
    public static final int permissionMicrophoneMessage = R.string.permission_microphone_message;
    public static final int permissionNotificationsMessage = R.string.permission_notifications_message;
    public static final int phone = R.string.phone;
    public static final int playDescription = R.string.play_description;
    public static final int POSITIVE = R.string.discard_video_positive;
    public static final int POSITIVE_BUTTON = R.string.positive_button;
    public static final int shareChooserTitle = R.string.share_chooser_title;
    public static final int SWITCHING_APP = R.string.switching_app;
    public static final int SYNC_PROGRESS = R.string.sync_progress;
    public static final int SYNC_TICKER = R.string.sync_ticker;
    public static final int TITLE = R.string.discard_video_title;
    /**
     * UPGRADE_REQUIRED is its own resource, separate from the upgradeButtonLabel, upgradeDetail
     * and upgradeMessage entries.
     */
    public static final int UPGRADE_REQUIRED = R.string.upgrade_required;
    public static final int upgradeButtonLabel = R.string.upgrade_button_label;
    public static final int upgradeDetail = R.string.upgrade_detail;
    public static final int upgradeMessage = R.string.upgrade_message;
    public static final int web = R.string.web;
    /**
     * Fields run in alphabetical order ignoring case, with underscores sorting before letters, and
     * this one comes last.
     */
    public static final int YOUTUBE_NOT_FOUND = R.string.youtube_not_found;
}
