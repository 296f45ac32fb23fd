/*
 * Field-less event type; posting an instance is itself the signal.
 */
package com.km.video.eventbus;

public class AddDelFavVideoEvent {
}
