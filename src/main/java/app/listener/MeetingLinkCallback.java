package app.listener;

/**
 * Receives the meeting link MeetingLinkTask created, on the UI thread. Not called when the server
 * returned an empty link or an error.
 */
public interface MeetingLinkCallback {
    void onMeetingLink(String meetingLink);
}
