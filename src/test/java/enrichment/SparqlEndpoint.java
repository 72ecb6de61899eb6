package enrichment;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.sparql.core.DynamicDatasets;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.jena.riot.RDFDataMgr;

/**
 * The tests' SPARQL endpoint: runs each query it is sent over the RDF file it was started with,
 * in this JVM, and answers in the SPARQL XML results format.
 */
public class SparqlEndpoint {
	private final Dataset data;
	private final HttpServer server;
	private final String path;

	/** Serves the file on localhost; port 0 takes a free port. */
	public SparqlEndpoint(String file, int port, String path) throws IOException {
		this(RDFDataMgr.loadDataset(file), port, path);
	}

	public SparqlEndpoint(Dataset data, int port, String path) throws IOException {
		this.data = data;
		this.path = path;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(path, this::answer);
		server.start();
	}

	public String getURL() {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		// The query parameter comes in the query string of a GET or in the form body of a POST.
		String parameters = exchange.getRequestMethod().equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		String queryText = "";
		for (String parameter : parameters.split("&"))
			if (parameter.startsWith("query="))
				queryText = URLDecoder.decode(parameter.substring(6), StandardCharsets.UTF_8);
		Query query = QueryFactory.create(queryText);
		Dataset dataset = DynamicDatasets.dynamicDataset(query.getDatasetDescription(), data, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResultSetFormatter.outputAsXML(out, QueryExecutionFactory.create(query, dataset).execSelect());
		exchange.getResponseHeaders().set("Content-Type", "application/sparql-results+xml");
		exchange.sendResponseHeaders(200, out.size());
		exchange.getResponseBody().write(out.toByteArray());
		exchange.close();
	}
}
