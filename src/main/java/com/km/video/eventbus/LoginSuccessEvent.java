/*
 * Field-less event type whose type alone signals a successful login.
 */
package com.km.video.eventbus;

public class LoginSuccessEvent {
}
