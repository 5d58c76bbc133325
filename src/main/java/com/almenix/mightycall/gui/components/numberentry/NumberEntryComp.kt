/*
 * Keeps a phone-number field, its region and its flag icon in step as digits are typed or deleted
 * and as countries are picked. Digits enter through addDigit and are inserted at the cursor. Once
 * the text is longer than three characters, it is parsed to update the region and flag and is
 * reformatted in international style. The cursor is then recomputed by counting digits and the
 * characters #, * and +, so it lands after the same digit despite any separators the formatter
 * inserted. Backspace, long-press and clear undo entries, and a text watcher copies every text
 * change into number and forwards it to the listener. Contact and extension modes change which
 * container is visible.
 */
package com.almenix.mightycall.gui.components.numberentry

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.countrypicker.CountryPicker
import com.almenix.mightycall.ui.countrypicker.CountryPickerListener
import com.almenix.mightycall.util.MightyCallUtils

import java.util.Locale

private const val TAG = "NumberEntryComp"

/**
 * Phone-number entry with a region flag, backspace and clear buttons, a contact view and an
 * extension field. The system keyboard is suppressed, so digits arrive through addDigit. Clicks
 * call into listener, which is lateinit: reaching it before setOnNumberEntryListener throws
 * UninitializedPropertyAccessException. Text changes skip the listener until it is set.
 */
class NumberEntryComp : ConstraintLayout {
    private lateinit var clientNumberTextView: TextView
    private lateinit var inputNumberHighlighter: View
    private lateinit var inputExtensionTextView: TextView
    private lateinit var extensionContainer: ConstraintLayout
    private lateinit var inputNumberContainer: ConstraintLayout
    private lateinit var selectRegionButton: ImageView
    private lateinit var backspaceButton: ImageView
    private lateinit var clearButton: ImageView
    private lateinit var clientNameTextView: TextView
    private lateinit var inputNumberEditText: EditText
    private lateinit var clientNameContainer: ConstraintLayout

    /**
     * Last number seen. The text watcher overwrites it with the displayed, possibly formatted,
     * text after every change, which is why setContact assigns it again after setting the text.
     */
    private var number: String? = null
    /**
     * True only between setContact and the next reset or clear tap.
     */
    private var isContact = false
    /**
     * Region code as used by libphonenumber, e.g. "US". It is the default region when parsing and
     * decides which "+code" prefix is used.
     */
    var region: String? = null
        private set
    private lateinit var listener: OnNumberEntryListener

    /**
     * Identifies which sub-view was tapped when reporting to the listener.
     */
    enum class NumberEntryViews {
        SELECT_COUNTRY,
        INPUT_NUMBER,
        BACKSPACE_BUTTON,
        CLEAR_BUTTON
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Starts in number mode with the name and extension containers hidden, and ends with
     * setRegion(1), which fills the empty field with "+1" and sets region to "US". This runs
     * before any listener can be set, so the text watcher's isInitialized check is what lets the
     * initial setText pass without touching the listener.
     */
    private fun init(context: Context) {
        inflate(context, R.layout.comp_number_entry, this)
        inputNumberContainer = findViewById(R.id.input_number_container)
        clientNameContainer = findViewById(R.id.client_name_container)
        extensionContainer = findViewById(R.id.extension_container)
        inputNumberEditText = findViewById(R.id.input_number_editText)
        clientNameTextView = findViewById(R.id.client_name_textView)
        clientNumberTextView = findViewById(R.id.client_number_textView)
        selectRegionButton = findViewById(R.id.select_region_button)
        backspaceButton = findViewById(R.id.backspace_button)
        clearButton = findViewById(R.id.clear_button)
        inputNumberHighlighter = findViewById(R.id.input_number_highlighter)
        inputExtensionTextView = findViewById(R.id.input_extension_TextView)
        inputNumberContainer.visibility = View.VISIBLE
        clientNameContainer.visibility = View.GONE
        extensionContainer.visibility = View.GONE
        // This flag only turns off suggestions; the soft keyboard is blocked separately just
        // below, because digits arrive through addDigit.
        inputNumberEditText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        inputNumberEditText.background.clearColorFilter()
        // removing keyboard
        if (Build.VERSION.SDK_INT >= 21) {
            inputNumberEditText.showSoftInputOnFocus = false
        } else {
            // Platforms below API 21 have no showSoftInputOnFocus setter, so the field is made
            // selectable instead.
            inputNumberEditText.setTextIsSelectable(true)
        }
        setOnClickListeners()
        setOnTouchListener()
        setRegion(1)
    }

    fun isContact() : Boolean {
        return isContact
    }

    fun setEnabledButtonBackspace(status : Boolean){
        backspaceButton.isEnabled = status
    }

    /**
     * Numbers of four or more characters are parsed to update the region and flag, then shown in
     * international format. Shorter ones such as "+1" are shown as given. The cursor then moves to
     * the end.
     */
    private fun setNumberEntered(number: String) {
        this.number = number
        if (number.length > 3) {
            updateCountry(number)
            inputNumberEditText.setText(MightyCallUtils.formatPhoneNumber(number, region, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
        } else {
            inputNumberEditText.setText(number)
        }
        inputNumberEditText.setSelection(inputNumberEditText.text.length)
    }

    /**
     * Returns the stored number passed through MightyCallUtils.formatPhoneNumber, or an empty
     * string while nothing has been stored.
     */
    fun getNumberEntered(): String {
        number?.let {
            return MightyCallUtils.formatPhoneNumber(it)
        }
        return ""
    }

    /**
     * Sets region from a country calling code; for example, 1 gives "US". The text becomes
     * "+<code>" only when the field is empty or holds just "+", so a typed number is never
     * overwritten. Only codes 1 and 7 change the flag here.
     */
    fun setRegion(code: Int) {
        val phoneUtil = MightyCallUtils.getPhoneUtil()
        region = phoneUtil.getRegionCodeForCountryCode(code)
        if (inputNumberEditText.text.isEmpty() || "+".equals(inputNumberEditText.text.toString(), ignoreCase = true)) {
            val countryCode = phoneUtil.getCountryCodeForRegion(region)
            when (countryCode) {
                1 -> selectRegionButton.setImageResource(R.drawable.ic_united_states_of_america)
                7 -> selectRegionButton.setImageResource(R.drawable.ic_russia)
            }
            inputNumberEditText.setText(String.format(Locale.getDefault(), "+%d", countryCode))
            setEnabledButtonBackspace(true)
        }
        inputNumberEditText.setSelection(inputNumberEditText.text.length)
    }

    /**
     * Calling-code prefix of the current region, e.g. "+1" for "US".
     */
    fun getRegionCode(): String {
        return "+" + MightyCallUtils.getPhoneUtil().getCountryCodeForRegion(region)
    }

    private fun getRegionCode(region: String?): Int {
        val phoneUtil = MightyCallUtils.getPhoneUtil()
        return phoneUtil.getCountryCodeForRegion(region)
    }

    /**
     * setNumberEntered puts "+<code>" in the field, so the final setRegion call finds it non-empty
     * and only re-derives region from its own calling code. A region that shares a code therefore
     * becomes that code's main region, e.g. "CA" becomes "US".
     */
    fun reset() {
        inputNumberEditText.text.clear()
        isContact = false
        setNumberEntered(getRegionCode())
        inputNumberContainer.visibility = View.VISIBLE
        clientNameContainer.visibility = View.GONE
        extensionContainer.visibility = View.GONE
        inputExtensionTextView.text = ""
        setRegion(getRegionCode(region))
    }

    fun setPhone(number: String) {
        setNumberEntered(number)
        clientNameContainer.visibility = View.GONE
        inputNumberContainer.visibility = View.VISIBLE
    }

    /**
     * In extension mode the digit is simply appended to the extension text, with no formatting or
     * cursor handling. Otherwise it is inserted at the cursor, which is first clamped to the text
     * length; an empty field restarts with the digit alone and cursor 0.
     */
    fun addDigit(digit: Char, extension: Boolean) {
        if (extension) {
            val number = "${inputExtensionTextView.text}$digit"
            inputExtensionTextView.text = number
            return
        }

        var cursorPos = if(inputNumberEditText.selectionEnd > inputNumberEditText.text.length)
                            inputNumberEditText.text.length
                        else
                            inputNumberEditText.selectionEnd

        val newPhone: String = if (inputNumberEditText.text != null && inputNumberEditText.text.isNotEmpty()) {
            inputNumberEditText.text.toString().substring(0, cursorPos) + digit +
                    inputNumberEditText.text.toString().substring(cursorPos)
        } else {
            cursorPos = 0
            digit.toString()
        }

        // Example: "+1 212" with the cursor at the end plus digit 5 gives "+1 2125", which is
        // parsed and reformatted. The cursor helper counts the five characters (+ and digits)
        // before the old cursor, adds one for the new digit, and places the cursor after the sixth
        // such character in the reformatted text.
        if (newPhone.length > 3) {
            updateCountry(newPhone)
            inputNumberEditText.setText(MightyCallUtils.formatPhoneNumber(newPhone, region, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
            val newCursorPos = calculateCursorPositionAfterAddedTheDigit(cursorPos, newPhone)
            inputNumberEditText.setSelection(
                    if (newCursorPos >= 0)
                        newCursorPos
                    else
                        inputNumberEditText.text.length
            )

        } else {
            inputNumberEditText.setText(newPhone)
            val newCursorPos = calculateCursorPositionAfterAddedTheDigit(cursorPos, newPhone)
            inputNumberEditText.setSelection(
                    if (newCursorPos >= 0)
                        newCursorPos
                    else
                        inputNumberEditText.text.length
            )
        }
        setEnabledButtonBackspace(true)
        // Matches what the text watcher already stored, so number holds the displayed text.
        number = inputNumberEditText.text.toString()
    }

    /**
     * setNumberEntered leaves the formatted text in number through the text watcher, so number is
     * overwritten with the raw value. The input field is then hidden, and the name and formatted
     * number are shown instead.
     */
    fun setContact(name: String?, number: String) {
        setNumberEntered(number)
        this.number = number
        isContact = true
        inputNumberContainer.visibility = View.GONE
        clientNameContainer.visibility = View.VISIBLE
        clientNameTextView.text = name
        clientNumberTextView.text = MightyCallUtils.formatPhoneNumber(number)
    }

    /**
     * Only changes visibility; digits go to the extension once the caller passes extension = true
     * to addDigit.
     */
    fun setExtension(){
        clientNameContainer.visibility = View.GONE
        inputNumberContainer.visibility = View.GONE
        extensionContainer.visibility = View.VISIBLE
    }

    fun setOnNumberEntryListener(listener: OnNumberEntryListener) {
        this.listener = listener
    }

    private fun setOnClickListeners() {
        inputNumberEditText.setOnClickListener(inputNumberClickListener)
        selectRegionButton.setOnClickListener(selectRegionClickListener)
        backspaceButton.setOnClickListener(backspaceButtonClickListener)
        backspaceButton.setOnLongClickListener(backspaceButtonLongClickListener)
        clearButton.setOnClickListener(clearButtonClickListener)
    }

    private fun setOnTouchListener() {
        // Passes each event to the field's own handling so cursor placement still works, reports a
        // press as an INPUT_NUMBER tap, and consumes the event.
        inputNumberEditText.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                v.onTouchEvent(event)
                if (event.action == MotionEvent.ACTION_DOWN) {
                    viewClicked(v)
                }
                return true
            }
        })
        inputNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Runs for every change, including this class's own setText calls, so backspace is
            // re-enabled even when the new text is empty. Code that disables backspace must
            // therefore do so after setting the text. The listener is skipped until it is set,
            // because init changes the text first.
            override fun afterTextChanged(s: Editable) {
                setEnabledButtonBackspace(true)
                if (this@NumberEntryComp::listener.isInitialized) {
                    listener.onNumberChanged(s.toString())
                }
                number = s.toString()
            }
        })
    }

    private val selectRegionClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            viewClicked(v)
            // The picker's listener is attached after show; its callback runs only when the user
            // picks a country.
            val picker = CountryPicker.newInstance("Select Country")
            picker.show(listener.fManager, "COUNTRY_PICKER")
            picker.setListener(object : CountryPickerListener {
                override fun onSelectCountry(name: String?, code: String?) {
                    // Builds the flag drawable name from the country name; for example, "Trinidad
                    // & Tobago" becomes "ic_trinidad_and_tobago".
                    val drawable = "ic_" + name!!.lowercase(Locale.getDefault())
                        .replace(" ", "_")
                        .replace("-", "_")
                        .replace("&", "and")
                    selectRegionButton.setImageResource(MightyCallUtils.getResId(drawable))
                    picker.dismiss()
                    val phoneUtil = MightyCallUtils.getPhoneUtil()
                    // The old calling code is read before region changes, so its prefix length can
                    // be cut from the text.
                    val previusCountryCode = phoneUtil.getCountryCodeForRegion(region)

                    region = code
                    val countryCode = phoneUtil.getCountryCodeForRegion(region)

                    if (inputNumberEditText.text != null && inputNumberEditText.text.isNotEmpty()) {

                        val newNumber: String = inputNumberEditText.text.toString()
                        val code = "+$previusCountryCode"

                        // Swaps the calling-code prefix; for example, "+1 212" switched to code 44
                        // becomes "+44 212". minOf keeps substring in range when the text is
                        // shorter than the old prefix.
                        inputNumberEditText.setText("+$countryCode${newNumber.substring(minOf(code.length, newNumber.length))}")
                        inputNumberEditText.setSelection(inputNumberEditText.text.length)
                        setEnabledButtonBackspace(true)
                    } else {
                        val newNumber = String.format(Locale.getDefault(), "+%d", countryCode)
                        inputNumberEditText.setText(newNumber)
                        inputNumberEditText.setSelection(inputNumberEditText.text.length)
                        setEnabledButtonBackspace(true)
                    }
                }
            })
        }
    }

    /**
     * Which of the two deletion branches runs depends on the field's isFocusableInTouchMode flag,
     * which this class never sets.
     */
    private val backspaceButtonClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(view: View) {
            viewClicked(view)
            var cursorPos = inputNumberEditText.selectionEnd
            val currentLengthPhone = inputNumberEditText.text.toString().length
            if (inputNumberEditText.text != null && inputNumberEditText.text.isNotEmpty()) {
                if (!inputNumberEditText.isFocusableInTouchMode) {
                    // Drops the last character of the stripped number. If the number had at most
                    // three characters before the cut, the result is shown unformatted; longer
                    // results are reformatted.
                    val currentPhone = MightyCallUtils.stripPhoneNumber(inputNumberEditText.text.toString())
                    if (currentPhone.isNotEmpty()) {
                        if (currentPhone.length <= 3) {
                            updateCountry(currentPhone)
                            inputNumberEditText.setText(currentPhone.substring(0, currentPhone.length - 1))
                        } else {
                            val newNumber = currentPhone.substring(0, currentPhone.length - 1)
                            inputNumberEditText.setText(MightyCallUtils.formatPhoneNumber(newNumber, region, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                        }
                    } else {
                        inputNumberEditText.setText("")
                    }
                    // The cursor shifts by the change in text length; for example, a cursor at 8
                    // moves to 6 when the text shrinks by two characters.
                    cursorPos += inputNumberEditText.text.toString().length - currentLengthPhone
                } else {
                    val currentPhone = inputNumberEditText.text.toString()
                    // Deletes at the cursor; nothing is removed when the cursor is at the start.
                    if (cursorPos > 0) {
                        //se o caracter antes do cursor não é numero, # , * ou +, elimina também o caracter anterior a ele
                        if (!currentPhone[cursorPos - 1].isDigit() && currentPhone[cursorPos - 1] != '#' && currentPhone[cursorPos - 1] != '*' && currentPhone[cursorPos - 1] != '+') {
                            // Example: "+1 212" with the cursor at 3, just after the space, loses
                            // both the space and the 1, leaving "+212" to be stripped and
                            // reformatted.
                            if (cursorPos > 1) {
                                inputNumberEditText.setText(MightyCallUtils.formatPhoneNumber(
                                        (MightyCallUtils.stripPhoneNumber(currentPhone.substring(0, cursorPos - 2) + currentPhone.substring(cursorPos)
                                        )),
                                        region,
                                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                ))
                            } else {
                                // With the cursor at 1 right after a separator, only that
                                // separator is removed.
                                inputNumberEditText.setText(MightyCallUtils.formatPhoneNumber(
                                        (MightyCallUtils.stripPhoneNumber(currentPhone.substring(0, cursorPos - 1) + currentPhone.substring(cursorPos)
                                        )),
                                        region,
                                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                                ))
                            }
                        } else {
                            inputNumberEditText.setText(MightyCallUtils.formatPhoneNumber((
                                            MightyCallUtils.stripPhoneNumber(currentPhone.substring(0, cursorPos - 1) + currentPhone.substring(cursorPos)
                                    )),
                                    region,
                                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                            ))
                        }
                        //retorna nova posição do cursor após deletar o digito
                        cursorPos = calculateCursorPositionAfterDeletedTheDigit(cursorPos, currentPhone)
                    }
                }
            }
            // This bounds check catches out-of-range helper results, such as one past the old end,
            // by moving the cursor to the end of the text.
            inputNumberEditText.setSelection(if (cursorPos < 0 || cursorPos > inputNumberEditText.text.length)
                                                inputNumberEditText.text.length
                                            else
                                                cursorPos)

            // Runs after setText, whose watcher re-enables backspace, so this disable is not
            // undone.
            if (inputNumberEditText.length() == 0) {
                setEnabledButtonBackspace(false)
            }
        }
    }

    private val inputNumberClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(view: View) {
            viewClicked(view)
        }
    }

    /**
     * Puts the current region's "+<code>" back in the field and leaves contact mode, without
     * touching the extension.
     */
    private val clearButtonClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(view: View) {
            isContact = false
            viewClicked(view)
            setNumberEntered(getRegionCode())
            inputNumberContainer.visibility = View.VISIBLE
            clientNameContainer.visibility = View.GONE
        }
    }

    /**
     * Empties the field entirely, prefix included. Backspace is disabled afterwards because
     * setting the text re-enabled it.
     */
    private val backspaceButtonLongClickListener: View.OnLongClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            viewLongClicked(v)
            setNumberEntered("")
            setEnabledButtonBackspace(false)
            return true
        }
    }

    /**
     * Views with any other id are ignored.
     */
    internal fun viewClicked(view: View){
        when(view.id){
            R.id.input_number_editText -> listener.onViewClicked(NumberEntryViews.INPUT_NUMBER)
            R.id.select_region_button -> listener.onViewClicked(NumberEntryViews.SELECT_COUNTRY)
            R.id.backspace_button -> listener.onViewClicked(NumberEntryViews.BACKSPACE_BUTTON)
            R.id.clear_button -> listener.onViewClicked(NumberEntryViews.CLEAR_BUTTON)
        }
    }

    private fun viewLongClicked(view: View){
        when(view.id){
            R.id.backspace_button -> listener.onViewLongClicked(NumberEntryViews.BACKSPACE_BUTTON)
        }
    }

    /**
     * Retorna a nova posição do cursor por quantos digitos, # ,*, + já possui o número digitado, após atualizar o numero
     *
     * @param cursorPosition Inteiro que representa a posição do cursor antes de adicionar o digito
     * @param currentPhone O número que foi atualizado
     * @return Inteiro com a posição nova do cursor
     */
    private fun calculateCursorPositionAfterAddedTheDigit(cursorPosition: Int, currentPhone: String): Int {
        // Inserting at position 0 puts the digit first, so the cursor goes right after it.
        if (cursorPosition == 0) {
            return 1
        }
        var count = 0
        for (t in 0 until cursorPosition) {
            // apenas os caracteres digito, # ,*, + são analisados.
            if (currentPhone[t].isDigit() || currentPhone[t] == '#' || currentPhone[t] == '*' || currentPhone[t] == '+') {
                count++
            }
        }
        // conta também o digito adicionado
        if (count != 0) {
            count++
        }
        val newPhone: String = inputNumberEditText.text.toString()
        // sem '+', o número formatado ganha o '+' e o código do país na frente
        if (currentPhone.length > 2 && MightyCallUtils.isNumeric(currentPhone) && !currentPhone.contains('+')) {
            // Example: with region "US", "212" parses to calling code 1, which adds 2 to count for
            // "+1".
            val phone = MightyCallUtils.getPhoneUtil().parse(currentPhone, region)
            count += phone.countryCode.toString().length + 1
        }
        var newCursorPosition = cursorPosition
        var currentCountChar = 0
        // percorre string retornada pela API e conta os caracteres que precisamos
        for (i in 0..newPhone.length) {
            if (currentCountChar == count) return i
            // When the formatted text has fewer counted characters than count, the read one past
            // its end throws; the exception is caught and logged, and the end of the text is
            // returned.
            try {
                if (newPhone[i].isDigit() || newPhone[i] == '#' || newPhone[i] == '*' || newPhone[i] == '+') {
                    currentCountChar++
                }
            } catch (e: Exception) {
                newCursorPosition = newPhone.length
                System.err.println("Cursor position error: $e")
                Log.e("NumberEntryComp", "Cursor position error: $e")
                e.printStackTrace()
            }
        }
        return newCursorPosition
    }

    /**
     * Retorna a nova posição do cursor por quantos digitos, # ,*, + sobraram no numero antes do cursor.
     * @param cursorPosition Inteiro que representa a posição do cursor antes de deletar o digito
     * @param currentPhone O número antes de ser atualizado
     * @return Inteiro com a posição nova do cursor
     */
    private fun calculateCursorPositionAfterDeletedTheDigit(cursorPosition: Int, currentPhone: String): Int {
        // Deleting at the old end returns one past it. The caller's bounds check moves such a
        // value to the end of the new text when it is out of range.
        if (cursorPosition == currentPhone.length) {
            return cursorPosition + 1
        } else {
            var count = 0
            for (t in 0 until cursorPosition) {
                // apenas os caracteres digito, # ,*, + são analisados.
                if (currentPhone[t].isDigit() || currentPhone[t] == '#' || currentPhone[t] == '*' || currentPhone[t] == '+') {
                    count++
                }
            }
            // One counted character was removed; for example, five counted characters before the
            // cursor leave it after the fourth in the new text.
            if (count != 0) {
                count -= 1
            }
            val newPhone: String = inputNumberEditText.text.toString()
            var currentCountChar = 0
            for (i in 0..newPhone.length) {
                if (currentCountChar == count) return i
                if (newPhone[i].isDigit() || newPhone[i] == '#' || newPhone[i] == '*' || newPhone[i] == '+') {
                    currentCountChar++
                }
            }
        }
        return cursorPosition
    }

    /**
     * Parses with the current region as default, so text without "+" is read as a local number of
     * that region. On success, region becomes the main region of the parsed calling code, and the
     * flag is looked up from the English country name using the picker's naming rule. A
     * NumberParseException leaves both the region and the flag unchanged.
     */
    private fun updateCountry(phoneNumber: String) {
        val phoneUtil = MightyCallUtils.getPhoneUtil()

        try {
            val phoneNumberParsed = phoneUtil.parse(phoneNumber, region)
            region = phoneUtil.getRegionCodeForCountryCode(phoneNumberParsed.countryCode)

            val picker = CountryPicker.newInstance("Select Country")
            val countryName = picker.getEnCountryForCode(region,context).lowercase(Locale.getDefault())
                                    .replace(" ", "_")
                                    .replace("-", "_")
            val drawable = "ic_" + countryName
                                    .replace("&", "and")
            selectRegionButton.setImageResource(MightyCallUtils.getResId(drawable))
        } catch (npe: NumberParseException) {
            // número ainda não reconhecido: mantém o país atual
        }
    }
}
