/*
 * Serializable pair of an int id and a topic string.
 */
package com.km.video.entity;

import java.io.Serializable;

/**
 * 频道专题绑定实体
 */
public class TopicEntity implements Serializable {
    public int id;
    public String topic;
}
