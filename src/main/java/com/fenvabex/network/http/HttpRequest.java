package com.fenvabex.network.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request: url params go into the query, body params are the JSON body.
 */
public class HttpRequest {

    private final Map<String, String> urlParams;
    private final String bodyParams;

    private HttpRequest(ClientBuilder builder) {
        urlParams = Collections.unmodifiableMap(new LinkedHashMap<>(builder.urlParams));
        bodyParams = builder.bodyParams;
    }

    Map<String, String> getUrlParams() {
        return urlParams;
    }

    String getBodyParams() {
        return bodyParams;
    }

    public static class ClientBuilder {

        private final Map<String, String> urlParams = new LinkedHashMap<>();
        private String bodyParams;

        public ClientBuilder addUrlParams(String key, String value) {
            urlParams.put(key, value);
            return this;
        }

        /**
         * @param json the request body, a JSON string
         */
        public ClientBuilder addBodyParams(String json) {
            bodyParams = json;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
