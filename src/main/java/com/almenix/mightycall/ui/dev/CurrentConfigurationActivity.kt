/*
 * Shows the stored configuration JSON on a screen with a back-enabled toolbar. onCreate reads the
 * saved string from the ConfigurationManager preferences, indents it with stringToJsonFormat and
 * puts it in the text view. Both the toolbar up button and the back press finish with a slide
 * transition.
 */
package com.almenix.mightycall.ui.dev

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class CurrentConfigurationActivity : AppCompatActivity() {
    /**
     * Reads with mode 0 (private). When the key is absent, the default is the text of an empty
     * JSONObject, "{}".
     */
    private fun loadStoredConfiguration(): String? {
        val configurationStoredPreferences = MightyCallApplication.getInstance().applicationContext
            .getSharedPreferences("ConfigurationManager.ConfigurationPreferences", 0)
        return configurationStoredPreferences.getString("ConfigurationManager.SavedConfiguration", JSONObject().toString())
    }

    /**
     * Parses and re-serializes with a four-space indent, and returns "empty" when the input does
     * not parse as a JSON object.
     */
    private fun prettyJson(jsonString: String): String {
        val json: JSONObject? = try {
            JSONObject(jsonString)
        } catch (e: JSONException) {
            null
        }

        if (json != null) {
            return try {
                json.toString(4)
            } catch (e: JSONException) {
                "empty"
            }
        }
        return "empty"
    }

    /**
     * Indents by scanning characters rather than parsing. Each '{' or '[' goes on its own line and
     * adds a tab, each '}' or ']' drops one tab and starts a new line, and each comma ends its
     * line followed by the current tabs. For example, {"a":1} becomes a newline, {, a newline, a
     * tab, "a":1, a newline and }.
     */
    private fun stringToJsonFormat(input: String): String {
        val sb = StringBuilder()
        val length = input.length
        var tab = ""

        for (i in 0 until length) {
            val letter = input[i]
            if (letter != '{' && letter != '[') {
                if (letter == '}' || letter == ']') {
                    val pattern = Pattern.compile("\t")
                    tab = pattern.matcher(tab).replaceFirst("")
                    // trimIndent drops the blank first and last lines of these templates along
                    // with their shared leading spaces, leaving only the newlines around the
                    // character.
                    sb.append(("\n                        \n                        " + tab + letter + "\n                        ").trimIndent())
                } else if (letter == ',') {
                    sb.append(("\n                    " + letter + "\n                    " + tab + "\n                    ").trimIndent())
                } else {
                    sb.append(letter)
                }
            } else {
                sb.append(("\n                        \n                        " + tab + letter + "\n                        \n                        ").trimIndent())
                tab = tab + "\t"
                sb.append(tab)
            }
        }

        return sb.toString()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_current_configuration)
        setSupportActionBar(findViewById<Toolbar>(R.id.currentConfigurationToolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.show()
            actionBar.setTitle("Current Configuration")
        }

        // toString is called on the nullable result, so a null stored value is shown as the text
        // "null".
        findViewById<TextView>(R.id.currentConfigurationTextView).text = stringToJsonFormat(loadStoredConfiguration().toString())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return false
        }
    }
}
