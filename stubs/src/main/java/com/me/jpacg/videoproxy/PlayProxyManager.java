// Stand-in for com.me.jpacg.videoproxy.PlayProxyManager (jpacg video proxy): the shared executor
// the VideoProxyServer stand-ins run on, the futures of the proxies started on it, and the
// listener a proxy reports to. stopPlayProxies() cancels those futures, which closes the proxies'
// sockets.
package com.me.jpacg.videoproxy;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public final class PlayProxyManager {
    public static final ExecutorService playProxyService = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "PlayProxy");
            t.setDaemon(true);
            return t;
        }
    });

    public static final List<Future<?>> playProxies = new CopyOnWriteArrayList<>();

    private PlayProxyManager() {
    }

    public static void stopPlayProxies() {
        for (Future<?> proxy : playProxies) {
            proxy.cancel(true);
        }
        playProxies.clear();
    }

    public interface ProxyListener {
        /** The proxy could not listen or stopped listening (codes in VideoProxyServer). */
        void onProxyError(int errorCode, String errorMsg);

        /** The proxy listens on this socket (loopback, socket.getLocalPort()). */
        void onProxyServerCreated(ServerSocket socket);
    }
}
