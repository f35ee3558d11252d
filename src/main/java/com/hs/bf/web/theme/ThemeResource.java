package com.hs.bf.web.theme;

import com.hs.bf.web.util.ContentTypeUtil;
import com.hs.ja.file.FileUtil;
import com.hs.ja.number.NumberUtil;
import com.hs.ja.security.SecurityUtil;
import com.hs.ja.string.StringReplacer;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * 테마 서블릿을 위한 정적자원 처리
 * 동적자원(JSP등)에 대한 요청처리하지 않는다.
 */
public class ThemeResource extends HttpServlet implements Serializable,
		HttpSessionBindingListener {

	@Override
	public void init() throws ServletException {
		// Perform the default initialization tasks
		super.init();
	}

	/**
	 * 두 파일이 상대적인 디렉토리 계통인지 검사한다.<br>
	 * (parent, child 가 모두 디렉토리인지 아닌지도 알 수 없는 경우)
	 * @param parent
	 * @param child
	 * @return
	 * @throws IOException
	 */
	private boolean isSubFolder(File parent, File child) throws IOException {
		// Each side is walked up to its nearest existing directory, since either may be a file or
		// may not exist.
		while (parent != null && !parent.isDirectory()){
			parent = parent.getParentFile();
		}
		if (child != null){
			// Canonicalized before walking, so ".." segments and links are resolved and cannot
			// lead outside the parent.
			child = child.getCanonicalFile();
		}
		while (child != null && !child.isDirectory()){
			child = child.getParentFile();
		}
		if (parent==null || child==null){
			return false;
		}

		String parentPath = parent.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		if (childPath.equals(parentPath)){
			return true;
		}
		// The trailing separator keeps a parent of "/web/app" from accepting "/web/app2".
		String parentPrefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
		return childPath.startsWith(parentPrefix);
	}

	/**
	 * 파일 타입에 따라 컨텐트 제공을 허용합니다.
	 * (보안과 관련된 중요한 체크입니다. 허용되지 않는 파일은 리스폰스하지 않습니다)
	 * @param file
	 * @return
	 */
	protected boolean isAccessAllowed(String file){
		String ext = FileUtil.getExtension(file, true);
		return (".js".equalsIgnoreCase(ext) || ".css".equalsIgnoreCase(ext));
	}

	/**
	 * 지정한 파일을 버퍼 스트림으로 읽어 출력 스트림에 출력합니다.
	 * @param file 대상파일
	 * @param out 출력스트림
	 * @throws IOException
	 */

	protected void writeStream(File file, OutputStream out) throws IOException {
		try {
			final int MAX_BUF_LEN = 4096;
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
					file));
			try {
				byte[] bytes = new byte[MAX_BUF_LEN];
				int readLen = bis.read(bytes, 0, MAX_BUF_LEN);
				while (-1 != readLen) {
					out.write(bytes, 0, readLen);
					// Each 4096-byte chunk is flushed as it is read. Read or write errors are
					// printed and swallowed, so the caller goes on with its next file.
					out.flush();
					readLen = bis.read(bytes, 0, MAX_BUF_LEN);
				}
			}
			finally {
				bis.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 최종 수정일을 HTTP 헤더 형식(GMT)의 문자열로 변환합니다.
	 * @param lastModifiedDate
	 * @return
	 */
	protected String getLastModifiedDateString(Date lastModifiedDate) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe and one servlet
		// instance serves all requests. Locale.US keeps day and month names in English, as HTTP
		// dates require.
		DateFormat dateFormat = new SimpleDateFormat(
				"E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(lastModifiedDate);
	}

	/**
	 * 하나 이상의 지정된 파일에 대한  정보를  응답합니다.
	 * @param request
	 * @param response
	 * @param src 자원들의 파일 경로 (콤마로 구분)
	 * @throws IOException
	 */
	protected void sendMultipleResources(HttpServletRequest request, HttpServletResponse response, String src) throws IOException {

		ServletContext context = this.getServletContext();

		String basePath = request.getParameter("bp");
		String contentType = request.getParameter("ct");
		// A missing or unparsable "ma" gives -1, which sends no Cache-Control header.
		int maxAge = NumberUtil.parseInt(request.getParameter("ma"), -1);

		if(null == basePath) {
			basePath = "";
		}
		else {
			//request로 넘어 오는 basePath는 페이지를 포함하고 있어야하기 때문에 이를 검증하기 위해 파일 객체를 생성한다.
			File _base = new File(ServletUtil.getRealPath(context,basePath));
			
			//페이지를 포함하지 않는 basePath는 유효성 검증에서 통과되지 않으므로 오류 처리로 빠진다.
			if(!_base.isDirectory() && !_base.exists()) {
				// This check rejects only a bp path that does not exist.
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}

		if (null != src && src.length() > 0) {
			// Empty entries, such as the middle of "a.js,,b.css", are skipped below.
			String [] files = src.split(",");
			if (files.length > 0) {
				// 파일을 가져올 수 있도록 context내로 제한
				File _root = new File(ServletUtil.getRealPath(context, "/"));

				// Every entry is checked before any byte is written, so one disallowed entry makes
				// the whole response 403. "$bp" in an entry is replaced by the bp value.
				for(int i=0;i<files.length;i++){
					if(files[i].length() > 0) {
						String file = StringReplacer.replace(files[i]	, "$bp", basePath);
						String resPath = ServletUtil.getRealPath(context, file);
						File resFile = new File(resPath);
						//파일이 허용 가능한 컨텐츠 형식인지 대상파일이 요청가능한 위치인지 검증한다.
						if(!isAccessAllowed(resPath) ||	!isSubFolder(_root,resFile)){
							response.setStatus(HttpServletResponse.SC_FORBIDDEN);
							return ;
						}
					}
				} // end of for

				String modifiedSince = request.getHeader("If-Modified-Since");
				Date lastModifiedDate = ThemeResourceManager.instance.getLastModifiedDate(files, context, basePath);
				String lastModifiedDateString = getLastModifiedDateString(lastModifiedDate);

				// This is an exact string match against the date as formatted here; any other
				// spelling of the same time gets the full content.
				if (lastModifiedDateString.equals(modifiedSince)) {
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				} // end of if
				else {
					if (null == contentType || contentType.length() == 0) {
						// Without "ct", the content type comes from the first entry.
						String baseFile = StringReplacer.replace(files[0], "$bp", basePath);
						contentType = ContentTypeUtil.getContentType(baseFile);
					}
					contentType = SecurityUtil.removeCRLF(contentType);
					response.setContentType(contentType);

					response.setHeader("Last-Modified",lastModifiedDateString);
					if(maxAge>=0) {
						response.setHeader("Cache-Control", "max-age="+maxAge);
					}

					OutputStream out = response.getOutputStream();
					for(int i=0;i<files.length;i++){
						if(files[i].length() > 0) {
							String file = StringReplacer.replace(files[i] , "$bp", basePath);
							String resPath = ServletUtil.getRealPath(context, file);
							File resFile = new File(resPath);
							// A permitted entry whose file is missing is left out. The remaining
							// files are concatenated into one body.
							if(resFile.exists() && resFile.isFile()){
								writeStream(resFile,out);
							}
						} // end of if
					} // end of for
					out.flush();

				} // end of else

			} // end of if
		} // end of if
	}

	/**
	 * 지정한 파일의 경로에 대한 정보를 응답합니다
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	protected void sendResources(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		sendMultipleResources(request, response, request.getParameter("src"));
	}

	/**
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	protected void doService(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// get parameter src
		sendResources(request, response);
	}

	/**
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doService(request, response);
	}

	/**
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doService(request, response);
	}

	public void valueBound(HttpSessionBindingEvent event) {
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
	}
	
}
