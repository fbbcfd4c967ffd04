/*
 * Sends the SDK's JSON requests to its server and turns each reply into a result pair. Every
 * public call builds a request object, serializes it with Gson and passes it to postJson, which
 * runs a blocking OkHttp POST and parses the body into the requested class. The list and logging
 * calls return a TaskError beside the parsed data and map thrown exceptions to codes such as 101
 * and 104. report instead reduces the reply to a plain code and description. Because every call
 * blocks on the network, these calls belong off the Android main thread.
 */
package com.ixtario.task.util;

import android.util.Pair;

import com.ixtario.task.core.TaskError;
import com.ixtario.task.core.XPandTaskAgent;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiHelper {
    /**
     * Performs one synchronous POST with a fresh client that has 16-second connect and read
     * timeouts, sending json as a text/json body. A 2xx reply with a body is parsed into clazz and
     * paired with code 0. A non-2xx reply is closed and paired with its HTTP status and a null
     * value. A 2xx reply without a body also yields code 0 with null, so callers must null-check
     * the value even when the code is 0. IOException and Gson's unchecked JsonSyntaxException
     * propagate to the caller.
     */
    public static <T> Pair<TaskError, T> postJson(String url, String json, Class<T> clazz) throws IOException {
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(16, TimeUnit.SECONDS)
                .readTimeout(16, TimeUnit.SECONDS)
                .build();
        MediaType JSON = MediaType.parse("text/json");
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder().url(url).method("POST", body).build();
        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // string() reads the whole body and closes it, which releases the connection on
                // this path without an explicit close().
                String jsonStr = responseBody.string();
                return new Pair<>(new TaskError(0), gson.fromJson(jsonStr, clazz));
            } else {
                XPandLog.d("Null body");
            }
        } else {
            XPandLog.d("Request failed:" + response.message());
            response.close();
            return new Pair<>(new TaskError(response.code()), null);
        }
        return new Pair<>(new TaskError(0), null);
    }

    /**
     * 获取任务列表
     *
     * @param token    聚合任务token
     * @param userid   用户ID
     * @param pkgName  包名
     * @param pageSize 分页大小
     * @param pageCode 页码
     * @return 聚合任务实体
     */
    public static Pair<TaskError, TaskListResponse> getTasks(String token, long userid, String pkgName, int pageCode, int pageSize) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        TaskListRequest request = new TaskListRequest();

        // build returns the request to send, so its result replaces the empty instance; the app id
        // comes from XPandTaskAgent, not from the caller.
        request = request.build(XPandTaskAgent.getAppId(), userid, token, pageCode, pageSize, pkgName);
        try {
            return postJson(ApiBuilder.useCZSdkPre("sdkreqtasklist"), gson.toJson(request), TaskListResponse.class);
        } catch (IOException e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(new TaskError(101, e.getMessage()), null);
        } catch (JsonSyntaxException e) {
            return new Pair<>(new TaskError(1105, e.getMessage()), null);
        } catch (Exception e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(new TaskError(104, e.getMessage()), null);
        }
    }

    /**
     * 任务点击上报
     *
     * @param taskid 任务ID
     * @param token  聚合sdk任务Token
     * @param userid 用户ID
     * @return 错误信息与返回数据
     */
    public static Pair<TaskError, Map> reportClick(long taskid, String token, long userid) {
        TaskStartLogRequest startLog = new TaskStartLogRequest(token, userid, XPandTaskAgent.getAppId(), taskid, 1, Util.getImei(XPandTaskAgent.getAppContext()), "", android.os.Build.MODEL);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            // The reply is parsed into a raw Map. With no JsonSyntaxException clause here, a
            // malformed reply falls into the generic branch and returns 104.
            return postJson(ApiBuilder.useCZSdkPre("sdklogstarttask"), gson.toJson(startLog), Map.class);
        } catch (IOException e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(new TaskError(101, e.getMessage()), null);
        } catch (Exception e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(new TaskError(104, e.getMessage()), null);
        }
    }

    /**
     * 任务概览页面上报
     *
     * @param token  聚合sdk任务Token
     * @param userid 用户ID
     * @return 错误信息与返回数据
     */
    public static Pair<TaskError, Map> reportLimitPageLoaded(String token, long userid) {
        return reportPageLoaded("sdklogreqsimplelist", token, userid);
    }

    /**
     * 更多页面上报
     *
     * @param token  聚合sdk任务Token
     * @param userid 用户ID
     * @return 错误信息与返回数据
     */
    public static Pair<TaskError, Map> reportMorePageLoaded(String token, long userid) {
        return reportPageLoaded("sdklogreqmoretasks", token, userid);
    }

    /**
     * 页面上报
     *
     * @param api    上报Api
     * @param token  聚合sdk任务Token
     * @param userId 用户ID
     * @return 错误信息与返回数据
     */
    public static Pair<TaskError, Map> reportPageLoaded(String api, String token, long userId) {
        // Shared by the summary and more-tasks loggers, which differ only in the endpoint name
        // that ApiBuilder.useCZSdkPre turns into the URL.
        PageLoadedLogRequest pageLoadedLogRequest = new PageLoadedLogRequest(token, userId, XPandTaskAgent.getAppId(), 1, Util.getImei(XPandTaskAgent.getAppContext()), "", android.os.Build.MODEL);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            return postJson(ApiBuilder.useCZSdkPre(api), gson.toJson(pageLoadedLogRequest), Map.class);
        } catch (IOException e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(new TaskError(101, e.getMessage()), null);
        } catch (JsonSyntaxException e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(new TaskError(1105, e.getMessage()), null);
        } catch (Exception e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(new TaskError(104, e.getMessage()), null);
        }
    }

    /**
     * 任务完成上报
     *
     * @param taskid 任务ID
     * @param token  聚合sdk任务Token
     * @param userid 用户ID
     * @return 返回码与描述
     */
    public static Pair<Integer, String> report(long taskid, String token, long userid) {
        FinishTaskRequest req = new FinishTaskRequest();
        req.setToken(token);
        req.setAppiid(XPandTaskAgent.getAppId());
        req.setSdkuseriid(userid);
        req.setTaskiid(taskid);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            // A failed HTTP status gives a null map here, so the TaskError code is dropped and the
            // method ends at the final 104 return.
            Pair<TaskError, Map> retCode = postJson(ApiBuilder.useCZSdkPre("sdkfinishtask"), gson.toJson(req), Map.class);
            Map ret = retCode.second;
            if (ret != null && ret.containsKey("c")) {
                Object code = ret.get("c");
                Object o = ret.containsKey("des") ? ret.get("des") : "";
                if (code != null) {
                    // Gson parses untyped JSON numbers into Double, so the code is read through
                    // its string form: a reply of {"c":3,"des":"x"} gives 3.0, then 3, and returns
                    // (3, "x").
                    if (Double.valueOf(code.toString()).intValue() == 0) {
                        return new Pair<>(0, "");
                    } else {
                        return new Pair<Integer, String>(Double
                                .valueOf(code.toString())
                                .intValue(),
                                o == null ? "" : o.toString());
                    }
                }
            }
        } catch (IOException e) {
            XPandLog.d(e.getMessage());
            return new Pair<>(101, "");
        } catch (Exception e) {
            return new Pair<>(104, "");
        }
        // Reached when the map is null, lacks the key c, or holds a null c.
        return new Pair<>(104, "");
    }
}
