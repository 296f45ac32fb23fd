/*
 * Field-less event type; receivers react to its type alone.
 */
package com.km.video.eventbus;

public class UpdateItemEvent {

}
