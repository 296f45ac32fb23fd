/*
 * Pairs an uploaded video with a user update record; both fields are private and have only
 * getters, so nothing in this class sets them.
 */
package com.km.video.entity.upload;

import com.km.video.entity.user.UserUpdateInfo;

public class ProductCommitEntity {
    private VideoUploadEntity video;
    private UserUpdateInfo    user_update;

    public VideoUploadEntity getVideo() {
        return video;
    }

    public UserUpdateInfo getUserUpdate() {
        return user_update;
    }
}
