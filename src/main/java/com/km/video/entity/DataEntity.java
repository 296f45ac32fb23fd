/*
 * Generic status, notice and info envelope with Gson helpers. newInstance parses the raw envelope.
 * getEntity parses it and re-maps info into a given class by turning it back into JSON and parsing
 * that. getInfoEntity does the same re-mapping for an info already in hand. Each helper prints and
 * swallows exceptions and returns null on failure.
 */
package com.km.video.entity;

import com.google.gson.Gson;

public class DataEntity<T> {

    private String status;
    private String notice;
    private T info;

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public T getInfo() {
        return info;
    }

    /**
     * 200-成功
     */
    public boolean isSuccess() {
        return "200".equals(status);
    }

    /**
     * 404-不存在
     */
    public boolean isNotFound() {
        return "404".equals(status);
    }

    /**
     * Parsing with the raw class leaves info as Gson's generic maps and lists, which is why the
     * re-mapping helpers exist.
     */
    public static DataEntity newInstance(String data) {
        DataEntity entity = null;
        try {
            Gson gson = new Gson();
            entity = gson.fromJson(data, DataEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @SuppressWarnings("unchecked")
    public static Object getInfoEntity(Object infoEntity, Class clazz) {
        Object entity = null;
        try {
            Gson gson = new Gson();
            entity = gson.fromJson(gson.toJson(infoEntity), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @SuppressWarnings("unchecked")
    public static Object getEntity(String data, Class clazz) {
        Object entity = null;
        try {
            Gson gson = new Gson();
            DataEntity dataEntity = gson.fromJson(data, DataEntity.class);
            // A null data string makes Gson return null, so getInfo throws and the catch returns
            // null.
            entity = gson.fromJson(gson.toJson(dataEntity.getInfo()), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
}
