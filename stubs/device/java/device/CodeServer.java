package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Stand-in for the game's promo-code server (not rebuilt here): an HTTP server on loopback that
 * takes a request with "code=" in its query, looks the code up in its own list, and answers
 * "<stars>|<the code's first two characters, each one up>" the first time, "nope" for a used or
 * unknown code. start() makes it the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the
 * game's requests reach it with their own URL.
 */
public class CodeServer {
	final HashMap<String,Integer> codes=new HashMap<String,Integer>();
	HttpServer server;

	public static CodeServer start() throws IOException {
		final CodeServer codeServer=new CodeServer();
		codeServer.codes.put("SPACE10", 10);
		codeServer.codes.put("SPACE50", 50);
		codeServer.server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		codeServer.server.createContext("/", new HttpHandler(){
			public void handle(HttpExchange exchange) throws IOException {
				String code="";
				String query=exchange.getRequestURI().getRawQuery();
				if (query!=null) for (String pair:query.split("&")){
					if (pair.startsWith("code=")) code=URLDecoder.decode(pair.substring(5), "UTF-8");
				}
				byte[] body=codeServer.answer(code).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out=exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		codeServer.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", ""+codeServer.server.getAddress().getPort());
		return codeServer;
	}

	synchronized String answer(String code){
		Integer stars=codes.remove(code);
		if (stars==null) return "nope";
		return stars+"|"+(char)(code.charAt(0)+1)+(char)(code.charAt(1)+1);
	}

	public void stop(){
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
