/*
 * Country picker started for a result: it adds a CountryCodeFragment listing every country from
 * Country.getAllCountries. returnSelectedCountry sends back RESULT_OK with the caller's position
 * echoed, the dial code as text and the flag resource. Back closes without calling setResult, so
 * the caller gets RESULT_CANCELED and no data.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.chat.Country
import app.collab.CountryCodeFragment
import com.dalsanix.anywhereworks.R

class ShowCountryCodeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is not passed on: CountryCodeFragment takes its list in the constructor and
        // cannot be restored, so a fresh one is always added below.
        super.onCreate(null)
        setContentView(R.layout.show_country_code_activity)
        // Falls back to 0 when the caller sets no "selected_position"; it is kept only to be
        // returned unchanged in the result.
        mPosition = intent.getIntExtra("selected_position", 0)
        val ft = supportFragmentManager.beginTransaction()
        val countryList = Country.getAllCountries(this)
        ft.add(R.id.show_code_container, CountryCodeFragment(countryList))
        ft.commit()
    }

    fun returnSelectedCountry(pCountryGeoInfo: Country) {
        val returnIntent = Intent()
        returnIntent.putExtra("selected_position", mPosition)
        // dialCode is sent through toString(), so the caller has to read "country_code" as a
        // String.
        returnIntent.putExtra("country_code", pCountryGeoInfo.dialCode.toString())
        returnIntent.putExtra("country_flag", pCountryGeoInfo.flagResource)
        setResult(RESULT_OK, returnIntent)
        finish()
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
    }

    private var mPosition = 0
}
