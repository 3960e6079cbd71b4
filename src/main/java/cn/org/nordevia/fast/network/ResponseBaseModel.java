package cn.org.nordevia.fast.network;

/**
 * The envelope of every backend answer: {"code":200,"message":"...","data":...}. Callers compare
 * code with 200, 401 and 405, toast message, and cast data to the type their call declares.
 */
public class ResponseBaseModel<T> {

    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
