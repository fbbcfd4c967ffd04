// Stand-in for com.me.jpacg.videoproxy.VideoProxyServer (jpacg video proxy): a small local HTTP
// proxy on the loopback address (127.0.0.1) for one play URL. start() binds the port given (0: any
// free one), tells the listener onProxyServerCreated(socket) and serves on the executor until
// stop() or until its future is cancelled. Each connection carries one GET or HEAD (others get
// 405): "/" stands for the play URL itself, any other path is resolved against the play URL (so
// the relative parts of an HLS playlist come through the proxy too). The request goes on with the
// client's headers (less Host and the hop-by-hop ones; redirects are followed) and the reply's
// status, headers and body are streamed back, ending with "Connection: close". If the upstream
// cannot be reached the client gets 502. onProxyError is for the proxy's own failures:
// ERROR_LISTEN (1) when the port cannot be bound, ERROR_ACCEPT (2) when listening fails later.
package com.me.jpacg.videoproxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VideoProxyServer {
    private static final int ERROR_LISTEN = 1;
    private static final int ERROR_ACCEPT = 2;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** Request headers not passed on, and reply headers not passed back. */
    private static final Set<String> HOP_BY_HOP = new HashSet<>(Arrays.asList(
            "host", "connection", "keep-alive", "proxy-connection", "proxy-authorization",
            "proxy-authenticate", "te", "trailer", "transfer-encoding", "upgrade"));
    private static final int MAX_HEAD_BYTES = 64 * 1024;

    private final int mPort;
    private final PlayProxyManager.ProxyListener mListener;
    private final Set<Socket> mClients = new CopyOnWriteArraySet<>();
    private volatile String mPlayUrl;
    private volatile ServerSocket mServerSocket;
    private volatile boolean mStopped;

    public VideoProxyServer(int port, PlayProxyManager.ProxyListener listener) {
        mPort = port;
        mListener = listener;
    }

    public void setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
    }

    /** Starts listening and serving on service; null when the proxy could not start. */
    public Future<?> start(final ExecutorService service) {
        final ServerSocket server;
        try {
            server = new ServerSocket(mPort, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            error(ERROR_LISTEN, "cannot listen on port " + mPort + ": " + e.getMessage());
            return null;
        }
        synchronized (this) {
            mStopped = false;
            mServerSocket = server;
        }
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                serve(server, service);
            }
        }, null) {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                stop();
                return super.cancel(mayInterruptIfRunning);
            }
        };
        try {
            service.execute(task);
        } catch (RejectedExecutionException e) {
            stop();
            error(ERROR_LISTEN, "cannot run the proxy: " + e.getMessage());
            return null;
        }
        if (mListener != null) {
            mListener.onProxyServerCreated(server);
        }
        return task;
    }

    /** Stops listening and closes the connections being served. */
    public void stop() {
        ServerSocket server;
        synchronized (this) {
            mStopped = true;
            server = mServerSocket;
            mServerSocket = null;
        }
        closeQuietly(server);
        for (Socket client : mClients) {
            closeQuietly(client);
        }
        mClients.clear();
    }

    private void serve(ServerSocket server, ExecutorService service) {
        while (!server.isClosed()) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                if (!mStopped && !server.isClosed()) {
                    closeQuietly(server);
                    error(ERROR_ACCEPT, "proxy stopped listening: " + e.getMessage());
                }
                return;
            }
            mClients.add(client);
            Runnable handler = new Runnable() {
                @Override
                public void run() {
                    try {
                        handle(client);
                    } finally {
                        mClients.remove(client);
                        closeQuietly(client);
                    }
                }
            };
            try {
                service.execute(handler);
            } catch (RejectedExecutionException e) {
                mClients.remove(client);
                closeQuietly(client);
            }
        }
    }

    private void handle(Socket client) {
        try {
            client.setSoTimeout(30 * 1000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            if (requestLine.length < 2) {
                reply(out, 400, "Bad Request");
                return;
            }
            String method = requestLine[0].toUpperCase(Locale.US);
            if (!method.equals("GET") && !method.equals("HEAD")) {
                reply(out, 405, "Method Not Allowed");
                return;
            }
            HttpUrl target = target(requestLine[1]);
            if (target == null) {
                reply(out, 404, "Not Found");
                return;
            }
            Request.Builder request = new Request.Builder().url(target).method(method, null);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = lines[i].substring(0, colon).trim();
                String value = lines[i].substring(colon + 1).trim();
                if (!HOP_BY_HOP.contains(name.toLowerCase(Locale.US))) {
                    try {
                        request.addHeader(name, value);
                    } catch (IllegalArgumentException e) {
                        // a header OkHttp refuses is left out
                    }
                }
            }
            Response response;
            try {
                response = CLIENT.newCall(request.build()).execute();
            } catch (IOException e) {
                reply(out, 502, "Bad Gateway");
                return;
            }
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("HTTP/1.1 ").append(response.code()).append(' ')
                        .append(response.message().length() > 0 ? response.message() : "Status").append("\r\n");
                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    if (!HOP_BY_HOP.contains(headers.name(i).toLowerCase(Locale.US))) {
                        sb.append(headers.name(i)).append(": ").append(headers.value(i)).append("\r\n");
                    }
                }
                sb.append("Connection: close\r\n\r\n");
                out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
                ResponseBody body = response.body();
                if (method.equals("GET") && body != null) {
                    InputStream bodyIn = body.byteStream();
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = bodyIn.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                out.flush();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            // the client went away or stop() closed the connection
        }
    }

    /** The upstream URL for a request target: "/" is the play URL, other paths are relative to it. */
    private HttpUrl target(String requestTarget) {
        String playUrl = mPlayUrl;
        HttpUrl base = playUrl == null ? null : HttpUrl.parse(playUrl);
        if (base == null) {
            return null;
        }
        if (requestTarget.equals("/") || requestTarget.length() == 0) {
            return base;
        }
        if (requestTarget.startsWith("/")) {
            requestTarget = requestTarget.substring(1);
        }
        return base.resolve(requestTarget);
    }

    /** The request line and headers, without the blank line; null if the client sent none. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            matched = (c == '\r' && (matched == 0 || matched == 2)) || (c == '\n' && (matched == 1 || matched == 3))
                    ? matched + 1 : (c == '\r' ? 1 : 0);
            if (matched == 4) {
                String text = new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
                return text.substring(0, text.length() - 4);
            }
            if (head.size() > MAX_HEAD_BYTES) {
                return null;
            }
        }
        return null;
    }

    private static void reply(OutputStream out, int code, String message) throws IOException {
        String text = "HTTP/1.1 " + code + " " + message + "\r\n"
                + "Content-Length: 0\r\nConnection: close\r\n\r\n";
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private void error(int code, String message) {
        if (mListener != null) {
            mListener.onProxyError(code, message);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
