/*
 * Holds only the id returned for a comment response.
 */
package com.km.video.entity;

public class CommentResponseEntity {

    public String id;
}
