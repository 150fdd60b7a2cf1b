/*
 * Holds a fixed table that maps each category name to a comma-separated keyword string. The
 * private constructor parses it once into the static dictionary when getInstance first creates the
 * singleton. getKeywordsForCategory looks up one category and splits its value on commas.
 * getAllCategories returns the table's keys in the order the JSONObject's key iterator yields
 * them.
 */
package com.zenrorio.zenrorio;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class PrecuratedKeywordsRelated
{
    private static PrecuratedKeywordsRelated instance;
    /**
     * Static, but only the constructor assigns it.
     */
    private static JSONObject dictionary;

    public static synchronized PrecuratedKeywordsRelated getInstance()
    {
        if(instance == null)
            instance = new PrecuratedKeywordsRelated();

        return instance;
    }

    private PrecuratedKeywordsRelated()
    {
        try
        {
            // Keys and values are in single quotes, which org.json's tokenizer accepts as strings.
            // The escaped double quotes stay inside a keyword as literal characters, so "big data"
            // keeps its quotes. The newlines between entries are read as whitespace.
            String json_string = "{" +
                    "'Analytics':'\"big data\", analytics, business analytics, \"data science\", data analytics, predictive analytics, predictive modeling, machine learning', " + "\n"+
                    "'Beauty':'hairstyle, beauty tips, \"skin care\", makeup', " + "\n"+
                    "'Business & Finance':'finance, business trends, economy, business news, financial markets', " + "\n"+
                    "'Content Marketing':'content marketing, blogging, influencer marketing, social media marketing, content marketing tips', " + "\n"+
                    "'Digital Marketing':'digital marketing, seo, search engine marketing, search engine optimization, email marketing, marketing automation, video marketing, social media marketing, online marketing', " + "\n"+
                    "'eCommerce':'ecommerce technology, ecommerce marketing, ecommerce trends, \"shopping online\", \"mobile shopping\", mcommerce', " + "\n"+
                    "'Entertainment':'music, cinema, movie, hollywood, theatre, television', " + "\n"+
                    "'Entrepreneurship':'entrepreneurship, startups, \"growth hacking\", \"venture capital\", entrepreneurs', " + "\n"+
                    "'Fashion':'\"fashion week\", fashion trends, clothing, fashion, footwear', " + "\n"+
                    "'Food & Nutrition':'nutrition, healthy food, healthy recipes, healthy diet, \"weight loss\", healthy eating', " + "\n"+
                    "'Health & Fitness':'nutrition, healthy eating, yoga, workouts, fitness nutrition, exercise fitness', " + "\n"+
                    "'Home Improvement':'\"home decor\", \"interior design\", home furniture, designer home, room decorating, \"living space\", home landscaping', " + "\n"+
                    "'Humor':'funny video, funny animals, funny news, twitter funny, weird news, \"funny story\"', " + "\n"+
                    "'Marketing':'marketing, marketing strategy, marketing automation, branding, marketing campaign, marketing technology, \"lead generation\", advertising', " + "\n"+
                    "'Mental Health':'\"mental health\", meditation, mindfulness, depression, psychiatry, happiness', " + "\n"+
                    "'Mobile':'iOS apps, android,   mobile apps, mobile commerce, mobile applications, mobile marketing, Apple phone, mobile phone, android apps, iOS', " + "\n"+
                    "'Music':'music, latest music, music industry', " + "\n"+
                    "'Parenting':'parenting, pregnancy, kids health, parenting tips', " + "\n"+
                    "'Personal finance':'\"personal finance\", investing advice, investing tips, mortgage advise, credit cards, retirement planning, \"income tax\", insurance', " + "\n"+
                    "'Pets':'pets, pet health, cats, dogs', " + "\n"+
                    "'Photography':'photography, photographer art, photography camera', " + "\n"+
                    "'Programming':'software development, \"app development\", coding, computer language, \"artificial intelligence\", \"machine learning\", \"user interface\", mobile app development', " + "\n"+
                    "'Real Estate':'\"real estate\", property market, housing market, real estate market, mortgage', " + "\n"+
                    "'Self Improvement':'motivation, \"self improvement\", \"self help\", happiness, mindfulness', " + "\n"+
                    "'Small business':'\"small business marketing\", \"small business tips\", \"smb marketing\", \"small business\", \"small business tools\", \"small businesses\"', " + "\n"+
                    "'Social Media Marketing':'social media marketing, twitter marketing, facebook marketing, linkedin marketing, social media tips, \"social media strategy\"', " + "\n"+
                    "'Sports':'sports', " + "\n"+
                    "'Technology':'technology, iot, artificial intelligence, consumer technology, cloud technology, health technology, technology innovation', " + "\n"+
                    "'Travel':'travel destinations, \"travel guide\", adventure travel, nature travel, beaches travel, hiking travel, culture travel', " + "\n"+
                    "'Web Design':'\"web design\", \"web designers\", \"website design\", \"user experience\"'" + "}";

            // The catch block is empty, so a parse exception is swallowed here.
            dictionary = new JSONObject(json_string);
        }
        catch (Exception e)
        {

        }
    }

    public ArrayList<String> getKeywordsForCategory(String category)
    {
        ArrayList<String> related = new ArrayList<String>();

        // The lookup is exact and case-sensitive; "pets" finds nothing, while "Pets" does. An
        // unknown category gives "" and so an empty list.
        String query_str = dictionary.optString(category, "");
        if(query_str.equals(""))
            return related;

        // The split is on commas only, so later parts keep their leading spaces. 'Pets' gives
        // "pets", " pet health", " cats", " dogs". A value with no comma, such as 'Sports',
        // becomes the single keyword "sports".
        if(query_str.contains(","))
        {
            String[] parts = query_str.split(",");
            for(int i = 0; i < parts.length; i++)
                related.add(parts[i]);
        }
        else
            related.add(query_str);

        return related;
    }

    public ArrayList<String> getAllCategories()
    {
        ArrayList<String> categories = new ArrayList<String>();

        // The iterator is raw, so each key is cast to String.
        Iterator it = dictionary.keys();
        while(it.hasNext())
        {
            categories.add((String)it.next());
        }

        return categories;
    }


}
