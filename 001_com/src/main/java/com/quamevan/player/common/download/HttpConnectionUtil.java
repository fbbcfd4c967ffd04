/*
 * Static helpers that make one HTTP request with fixed 15-second connect and read timeouts and
 * return one part of the reply. The three read helpers loop on the same pattern: connect, and when
 * the status is 302 reconnect to the Location header, otherwise stop; only a 200, 201 or 202 reply
 * yields a result. readHttpResponseHeader returns the body text up to a length limit,
 * downloadString wraps it with no limit, getHttpResponseHeader returns the Content-Type and
 * getHttpResponseLength the Content-Length. downloadFile makes a single request with no redirect
 * step and writes the body to disk. Every helper catches all errors and returns its empty or
 * default value instead.
 */
package com.quamevan.player.common.download;

import com.quamevan.player.common.StringEncodeFunction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnectionUtil {

    /**
     * Despite the name, returns the reply body, not headers, as text; an empty string results from
     * any non-success status or any error.
     */
    public static String readHttpResponseHeader(String urlPath, String strMethod, int nReadMaxLen) {
        String strContentHeader = "";
        String strRealUrlPath = urlPath;
        boolean bStop = false;
        try {
            // Each pass opens a fresh connection; only status 302 loops again, any other status
            // ends the loop whether or not a body was read.
            while (!bStop) {
                String strUrlEncode = strRealUrlPath;
                URL url = new URL(strUrlEncode);
                URLConnection urlConnection = null;
                urlConnection = url.openConnection();// 返回一个 URLConnection 对象，它表示到 URL 所引用的远程对象的连接
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;// 强制转换为http连接
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                httpURLConnection.setRequestProperty("connection", "Keep-Alive");
                httpURLConnection.setRequestMethod(strMethod);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.connect();
                int nResponse = httpURLConnection.getResponseCode();
                // Only 302 is followed here; a 301 or 307 reaching this check ends the loop with
                // an empty result.
                if (nResponse == 302) {// 返回重定位的情况
                    strRealUrlPath = httpURLConnection.getHeaderField("Location");
                } else {
                    bStop = true;
                    // Only these three success codes read the body; any other final status leaves
                    // the result empty.
                    if (nResponse == HttpURLConnection.HTTP_OK || nResponse == HttpURLConnection.HTTP_CREATED || nResponse == HttpURLConnection.HTTP_ACCEPTED) {
                        httpURLConnection.getContentLength();
                        URLConnection con = url.openConnection();
                        con.setReadTimeout(15000);// 设置超时的时间
                        // 获取网络输入流
                        InputStream is = httpURLConnection.getInputStream();
                        if (is != null) {
                            BufferedInputStream bin = new BufferedInputStream(is);
                            int len = 0;
                            int size = 0;
                            byte[] buf = new byte[1024];
                            while ((size = bin.read(buf)) != -1) {
                                // The limit is checked before a chunk is added, so up to 1023
                                // bytes past it can be kept: with nReadMaxLen 1500, chunks of 1024
                                // give 1024 then 2048 bytes before the next read breaks out.
                                if (len >= nReadMaxLen) {
                                    break;
                                }
                                len += size;
                                // Bytes are decoded chunk by chunk with the platform default
                                // charset.
                                String strTmp = new String(buf, 0, size);
                                strContentHeader += strTmp;
                            }
                            bin.close();
                        }
                        bStop = true;
                    }
                }
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        // Errors are swallowed, so an empty string also means a failed request, not only an empty
        // body.
        return strContentHeader;
    }

    /**
     * The whole body of the reply, read as readHttpResponseHeader reads it, in mRetValue.
     */
    public static FunctionReturnObject downloadString(String urlPath, String strMethod) {
        FunctionReturnObject ret = new FunctionReturnObject();
        ret.mRetValue = readHttpResponseHeader(urlPath, strMethod, Integer.MAX_VALUE);
        return ret;
    }

    /**
     * Returns the Content-Type of the final non-302 reply, or an empty string on a non-success
     * status or any error; getContentType can itself return null when the header is missing.
     */
    public static String getHttpResponseHeader(String urlPath, String strMethod) {
        String strContentType = "";
        String strRealUrlPath = urlPath;
        boolean bStop = false;
        try {
            while (!bStop) {
                String strUrlEncode = strRealUrlPath;
                URL url = new URL(strUrlEncode);
                URLConnection urlConnection = null;
                urlConnection = url.openConnection();// 返回一个 URLConnection 对象，它表示到 URL 所引用的远程对象的连接
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;// 强制转换为http连接
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                httpURLConnection.setRequestProperty("connection", "Keep-Alive");
                httpURLConnection.setRequestMethod(strMethod);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.connect();
                int nResponse = httpURLConnection.getResponseCode();
                if (nResponse == 302) {// 返回重定位的情况
                    strRealUrlPath = httpURLConnection.getHeaderField("Location");
                } else {
                    bStop = true;
                    // Content-Type is read only for 200, 201 or 202.
                    if (nResponse == HttpURLConnection.HTTP_OK || nResponse == HttpURLConnection.HTTP_CREATED || nResponse == HttpURLConnection.HTTP_ACCEPTED) {
                        // 获取服务器返回数据类型，比如mp4还是flv
                        strContentType = httpURLConnection.getContentType();
                        bStop = true;
                    }
                }
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return strContentType;
    }

    /**
     * Returns the Content-Length after following 302 redirects; 0 means a non-success status or an
     * error, and -1 comes from getContentLength when the header is absent.
     */
    public static long getHttpResponseLength(String urlPath, String strMethod) {
        long nLength = 0;
        String strRealUrlPath = urlPath;
        boolean bStop = false;
        try {
            while (!bStop) {
                String strUrlEncode = strRealUrlPath;
                URL url = new URL(strUrlEncode);
                URLConnection urlConnection = null;
                urlConnection = url.openConnection();// 返回一个 URLConnection 对象，它表示到 URL 所引用的远程对象的连接
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;// 强制转换为http连接
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                httpURLConnection.setRequestProperty("connection", "Keep-Alive");
                httpURLConnection.setRequestMethod(strMethod);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.connect();
                int nResponse = httpURLConnection.getResponseCode();
                if (nResponse == 302) {// 返回重定位的情况
                    strRealUrlPath = httpURLConnection.getHeaderField("Location");
                } else {
                    bStop = true;
                    // The length is taken only for a success status.
                    if (nResponse == HttpURLConnection.HTTP_OK || nResponse == HttpURLConnection.HTTP_CREATED || nResponse == HttpURLConnection.HTTP_ACCEPTED) {
                        // 根据响应获取文件大小
                        nLength = httpURLConnection.getContentLength();
                        bStop = true;
                    }
                }
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return nLength;
    }


    /**
     * Downloads one URL to a file path and returns true when the bytes read reach the announced
     * length and the file exists.
     */
    public static boolean downloadFile(String urlPath, String downloadFile, String strMethod) {
        boolean bRet = false;
        try {
            // The URL goes through StringEncodeFunction.UrlEncode before parsing, which the other
            // helpers do not do.
            String strUrlEncode = StringEncodeFunction.UrlEncode(urlPath);
            URL url = new URL(strUrlEncode);
            HttpURLConnection httpURLConnection = null;
            URLConnection urlConnection = null;
            urlConnection = url.openConnection();// 返回一个 URLConnection 对象，它表示到 URL 所引用的远程对象的连接
            httpURLConnection = (HttpURLConnection) urlConnection;// 强制转换为http连接
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestMethod(strMethod);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.connect();
            int nResponse = httpURLConnection.getResponseCode();
            // This helper has no redirect loop: a 302 goes to no branch here and the method
            // returns false.
            if (nResponse == HttpURLConnection.HTTP_OK || nResponse == HttpURLConnection.HTTP_CREATED || nResponse == HttpURLConnection.HTTP_ACCEPTED) {
                // 根据响应获取文件大小
                int fileLength = httpURLConnection.getContentLength();
                URLConnection con = url.openConnection();
                con.setReadTimeout(15000);// 设置超时的时间
                // 获取网络输入流
                InputStream is = httpURLConnection.getInputStream();
                if (is != null) {
                    BufferedInputStream bin = new BufferedInputStream(is);
                    File file = new File(downloadFile);
                    // Creates missing parent directories before the FileOutputStream opens the
                    // file.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    int len = 0;
                    int size = 0;
                    byte[] buf = new byte[1024];
                    // The nested finally closes the file first, then the network stream and
                    // connection, even when a read or write throws.
                    try {
                        while ((size = bin.read(buf)) != -1) {
                            len += size;
                            out.write(buf, 0, size);
                        }
                    } finally {
                        try {
                            out.close();
                        } finally {
                            bin.close();
                            httpURLConnection.disconnect();
                        }
                    }
                    // When Content-Length is missing, fileLength is -1, so any completed read,
                    // even 0 bytes, counts as success; with a length of 5000 and 4096 bytes read,
                    // the result is false.
                    if (len >= fileLength && file.exists()) {
                        bRet = true;
                    }
                }
            }
            httpURLConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        // False on any exception, non-success status or short read.
        return bRet;
    }


}
