/*
 * Describes the shape of the leaderboard JSON reply so that Gson can fill it by reflection. The
 * top-level object holds status and display flags, plus an array of per-user entries modelled by
 * the inner Leaderboard class. Each field's SerializedName gives its JSON key, so a Java name can
 * change, but the key string must match the server. All values use boxed types, so a key missing
 * from the reply leaves its field null rather than false or zero. The getters and setters only
 * read and write fields.
 */
package com.zenrorio.zenrorio.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaderBoardBean {

    /**
     * Expose matters only to a Gson built to require it; the activity's plain new Gson() maps
     * every field whether or not it is annotated.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("user_type")
    @Expose
    private String user_type;
    /**
     * The activity reads this flag to hide reach in both the header and the rows; unboxing a null
     * value there throws.
     */
    @SerializedName("hide_reach")
    @Expose
    private Boolean hide_reach;
    /**
     * This flag is applied the same way as hide_reach, but to the point column.
     */
    @SerializedName("hide_points")
    @Expose
    private Boolean hide_points;
    /**
     * Holds the per-user rows in the order sent; the adapter keeps this same list, and the field
     * stays null if the key is absent.
     */
    @SerializedName("leaderboard")
    @Expose
    private List<Leaderboard> leaderboard = null;
    @SerializedName("eauser")
    @Expose
    private Boolean eauser;
    @SerializedName("current_user_email")
    @Expose
    private String current_user_email;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public Boolean getHide_reach() {
        return hide_reach;
    }

    public void setHide_reach(Boolean hide_reach) {
        this.hide_reach = hide_reach;
    }

    public List<Leaderboard> getLeaderboard() {
        return leaderboard;
    }

    public void setLeaderboard(List<Leaderboard> leaderboard) {
        this.leaderboard = leaderboard;
    }

    public Boolean getEauser() {
        return eauser;
    }

    public void setEauser(Boolean eauser) {
        this.eauser = eauser;
    }

    public String getCurrent_user_email() {
        return current_user_email;
    }

    public void setCurrent_user_email(String current_user_email) {
        this.current_user_email = current_user_email;
    }

    public Boolean getHide_points() {
        return hide_points;
    }

    public void setHide_points(Boolean hide_points) {
        this.hide_points = hide_points;
    }


    /**
     * Holds one user's row. Every count is a nullable Integer filled from the key of the same
     * name; shares feeds the adapter's point column, and the total_ fields feed the totals
     * columns.
     */
    public class Leaderboard {

        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("twitter_likes")
        @Expose
        private Integer twitter_likes;
        @SerializedName("twitter_shares")
        @Expose
        private Integer twitter_shares;
        @SerializedName("shares")
        @Expose
        private Integer shares;
        @SerializedName("linkedin_likes")
        @Expose
        private Integer linkedin_likes;
        @SerializedName("linkedin_shares")
        @Expose
        private Integer linkedin_shares;
        @SerializedName("facebook_likes")
        @Expose
        private Integer facebook_likes;
        @SerializedName("facebook_shares")
        @Expose
        private Integer facebook_shares;
        /**
         * The adapter shows this value only when hide_reach is not set.
         */
        @SerializedName("total_reach")
        @Expose
        private Integer total_reach;
        /**
         * The totals arrive as their own keys; nothing here sums the per-network counts, so they
         * are shown exactly as sent.
         */
        @SerializedName("total_shares")
        @Expose
        private Integer total_shares;
        @SerializedName("total_likes")
        @Expose
        private Integer total_likes;


        public Integer getTotal_shares() {
            return total_shares;
        }

        public void setTotal_shares(Integer total_shares) {
            this.total_shares = total_shares;
        }

        public Integer getLinkedin_shares() {
            return linkedin_shares;
        }

        public void setLinkedin_shares(Integer linkedin_shares) {
            this.linkedin_shares = linkedin_shares;
        }

        public Integer getShares() {
            return shares;
        }

        public void setShares(Integer shares) {
            this.shares = shares;
        }

        public Integer getLinkedin_likes() {
            return linkedin_likes;
        }

        public void setLinkedin_likes(Integer linkedin_likes) {
            this.linkedin_likes = linkedin_likes;
        }

        public Integer getTwitter_shares() {
            return twitter_shares;
        }

        public void setTwitter_shares(Integer twitter_shares) {
            this.twitter_shares = twitter_shares;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Integer getFacebook_shares() {
            return facebook_shares;
        }

        public void setFacebook_shares(Integer facebook_shares) {
            this.facebook_shares = facebook_shares;
        }

        public Integer getTwitter_likes() {
            return twitter_likes;
        }

        public void setTwitter_likes(Integer twitter_likes) {
            this.twitter_likes = twitter_likes;
        }

        public Integer getTotal_likes() {
            return total_likes;
        }

        public void setTotal_likes(Integer total_likes) {
            this.total_likes = total_likes;
        }

        public Integer getFacebook_likes() {
            return facebook_likes;
        }

        public void setFacebook_likes(Integer facebook_likes) {
            this.facebook_likes = facebook_likes;
        }

        public Integer getTotal_reach() {
            return total_reach;
        }

        public void setTotal_reach(Integer total_reach) {
            this.total_reach = total_reach;
        }
    }

}
