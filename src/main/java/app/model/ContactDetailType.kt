package app.model

/**
 * Which contact detail a profile list shows or a tap acts on: numbers and e-mail addresses in the
 * details sheet, call and SMS in the call/SMS sheet.
 */
enum class ContactDetailType {
    CALL, EMAIL, PHONE_NUMBER, SMS
}
