/*
 * Holds one user update: user details, short and long feed text, a timestamp, cheer and comment
 * counts, whether the user has cheered, a preview URL and a styled text builder. Besides plain
 * accessors it implements Parcelable. writeToParcel writes seventeen values in a fixed order,
 * while CREATOR rebuilds instances through the Parcel constructor.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

public class UserUpdateJDO implements Parcelable {

    String interactionId;
    String photoId;
    String name;
    String status;
    String apiKey;
    String feedsPhotoId;
    String userId;
    String email;
    String shortFeed;
    String longFeed;
    long timeMilliseconds;
    long cheerFetchTimeStamp;
    SpannableStringBuilder lSpanString;
    String previewURL = "";
    int cheerCount = 0, commentCount = 0;
    boolean hasCheered = false;

    /**
     * Leaves every field at its declared default.
     */
    public UserUpdateJDO() {

    }


    public String getApiKey() {
        return apiKey;
    }

    public int getCheerCount() {
        return cheerCount;
    }

    public long getCheerFetchTimeStamp() {
        return cheerFetchTimeStamp;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getEmail() {
        return email;
    }

    public String getFeedsPhotoId() {
        return feedsPhotoId;
    }

    public boolean isHasCheered() {
        return hasCheered;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getLongFeed() {
        return longFeed;
    }

    public String getName() {
        return name;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getShortFeed() {
        return shortFeed;
    }

    public String getStatus() {
        return status;
    }

    public long getTimeMilliseconds() {
        return timeMilliseconds;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the builder itself, so appending to it changes this object's text.
     */
    public SpannableStringBuilder getlSpanString() {
        return lSpanString;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setCheerCount(int cheerCount) {
        this.cheerCount = cheerCount;
    }

    public void setCheerFetchTimeStamp(long cheerFetchTimeStamp) {
        this.cheerFetchTimeStamp = cheerFetchTimeStamp;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFeedsPhotoId(String feedsPhotoId) {
        this.feedsPhotoId = feedsPhotoId;
    }

    public void setHasCheered(boolean hasCheered) {
        this.hasCheered = hasCheered;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public void setLongFeed(String longFeed) {
        this.longFeed = longFeed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public void setShortFeed(String shortFeed) {
        this.shortFeed = shortFeed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimeMilliseconds(long timeMilliseconds) {
        this.timeMilliseconds = timeMilliseconds;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setlSpanString(SpannableStringBuilder lSpanString) {
        this.lSpanString = lSpanString;
    }

    // Fields are not restored from the parcel; the instance keeps its defaults.
    public UserUpdateJDO(Parcel in) {
    }

    /**
     * Android calls createFromParcel when unparcelling. Because it goes through the constructor
     * above, the result holds null strings and builder, zero times and counts, a previewURL of ""
     * and hasCheered false.
     */
    public static final Creator<UserUpdateJDO> CREATOR = new Creator<UserUpdateJDO>() {
        @Override
        public UserUpdateJDO createFromParcel(Parcel in) {
            return new UserUpdateJDO(in);
        }

        @Override
        public UserUpdateJDO[] newArray(int size) {
            return new UserUpdateJDO[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout: ten strings, two longs, the span text, the
        // preview URL, two ints and the cheered flag. Any reader must take them in this order and
        // with these types.
        dest.writeString(interactionId);
        dest.writeString(photoId);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(apiKey);
        dest.writeString(feedsPhotoId);
        dest.writeString(userId);
        dest.writeString(email);
        dest.writeString(shortFeed);
        dest.writeString(longFeed);
        dest.writeLong(timeMilliseconds);
        dest.writeLong(cheerFetchTimeStamp);
        // String.valueOf keeps only the builder's plain text and drops its spans; a null builder
        // is written as the four-letter text "null", not as a null string.
        dest.writeString(String.valueOf(lSpanString));
        dest.writeString(previewURL);
        dest.writeInt(cheerCount);
        dest.writeInt(commentCount);
        // hasCheered goes out as the string "true" or "false" rather than as a byte, so a reader
        // must use readString and compare the text.
        dest.writeString(String.valueOf(hasCheered));
    }
}
