package com.zenrorio.zenrorio;

/**
 * Holds a feed url entry together with its id and posting flag.
 */
public class BeanForConnectFeedUrlAdapter {
    /**
     * Every field has a setter, so an instance can change after construction, and any code holding
     * it sees the change.
     */
    private String feedUrl;
    private long id;
    private boolean startPosting;

    /**
     * This constructor initializes the object with its attributes
     * @param feedUrl: feed to be assigned to this object
     * @param id: id to be assigned to this object
     * @param startPosting: boolean value representing this object
     */
    public BeanForConnectFeedUrlAdapter(String feedUrl, long id, boolean startPosting)
    {
        // Arguments are stored as given without checks, so feedUrl may be null.
        this.feedUrl=feedUrl;
        this.id=id;
        this.startPosting=startPosting;
    }

    /**
     * gets the feed from this object
     * @return feedUrl from this object
     */
    public String getFeedUrl() {
        return feedUrl;
    }

    /**
     * sets feedUrl to this object
     * @param feedUrl: feed to be assigned to this object
     */
    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * gets the id from this object
     * @return id from this object
     */
    public long getId() {
        return id;
    }

    /**
     * sets id to this object
     * @param id: id to be assigned to this object
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * gets boolean value from this object
     * @return boolean value of this object
     */
    public boolean isStartPosting() {
        return startPosting;
    }

    /**
     * sets boolean value of this object
     * @param startPosting: boolean value to be assigned to this object
     */
    public void setStartPosting(boolean startPosting) {
        this.startPosting = startPosting;
    }
}
