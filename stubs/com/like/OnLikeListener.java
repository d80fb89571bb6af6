/*
 * Stand-in for com.like.OnLikeListener (LikeButton library by jd-alexander, not served).
 * LikeButton calls liked or unLiked after a tap flips its state.
 */
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
