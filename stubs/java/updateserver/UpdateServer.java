/*
 * Stand-in for the publisher's update server and CDN, which can't be had here: a static file
 * server over one folder on 127.0.0.1, with HTTP Range (the APK resume asks for it). The query
 * string is not read: each answer is the file that the path names, 404 when there is none.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateServer
{
	/** Each request's path and query, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public UpdateServer(final File root, int port) throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				requests.add(exchange.getRequestURI().toString());
				File file = new File(root, exchange.getRequestURI().getPath());
				if (!file.isFile())
				{
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] data = Files.readAllBytes(file.toPath());
				int from = 0;
				int to = data.length - 1;
				int status = 200;
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (range != null && range.startsWith("bytes="))
				{
					String[] bounds = range.substring(6).split("-", 2);
					from = Integer.parseInt(bounds[0].trim());
					if (!bounds[1].trim().isEmpty())
						to = Math.min(to, Integer.parseInt(bounds[1].trim()));
					if (from > to)
					{
						exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
						exchange.sendResponseHeaders(416, -1);
						exchange.close();
						return;
					}
					status = 206;
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				}
				int length = to - from + 1;
				exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
				OutputStream body = exchange.getResponseBody();
				body.write(data, from, length);
				body.close();
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
		mExecutor.shutdownNow();
	}
}
