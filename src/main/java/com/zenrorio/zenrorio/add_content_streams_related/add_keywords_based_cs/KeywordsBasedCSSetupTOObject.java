/*
 * A lazily created, process-wide holder that passes a keyword list from the precurated selector to
 * step one. Its flag tells step one whether to load the list. Callers lock the instance while
 * reading or writing the pair.
 */
package com.zenrorio.zenrorio.add_content_streams_related.add_keywords_based_cs;

import java.util.ArrayList;

public class KeywordsBasedCSSetupTOObject {

    private static KeywordsBasedCSSetupTOObject object = null;

    private boolean loadSelectedSubcategories = false;
    private ArrayList<String> keywords = new ArrayList<String>();

    private KeywordsBasedCSSetupTOObject(){
        loadSelectedSubcategories = false;
        keywords = new ArrayList<String>();
    }

    public synchronized static KeywordsBasedCSSetupTOObject getInstance(){
        if(object == null){
            object = new KeywordsBasedCSSetupTOObject();
        }
        return object;
    }

    /**
     * Returns the stored list itself; step one copies it with addAll.
     */
    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    public boolean isLoadSelectedSubcategories() {
        return loadSelectedSubcategories;
    }

    public void setLoadSelectedSubcategories(boolean loadSelectedSubcategories) {
        this.loadSelectedSubcategories = loadSelectedSubcategories;
    }

}
