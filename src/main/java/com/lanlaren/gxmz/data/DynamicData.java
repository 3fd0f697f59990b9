/*
 * The Gson converter fills the private fields by name from the response JSON. Each field name,
 * gallary_array included, must match the API's key exactly, and the getters only read them.
 */
package com.lanlaren.gxmz.data;

import java.util.List;

/**
 * The shop API's answer to a post detail request.
 */
public class DynamicData {

    private int status;
    private String info;
    private DetailData data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public DetailData getData() {
        return data;
    }

    public static class DetailData {

        private String content;
        private List<String> gallary_array;

        public String getContent() {
            return content;
        }

        public List<String> getGallary_array() {
            return gallary_array;
        }
    }
}
