/*
 * Servlet entry point that routes each request by the fifth path segment to the map, common or
 * data handler, which it owns and gives the shared InterfaceContext. Handler exceptions are turned
 * into a plain-text message. Requests with too few segments get a static help page chosen by the
 * cookie or browser language.
 */
package com.torrerio.services.handler;

import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.util.ObjRepository;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 *  <p>Title:通过调用这个Servlet实现对iServier服务的调用功能</p>   
 * 
 * <p>Description:调用这个Servlet，通过Handler实现对iServer服务的调用功能</p>
 * 
 *
 */
@SuppressWarnings("deprecation")
public class HandlerServlet extends HttpServlet implements InterfaceContextAware {
	private LocLogger locLogger = new LocLoggerFactory(new MessageConveyor(Locale.getDefault())).getLocLogger(this.getClass());
	private static final long serialVersionUID = 1L;
	/**
	 * The random id keys this servlet's context attribute, so several instances can store separate
	 * contexts in one ServletContext.
	 */
	private String id = String.valueOf(Tool.getRandom());
	private MapHandler mapHandler = null;
	private CommonHandler commonHandler = null;
	private DataHandler datahandler = null;
	public static final ObjRepository repository = ObjRepository.getInstance();
	public HandlerServlet() {
		
		mapHandler = new MapHandler();
		commonHandler = new CommonHandler();
		datahandler = new DataHandler();
	}

	/**
	 * 根据不同的请求调用不同的实现类.
	 * 
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 * @see HttpServlet#service(HttpServletRequest request, HttpServletResponse response)
	 */
	public final void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	IOException {
		// Text/html defaults are set before any handler runs. Handlers may replace them, and the
		// error branches switch to text/plain.
		String strRequestUrl = request.getRequestURI();
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		response.setHeader("Content-Encoding", "utf-8");
		response.setHeader("Content-Type", "text/html");
		PrintWriter writer = response.getWriter();
		// For "/ctx/a/b/c/datahandler" the split gives "", "ctx", "a", "b", "c", "datahandler", so
		// index 5 is the handler name, compared ignoring case.
		String[] strSplitUrl = strRequestUrl.split("/");
		if (strSplitUrl.length > 5) {
			String handlerName = strSplitUrl[5];
			if (handlerName.toLowerCase().equals("maphandler")) {
				try {
					this.mapHandler.services(request, response);
				} catch (Exception e) {
					// The exception message becomes the whole response body, and the writer is
					// closed afterwards.
					response.setContentType("text/plain");
					response.setHeader("X-Content-Type-Options", "nosniff");
					writeExceptionMsg(e.getMessage(),writer);
				}
			} else if (handlerName.toLowerCase().equals("commonhandler")) {
				try {
					this.commonHandler.services(request, response);
				} catch (Exception e) {
					response.setContentType("text/plain");
					response.setHeader("X-Content-Type-Options", "nosniff");
					writeExceptionMsg(e.getMessage(),writer);
				}
			} else if (handlerName.toLowerCase().equals("datahandler")) {
				try {
					this.datahandler.services(request, response);
				} catch (Exception e) {
					response.setContentType("text/plain");
					response.setHeader("X-Content-Type-Options", "nosniff");
					writeExceptionMsg(e.getMessage(),writer);
				}
			} else {
				locLogger.warn("the handlertype is not supported."); 
				writer.write("the handlertype is not supported."); 
				writer.close();
				return;
			}
		} else {
			try {
				String webEncoding = "";
				// Only an exact "zh-CN" value, in any case, picks the Chinese page. Every other
				// language gets the default page.
				if (StringUtils.equalsIgnoreCase("zh-CN", getExpectedLanguage(request))) {
					webEncoding = "staticFiles/html/handler_zh_CN.html";
				} else {
					webEncoding = "staticFiles/html/handler.html";
				}

				InputStream input = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream(webEncoding);
				IOUtils.copy(new InputStreamReader(input, "utf-8"), writer);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			writer.close();
		}
	}

	/**
	 * A null or empty message writes nothing, but the writer is still closed.
	 */
	private void writeExceptionMsg(String msg, PrintWriter writer) {
		if(writer!=null){
			if(msg!=null&&msg.length()>0){
				locLogger.warn(msg); 
				writer.write(msg); 
			}
			writer.close();
		}
	}

	/**
	 * @see com.torrerio.services.InterfaceContextAware#setInterfaceContext(com.torrerio.services.InterfaceContext)
	 */
	public void setInterfaceContext(InterfaceContext intContext) {
		// Handlers receive the context only through this call. Before it runs, DataHandler finds
		// no Data components and requests fail.
		this.getServletContext().setAttribute("HandlerServletcontext" + this.id, intContext); 
		this.mapHandler.setInterfaceContext(intContext);
		this.commonHandler.setInterfaceContext(intContext);
		this.datahandler.setInterfaceContext(intContext);
	}

	/**
	 * A "language" cookie, matched ignoring case, takes priority over the request locale.
	 */
	private String getExpectedLanguage(HttpServletRequest request) {
		// 如果有cookie存在，以cookie中的字段为优先.
		Cookie[] cookies = request.getCookies();
		String language = "";
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if ("language".equalsIgnoreCase(cookie.getName())) {
					language = cookie.getValue();
					break;
				}
			}
		}

		// 如果cookie没有设置语言，则以浏览器默认语言.
		if (language.length() == 0) {
			Locale locale = request.getLocale();
			// Builds values like "en-US". A locale with no country gives "en-", which never equals
			// "zh-CN".
			language = locale.getLanguage() + "-" + locale.getCountry();
		}

		return language;
	}
}
