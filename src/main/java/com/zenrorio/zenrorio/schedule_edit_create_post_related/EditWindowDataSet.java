/*
 * Keeps the post editing window's state in one shared instance and writes every value through to a
 * private SharedPreferences file named "EditWindowDataSet". Each getter reads its value back from
 * that file, so the file holds the real state and values survive the activity and the process.
 * Callers first store the window mode with setCurrentWindowMode. For the schedule and edit modes
 * they also store the source with setContentStreamPostObject or setPost, and then call init. init
 * resets the per-session flags, fills in the hashtags, edit text, selected account and character
 * limit for that mode, and commits every value. Scalars and enums are stored as plain preference
 * values, while lists and the two post objects are Java-serialized into Base64 strings. A
 * word-by-word URL check decides whether the source's url is appended to the edit text.
 */
package com.zenrorio.zenrorio.schedule_edit_create_post_related;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrorio.zenrorio.Post;
import com.zenrorio.zenrorio.existing_content_streams_related.display_related.ContentStreamPostObject;
import com.zenrorio.zenrorio.helper_objects.PostingAccount;
import com.loopj.android.http.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zenrorio.zenrorio.ReferenceHolder.appContext;
import static com.zenrorio.zenrorio.ReferenceHolder.mainActivity;

/**
 * Every getter reloads its field from the preferences file before returning it, so a new instance
 * rebuilt with default field values still sees earlier writes. Every setter assigns the field and
 * then calls commit(), which writes synchronously, so the value is on disk when the setter
 * returns.
 */
public class EditWindowDataSet {

    /**
     * The initial values here apply only until the first getter call, which overwrites the field
     * with the stored value or with that getter's own default. The two can differ: textIsEditable
     * starts true here, but isTextIsEditable falls back to false.
     */
    private FragmentEditWindow.EditWindowMode currentWindowMode = FragmentEditWindow.EditWindowMode.CreatePost;
    private Post post = null;
    private ContentStreamPostObject contentStreamPostObject = null;
    /**
     * init neither sets nor resets this index or thisWindowIsOpenedFrom, so the values their
     * setters last stored carry over from one session to the next.
     */
    private int indexOfPostInRespectiveAdapter = 0;
    private FragmentEditWindow.ThisWindowIsOpenedFrom thisWindowIsOpenedFrom = FragmentEditWindow.ThisWindowIsOpenedFrom.ContentStreamFragment;

    private ArrayList<AccountFromPostInfo> accountsFromPostInfo = new ArrayList<AccountFromPostInfo>();
    private String textInEditBox = "";
    private boolean textIsEditable = true;
    /**
     * -1 means no single account fixed a limit. init sets 280 or 699 only when exactly one account
     * is selected, and getMaxNum also returns -1 when nothing is stored.
     */
    private int maxNum = -1;
    private boolean windowIsSetupForOneSession = false;


    private FragmentEditWindow.PostPublishingTimeModes postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Automatic;
    private String publishTimeWhenCustom = "";

    /**
     * Every hashtag from the source object starts in unusedHashTags. In each mode it handles, init
     * leaves chosenHashTags empty.
     */
    private ArrayList<String> unusedHashTags = new ArrayList<String>();
    private ArrayList<String> chosenHashTags = new ArrayList<String>();
    /**
     * In each of its three mode branches init stores 0 for this counter and 7 for
     * selectedRepeatAfterCounter.
     */
    private int selectedRepeatPostCounter = 0;
    private int selectedRepeatAfterCounter = 0;
    /**
     * After init this holds zero or one account ID: both account loops stop at the first match,
     * and edit mode adds exactly one.
     */
    private ArrayList<Integer> selectedAccountIdHolder = new ArrayList<Integer>();

    /**
     * Each media kind pairs a URL with a flag. init clears the image and GIF pairs inside its mode
     * branches and clears the video pair after them.
     */
    private String uploadedImageURL = "";
    private boolean imageHasBeenUploaded = false;
    private String uploadedVideoURL = "";
    private boolean videoHasBeenUploaded = false;
    private String uploadedGIFURL = "";
    private boolean gifHasBeenUploaded = false;

    private boolean someEditIsDone = false;
    private boolean userCancelledAction = false;

    private boolean thisPostIsLoopedOnThisAccount = false;


    private static final String URL_REGEX =
            "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)*\\.[a-z][a-z0-9-]*([/?].*)?$";
    /**
     * Compiled once and shared. A Pattern is immutable, and each call to filterAndReturnTheUrls
     * creates its own Matcher from it.
     */
    private static final Pattern urlPattern = Pattern.compile(URL_REGEX);


    private static EditWindowDataSet editWindowDataSet;
    /**
     * The instance is created lazily while holding the class lock, so concurrent first callers all
     * receive the same object. Because state lives in preferences, an instance created after a
     * restart returns the earlier values through its getters.
     */
    public static synchronized EditWindowDataSet getInstance(){
        if(editWindowDataSet == null){
            editWindowDataSet = new EditWindowDataSet();
        }
        return editWindowDataSet;
    }

    /**
     * Private, so getInstance is the only way to get an instance. It loads nothing because each
     * getter reads the preferences file on its own.
     */
    private EditWindowDataSet(){
    }


    /**
     * Resets the stored window state for a new session according to the mode read from
     * preferences. Preconditions: the mode is already stored, and mainActivity.postingAccounts is
     * filled. SchedulePost also needs the contentStreamPostObject field set, and EditPost needs
     * the post field set, because their text and hashtags are read from those fields directly. In
     * any other mode, such as CompanyPostNonEdit, no branch runs: only the resets at the top
     * apply, and the setters at the end persist whatever the fields hold.
     */
    public void init(){
        windowIsSetupForOneSession = false;
        // A new list object is created here. Any list a caller earlier passed to
        // setAccountsFromPostInfo is left as it was.
        accountsFromPostInfo = new ArrayList<AccountFromPostInfo>();
        // clear() empties the same object the field points to, so a list a caller passed to
        // setSelectedAccountIdHolder is emptied as well.
        selectedAccountIdHolder.clear();
        someEditIsDone = false;
        // Every new session starts with the cancelled flag set. It stays true in preferences until
        // setUserCancelledAction(false) is called.
        userCancelledAction = true;
        thisPostIsLoopedOnThisAccount = false;

        // getCurrentWindowMode loads the mode from preferences and refreshes the field. The mode
        // stored before init therefore picks the branch, even on a freshly created instance.
        if(getCurrentWindowMode() == FragmentEditWindow.EditWindowMode.CreatePost){
            postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Automatic;
            publishTimeWhenCustom = "";

            unusedHashTags = new ArrayList<String>();
            chosenHashTags = new ArrayList<String>();

            selectedRepeatPostCounter = 0;
            selectedRepeatAfterCounter = 7;
            uploadedImageURL = "";
            imageHasBeenUploaded = false;
            uploadedGIFURL = "";
            gifHasBeenUploaded = false;
            textInEditBox = "";
            textIsEditable = true;

            selectedAccountIdHolder.clear();


            // Takes the first account, in the map's iteration order, whose status equals "enabled"
            // and whose account_type is not "individual", then stops. If no account qualifies, the
            // list stays empty.
            for (Map.Entry<Integer,PostingAccount> entry : mainActivity.postingAccounts.entrySet()) {

                if(entry.getValue().status.equals("enabled") &&
                        !entry.getValue().account_type.equals("individual")){
                    selectedAccountIdHolder.add(entry.getKey());
                    break;
                }
            }

            // With one selected account, the limit depends on its provider string: 280 when it
            // equals "twitter" and 699 for anything else. An empty selection leaves maxNum at -1.
            // Example: the first qualifying account has provider "linkedin", so maxNum becomes
            // 699.
            if(selectedAccountIdHolder.size() == 1){
                if(mainActivity.postingAccounts.get(selectedAccountIdHolder.get(0)).provider.equals("twitter")){
                    maxNum = 280;//Twitter max character limit
                }else{
                    maxNum = 699;//other platforms max character limit
                }
            }else{
                //TODO: here implementation can be derived to know the minimum number of characters allowed and use it for maxNum below.

                maxNum = -1;
            }

            // Commits the empty text immediately, so create mode always opens with a blank edit
            // box.
            setTextInEditBox("");

        }else if(getCurrentWindowMode() == FragmentEditWindow.EditWindowMode.SchedulePost){
            postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Automatic;
            publishTimeWhenCustom = "";

            // The hashtags come as one comma-separated string. Every piece goes into
            // unusedHashTags and none into chosenHashTags. Example: "news,tech" gives [news,
            // tech]. Pieces are not trimmed, so "a, b" gives "a" and " b".
            if(contentStreamPostObject.hashtags.equals("")){
                unusedHashTags = new ArrayList<String>();
                chosenHashTags = new ArrayList<String>();
            }else{
                String[] hashTagArray = contentStreamPostObject.hashtags.split(",");
                // String.split drops trailing empty strings, so a value made only of commas, such
                // as ",,", gives a zero-length array and both lists stay empty. A value with any
                // other character gives at least one entry; ",a" gives ["", "a"].
                if(hashTagArray.length > 0) {
                    unusedHashTags = new ArrayList<String>();
                    chosenHashTags = new ArrayList<String>();
                    for(int i=0; i<hashTagArray.length; i++){
                        unusedHashTags.add(hashTagArray[i]);
                    }
                }else{
                    unusedHashTags = new ArrayList<String>();
                    chosenHashTags = new ArrayList<String>();
                }

            }

            selectedRepeatPostCounter = 0;
            selectedRepeatAfterCounter = 7;
            uploadedImageURL = "";
            imageHasBeenUploaded = false;
            uploadedGIFURL = "";
            gifHasBeenUploaded = false;
            textInEditBox = "";
            textIsEditable = true;

            // If any whitespace-separated word of the text already matches urlPattern, the text is
            // used unchanged. Otherwise the object's url is appended after a single space.
            // Example: "Read this" has no matching word, so it becomes "Read this" + " " + url.
            if(thisTextHasUrl(contentStreamPostObject.text)){
                textInEditBox = contentStreamPostObject.text;
            }else{
                textInEditBox = contentStreamPostObject.text + " " + contentStreamPostObject.url;
            }


            selectedAccountIdHolder.clear();


            // Unlike create mode, any account whose status is "enabled" qualifies, whatever its
            // account_type. The first one in iteration order is taken.
            for (Map.Entry<Integer,PostingAccount> entry : mainActivity.postingAccounts.entrySet()) {

                if(entry.getValue().status.equals("enabled")){
                    selectedAccountIdHolder.add(entry.getKey());
                    break;
                }
            }

            if(selectedAccountIdHolder.size() == 1){
                if(mainActivity.postingAccounts.get(selectedAccountIdHolder.get(0)).provider.equals("twitter")){
                    maxNum = 280;
                }else{
                    maxNum = 699;
                }
            }else{
                //TODO: here implementation can be derived to know the minimum number of characters allowed and use it for maxNum below.

                maxNum = -1;
            }

            // Commits the text built above, with or without the appended url.
            setTextInEditBox(textInEditBox);

        }else if(getCurrentWindowMode() == FragmentEditWindow.EditWindowMode.EditPost){

            postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Automatic;
            publishTimeWhenCustom = "";

            // Uses the same comma split as the schedule branch, here applied to the post's
            // hash_tag string.
            if(post.hash_tag.equals("")){
                unusedHashTags = new ArrayList<String>();
                chosenHashTags = new ArrayList<String>();
            }else{
                String[] hashTagArray = post.hash_tag.split(",");
                if(hashTagArray.length > 0) {
                    unusedHashTags = new ArrayList<String>();
                    chosenHashTags = new ArrayList<String>();
                    for(int i=0; i<hashTagArray.length; i++){
                        unusedHashTags.add(hashTagArray[i]);
                    }
                }else{
                    unusedHashTags = new ArrayList<String>();
                    chosenHashTags = new ArrayList<String>();
                }

            }

            selectedRepeatPostCounter = 0;
            selectedRepeatAfterCounter = 7;
            uploadedImageURL = "";
            imageHasBeenUploaded = false;
            uploadedGIFURL = "";
            gifHasBeenUploaded = false;
            textInEditBox = "";
            textIsEditable = true;

            // Uses the post's title instead of the stream object's text. The rule is the same:
            // post.url is appended after a space only when no word of the title matches
            // urlPattern.
            if(thisTextHasUrl(post.title)){
                textInEditBox = post.title;
            }else{
                textInEditBox = post.title + " " + post.url;
            }



            selectedAccountIdHolder.clear();

            // Edit mode always targets the account currently active in mainActivity. Exactly one
            // ID is held, so the size check below always takes the provider branch.
            selectedAccountIdHolder.add(mainActivity.getCurrentAccountID());


            if(selectedAccountIdHolder.size() == 1){
                if(mainActivity.postingAccounts.get(selectedAccountIdHolder.get(0)).provider.equals("twitter")){
                    maxNum = 280;//Twitter max character limit
                }else{
                    maxNum = 699;//other platforms max character limit
                }
            }else{
                //TODO: here implementation can be derived to know the minimum number of characters allowed and use it for maxNum below.

                maxNum = -1;
            }

            setTextInEditBox(textInEditBox);

        }

        // From here on, every value goes through its setter so the preferences file matches the
        // fields. The mode is written back as getCurrentWindowMode loaded it.
        setCurrentWindowMode(currentWindowMode);

        // Both branches pass the field's current value. A present post is serialized again, and a
        // null one removes the stored copy.
        if(post != null){
            setPost(post);
        }else{
            setPost(null);
        }

        // In create mode, an object left over from an earlier session may be saved again here.
        // getContentStreamPostObject still returns null while the mode is CreatePost.
        if(contentStreamPostObject != null){
            setContentStreamPostObject(contentStreamPostObject);
        }else{
            setContentStreamPostObject(null);
        }

        // The field was set to false at the top of init, so this commits false.
        setWindowIsSetupForOneSession(windowIsSetupForOneSession);

        // getTextInEditBox first reloads the field from preferences. Only non-empty stored text is
        // written back; empty text stays as the branch above stored it.
        if(!getTextInEditBox().equalsIgnoreCase("")){
            setTextInEditBox(textInEditBox);
        }

        setTextIsEditable(textIsEditable);
        setMaxNum(maxNum);

        setPostPublishingTimeMode(postPublishingTimeMode);
        setPublishTimeWhenCustom(publishTimeWhenCustom);

        // The list setters serialize their lists. If serialization throws, the exception is
        // swallowed: the stored string keeps its older value while the field already points at the
        // new list.
        setUnusedHashTags(unusedHashTags);
        setChosenHashTags(chosenHashTags);
        setSelectedRepeatPostCounter(selectedRepeatPostCounter);
        setSelectedRepeatAfterCounter(selectedRepeatAfterCounter);
        setSelectedAccountIdHolder(selectedAccountIdHolder);
        setUploadedImageURL(uploadedImageURL);
        setImageHasBeenUploaded(imageHasBeenUploaded);
        setUploadedGIFURL(uploadedGIFURL);
        setGifHasBeenUploaded(gifHasBeenUploaded);
        // No mode starts with a video uploaded for an earlier post.
        setUploadedVideoURL("");
        setVideoHasBeenUploaded(false);

        // Commits the session flags reset at the top: someEditIsDone as false and
        // userCancelledAction as true.
        setSomeEditIsDone(someEditIsDone);
        setUserCancelledAction(userCancelledAction);

        setThisPostIsLoopedOnThisAccount(thisPostIsLoopedOnThisAccount);

        // Stores the empty accounts list created at the top of init.
        setAccountsFromPostInfo(accountsFromPostInfo);
    }

    /**
     * In CreatePost mode this returns null and clears the field, but leaves the stored copy alone.
     * Otherwise each call deserializes a new Post from the Base64 string under "post", so changes
     * to a returned object are lost unless it is passed back to setPost. If the key is missing or
     * decoding throws, the current field is returned.
     */
    public Post getPost(){

        if(currentWindowMode == FragmentEditWindow.EditWindowMode.CreatePost){
            post = null;
            return post;
        }

        // Recover:
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
            String yourArrayString = prefs.getString("post", null);
            if (yourArrayString != null) {
                byte[] b = Base64.decode(yourArrayString, 0);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
                post = (Post) ois.readObject();
            }
        } catch (Exception e1) {
        }

        return post;
    }

    /**
     * A non-null post goes into the field and is also stored as a Java-serialized Base64 string,
     * so Post has to be Serializable. If writing throws, the exception is ignored and only the
     * field holds the new post.
     */
    public void setPost(Post post){

        if(post != null) {

            this.post = post;

            // Save:
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(post);
                oos.close();
                // Get the bytes of the serialized object
                byte[] buf = baos.toByteArray();

                // Flag 0 is used both here and in the decode in getPost, so the string
                // round-trips.
                String appRecord = new String(Base64.encodeToString(buf, 0));
                SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
                editor.putString("post", appRecord);
                editor.commit();

            } catch (Exception e) {
            }
        }
        else{
            this.post = null;
            // The stored post goes too, so the getter does not bring back an earlier session's.
            appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit().remove("post").commit();
        }



    }


    /**
     * Uses the same save-or-remove scheme as setPost, under the key "contentStreamPostObject".
     * init reads this object straight from the field, so SchedulePost needs this call before init.
     */
    public void setContentStreamPostObject(ContentStreamPostObject contentStreamPostObject){

        if(contentStreamPostObject != null) {

            this.contentStreamPostObject = contentStreamPostObject;

            // Save:
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(contentStreamPostObject);
                oos.close();
                // Get the bytes of the serialized object
                byte[] buf = baos.toByteArray();

                String appRecord = new String(Base64.encodeToString(buf, 0));
                SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
                editor.putString("contentStreamPostObject", appRecord);
                editor.commit();

            } catch (Exception e) {
            }
        }
        else{
            this.contentStreamPostObject = null;
            // With the key removed, getContentStreamPostObject falls back to the field, which is
            // now null.
            appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit().remove("contentStreamPostObject").commit();
        }

    }


    /**
     * Works like getPost: it returns null in CreatePost mode and otherwise a newly deserialized
     * copy on each call. It falls back to the field when nothing is stored or decoding throws.
     */
    public ContentStreamPostObject getContentStreamPostObject(){

        if(currentWindowMode == FragmentEditWindow.EditWindowMode.CreatePost){
            contentStreamPostObject = null;
            return contentStreamPostObject;
        }

        // Recover:
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
            String yourArrayString = prefs.getString("contentStreamPostObject", null);
            if (yourArrayString != null) {
                byte[] b = Base64.decode(yourArrayString, 0);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
                contentStreamPostObject = (ContentStreamPostObject) ois.readObject();
            }
        } catch (Exception e1) {
        }

        return contentStreamPostObject;
    }


    public void computeAndStoreMaxCount(){

    }


    /**
     * A missing key gives CreatePost. A stored string that matches none of the four modes leaves
     * the field as it was, whereas getThisWindowIsOpenedFrom falls back to a default in that case.
     */
    public FragmentEditWindow.EditWindowMode getCurrentWindowMode(){

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        String editWindowModeString = prefs.getString("currentWindowMode",
                FragmentEditWindow.EditWindowMode.CreatePost.toString());

        if(editWindowModeString.equals(FragmentEditWindow.EditWindowMode.CreatePost.toString())){
            currentWindowMode = FragmentEditWindow.EditWindowMode.CreatePost;
        }else if(editWindowModeString.equals(FragmentEditWindow.EditWindowMode.SchedulePost.toString())){
            currentWindowMode = FragmentEditWindow.EditWindowMode.SchedulePost;
        }else if(editWindowModeString.equals(FragmentEditWindow.EditWindowMode.EditPost.toString())){
            currentWindowMode = FragmentEditWindow.EditWindowMode.EditPost;
        }else if(editWindowModeString.equals(FragmentEditWindow.EditWindowMode.CompanyPostNonEdit.toString())){
            currentWindowMode = FragmentEditWindow.EditWindowMode.CompanyPostNonEdit;
        }

        return currentWindowMode;

    }

    /**
     * Stores the enum as its toString text, the same form the getter compares against. A null
     * argument is assigned to the field first and then throws a NullPointerException at toString.
     */
    public void setCurrentWindowMode(FragmentEditWindow.EditWindowMode currentWindowMode){

        this.currentWindowMode = currentWindowMode;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("currentWindowMode", currentWindowMode.toString());
        editor.commit();

    }

    /**
     * A missing key and an unrecognized stored value both give ContentStreamFragment.
     */
    public FragmentEditWindow.ThisWindowIsOpenedFrom getThisWindowIsOpenedFrom(){

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        String editWindowModeString = prefs.getString("thisWindowIsOpenedFrom",
                FragmentEditWindow.ThisWindowIsOpenedFrom.ContentStreamFragment.toString());

        if(editWindowModeString.equals(FragmentEditWindow.ThisWindowIsOpenedFrom.ContentStreamFragment.toString())){
            thisWindowIsOpenedFrom = FragmentEditWindow.ThisWindowIsOpenedFrom.ContentStreamFragment;
        }else if(editWindowModeString.equals(FragmentEditWindow.ThisWindowIsOpenedFrom.QueuedPostFragment.toString())){
            thisWindowIsOpenedFrom = FragmentEditWindow.ThisWindowIsOpenedFrom.QueuedPostFragment;
        }else{
            thisWindowIsOpenedFrom = FragmentEditWindow.ThisWindowIsOpenedFrom.ContentStreamFragment;
        }

        return thisWindowIsOpenedFrom;

    }

    public void setThisWindowIsOpenedFrom(FragmentEditWindow.ThisWindowIsOpenedFrom thisWindowIsOpenedFrom){

        this.thisWindowIsOpenedFrom = thisWindowIsOpenedFrom;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("thisWindowIsOpenedFrom", thisWindowIsOpenedFrom.toString());
        editor.commit();

    }


    /**
     * Returns false when nothing is stored; init always stores false.
     */
    public boolean isWindowIsSetupForOneSession() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        windowIsSetupForOneSession = prefs.getBoolean("windowIsSetupForOneSession", false);

        return windowIsSetupForOneSession;
    }

    public void setWindowIsSetupForOneSession(boolean windowIsSetupForOneSession) {

        this.windowIsSetupForOneSession = windowIsSetupForOneSession;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("windowIsSetupForOneSession", windowIsSetupForOneSession);
        editor.commit();
    }

    /**
     * Returns "" when nothing is stored. Each call replaces the field with the stored text.
     */
    public String getTextInEditBox() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        textInEditBox = prefs.getString("textInEditBox", "");

        return textInEditBox;
    }

    /**
     * The synchronous commit matters because init reads this value back right after its mode
     * branch runs.
     */
    public void setTextInEditBox(String textInEditBox) {

        this.textInEditBox = textInEditBox;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("textInEditBox", textInEditBox);
        editor.commit();

        Log.e("hereget", "hereget" + textInEditBox + " " + getTextInEditBox());
    }

    /**
     * Falls back to false when the key is absent, even though the field starts true and init
     * stores true.
     */
    public boolean isTextIsEditable() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        textIsEditable = prefs.getBoolean("textIsEditable", false);

        return textIsEditable;
    }

    public void setTextIsEditable(boolean textIsEditable) {

        this.textIsEditable = textIsEditable;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("textIsEditable", textIsEditable);
        editor.commit();
    }

    /**
     * Returns -1 when nothing is stored, the same value init stores when no single account was
     * selected.
     */
    public int getMaxNum() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        maxNum = prefs.getInt("maxNum", -1);

        return maxNum;
    }

    public void setMaxNum(int maxNum) {

        this.maxNum = maxNum;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putInt("maxNum", maxNum);
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored.
     */
    public int getIndexOfPostInRespectiveAdapter() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        indexOfPostInRespectiveAdapter = prefs.getInt("indexOfPostInRespectiveAdapter", 0);

        return indexOfPostInRespectiveAdapter;
    }

    public void setIndexOfPostInRespectiveAdapter(int indexOfPostInRespectiveAdapter) {

        this.indexOfPostInRespectiveAdapter = indexOfPostInRespectiveAdapter;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putInt("indexOfPostInRespectiveAdapter", indexOfPostInRespectiveAdapter);
        editor.commit();
    }


    /**
     * A missing or unrecognized value gives Automatic. Custom and Now are matched by their
     * toString text.
     */
    public FragmentEditWindow.PostPublishingTimeModes getPostPublishingTimeMode() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        String postPublishingTimeModeString = prefs.getString("postPublishingTimeMode",
                FragmentEditWindow.PostPublishingTimeModes.Automatic.toString());

        if(postPublishingTimeModeString.equals(FragmentEditWindow.PostPublishingTimeModes.Automatic.toString())){
            postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Automatic;
        }else if(postPublishingTimeModeString.equals(FragmentEditWindow.PostPublishingTimeModes.Custom.toString())){
            postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Custom;
        }else if(postPublishingTimeModeString.equals(FragmentEditWindow.PostPublishingTimeModes.Now.toString())){
            postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Now;
        }else{
            postPublishingTimeMode = FragmentEditWindow.PostPublishingTimeModes.Automatic;
        }

        return postPublishingTimeMode;
    }

    /**
     * Returns "" when nothing is stored; each of init's three mode branches stores "".
     */
    public String getPublishTimeWhenCustom() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        publishTimeWhenCustom = prefs.getString("publishTimeWhenCustom", "");

        return publishTimeWhenCustom;
    }

    public void setPublishTimeWhenCustom(String publishTimeWhenCustom) {

        this.publishTimeWhenCustom = publishTimeWhenCustom;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("publishTimeWhenCustom", publishTimeWhenCustom);
        editor.commit();
    }

    public void setPostPublishingTimeMode(FragmentEditWindow.PostPublishingTimeModes postPublishingTimeMode) {

        this.postPublishingTimeMode = postPublishingTimeMode;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("postPublishingTimeMode", postPublishingTimeMode.toString());
        editor.commit();
    }

    /**
     * Deserializes a new list on each call. Adding or removing tags on the returned list changes
     * nothing stored until that list is passed to setUnusedHashTags. On a missing key or a decode
     * failure, the current field is returned.
     */
    public ArrayList<String> getUnusedHashTags() {

        // Recover:
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
            String arrayString = prefs.getString("unusedHashTags", null);
            if (arrayString != null) {
                byte[] b = Base64.decode(arrayString, 0);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
                unusedHashTags = (ArrayList<String>) ois.readObject();
            }
        } catch (Exception e1) {
        }

        return unusedHashTags;
    }

    /**
     * The caller's list object becomes the field, and a serialized snapshot of it is stored. Later
     * changes to that list reach the field but not preferences.
     */
    public void setUnusedHashTags(ArrayList<String> unusedHashTags) {

        this.unusedHashTags = unusedHashTags;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(unusedHashTags);
            oos.close();
            // Get the bytes of the serialized object
            byte[] buf = baos.toByteArray();

            String appRecord = new String(Base64.encodeToString(buf, 0));
            SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
            editor.putString("unusedHashTags", appRecord);
            editor.commit();

        } catch (Exception e) {
        }

    }

    /**
     * Follows the same snapshot rules as getUnusedHashTags, under the key "chosenHashTags".
     */
    public ArrayList<String> getChosenHashTags() {

        // Recover:
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
            String arrayString = prefs.getString("chosenHashTags", null);
            if (arrayString != null) {
                byte[] b = Base64.decode(arrayString, 0);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
                chosenHashTags = (ArrayList<String>) ois.readObject();
            }
        } catch (Exception e1) {
        }

        return chosenHashTags;
    }

    public void setChosenHashTags(ArrayList<String> chosenHashTags) {

        this.chosenHashTags = chosenHashTags;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(chosenHashTags);
            oos.close();
            // Get the bytes of the serialized object
            byte[] buf = baos.toByteArray();

            String appRecord = new String(Base64.encodeToString(buf, 0));
            SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
            editor.putString("chosenHashTags", appRecord);
            editor.commit();

        } catch (Exception e) {
        }

    }

    /**
     * Returns 0 when nothing is stored, which is also the value init stores.
     */
    public int getSelectedRepeatPostCounter() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        selectedRepeatPostCounter = prefs.getInt("selectedRepeatPostCounter", 0);

        return selectedRepeatPostCounter;
    }

    public void setSelectedRepeatPostCounter(int selectedRepeatPostCounter) {

        this.selectedRepeatPostCounter = selectedRepeatPostCounter;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putInt("selectedRepeatPostCounter", selectedRepeatPostCounter);
        editor.commit();
    }

    /**
     * Falls back to 0 when nothing is stored, while init stores 7.
     */
    public int getSelectedRepeatAfterCounter() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        selectedRepeatAfterCounter = prefs.getInt("selectedRepeatAfterCounter", 0);

        return selectedRepeatAfterCounter;
    }

    public void setSelectedRepeatAfterCounter(int selectedRepeatAfterCounter) {

        this.selectedRepeatAfterCounter = selectedRepeatAfterCounter;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putInt("selectedRepeatAfterCounter", selectedRepeatAfterCounter);
        editor.commit();
    }

    /**
     * Returns a newly deserialized list on each call. Its elements are the Integer keys of
     * mainActivity.postingAccounts, as added by init or by a caller.
     */
    public ArrayList<Integer> getSelectedAccountIdHolder() {

        // Recover:
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
            String arrayString = prefs.getString("selectedAccountIdHolder", null);
            if (arrayString != null) {
                byte[] b = Base64.decode(arrayString, 0);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
                selectedAccountIdHolder = (ArrayList<Integer>) ois.readObject();
            }
        } catch (Exception e1) {
        }

        return selectedAccountIdHolder;
    }

    /**
     * Stores a snapshot under "selectedAccountIdHolder". If serialization throws, the exception is
     * ignored and the older snapshot stays in place.
     */
    public void setSelectedAccountIdHolder(ArrayList<Integer> selectedAccountIdHolder) {

        this.selectedAccountIdHolder = selectedAccountIdHolder;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(selectedAccountIdHolder);
            oos.close();
            // Get the bytes of the serialized object
            byte[] buf = baos.toByteArray();

            String appRecord = new String(Base64.encodeToString(buf, 0));
            SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
            editor.putString("selectedAccountIdHolder", appRecord);
            editor.commit();

        } catch (Exception e) {
        }

    }

    /**
     * The AccountFromPostInfo elements have to be Serializable for this round trip. On a missing
     * key or a failure, the field is returned as it is.
     */
    public ArrayList<AccountFromPostInfo> getAccountsFromPostInfo() {

        // Recover:
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
            String arrayString = prefs.getString("accountsFromPostInfo", null);
            if (arrayString != null) {
                byte[] b = Base64.decode(arrayString, 0);
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
                accountsFromPostInfo = (ArrayList<AccountFromPostInfo>) ois.readObject();
            }
        } catch (Exception e1) {
        }

        return accountsFromPostInfo;
    }

    public void setAccountsFromPostInfo(ArrayList<AccountFromPostInfo> accountsFromPostInfo) {

        this.accountsFromPostInfo = accountsFromPostInfo;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(accountsFromPostInfo);
            oos.close();
            // Get the bytes of the serialized object
            byte[] buf = baos.toByteArray();

            String appRecord = new String(Base64.encodeToString(buf, 0));
            SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
            editor.putString("accountsFromPostInfo", appRecord);
            editor.commit();

        } catch (Exception e) {
        }

    }


    /**
     * The media getters fall back to "" for URLs and to false for flags when nothing is stored.
     */
    public String getUploadedImageURL() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        uploadedImageURL = prefs.getString("uploadedImageURL", "");

        return uploadedImageURL;
    }

    public void setUploadedImageURL(String uploadedImageURL) {

        this.uploadedImageURL = uploadedImageURL;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("uploadedImageURL", uploadedImageURL);
        editor.commit();

    }

    public boolean isImageHasBeenUploaded() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        imageHasBeenUploaded = prefs.getBoolean("imageHasBeenUploaded", false);

        return imageHasBeenUploaded;
    }

    public void setImageHasBeenUploaded(boolean imageHasBeenUploaded) {

        this.imageHasBeenUploaded = imageHasBeenUploaded;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("imageHasBeenUploaded", imageHasBeenUploaded);
        editor.commit();

    }


    /**
     * init resets the video pair in every mode, including modes that none of its branches handle.
     */
    public String getUploadedVideoURL() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        uploadedVideoURL = prefs.getString("uploadedVideoURL", "");

        return uploadedVideoURL;
    }

    public void setUploadedVideoURL(String uploadedVideoURL) {

        this.uploadedVideoURL = uploadedVideoURL;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("uploadedVideoURL", uploadedVideoURL);
        editor.commit();

    }

    public boolean isVideoHasBeenUploaded() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        videoHasBeenUploaded = prefs.getBoolean("videoHasBeenUploaded", false);

        return videoHasBeenUploaded;
    }

    public void setVideoHasBeenUploaded(boolean videoHasBeenUploaded) {

        this.videoHasBeenUploaded = videoHasBeenUploaded;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("videoHasBeenUploaded", videoHasBeenUploaded);
        editor.commit();

    }


    public String getUploadedGIFURL() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        uploadedGIFURL = prefs.getString("uploadedGIFURL", "");

        return uploadedGIFURL;
    }

    public void setUploadedGIFURL(String uploadedGIFURL) {

        this.uploadedGIFURL = uploadedGIFURL;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putString("uploadedGIFURL", uploadedGIFURL);
        editor.commit();

    }

    public boolean isGifHasBeenUploaded() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        gifHasBeenUploaded = prefs.getBoolean("gifHasBeenUploaded", false);

        return gifHasBeenUploaded;
    }

    public void setGifHasBeenUploaded(boolean gifHasBeenUploaded) {

        this.gifHasBeenUploaded = gifHasBeenUploaded;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("gifHasBeenUploaded", gifHasBeenUploaded);
        editor.commit();

    }


    /**
     * Returns false when nothing is stored; init stores false.
     */
    public boolean isSomeEditIsDone() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        someEditIsDone = prefs.getBoolean("someEditIsDone", false);

        return someEditIsDone;
    }

    public void setSomeEditIsDone(boolean someEditIsDone) {

        this.someEditIsDone = someEditIsDone;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("someEditIsDone", someEditIsDone);
        editor.commit();

    }


    /**
     * Falls back to false when nothing is stored. After init it returns true, because init stores
     * true.
     */
    public boolean isUserCancelledAction() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        userCancelledAction = prefs.getBoolean("userCancelledAction", false);

        return userCancelledAction;
    }

    public void setUserCancelledAction(boolean userCancelledAction) {

        this.userCancelledAction = userCancelledAction;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("userCancelledAction", userCancelledAction);
        editor.commit();

    }


    /**
     * Returns false when nothing is stored; init stores false at the start of each session.
     */
    public boolean isThisPostIsLoopedOnThisAccount() {

        // Recover:
        SharedPreferences prefs = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE);
        thisPostIsLoopedOnThisAccount = prefs.getBoolean("thisPostIsLoopedOnThisAccount", false);

        return thisPostIsLoopedOnThisAccount;
    }

    public void setThisPostIsLoopedOnThisAccount(boolean thisPostIsLoopedOnThisAccount) {

        this.thisPostIsLoopedOnThisAccount = thisPostIsLoopedOnThisAccount;

        // Save:
        SharedPreferences.Editor editor = appContext.getSharedPreferences("EditWindowDataSet", Context.MODE_PRIVATE).edit();
        editor.putBoolean("thisPostIsLoopedOnThisAccount", thisPostIsLoopedOnThisAccount);
        editor.commit();

    }


    /**
     * Returns true when at least one whitespace-separated word matches urlPattern as a whole. A
     * null text throws a NullPointerException from split.
     */
    private static boolean thisTextHasUrl(String messageText) {
        if (filterAndReturnTheUrls(messageText).size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits on runs of whitespace and collects, in order, each word that fully matches
     * urlPattern. Leading whitespace produces an empty first word, and an empty string produces a
     * single empty word; neither matches. Example: "see notes.txt now" returns [notes.txt].
     */
    private static ArrayList<String> filterAndReturnTheUrls(String content) {
        String[] words = content.split("\\s+");
        ArrayList<String> list = new ArrayList<String>();
        Matcher matcher;
        for (String word : words) {
            matcher = urlPattern.matcher(word);
            // matches() requires the whole word to fit the pattern. Trailing punctuation after a
            // bare host, as in "notes.txt,", makes the word fail.
            if (matcher.matches()) {
                System.out.print("<a href=\"" + word + "\">" + word + "</a> ");
                list.add(word);
            } else {
                System.out.print(word + " ");
            }
        }
        return list;
    }


}
