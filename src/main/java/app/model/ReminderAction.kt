package app.model

/**
 * The "action" values of a schedule-event request: a new event or a change to an existing one.
 */
object ReminderAction {
    const val EVENT_CREATE = "EVENT_CREATE"
    const val EVENT_UPDATE = "EVENT_UPDATE"
}
