/*
 * Shows a searchable list of countries inside one of two host activities. onAttach copies the
 * lists and builds the adapter and layout manager. onCreateView relies on those being set, and it
 * connects the recycler view and the search box to CountrySearchFilter. Keyboard hiding, back
 * navigation and country selection all branch on the host's exact class, and every other host is
 * treated as PhoneNumberVerificationActivity.
 */
package app.collab

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.IconTextAdapter
import app.chat.ChatHelper
import app.chat.Country
import presenter.CountrySearchFilter
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.activity.ShowCountryCodeActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText

/**
 * Countries list along with country code.
 */
class CountryCodeFragment(private var countryCodes: List<Country>) : Fragment() {
    /**
     * Set in onAttach; every cast below assumes the host is an Activity of one of the two
     * supported classes.
     */
    private lateinit var context: Context
    /**
     * Starts as the same list object as countryCodes; onAttach gives each field its own mutable
     * copy.
     */
    private var filteredCountryCodes: List<Country> = countryCodes

    private lateinit var searchBackArrow: AppCompatImageView
    private lateinit var searchEditText: LatoEditText
    private lateinit var countryCodeRecyclerView: RecyclerView
    private lateinit var countryCodeAdapter: IconTextAdapter

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var countryCodePresenter: CountrySearchFilter

    /**
     * Sets up the adapter and the layout manager once the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.context = context
        // Copying makes these lists separate from the caller's list, and the MutableList cast in
        // onCreateView relies on this copy.
        countryCodes = countryCodes.toMutableList()
        filteredCountryCodes = filteredCountryCodes.toMutableList()

        // The class is compared exactly, so any host other than ShowCountryCodeActivity goes to
        // the else branch and is cast to PhoneNumberVerificationActivity.
        if ((this.context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
            // The adapter is given countryCodes, while the filter later receives both lists.
            countryCodeAdapter = IconTextAdapter(this.context as ShowCountryCodeActivity, countryCodes, this)
        } else {
            countryCodeAdapter = IconTextAdapter(this.context as PhoneNumberVerificationActivity, countryCodes, this)
        }

        // Created here so that onCreateView can attach it to the recycler view; onCreateView must
        // therefore run after onAttach.
        layoutManager = LinearLayoutManager(this.context)
    }

    /**
     * Handles back press.
     */
    fun handleBackPress() {
        // The keyboard is hidden only while the search box has focus, but navigation back happens
        // in both cases.
        if (searchEditText.hasFocus()) {
            if ((context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
                ChatHelper.hideKeyboard((context as ShowCountryCodeActivity))
            } else {
                ChatHelper.hideKeyboard((context as PhoneNumberVerificationActivity))
            }
        }

        navigateBack()
    }

    /**
     * Inflates the view and wires up the country list and the search box.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_country_code, container, false)

        searchBackArrow = view.findViewById(R.id.search_back_arrow)!!

        val searchCardView = view.findViewById<CardView>(R.id.search_card_view)
        searchEditText = view.findViewById(R.id.search_edit_text)!!
        countryCodeRecyclerView = view.findViewById(R.id.recycler_view)!!

        // The filter receives the full list, the filtered list and this fragment.
        countryCodePresenter = CountrySearchFilter(countryCodes as MutableList<Country>, filteredCountryCodes, this)

        countryCodeRecyclerView.layoutManager = layoutManager
        // Tells the recycler view that changes to its content do not change its own size.
        countryCodeRecyclerView.setHasFixedSize(true)
        countryCodeRecyclerView.adapter = countryCodeAdapter

        searchBackArrow.setOnClickListener { handleBackPress() }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Each text change passes the whole current text to the filter, so clearing the
                // box sends an empty string.
                countryCodePresenter.filter(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
                // do nothing
            }
        })

        return view
    }

    /**
     * Navigates back depending on the hosting activity: ShowCountryCodeActivity is closed,
     * PhoneNumberVerificationActivity pops its fragment back stack.
     */
    fun navigateBack() {
        // ShowCountryCodeActivity handles its own back press, while
        // PhoneNumberVerificationActivity only pops this fragment off its back stack.
        if ((context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
            (context as ShowCountryCodeActivity).onBackPressed()
        } else {
            (context as PhoneNumberVerificationActivity).supportFragmentManager.popBackStack()
        }
    }

    /**
     * Passes the selected country to the hosting activity.
     * For PhoneNumberVerificationActivity, the fragment is closed first.
     */
    fun onCountrySelected(country: Country?) {
        if ((context as Activity).javaClass == ShowCountryCodeActivity::class.java) {
            (context as ShowCountryCodeActivity).returnSelectedCountry(country!!)
        } else {
            // The fragment is popped before the country is handed over. A null country throws at
            // the !! in either branch.
            navigateBack()
            (context as PhoneNumberVerificationActivity).showSelectedCountry(country!!)
        }
    }

    /**
     * Refreshes the country list.
     */
    fun refreshAdapter() {
        // Redraws every row, because the adapter is not told which items changed.
        countryCodeAdapter.notifyDataSetChanged()
    }
}
