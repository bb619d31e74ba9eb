/*
 * Response envelope for remote invocations, carrying a success flag, a message, an optional data
 * payload, a flag named isGenic and a fastjson object describing a thrown exception. Static
 * factories build the common cases: ok with or without data, and fail with a default or a given
 * message. The remaining fields are set only through setters.
 */
package org.solbetix.easyfeign.core.param;

import com.alibaba.fastjson.JSONObject;

/**
 * api接口返回结果
 */
public class FeignResponseResult {

    /**
     * When built by ok(Object), this holds the JSON text of the result rather than the object
     * itself.
     */
    private Object data;

    private String message;

    private Boolean success;

    private Boolean isGenic;

    private JSONObject exception;

    public static FeignResponseResult ok() {
        FeignResponseResult result = new FeignResponseResult();
        result.success = true;
        result.message = "Success";
        return result;
    }

    public static FeignResponseResult ok(Object obj) {
        FeignResponseResult result = new FeignResponseResult();
        // Serialized eagerly with fastjson, so data is a String; for example, a map {a=1} is
        // stored as {"a":1}.
        result.data = JSONObject.toJSONString(obj);
        result.success = true;
        result.message = "Success";
        return result;
    }

    public static FeignResponseResult fail() {
        FeignResponseResult result = new FeignResponseResult();
        result.success = false;
        result.message = "Failure";
        return result;
    }

    public static FeignResponseResult fail(String message) {
        FeignResponseResult result = new FeignResponseResult();
        result.success = false;
        result.message = message;
        return result;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Boolean getGenic() {
        return isGenic;
    }

    public void setGenic(Boolean genic) {
        isGenic = genic;
    }

    public JSONObject getException() {
        return exception;
    }

    public void setException(JSONObject exception) {
        this.exception = exception;
    }
}
