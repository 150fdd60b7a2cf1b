package com.zenrorio.zenrorio.one_click_schedule_related;

import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostObject;

/** a singleton bean holding a post and its index, to hand it over for the one click schedule setup */
public class OneClickScheduleSetupTransferObject {

    private static OneClickScheduleSetupTransferObject object;
    private OneClickScheduleSetupTransferObject(){

    }
    public int indexOfPost = 0;
    public ContentStreamPostObject post;

    /**
     * Synchronized, so concurrent first calls still create only one instance; every caller then
     * shares the same indexOfPost and post.
     */
    public synchronized static OneClickScheduleSetupTransferObject getInstance(){

        if(object == null){

            object = new OneClickScheduleSetupTransferObject();
        }

        return object;
    }
}
