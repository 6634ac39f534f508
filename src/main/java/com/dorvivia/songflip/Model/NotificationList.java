/*
 * JSON list of notifications, left null when the input has none.
 */
package com.dorvivia.songflip.Model;

import java.util.List;

public class NotificationList extends BaseModel {
    public List<NotificationData> notifications;
}
