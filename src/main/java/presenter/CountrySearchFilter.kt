/*
 * Filters a country list in place for a search box. The mutable list is emptied and refilled from
 * an unchanging copy, then the fragment is told to refresh its adapter. An empty query restores
 * every country.
 */
package presenter

import app.chat.Country
import app.collab.CountryCodeFragment
import java.util.Locale

public class CountrySearchFilter
    (pAllCountryList : MutableList<Country>,
     pAllCountryListCopy: List<Country>,
     private val listener: CountryCodeFragment)
{

    // The list passed in is mutated directly, so any caller holding it sees the filtered result.
    private var allCountries : MutableList<Country> = pAllCountryList
    private val allCountriesCopy : List<Country> = pAllCountryListCopy

    fun filter(searchText: String) {

        allCountries.clear()
        if (searchText == "") {
            allCountries.clear()
            allCountries.addAll(allCountriesCopy)
            listener.refreshAdapter()

            return
        }
        // Trimmed and lowercased. A query of only spaces becomes empty and then matches nothing,
        // because both checks below require a non-zero length.
        val currentSearchString = searchText.trim().toString().lowercase()

        allCountries.clear()
        for (country in allCountriesCopy) {
            // A name match is checked before a dial-code match, and dial codes are compared
            // without case folding.
            if (country.name.trim().toString().lowercase(Locale.ROOT).contains(currentSearchString, false) &&  currentSearchString.length > 0) {


                // Finds the first occurrence of the query's first character and keeps the country
                // only if the whole query appears there. For example, "ind" in "India" starts at
                // 0, the slice is "ind", and the country is kept.
                val indexStartingSameLetter = country.name.lowercase(Locale.ROOT).indexOf(
                    currentSearchString.substring(
                        0,
                        1
                    ))
                // Keeps the substring from running past the end of the name.
                if (  currentSearchString.length + indexStartingSameLetter <= country.name.length) {
                    val newStringToTest = country.name.substring(
                        indexStartingSameLetter,  currentSearchString.length + indexStartingSameLetter
                    ).lowercase(Locale.ROOT)

                    if (newStringToTest ==  currentSearchString) {

                        allCountries.add(country)
                    }
                }
            } else if (country.dialCode.contains(currentSearchString, false)  &&  currentSearchString.length > 0) {


                val indexStartingSameLetter = country.dialCode.trim().toString().indexOf(currentSearchString.substring(
                    0,
                    1
                ))
                // Same check for the dial code, keeping the slice within the code's length.
                if (  currentSearchString.length + indexStartingSameLetter <= country.dialCode.length) {
                    val newStringToTest = country.dialCode.substring(
                        indexStartingSameLetter,  currentSearchString.length + indexStartingSameLetter
                    )

                    if (newStringToTest ==  currentSearchString) {

                        allCountries.add(country)
                    }
                }
            }


        }

        listener.refreshAdapter()
    }

  }
