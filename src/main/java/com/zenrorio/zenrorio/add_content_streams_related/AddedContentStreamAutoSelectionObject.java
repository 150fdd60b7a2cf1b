/*
 * Keeps one shared flag and content stream id that mark a newly added stream for automatic
 * selection. FeedsBasedCSSetupStepOne sets both under the instance's lock once a feed stream is
 * created. Both start as false and 0.
 */
package com.zenrorio.zenrorio.add_content_streams_related;

public class AddedContentStreamAutoSelectionObject
{
    //inner workings
    private boolean aNewContentStreamIsAddedAndNeedsAutoSelection = false;
    private int contentStreamID = 0;

    //singleton instance object
    private static AddedContentStreamAutoSelectionObject object;

    private AddedContentStreamAutoSelectionObject()
    {
        aNewContentStreamIsAddedAndNeedsAutoSelection = false;
        contentStreamID = 0;
    }

    /**
     * Because this method is synchronized, concurrent first calls create only one instance; the
     * getters and setters are not synchronized, so callers that change both values together lock
     * the instance themselves.
     */
    public static synchronized AddedContentStreamAutoSelectionObject getInstance()
    {
        if (object == null)
        {
            object = new AddedContentStreamAutoSelectionObject();
        }

        return object;
    }

    //getters and setters below this
    public boolean isaNewContentStreamIsAddedAndNeedsAutoSelection()
    {
        return aNewContentStreamIsAddedAndNeedsAutoSelection;
    }

    public void setaNewContentStreamIsAddedAndNeedsAutoSelection(boolean aNewContentStreamIsAddedAndNeedsAutoSelection)
    {
        this.aNewContentStreamIsAddedAndNeedsAutoSelection = aNewContentStreamIsAddedAndNeedsAutoSelection;
    }

    public int getContentStreamID()
    {
        return contentStreamID;
    }

    public void setContentStreamID(int contentStreamID)
    {
        this.contentStreamID = contentStreamID;
    }

}//public class AddedContentStreamAutoSelectionObject
