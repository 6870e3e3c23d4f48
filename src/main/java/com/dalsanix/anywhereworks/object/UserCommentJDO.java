/*
 * Holds one comment on an interaction: the comment text and its id, the author's name, email, user
 * and photo ids, an API key and the time it was added. Equality and hashing both rest on CommentId
 * alone. Serializable lets instances be written whole with Java serialization.
 */
package com.dalsanix.anywhereworks.object;

import java.io.Serializable;

public class UserCommentJDO implements Serializable {


    String ApiKey;
    String Comment;
    String CommentId;
    /**
     * DateAdded is a primitive long, so it reads 0 when never set; the string fields read null.
     */
    long DateAdded;
    String Email;
    String InteractionId;
    String Name;
    String PhotoId;
    String UserId;

    public String getApiKey() {
        return ApiKey;
    }

    public String getComment() {
        return Comment;
    }

    public String getCommentId() {
        return CommentId;
    }

    public long getDateAdded() {
        return DateAdded;
    }

    public String getEmail() {
        return Email;
    }

    public String getInteractionId() {
        return InteractionId;
    }

    public String getName() {
        return Name;
    }

    public String getPhotoId() {
        return PhotoId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public void setDateAdded(long dateAdded) {
        DateAdded = dateAdded;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setInteractionId(String interactionId) {
        InteractionId = interactionId;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPhotoId(String photoId) {
        PhotoId = photoId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    /**
     * Comments are equal when their CommentId values match, regardless of the other fields. A
     * comment without a CommentId equals only itself; null or other types are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The instanceof check also rejects null, so the cast below cannot fail.
        if (!(obj instanceof UserCommentJDO)) return false;
        UserCommentJDO objj = (UserCommentJDO)obj;
        return CommentId != null && CommentId.equals(objj.getCommentId());
    }

    @Override
    public int hashCode() {
        // Uses only CommentId so that it agrees with equals; comments without an id all hash to 0
        // yet stay unequal to one another, which the hashCode contract allows.
        return CommentId == null ? 0 : CommentId.hashCode();
    }
}
