// Stand-in for the framework's JSON answer: the values put in it, or the data given.
package cn.cerc.mis.core;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

public class JsonPage implements IPage {
    private final IForm form;
    private final Map<String, Object> items = new LinkedHashMap<>();
    private Object data;

    public JsonPage(IForm form) {
        this.form = form;
    }

    public void put(String key, Object value) {
        items.put(key, value);
    }

    public JsonPage setData(Object data) {
        this.data = data;
        return this;
    }

    public JsonPage setResultMessage(boolean result, String message) {
        items.put("result", result);
        items.put("message", message);
        return this;
    }

    @Override
    public String execute() throws IOException {
        form.getResponse().setContentType("application/json;charset=UTF-8");
        form.getResponse().getWriter().print(data != null ? data.toString() : new Gson().toJson(items));
        return null;
    }
}
