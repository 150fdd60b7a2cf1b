/*
 * The maps are built once per process, on the first getInstance call, and the same instance is
 * returned after that. Both maps are public, so callers read and change them directly.
 * buildCountryMap fills the forward map by hand and derives the reverse map from it, so the two
 * stay inverses.
 */
package com.zenrorio.zenrorio.existing_content_streams_related.keywords_based_cs_settings_related;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a singleton class that holds a map of the countries: the code the server stores (e.g.
 * "us") to the name shown, as in R.array.countries_list, and back.
 */
public class CountryMapHolder {

    /**
     * Code to display name, e.g. "us" to "United States".
     */
    public HashMap<String,String> countryMap = new HashMap<>();
    /**
     * Display name to code, e.g. "United States" to "us".
     */
    public HashMap<String,String> reverseCountryMap = new HashMap<>();
    private static CountryMapHolder holder = null;

    private CountryMapHolder() {
        buildCountryMap();
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized CountryMapHolder getInstance() {
        if (holder == null) {
            holder = new CountryMapHolder();
        }
        return holder;
    }

    /**
     * Calling this again restores both maps to the built-in 37 pairs, dropping anything callers
     * put in or removed.
     */
    public void buildCountryMap() {
        countryMap.clear();
        countryMap.put("au", "Australia");
        countryMap.put("at", "Austria");
        countryMap.put("be", "Belgium");
        countryMap.put("br", "Brazil");
        countryMap.put("ca", "Canada");
        countryMap.put("cn", "China");
        countryMap.put("dk", "Denmark");
        countryMap.put("fi", "Finland");
        countryMap.put("fr", "France");
        countryMap.put("de", "Germany");
        countryMap.put("in", "India");
        countryMap.put("id", "Indonesia");
        countryMap.put("ie", "Ireland");
        countryMap.put("il", "Israel");
        countryMap.put("it", "Italy");
        countryMap.put("jp", "Japan");
        countryMap.put("my", "Malaysia");
        countryMap.put("mx", "Mexico");
        countryMap.put("nl", "Netherlands");
        countryMap.put("nz", "New Zealand");
        countryMap.put("ng", "Nigeria");
        countryMap.put("no", "Norway");
        countryMap.put("pk", "Pakistan");
        countryMap.put("ph", "Philippines");
        countryMap.put("pl", "Poland");
        countryMap.put("pt", "Portugal");
        countryMap.put("ru", "Russia");
        countryMap.put("sa", "Saudi Arabia");
        countryMap.put("sg", "Singapore");
        countryMap.put("za", "South Africa");
        countryMap.put("kr", "South Korea");
        countryMap.put("es", "Spain");
        countryMap.put("se", "Sweden");
        countryMap.put("ch", "Switzerland");
        countryMap.put("ae", "United Arab Emirates");
        countryMap.put("gb", "United Kingdom");
        countryMap.put("us", "United States");

        // Every display name is distinct, so no pair overwrites another and the reverse map also
        // ends with 37 entries.
        reverseCountryMap.clear();
        // The HashMap's iteration order does not matter, since every pair is copied.
        for (Map.Entry<String,String> entry : countryMap.entrySet()) {
            reverseCountryMap.put(entry.getValue(), entry.getKey());
        }
    }
}
