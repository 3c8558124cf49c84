// Stand-in for the paste.rs paste service, for running the program on this machine; not the real service.
// Run: java stubs/PasteServer.java [port] (default 8080). POST / keeps the body and answers 201 with
// http://localhost:PORT/N; GET /N answers the text kept under N, 404 for an unknown N.
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PasteServer
{
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		List<byte[]> pastes = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				byte[] answer;
				int status = 200;
				if(exchange.getRequestMethod().equals("POST"))
				{
					pastes.add(exchange.getRequestBody().readAllBytes());
					answer = ("http://localhost:" + port + "/" + pastes.size()).getBytes();
					status = 201;
				}
				else
				{
					try
					{
						answer = pastes.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)) - 1);
					}
					catch(RuntimeException e)
					{
						answer = "Not found".getBytes();
						status = 404;
					}
				}
				exchange.sendResponseHeaders(status, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server.start();
		System.out.println("Paste stand-in listening on http://localhost:" + port + "/");
	}
}
