/*
 * Plain holder for one past post's text and image URL, both empty by default.
 */
package com.zenrorio.zenrorio.instagram_previous_posts_queue;

public class PreviousInstagramPostObject {
    public String text = "";
    public String image_url = "";

}
