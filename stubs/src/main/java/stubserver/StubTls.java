// The https side of the stand-in server: the same answers on port -Dstub.tls.port (443 unless
// set) for the app's https host names (cdn.player.example's ad settings among them), with the key
// the stubs build makes, -Dstub.tls.keystore (default stubs/target/stub-tls.p12, password
// stubpass). The JVMs that talk to it trust that key through -Djavax.net.ssl.trustStore=
// stubs/target/stub-trust.p12 (see 001_com's surefire argLine). Without the key file there is no
// https side. It takes the TLS of the security providers there are when it starts: the JDK's own
// when it starts before the app under Robolectric, which then puts Conscrypt first.
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StubTls {

    private static final char[] PASSWORD = "stubpass".toCharArray();

    private StubTls() {
    }

    static HttpsServer start(HttpHandler handler) throws IOException {
        File keystore = new File(System.getProperty("stub.tls.keystore",
                new File(StubServer.projectDir(), "stubs/target/stub-tls.p12").getPath()));
        if (!keystore.isFile()) {
            System.err.println("stub server: no " + keystore + ", no https");
            return null;
        }
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            // Sets the provider's TLS up now: the JDK's own can't set itself up later under
            // Conscrypt (ExceptionInInitializerError in sun.security.ssl.NamedGroup).
            context.createSSLEngine();
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("stub.tls.port", 443)), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            server.createContext("/", handler);
            server.setExecutor(StubServer.threads());
            server.start();
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
