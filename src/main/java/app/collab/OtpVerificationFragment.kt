/*
 * Drives a six-box one-time-code screen. The user types, pastes or receives the code one digit per
 * box, and each complete entry goes with the stored verification id to OtpVerificationPresenter
 * for checking. setVerificationData has to run before the view is created, because onCreateView
 * reads the phone number and send method only when those fields are initialized. Text watchers and
 * key listeners on the six LatoEditText boxes move focus forward on input and back on delete,
 * colour the matching underline views, and share the deletePending and focusSuppressed flags
 * across the boxes. A Handler counts a 40-second resend timer down once per second, and resendOtp
 * acts only after that count has hidden the timer. The presenter calls back into the public
 * methods to fill the code, refocus a box, replace the verification id, or save the number and
 * finish the host activity.
 */
package app.collab

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.chat.ChatHelper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import contracts.DialogOwner.DialogUtils
import contracts.RetryDialogHost
import presenter.OtpVerificationPresenter
import util.EditTextUtils

/**
 * Implements RetryDialogHost by keeping whatever Dialog is handed to setDialog and returning it
 * from getDialog; the fragment itself never builds a dialog.
 */
class OtpVerificationFragment : Fragment(), RetryDialogHost {
    private lateinit var context: Context
    private lateinit var mainView: View
    private var dialog: Dialog? = null
    private lateinit var phoneVerificationTextView: LatoTextView
    private lateinit var resendCodeTextView: LatoTextView
    private lateinit var timerTextView: LatoTextView
    /**
     * Sent with every verifyOtp call and may be null. setVerificationData and setVerificationId
     * replace it without rebuilding the view.
     */
    private var verificationId: String? = null
    private lateinit var handler: Handler
    /**
     * Seconds left on the resend timer. onCreateView and resendOtp set it to 40, runnable reads it
     * and then decrements it, and it ends at -1 once the countdown stops posting.
     */
    private var timercount = 0
    private lateinit var phoneNumber: String
    private lateinit var countryCode: String
    private lateinit var backButton: AppCompatImageView
    /**
     * Shared by all six key listeners. Each ACTION_UP delete branch runs only while this is false
     * and then sets it to true; box six also sets it on ACTION_DOWN delete.
     */
    private var deletePending = false
    /**
     * Set true when a box is filled on ACTION_DOWN. The matching ACTION_UP reaches the next box,
     * which now has focus, and boxes two to six skip writing a digit while this is true, so one
     * key press writes one digit.
     */
    private var focusSuppressed = false
    private lateinit var otpEditText1: LatoEditText
    private lateinit var otpEditText2: LatoEditText
    private lateinit var otpEditText3: LatoEditText
    private lateinit var otpEditText4: LatoEditText
    private lateinit var otpEditText5: LatoEditText
    private lateinit var otpEditText6: LatoEditText
    /**
     * Label for how the code was sent. It is normalised in onCreateView and shown on
     * resendCodeTextView.
     */
    private lateinit var otpSendInfo: String
    /**
     * Created in onAttach. The listeners, resendOtp and every submit path call into it.
     */
    private lateinit var presenter: OtpVerificationPresenter

    /**
     * Underline views below the six boxes. setBoxActive paints one teal_gradient and
     * setBoxInactive paints it stroke, so they show how far entry has got.
     */
    private lateinit var view1: View
    private lateinit var view2: View
    private lateinit var view3: View
    private lateinit var view4: View
    private lateinit var view5: View
    private lateinit var view6: View

    /**
     * Removing runnable stops the countdown from posting another tick that would update views of a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
        otpEditText1.clearFocus()
        otpEditText2.clearFocus()
        otpEditText3.clearFocus()
        otpEditText4.clearFocus()
    }

    /**
     * The presenter is built here, before onCreateView, because the listeners attached there call
     * it. The cast means the fragment must be attached to PhoneNumberVerificationActivity, or a
     * ClassCastException is thrown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        presenter = OtpVerificationPresenter(context as PhoneNumberVerificationActivity, this)
    }

    /**
     * Each findViewById result is forced with !!, so a layout missing any of these ids fails here
     * at creation instead of later inside a listener.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        mainView = layoutInflater.inflate(R.layout.fragment_otpverification, viewGroup, false)
        backButton = mainView.findViewById(R.id.backbutton)!!
        phoneVerificationTextView = mainView.findViewById(R.id.txtPhoneNumberOTP)!!
        timerTextView = mainView.findViewById(R.id.txtTimer)!!
        resendCodeTextView = mainView.findViewById(R.id.resendCodeText)!!
        otpEditText1 = mainView.findViewById(R.id.edtOTP1)!!
        otpEditText2 = mainView.findViewById(R.id.edtOTP2)!!
        otpEditText3 = mainView.findViewById(R.id.edtOTP3)!!
        otpEditText4 = mainView.findViewById(R.id.edtOTP4)!!
        otpEditText5 = mainView.findViewById(R.id.edtOTP5)!!
        otpEditText6 = mainView.findViewById(R.id.edtOTP6)!!

        view1 = mainView.findViewById(R.id.view1)!!
        view2 = mainView.findViewById(R.id.view2)!!
        view3 = mainView.findViewById(R.id.view3)!!
        view4 = mainView.findViewById(R.id.view4)!!
        view5 = mainView.findViewById(R.id.view5)!!
        view6 = mainView.findViewById(R.id.view6)!!

        // Handler() binds to the looper of the calling thread, which here is the main thread, so
        // runnable's view updates run on it.
        handler = Handler()
        timercount = 40

        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager


        // Box one's underline starts active because focus starts in box one. clearOtpFields resets
        // only boxes two to six, so this one stays teal.
        view1.setBackgroundColor(context.resources.getColor(R.color.teal_gradient))

        // otpSendInfo is initialized only if setVerificationData ran before the view was created;
        // the check avoids an UninitializedPropertyAccessException when it did not.
        if (this::otpSendInfo.isInitialized) {


            // Collapses the send method to two labels: on_mobile or by_sms becomes by_sms, and
            // anything else becomes by_call.
            otpSendInfo = if (otpSendInfo == context.resources.getString(R.string.on_mobile) || otpSendInfo == context.resources.getString(R.string.by_sms)) {
                context.resources.getString(R.string.by_sms)
            } else {
                context.resources.getString(R.string.by_call)
            }
        }

        // Starts the countdown straight away. The first tick shows 0:40, and each later tick
        // follows one second after the one before.
        handler.post(runnable)

        // Box one gets focus only while it is empty, so typing starts at the first digit.
        if (otpEditText1.text.toString() == "") otpEditText1.requestFocus()


        // setVerificationData sets phoneNumber, countryCode and otpSendInfo together, so checking
        // one of them is enough before reading all three.
        if (this::phoneNumber.isInitialized) {


            // The number is shown as the country code, a space, then the number, for example +44
            // 7700900123.
            phoneVerificationTextView.text = "$countryCode $phoneNumber"
            resendCodeTextView.text = otpSendInfo
        }

        // Attaches the watchers for all six boxes, then the Done action on box six, then the key
        // listeners.
        setupOtpListeners()


        resendCodeTextView.setOnClickListener {
            resendOtp()
        }



        backButton.setOnClickListener {
            goBack()
        }


        return mainView
    }

    // Counts the resend timer down once per second until it reaches zero
    private val runnable: Runnable = object : Runnable {
        // Ticks with the current value before decrementing, so onTimerTick receives 40 down to 0,
        // which is 41 calls. The call with 0 leaves timercount at -1, so nothing more is posted.
        override fun run() {
            onTimerTick(timercount)
            timercount--
            if (timercount >= 0) {
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Getter and setter for the dialog reference kept to satisfy RetryDialogHost.
     */
    override fun getDialog(): Dialog? {
        return dialog
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Acts only while the timer view is GONE, which onTimerTick sets at zero, so a resend is
     * possible only after the 40 seconds have run out. It then clears the boxes, greys the resend
     * text, restarts the countdown from 40 and asks the presenter to resend to the stored number.
     */
    fun resendOtp() {
        if (timerTextView.visibility == View.GONE) {

            timercount = 40
            // Focus moves to box one before the boxes are cleared. Emptying box two fires its
            // watcher, which also sends focus back to box one.
            otpEditText1.requestFocus()
            clearOtpFields()
            //Start Timer
            resendCodeTextView.setTextColor(context.resources.getColor(R.color.text_color_material_gray))
            timerTextView.visibility = View.VISIBLE
            handler.post(runnable)
            // phoneNumber and countryCode are lateinit, so setVerificationData must already have
            // run or reading them throws.
            presenter.verifyResendMobileNo(phoneNumber, countryCode)
        }
    }

    /**
     * Each setText fires that box's watcher. Only box two's watcher reacts to empty text, by
     * focusing box one. Underlines two to six return to the stroke colour, and box one's is left
     * unchanged.
     */
    private fun clearOtpFields() {
        otpEditText1.setText("")
        otpEditText2.setText("")
        otpEditText3.setText("")
        otpEditText4.setText("")
        otpEditText5.setText("")
        otpEditText6.setText("")

        setBoxInactive(view6)
        setBoxInactive(view5)
        setBoxInactive(view4)
        setBoxInactive(view3)
        setBoxInactive(view2)
    }

    /**
     * The watchers handle text that arrives through typing, pasting or fillOtpFromCode, while the
     * key listeners below handle hardware key events. Both paths end in presenter.verifyOtp.
     */
    private fun setupOtpListeners() {

        otpEditText1.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // While box one holds fewer than six characters, one character is drawn black and
                // any other count (zero, or two to five) is drawn white.
                if (EditTextUtils.textLength(otpEditText1) < 6) {
                    if (EditTextUtils.textLength(otpEditText1) == 1) {
                        otpEditText1.setTextColor(Color.BLACK)
                    } else {
                        otpEditText1.setTextColor(Color.WHITE)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Six characters in box one means the whole code arrived in the first box, for
                // example a paste of 482913. Spaces are stripped and the text goes straight to
                // verifyOtp without the per-box check.
                if (EditTextUtils.textLength(otpEditText1) == 6) {
                    presenter.verifyOtp(otpEditText1!!.text.toString().replace(" ", "").trim(), verificationId)
                }

                // One character moves focus on to box two. This is also how fillOtpFromCode steps
                // focus along the boxes as it sets each one.
                if (EditTextUtils.textLength(otpEditText1) == 1) {
                    otpEditText2!!.requestFocus()
                }
            }
        })

        otpEditText2.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // One character lights box two's underline and moves focus to box three. An empty
                // box two, such as after clearOtpFields or a delete, sends focus back to box one.
                if (EditTextUtils.textLength(otpEditText2) == 1) {

                    setBoxActive(view2)
                    otpEditText3!!.requestFocus()

                } else if (EditTextUtils.textLength(otpEditText2) == 0) {
                    otpEditText1.requestFocus()


                }
            }
        })

        otpEditText3.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Boxes three to five only move forward when they hold one character. Moving back
                // on delete is left to their key listeners.
                if (EditTextUtils.textLength(otpEditText3) == 1) {
                    setBoxActive(view3)
                    otpEditText4!!.requestFocus()

                }
            }
        })

        otpEditText4.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Same forward step as box three: light this underline and focus the next box.
                if (EditTextUtils.textLength(otpEditText4) == 1) {

                    setBoxActive(view4)
                    otpEditText5!!.requestFocus()
                }
            }
        })

        otpEditText5.addTextChangedListener(object : TextWatcher {
            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Same forward step, here into box six, whose watcher submits the code.
                if (EditTextUtils.textLength(otpEditText5) == 1) {

                    setBoxActive(view5)
                    otpEditText6!!.requestFocus()
                }
            }
        })

        otpEditText6.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The sixth digit triggers a full check. The six box lengths go to
                // validateOtpDigits, and only if it accepts them is the joined code sent with
                // verificationId.
                if (EditTextUtils.textLength(otpEditText6) == 1) {
                   setBoxActive(view6)

                    val otpLength1 = EditTextUtils.textLength(otpEditText1)
                    val otpLength2 = EditTextUtils.textLength(otpEditText2)
                    val otpLength3 = EditTextUtils.textLength(otpEditText3)
                    val otpLength4 = EditTextUtils.textLength(otpEditText4)
                    val otpLength5 = EditTextUtils.textLength(otpEditText5)
                    val otpLength6 = EditTextUtils.textLength(otpEditText6)

                    val isValid = presenter.validateOtpDigits(
                        otpLength1, otpLength2, otpLength3,
                        otpLength4, otpLength5, otpLength6
                    )

                    if (isValid) {
                        // The code is the six boxes joined in order, so boxes holding 4, 8, 2, 9,
                        // 1 and 3 send 482913.
                        presenter.verifyOtp(
                            (otpEditText1!!.text.toString() + otpEditText2!!.text.toString() + otpEditText3!!.text.toString() + otpEditText4!!.text.toString() + otpEditText5!!.text.toString() + otpEditText6!!.text.toString().replace(" ", "").trim()),
                            verificationId
                        )
                    }

                }
            }
        })

        setupEditorActionListener()
        setupKeyListeners()

    }

    /**
     * Underline colour is the only visible sign of which boxes are filled, so these two helpers
     * are kept in step with every focus move.
     */
    private fun setBoxActive(view: View) {
        view.setBackgroundColor(context.resources.getColor(R.color.teal_gradient))
    }

    private fun setBoxInactive(view: View) {
        view.setBackgroundColor(context.resources.getColor(R.color.stroke))
    }

    /**
     * Lets the keyboard's Done action on box six submit the code with the same
     * validate-then-verify step as the sixth-digit watcher. Returning true consumes Done, and any
     * other action is passed on by returning false.
     */
    private fun setupEditorActionListener() {
        otpEditText6.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    val otpLength1 = EditTextUtils.textLength(otpEditText1)
                    val otpLength2 = EditTextUtils.textLength(otpEditText2)
                    val otpLength3 = EditTextUtils.textLength(otpEditText3)
                    val otpLength4 = EditTextUtils.textLength(otpEditText4)
                    val otpLength5 = EditTextUtils.textLength(otpEditText5)
                    val otpLength6 = EditTextUtils.textLength(otpEditText6)

                    val isValid = presenter.validateOtpDigits(
                        otpLength1, otpLength2, otpLength3,
                        otpLength4, otpLength5, otpLength6
                    )

                    if (isValid) {
                        presenter.verifyOtp(
                            (otpEditText1!!.text.toString() + otpEditText2!!.text.toString() + otpEditText3!!.text.toString() + otpEditText4!!.text.toString() + otpEditText5!!.text.toString() + otpEditText6!!.text.toString().replace(" ", "").trim()),
                            verificationId
                        )
                    }

                    return true
                }
                return false
            }
        })
    }


    /**
     * Gives each box a hardware key listener. Returning true consumes the event so the EditText
     * does not insert the key itself, and false lets its default handling run. Within each box,
     * ACTION_DOWN writes the digit and moves on, and ACTION_UP fills a box only when
     * focusSuppressed shows that the DOWN did not already do so.
     */
    private fun setupKeyListeners() {
        otpEditText1.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        // Delete in box one only clears it and keeps focus there, because there is
                        // no earlier box to go back to.
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            otpEditText1.setText("")
                            otpEditText1.requestFocus()
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

                            val otpLength1 = EditTextUtils.textLength(otpEditText1)
                            val otpLength2 = EditTextUtils.textLength(otpEditText2)
                            val otpLength3 = EditTextUtils.textLength(otpEditText3)
                            val otpLength4 = EditTextUtils.textLength(otpEditText4)
                            val otpLength5 = EditTextUtils.textLength(otpEditText5)
                            val otpLength6 = EditTextUtils.textLength(otpEditText6)

                            val isValid = presenter.validateOtpDigits(
                                otpLength1, otpLength2, otpLength3,
                                otpLength4, otpLength5, otpLength6
                            )

                            if (isValid) {
                                presenter.verifyOtp(
                                    (otpEditText1!!.text.toString() + otpEditText2!!.text.toString() + otpEditText3!!.text.toString() + otpEditText4!!.text.toString() + otpEditText5!!.text.toString() + otpEditText6!!.text.toString().replace(" ", "").trim()),
                                    verificationId
                                )
                            }

                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            goBack()
                            return true
                        } else if (EditTextUtils.textLength(otpEditText1) == 1) {
                            focusSuppressed = false
                            focusAndSelect(otpEditText2)
                            setBoxActive(view2)
                            return true
                        } else {
                            // Box one is empty, so the digit comes from presenter.digitForKeyCode.
                            // focusSuppressed is set so that box two, which now has focus and
                            // receives the matching ACTION_UP, does not write the digit a second
                            // time.
                            otpEditText1.setText(presenter.digitForKeyCode(keyCode))
                            focusSuppressed = true
                            focusAndSelect(otpEditText2)
                            setBoxActive(view2)
                            return true
                        }
                    }

                    KeyEvent.ACTION_UP -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // This clear-and-refocus runs only while deletePending is false, and
                            // it sets the flag to true.
                            if (!deletePending) {
                                otpEditText1.setText("")
                                deletePending = true
                                otpEditText1.setSelection(otpEditText1.text!!.length)
                                otpEditText1.requestFocus()
                                return true
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true
                        } else {
                            // An ACTION_UP reaching an empty box one fills it and sets
                            // focusSuppressed; when box one already has a digit the flag is
                            // cleared and focus just moves on.
                            if (otpEditText1.text.toString() == "") {
                                focusSuppressed = true
                                otpEditText1.setText(presenter.digitForKeyCode(keyCode))
                                focusAndSelect(otpEditText2)
                                return true
                            } else {
                                focusSuppressed = false
                                focusAndSelect(otpEditText2)
                                return true
                            }
                        }
                        return false
                    }
                }
                return false
            }
        })

        otpEditText2.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        // Box two is cleared, its underline greyed, and focus moved to box one
                        // with the cursor after its digit. Returning false also lets the default
                        // key handling run.
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            otpEditText2.setText("")
                            otpEditText1.requestFocus()
                            setBoxInactive(view2)
                            otpEditText1.setSelection(otpEditText1.text.toString().length)
                            return false
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            goBack()
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

                            val otpLength1 = EditTextUtils.textLength(otpEditText1)
                            val otpLength2 = EditTextUtils.textLength(otpEditText2)
                            val otpLength3 = EditTextUtils.textLength(otpEditText3)
                            val otpLength4 = EditTextUtils.textLength(otpEditText4)
                            val otpLength5 = EditTextUtils.textLength(otpEditText5)
                            val otpLength6 = EditTextUtils.textLength(otpEditText6)

                            val isValid = presenter.validateOtpDigits(
                                otpLength1, otpLength2, otpLength3,
                                otpLength4, otpLength5, otpLength6
                            )

                            if (isValid) {
                                presenter.verifyOtp(
                                    (otpEditText1!!.text.toString() + otpEditText2!!.text.toString() + otpEditText3!!.text.toString() + otpEditText4!!.text.toString() + otpEditText5!!.text.toString() + otpEditText6!!.text.toString().replace(" ", "").trim()),
                                    verificationId
                                )
                            }

                            return true
                        } else if (EditTextUtils.textLength(otpEditText2) == 1) {
                            focusSuppressed = false
                            focusAndSelect(otpEditText3)
                            setBoxActive(view3)
                            return true
                        } else {
                            otpEditText2.setText(presenter.digitForKeyCode(keyCode))
                            setBoxActive(view3)
                            focusSuppressed = true
                            focusAndSelect(otpEditText3)
                            return true
                        }
                    }

                    KeyEvent.ACTION_UP -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (!deletePending) {
                                otpEditText2.setText("")
                                setBoxInactive(view2)
                                deletePending = true

                                otpEditText1.requestFocus()
                                otpEditText1.setSelection(otpEditText1.text.toString().length)
                                return true
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true
                        } else {
                            // Typing 4 in box one shows the flag at work. DOWN fills box one with
                            // 4, sets focusSuppressed and focuses box two, and the UP then reaches
                            // empty box two. Because the flag is set, it returns false and box two
                            // stays empty. A non-empty box two instead sets the flag and moves to
                            // box three.
                            if (otpEditText2.text.toString() != "") {
                                focusSuppressed = true
                                setBoxActive(view3)
                                focusAndSelect(otpEditText3)
                                return true
                            } else if (!focusSuppressed) {
                                otpEditText2.setText(presenter.digitForKeyCode(keyCode))
                                setBoxActive(view3)
                                focusSuppressed = true
                                focusAndSelect(otpEditText3)
                                return true
                            }
                        }
                        return false
                    }
                }
                return false
            }
        })

        otpEditText3.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // startTracking asks the framework to track the key through to its up event; it is
                // called for every event box three receives.
                event.startTracking()
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        // Delete in boxes three to five follows the same pattern: clear the box,
                        // grey its underline and move back to the previous box with the cursor
                        // after its digit.
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            otpEditText3.setText("")
                            otpEditText2.requestFocus()
                            setBoxInactive(view3)
                            otpEditText2.setSelection(otpEditText2.text.toString().length)
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            goBack()
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

                            val otpLength1 = EditTextUtils.textLength(otpEditText1)
                            val otpLength2 = EditTextUtils.textLength(otpEditText2)
                            val otpLength3 = EditTextUtils.textLength(otpEditText3)
                            val otpLength4 = EditTextUtils.textLength(otpEditText4)
                            val otpLength5 = EditTextUtils.textLength(otpEditText5)
                            val otpLength6 = EditTextUtils.textLength(otpEditText6)

                            val isValid = presenter.validateOtpDigits(
                                otpLength1, otpLength2, otpLength3,
                                otpLength4, otpLength5, otpLength6
                            )

                            if (isValid) {
                                presenter.verifyOtp(
                                    (otpEditText1!!.text.toString() + otpEditText2!!.text.toString() + otpEditText3!!.text.toString() + otpEditText4!!.text.toString() + otpEditText5!!.text.toString() + otpEditText6!!.text.toString().replace(" ", "").trim()),
                                    verificationId
                                )
                            }

                            return true
                        } else if (EditTextUtils.textLength(otpEditText3) == 1) {
                            focusSuppressed = false
                            setBoxActive(view4)
                            focusAndSelect(otpEditText4)
                            return true
                        } else {
                            otpEditText3.setText(presenter.digitForKeyCode(keyCode))
                            focusSuppressed = true
                            setBoxActive(view4)
                            focusAndSelect(otpEditText4)
                            return true
                        }
                    }

                    KeyEvent.ACTION_UP -> {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Going back uses focusAndSelect, which puts the cursor after box
                            // two's digit when it has one.
                            if (!deletePending) {
                                otpEditText3.setText("")
                                setBoxInactive(view3)
                                deletePending = true

                                focusAndSelect(otpEditText2)

                                return true
                            }
                        } else if (otpEditText3.text.toString() != "") {
                            focusSuppressed = false
                            setBoxActive(view4)
                            focusAndSelect(otpEditText4)
                            return true
                        } else if (!focusSuppressed) {
                            focusSuppressed = true
                            otpEditText3.setText(presenter.digitForKeyCode(keyCode))
                            setBoxActive(view4)
                            focusAndSelect(otpEditText4)
                            return true
                        }
                        return false
                    }
                }
                return false
            }
        })

        otpEditText4.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            otpEditText4.setText("")
                            setBoxInactive(view4)
                            otpEditText3.requestFocus()
                            otpEditText3.setSelection(otpEditText3.text.toString().length)
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            goBack()
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

                            val otpLength1 = EditTextUtils.textLength(otpEditText1)
                            val otpLength2 = EditTextUtils.textLength(otpEditText2)
                            val otpLength3 = EditTextUtils.textLength(otpEditText3)
                            val otpLength4 = EditTextUtils.textLength(otpEditText4)
                            val otpLength5 = EditTextUtils.textLength(otpEditText5)
                            val otpLength6 = EditTextUtils.textLength(otpEditText6)

                            val isValid = presenter.validateOtpDigits(
                                otpLength1, otpLength2, otpLength3,
                                otpLength4, otpLength5, otpLength6
                            )

                            if (isValid) {
                                presenter.verifyOtp(
                                    (otpEditText1!!.text.toString() + otpEditText2!!.text.toString() + otpEditText3!!.text.toString() + otpEditText4!!.text.toString() + otpEditText5!!.text.toString() + otpEditText6!!.text.toString().replace(" ", "")).toString(),
                                    verificationId
                                )
                            }

                            return true
                        } else if (EditTextUtils.textLength(otpEditText4) == 1) {
                            focusSuppressed = false
                            focusAndSelect(otpEditText5)
                            setBoxActive(view5)
                            return true
                        } else {
                            otpEditText4.setText(presenter.digitForKeyCode(keyCode))
                            focusSuppressed = true
                            focusAndSelect(otpEditText5)
                            setBoxActive(view5)
                            return true
                        }
                    }

                    KeyEvent.ACTION_UP -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (!deletePending) {
                                otpEditText4.setText("")
                                setBoxInactive(view4)
                                deletePending = true

                                otpEditText3.requestFocus()
                                otpEditText3.setSelection(otpEditText3.text.toString().length)
                                return true
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true
                        } else if (otpEditText4.text.toString() != "") {
                            focusSuppressed = false
                            focusAndSelect(otpEditText5)
                            setBoxActive(view5)
                            return true
                        } else if (!focusSuppressed) {
                            otpEditText4.setText(presenter.digitForKeyCode(keyCode))
                            setBoxActive(view5)
                            focusSuppressed = true
                            focusAndSelect(otpEditText5)
                            return true
                        }
                        return false
                    }
                }
                return false
            }
        })

        otpEditText5.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            otpEditText5.setText("")
                            setBoxInactive(view5)
                            otpEditText4.requestFocus()
                            otpEditText4.setSelection(otpEditText4.text.toString().length)
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                            goBack()
                            return true
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

                            val otpLength1 = EditTextUtils.textLength(otpEditText1)
                            val otpLength2 = EditTextUtils.textLength(otpEditText2)
                            val otpLength3 = EditTextUtils.textLength(otpEditText3)
                            val otpLength4 = EditTextUtils.textLength(otpEditText4)
                            val otpLength5 = EditTextUtils.textLength(otpEditText5)
                            val otpLength6 = EditTextUtils.textLength(otpEditText6)

                            val isValid = presenter.validateOtpDigits(
                                otpLength1, otpLength2, otpLength3,
                                otpLength4, otpLength5, otpLength6
                            )

                            if (isValid) {
                                presenter.verifyOtp(
                                    (otpEditText1!!.text.toString() + otpEditText2!!.text.toString() + otpEditText3!!.text.toString() + otpEditText4!!.text.toString() + otpEditText5!!.text.toString() + otpEditText6!!.text.toString().replace(" ", "").trim()),
                                    verificationId
                                )
                            }

                            return true
                        } else if (EditTextUtils.textLength(otpEditText5) == 1) {
                            focusSuppressed = false
                            focusAndSelect(otpEditText6)
                            setBoxActive(view6)
                            return true
                        } else {
                            otpEditText5.setText(presenter.digitForKeyCode(keyCode))
                            focusSuppressed = true
                            focusAndSelect(otpEditText6)
                            setBoxActive(view6)
                            return true
                        }
                    }

                    KeyEvent.ACTION_UP -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (!deletePending) {
                                otpEditText5.setText("")
                                setBoxInactive(view5)
                                deletePending = true

                                otpEditText4.requestFocus()
                                otpEditText4.setSelection(otpEditText4.text.toString().length)
                                return true
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true
                        } else if (otpEditText5.text.toString() != "") {
                            focusSuppressed = false
                            focusAndSelect(otpEditText6)
                            setBoxActive(view6)
                            return true
                        } else if (!focusSuppressed) {
                            focusSuppressed = true
                            otpEditText5.setText(presenter.digitForKeyCode(keyCode))
                            focusAndSelect(otpEditText6)
                            setBoxActive(view6)
                            return true
                        }
                        return false
                    }
                }
                return false
            }
        })

        otpEditText6.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Box six returns true for every event, so the EditText never handles keys itself
                // here; its text changes only through the setText calls below.
                event.startTracking()
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Delete in box six sets deletePending on ACTION_DOWN, clears the box
                            // and moves back to box five. It does not return, so the checks below
                            // still run for the same event.
                            deletePending = true

                            otpEditText6.setText("")
                            setBoxInactive(view6)
                            otpEditText5.requestFocus()
                            otpEditText5.setSelection(otpEditText5.text.toString().length)
                        }

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            goBack()
                            return true
                        }

                        // An empty box six takes the key's digit on DOWN and sets focusSuppressed
                        // so the following UP does not write again. Filling it fires box six's
                        // watcher, which submits the code.
                        if (otpEditText6.text.toString() == "") {
                            otpEditText6.setText(presenter.digitForKeyCode(keyCode))
                            otpEditText6.setSelection(otpEditText6.text.toString().length)
                            focusSuppressed = true
                            return true
                        }
                    }

                    KeyEvent.ACTION_UP -> {
                        // The UP writes only when box six is still empty and no DOWN has marked
                        // the key as handled.
                        if (otpEditText6.text.toString() == "" && !focusSuppressed) {
                            otpEditText6.setText(presenter.digitForKeyCode(keyCode))
                            otpEditText6.requestFocus()
                            otpEditText6.setSelection(otpEditText6.text.toString().length)
                            return true
                        }
                    }
                }
                return true
            }
        })
    }


    /**
     * runnable calls this before decrementing, so the field timercount and the parameter hold the
     * same value here. At zero the timer view is hidden, which is what lets resendOtp act again,
     * and the resend text turns colorPrimary and is centred. Counts of 9 and below get a leading
     * zero, so 40 shows 0:40 and 7 shows 0:07.
     */
    private fun onTimerTick(timerCount: Int) {
        if (timerCount == 0) {
            handler.removeCallbacksAndMessages(handler)
            timerTextView.visibility = View.GONE
            resendCodeTextView.setTextColor(context.resources.getColor(R.color.colorPrimary))
            resendCodeTextView.gravity = Gravity.CENTER
        }
        if (timercount <= 9) {
            timerTextView.text = "0:0$timerCount"
        } else {
            timerTextView.text = "0:$timerCount"
        }
    }

    /**
     * Both branches focus the box. A box holding one character also gets its cursor placed after
     * that character. The !! throws if the argument is null.
     */
    private fun focusAndSelect(editText: LatoEditText?) {
        if (editText!!.text.toString().length == 1) {
            editText.requestFocus()
            editText.setSelection(editText.text.toString().length)
        } else {
            editText.requestFocus()
        }
    }

    /**
     * Forces the soft keyboard open every time the screen resumes, so typing can start without
     * tapping a box.
     */
    override fun onResume() {
        super.onResume()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    // This function is called when Back keypress is done
    fun goBack() {
        // Reached from the back button and from the BACK key in every box. It clears the six
        // boxes, hides the keyboard through ChatHelper and pops the host activity's back stack.
        clearOtpFields()
        ChatHelper.hideKeyboard(context as PhoneNumberVerificationActivity?)
        (context as PhoneNumberVerificationActivity).supportFragmentManager.popBackStack()
    }

    /**
     * Passes straight through to DialogUtils.showToast with the given context and text.
     */
    fun showToast(pContext: Context, pToastValue: String) {
        DialogUtils.showToast(pContext, pToastValue)
    }

    /**
     * Must run before onCreateView for the number and send method to appear, and before resendOtp
     * or savePhoneAndProceed, since both read the lateinit phoneNumber and countryCode.
     */
    fun setVerificationData(
        pOtpSendInfo: String, pContryCode: String, pPhoneNo: String,
        pVerificationId: String?
    ) {
        phoneNumber = pPhoneNo
        countryCode = pContryCode
        otpSendInfo = pOtpSendInfo
        verificationId = pVerificationId
    }

    /**
     * Replaces only the id used by later verifyOtp calls and leaves the displayed number
     * unchanged.
     */
    fun setVerificationId(pVerificationId: String?) {
        verificationId = pVerificationId
    }

    fun showNotice(pContext: Context, show: Boolean) {
        DialogUtils.dismissDialog(this, false, pContext)
    }

    /**
     * Stores the country code under country_code and the full number under phone_number, then
     * hides the keyboard and passes the preferences and id to the activity's finishWithResult. The
     * full number is the country code joined to the number with every space removed, so +1 and 555
     * 0100 give +15550100. apply writes in the background, but the new values are readable from
     * pref straight away.
     */
    fun savePhoneAndProceed(pref: SharedPreferences, verificationId: String?) {
        pref.edit().putString("country_code", countryCode)
            .putString(
                "phone_number",
                (countryCode + phoneNumber).replace(" ", "").trim()
            )
            .apply()

        // A failure to hide the keyboard is only logged, so the activity still finishes with its
        // result.
        try {
            val imm: InputMethodManager = context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(mainView.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        (activity as PhoneNumberVerificationActivity).finishWithResult(pref, verificationId)
    }

    /**
     * Picks the first box whose length is not exactly one, lights its underline (box one's is not
     * touched here) and puts the cursor at its end. When all six hold one character, nothing
     * changes.
     */
    fun focusFirstEmptyOtpBox() {
        // Check each EditText in order and focus on the first one that is not filled
        if (EditTextUtils.textLength(otpEditText1) != 1) {
            otpEditText1.requestFocus()
            otpEditText1.setSelection(otpEditText1.text.toString().length)
        } else if (EditTextUtils.textLength(otpEditText2) != 1) {
            otpEditText2.requestFocus()
            setBoxActive(view2)
            otpEditText2.setSelection(otpEditText2.text.toString().length)
        } else if (EditTextUtils.textLength(otpEditText3) != 1) {
            setBoxActive(view3)
            otpEditText3.requestFocus()
            otpEditText3.setSelection(otpEditText3.text.toString().length)
        } else if (EditTextUtils.textLength(otpEditText4) != 1) {
            setBoxActive(view4)
            otpEditText4.requestFocus()
            otpEditText4.setSelection(otpEditText4.text.toString().length)
        } else if (EditTextUtils.textLength(otpEditText5) != 1) {
            setBoxActive(view5)
            otpEditText5.requestFocus()
            otpEditText5.setSelection(otpEditText5.text.toString().length)
        } else if (EditTextUtils.textLength(otpEditText6) != 1) {
            setBoxActive(view6)
            otpEditText6.requestFocus()
            otpEditText6.setSelection(otpEditText6.text.toString().length)
        }
    }

    /**
     * Needs at least six characters, or substring throws StringIndexOutOfBoundsException, and
     * characters after the sixth are ignored. Each setText fires the box watchers, so 482913 puts
     * 4 through 3 into boxes one to six, and box six's watcher then checks the lengths and calls
     * verifyOtp.
     */
    fun fillOtpFromCode(code: String) {
        otpEditText1.setText(code.substring(0, 1))
        otpEditText2.setText(code.substring(1, 2))
        otpEditText3.setText(code.substring(2, 3))
        otpEditText4.setText(code.substring(3, 4))
        otpEditText5.setText(code.substring(4, 5))
        otpEditText6.setText(code.substring(5, 6))
    }
}
