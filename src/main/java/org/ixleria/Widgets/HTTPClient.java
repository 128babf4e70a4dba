package org.ixleria.Widgets;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

import org.ixleria.Ledger;
import org.ixleria.Operations;

/**
 * This class is responsible for handling all HTTP based Communication for
 * Lyra.
 */
public class HTTPClient {
	private Ledger Logger;	// Lyra  Ledger
	private Map<String,String> Lang;	// Language Preferences
	private Operations Ops;

	// Static Strings
	private static final String CLASS = "org.ixleria.Widgets.HTTPClient";
	private static final String CLIENT = "Lyra";
	public static final String ENCODING = "UTF-8";


	/**
	 * Constructor: creates new HTTP Request manager able to send text and
	 * collect binary streams.
	 */
	public HTTPClient(Ledger logger, Map<String,String> lang) {
		Logger = logger;
		Lang = lang;
		Ops = new Operations(Logger);
	}


	// UTILITY: Deploys HTTP Request (text or binary)
	private String fetchCommon(String address, Map<String,String> args, boolean post, File dest) {
		try {
			// Build the request string (for GET or POST)
			StringBuffer sb_post = new StringBuffer();
			// Parameters follow the map's iteration order, which for a HashMap is unspecified.
			Iterator<String> iterator = args.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (sb_post.length() > 0) sb_post.append("&");
				sb_post.append(URLEncoder.encode(key,ENCODING));
				sb_post.append("=");
				// Form encoding turns spaces into '+'. A null value makes encode throw
				// NullPointerException, which the catches below do not handle.
				sb_post.append(URLEncoder.encode(args.get(key),ENCODING));
			}

			// Check GET, append if required
			if (!post && sb_post.length() > 0) {
				// GET only: encoded args become the query string, or join the one the address
				// has. Empty args leave the address unchanged.
				address += (address.contains("?") ? "&" : "?")+sb_post.toString();
				Logger.Info(CLASS,"fetchCommon",Lang.get("Fetch.Request.GET").replaceAll("MURL",Matcher.quoteReplacement(address)));
			}

			// Create the connection
			URL link = new URL(address);
			HttpURLConnection conn = (HttpURLConnection)link.openConnection();
			conn.setRequestProperty
				("User-Agent",CLIENT+" (os:"+System.getProperty("os.arch")+" "+System.getProperty("os.name")+" "+System.getProperty("os.version")+"; jre:"+System.getProperty("java.vm.version")+")");
			conn.setDoInput(true);

			// Check POST, write string
			if (post && sb_post.length() > 0) {
				// Output must be enabled before getOutputStream. Writing a body makes
				// HttpURLConnection send POST, so a POST with no args is sent as a plain GET.
				conn.setDoOutput(true);
				PrintWriter pout = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(),ENCODING),true);
				pout.print(sb_post.toString());
				pout.flush();
				Logger.Info(CLASS,"fetchCommon",Lang.get("Fetch.Request.POST").replaceAll("MURL",Matcher.quoteReplacement(address)).replaceAll("MPARAM",sb_post.toString()));
			}

			// Check result and read
			if (conn.getResponseCode() == 200) try (InputStream theData = conn.getInputStream()) {
				// A reply without a type counts as neither text nor image.
				String type = String.valueOf(conn.getContentType());

				// Text Result
				if (dest == null && type.toLowerCase().startsWith("text")) {
					BufferedReader pin = new BufferedReader(new InputStreamReader(theData,ENCODING));
					String line;
					StringBuffer sb_input = new StringBuffer();
					while ((line = pin.readLine())!=null) sb_input.append(line).append('\n');
					Logger.Fine(CLASS,"fetchCommon",Lang.get("Fetch.Request.Reply").replaceAll("MBODY",Matcher.quoteReplacement(sb_input.toString())));
					return sb_input.toString();
				}

				// File Result (Image)
				else if (dest != null && type.toLowerCase().startsWith("image")) {
					// Check suitability of data
					if (dest.isDirectory()) return null;
					// Go on only if dest is already a regular file or was just created. Something
					// that exists but is not a regular file, or a failed create, returns null.
					if (!dest.isFile() && (dest.exists() || !dest.createNewFile())) return null;

					// Copy data to file
					Ops.fileWrite(theData,dest);
					// Only the bare file name is returned, not the path.
					return dest.getName();
				} 

				// Mixed Result?
				else {
					// This is reached for any other pairing, such as text received for an image
					// request or an image received when no dest was given.
					Logger.Warn(CLASS,"fetchCommon",Lang.get("Fetch.Error.Content").replaceAll("MTYPE",Matcher.quoteReplacement(type)));
					return null;
				}
			} else Logger.Warn(CLASS,"fetchCommon",Lang.get("Fetch.Error.Return").replaceAll("MCODE",Integer.toString(conn.getResponseCode())));
			// The reply's stream is closed above; one that was not read lets its connection go.
			conn.disconnect();
			return null;

		} catch (MalformedURLException e) {
			Logger.Warn(CLASS,"fetchCommon",Lang.get("Fetch.Error.Address").replaceAll("MERR",Matcher.quoteReplacement(e.toString())));
			return null;
		} catch (IOException e) {
			Logger.Warn(CLASS,"fetchCommon",Lang.get("Fetch.Error.InputOutput").replaceAll("MERR",Matcher.quoteReplacement(e.toString())));
			return null;
		}
	}

	/**
	 * Sends a HTTP POST Request to the URL specified and returns the result.
	 * 
	 * @param address HTTP URL of Resource
	 * @param args Parameters to POST
	 * @return String cast of HTTP Response
	 */
	public String fetchPost(String address, Map<String,String> args) {
		return fetchCommon(address,args,true,null);
	}

	/**
	 * Sends a HTTP GET Request to the address (URL) specified and returns the
	 * result. The address can contain the parameters, but the additional
	 * arguments list exists to offer an alternative format.
	 * 
	 * @param address HTTP URL of Resource
	 * @param args Parameters to POST (optional, become GET string)
	 * @return String cast of HTTP Response
	 */
	public String fetchGet(String address, Map<String,String> args) {
		return fetchCommon(address,args,false,null);
	}

	/**
	 * Sends a HTTP GET Request to the address (URL) specified and returns the
	 * Image File returned.
	 * 
	 * @param address HTTP URL of Image to download
	 * @param dest Destination File
	 * @return Filename of new Image
	 */
	public String fetchImage(String address, File dest) {
		// An empty map means nothing is appended to the image address.
		return fetchCommon(address,new HashMap<String,String>(),false,dest);
	}
}
