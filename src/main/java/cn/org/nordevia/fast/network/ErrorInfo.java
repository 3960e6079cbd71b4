package cn.org.nordevia.fast.network;

public class ErrorInfo {

    /**
     * Categories for a failed request, ranging from connection failure to a result that could not
     * be parsed.
     */
    public enum ErrorType{
        connectError, // 网络连接错误，请检查网络
        serverInterError, // 服务器内部错误
        apiError, // API 错误
        clientInterError, // 客户端内部错误
        parseResultError, // 结果解析错误
    }
}
