/*
 * Serializable tab entry holding type, id and title strings.
 */
package com.km.video.entity.worth;

import java.io.Serializable;

public class WorthTabEntity implements Serializable {
    public String type;
    public String id;
    public String title;
}
