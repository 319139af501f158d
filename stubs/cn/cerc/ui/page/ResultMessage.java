// Stand-in for the framework's JSON result: {"result":..,"message":..,"url":..}.
package cn.cerc.ui.page;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

public class ResultMessage {
    private boolean result;
    private String message = "";

    public void setResult(boolean result) {
        this.result = result;
    }

    private String url;

    /** The page to open after the answer. */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        map.put("message", message);
        if (url != null)
            map.put("url", url);
        return new Gson().toJson(map);
    }
}
