package com.hs.frmwk.web.util;

import com.hs.frmwk.util.StringUtils;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML 출력 관련 함수모음
 */
public class HtmlUtils {
	/*!
	 * HTML 본문 출력용 치환 문자
	 */
	public static final char HTML_TEXT_REPLACE_FINDS[] = {
		'&',
		'<',
		'>'
	};
	
	/*!
	 * HTML 본문 출력용 치환 문자 대체물
	 */
	public static final String HTML_TEXT_REPLACE_REPLS[] = {
		"&amp;",
		"&lt;",
		"&gt;"
	};
	
	/*!
	 * HTML 입력폼 출력용 치환 문자
	 */
	public static final char HTML_INPUT_REPLACE_FINDS[] = {
		'&',
		'<',
		'>',
		'"'
	};
	
	/*!
	 * HTML 입력폼 출력용 치환 문자 대체물
	 */
	public static final String HTML_INPUT_REPLACE_REPLS[] = {
		"&amp;",
		"&lt;",
		"&gt;",
		"&quot;"
	};
	
	/*!
	 * HTML 파라미터 값 출력용 치환 문자 ('&' 문자는 치환하지 않음)
	 */
	public static final char HTML_PARAM_REPLACE_FINDS[] = {
		'<',
		'>',
		'"',
		'\\',
		'\''
	};
	
	/*!
	 * HTML 파라미터 값 출력용 치환 문자 대체물
	 */
	public static final String HTML_PARAM_REPLACE_REPLS[] = {
		"&lt;",
		"&gt;",
		"&quot;",
		"\\\\",
		"\\\'"
	};
	
	/*!
	 * 일반적인 포매팅 함수에서의 토큰과 통일성을 유지하기 위해
	 * 전통적인 스타일의 포매팅 토큰을 다시 정의하였음.
	 */
	public static final String TRADITIONAL_FORMAT_TOKEN = "%s";
	
	/**
	 * 특별한 치환 없이 HTML 본문내에 단일 변수값을 출력함.
	 * 단, null은 "" 값으로 대체 된다.
	 * 
	 * @param out			출력스트림
	 * @param value			출력할 값
	 */
	public static void printText(Writer out, Object value) {
		// Each call wraps out in a new PrintWriter. Any exception is swallowed, so a failing call
		// writes nothing and reports nothing.
		try {
			PrintWriter pw = new PrintWriter(out);
			
			if (null == value) {
				pw.print("");
			} else {
				String text = value.toString();
				
				if ("".equals(text)) {
					pw.print("");
				} else {
					// FINDS[i] is replaced by REPLS[i], so the two arrays must keep the same
					// length and order.
					pw.print(StringUtils.replace(value.toString(),
						HTML_TEXT_REPLACE_FINDS,
						HTML_TEXT_REPLACE_REPLS));
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 특별한 치환 없이 HTML 본문내에 단일 변수값을 출력함 (메시지 포맷 지원 하는 버전)
	 * 단, null은 "" 값으로 대체 된다.
	 * 
	 * @param out			출력스트림
	 * @param fmt			포맷필터문자열
	 * @param args			출력할 값들의 배열
	 */
	public static void printText(Writer out, String fmt, Object[] args) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			if (null == args) {
				pw.print("");
			} else {
				// Formatting runs before escaping, so both the pattern text and the arguments are
				// escaped. MessageFormat treats a single quote as a quoting character, so "It's
				// {0}" needs "It''s {0}".
				String result = StringUtils.replace(
					MessageFormat.format(fmt, args),
					HTML_TEXT_REPLACE_FINDS,
					HTML_TEXT_REPLACE_REPLS);
				if ("".equals(result)) {
					pw.print("");
				} else {
					pw.print(result);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 특별한 치환 없이 HTML 본문내에 단일 변수값을 출력함 (전통 메시지 포맷 지원 하는 버전)
	 * 단, null은 "" 값으로 대체 된다.
	 * 
	 * @param out			출력스트림
	 * @param fmt			포맷필터문자열
	 * @param args			출력할 값들의 배열
	 */
	public static void printfText(Writer out, String fmt, Object[] args) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			if (null == args) {
				pw.print("");
			} else {
				String result = fmt;
				int argc = args.length;
				// %s tokens are filled left to right, one per argument. A null element throws in
				// toString(); the catch swallows it, and nothing at all is printed.
				for (int i = 0; i != argc; ++i) {
					result = StringUtils.replaceFirst(
						result,
						TRADITIONAL_FORMAT_TOKEN,
						args[i].toString());
				}
				// Escaping runs after substitution, so the substituted arguments are escaped as
				// well.
				result = StringUtils.replace(result,
					HTML_TEXT_REPLACE_FINDS,
					HTML_TEXT_REPLACE_REPLS);
				if ("".equals(result)) {
					pw.print("");
				} else {
					pw.print(result);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * HTML 입력폼 INPUT 기본 출력
	 *  
	 * @param out			출력스트림
	 * @param name			폼내용을 식별하기 위한 이름
	 * @param type			입력폼 타입 문자열, 즉 button, text 등을 의미
	 * @param value			입력폼의 value 필드 출력값 (입력된값)
	 * @param size			입력폼의 크기
	 * @param width			버튼의 가로 크기
	 * @param height		버튼의 세로 크기
	 * @param style			CSS스타일로 관리되는 스타일문자열이 있다면 이 문자열을 사용하면 된다.
	 * @param css			이미 CSS스타일 이름이 정해져 있다면 이를 사용시 정의하면 된다.
	 * @param selected		체크 버튼의 체크 선택에 사용한다. Boolean 값으로 출력이 된다.
	 * @param disabled		선택의 디폴트 값이며, Boolean 값을 사용한다.
	 * @param onclick		클릭시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param onblur		블러 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param onfocus		포커스 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param onchange	체인지 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param ondblclick	더블클릭 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 */
	public static void printInput(Writer out, String name, String type, String value, String size, String width, String height, String style, String css, String selected, String disabled, String onclick, String onblur, String onfocus, String onchange, String ondblclick) {
		printInput(out, name, null, type, value, size, width, height, style, css, selected, disabled, onclick, onblur, onfocus, onchange, ondblclick);
	}
	
	/**
	 * HTML 입력폼 INPUT 기본 출력 (ID 를 지정하는 버전)
	 *  
	 * @param out			출력스트림
	 * @param name			폼내용을 식별하기 위한 이름
	 * @param id			폼내용을 식별하기 위한 ID 문자열 값
	 * @param type			입력폼 타입 문자열, 즉 button, text 등을 의미
	 * @param value			입력폼의 value 필드 출력값 (입력된값)
	 * @param size			입력폼의 크기
	 * @param width			버튼의 가로 크기
	 * @param height		버튼의 세로 크기
	 * @param style			CSS스타일로 관리되는 스타일문자열이 있다면 이 문자열을 사용하면 된다.
	 * @param css			이미 CSS스타일 이름이 정해져 있다면 이를 사용시 정의하면 된다.
	 * @param selected		체크 버튼의 체크 선택에 사용한다. Boolean 값으로 출력이 된다.
	 * @param disabled		선택의 디폴트 값이며, Boolean 값을 사용한다.
	 * @param onclick		클릭시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param onblur		블러 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param onfocus		포커스 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param onchange	체인지 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 * @param ondblclick	더블클릭 이벤트시 실행될 Javascript 함수명(또는 실행 문장(" 문자는 ' 문자로 바꾸어야 한다.)
	 */
	public static void printInput(Writer out, String name, String id, String type, String value, String size, String width, String height, String style, String css, String selected, String disabled, String onclick, String onblur, String onfocus, String onchange, String ondblclick) {
		// Only value goes through the HTML_INPUT escaping. Every other attribute is written as
		// given, so callers pass text already fit for a double-quoted attribute.
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("<input type=\"" + type + "\" value=\"");
			if (null != value && !"".equals(value)) {
				pw.print(StringUtils.replace(value,
					HTML_INPUT_REPLACE_FINDS,
					HTML_INPUT_REPLACE_REPLS));
			}
			pw.print("\"");
			// An empty string omits an attribute. null does not: it is written as the text null,
			// for example name="null".
			if (!"".equals(name))
				pw.print(" name=\"" + name + "\"");
			if (null != id && !"".equals(id))
				pw.print(" id=\"" + id + "\"");
			if (!"".equals(size))
				pw.print(" size=\"" + size + "\"");
			if (!"".equals(width))
				pw.print(" width=\"" + width + "\"");
			if (!"".equals(height))
				pw.print(" height=\"" + height + "\"");
			if (!"".equals(style))
				pw.print(" style=\"" + style + "\"");
			if (!"".equals(css))
				pw.print(" class=\"" + css + "\"");
			// Any non-empty value, including "false", writes the checked attribute.
			if (!"".equals(selected))
				pw.print(" checked=\"" + selected + "\"");
			// The attribute is written unless the value is "false" in any case. So "" writes
			// disabled="" and null writes disabled="null".
			if (!"false".equalsIgnoreCase(disabled))
				pw.print(" disabled=\"" + disabled + "\"");
			if (!"".equals(onclick))
				pw.print(" onclick=\"" + onclick + "\"");
			if (!"".equals(onblur))
				pw.print(" onblur=\"" + onblur + "\"");
			if (!"".equals(onfocus))
				pw.print(" onfocus=\"" + onfocus + "\"");
			if (!"".equals(onchange))
				pw.print(" onchange=\"" + onchange + "\"");
			if (!"".equals(ondblclick))
				pw.print(" ondblclick=\"" + ondblclick + "\"");
			pw.print(">");
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * HTML 화면 표시시 변수의 내용을 HTML 로 사용할 수 있도록 내부 HTML 문자열들을 대체 변환함.
	 * ( <, >, & 문자가 변환 대상임.)
	 * 
	 * @param input			변환하고자 하는 HTML 문자열
	 * @return				HTML 출력 대체 문자열
	 */
	public static String getHtmlText(String input) {
		// After escaping, the euro sign is also turned into &euro;.
		if (null != input && !"".equals(input)) {
			return encodeSymbolCharactersToHtmlCode(StringUtils.replace(input,
				HTML_TEXT_REPLACE_FINDS,
				HTML_TEXT_REPLACE_REPLS));
		} else {
			return "";
		}
	}
	
	/**
	 * HTML 화면 표시시 변수의 내용을 HTML 로 사용할 수 있도록 내부 HTML 문자열들을 대체 변환함.
	 * ( <, >, &, " 문자가 변환 대상임.)
	 * 한 라인의 특정 문자수가 넘어가면 줄바꿈을 시켜준다. (여기서는 삽입 문자열을 별도로 지정할 수 있음)
	 * 
	 * @param input			변환하고자 하는 HTML 문자열
	 * @return				HTML 출력 대체 문자열
	 */
	public static String getHtmlText(String input, int period, String insertString) {
		// A period of zero or less means no line breaking. Only the plain text escaping applies
		// then.
		if (period <= 0) { 
			return getHtmlText(input);
		} else {
			if (null != input) {
				int srcLen = input.length();
				StringBuffer newString = new StringBuffer(srcLen * 2);
				
				int idx = 0;
				// The strict < keeps insertString off the end. With length 10 and period 4, the
				// chunks are 0-4 and 4-8, each followed by insertString, then the tail 8-10. With
				// length 8, the chunk 4-8 is the tail and gets no insertString.
				for (; idx + period < srcLen; idx+=period) {
					String str = input.substring(idx, idx + period);
					// Each chunk is escaped after splitting, so an entity is never cut in half.
					// period therefore counts source characters, not output characters. This
					// variant also escapes '"', unlike the one-argument version.
					newString.append(StringUtils.replace(str, HTML_INPUT_REPLACE_FINDS, HTML_INPUT_REPLACE_REPLS));
					newString.append(insertString);
				}
				if (idx < srcLen) {
					String str = input.substring(idx);
					newString.append(StringUtils.replace(str, HTML_INPUT_REPLACE_FINDS, HTML_INPUT_REPLACE_REPLS));
				}
				// insertString is not escaped, but a euro sign inside it is still encoded here.
				return encodeSymbolCharactersToHtmlCode(newString.toString());
			} else {
				return "";
			}
		}
	}
	
	/**
	 * HTML 화면 표시시 변수의 내용을 HTML 입력폼으로 사용할 수 있도록 내부 HTML 문자열들을 대체 변환함.
	 * ( <, >, &, " 문자가 변환 대상임.)
	 * 
	 * @param input			변환하고자 하는 HTML 문자열
	 * @return				HTML 출력 대체 문자열
	 */
	public static String getInputText(String input) {
		// '"' is escaped as well, so the result fits inside a double-quoted value attribute.
		if (null != input && !"".equals(input)) {
			return StringUtils.replace(input,
				HTML_INPUT_REPLACE_FINDS,
				HTML_INPUT_REPLACE_REPLS);	
		} else {
			return "";
		}
	}
	
	/**
	 * HTML 화면 표시시 변수의 내용을 HTML 파라미터 변수값으로 사용할 수 있도록 내부 HTML 문자열들을 대체 변환함.
	 * ( <, >, ", \, ' 문자가 변환 대상임.)
	 * 
	 * @param input			변환하고자 하는 HTML 문자열
	 * @return				HTML 출력 대체 문자열
	 */
	public static String getParamText(String input) {
		// '&' is left as is. Backslash and single quote get backslash escapes, so O'Neil becomes
		// O\'Neil.
		if (null != input && !"".equals(input)) {
			return StringUtils.replace(input,
				HTML_PARAM_REPLACE_FINDS,
				HTML_PARAM_REPLACE_REPLS);	
		} else {
			return "";
		}
	}

	public static String convertHtml2Text(String html, boolean displayMultiline) {
		return HTML2Text.convert(html, displayMultiline);
	}

	public static String convertText2Links(String input) {
		String str = "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?\u00c2\u00ab\u00c2\u00bb\u00e2\u20ac\u0153\u00e2\u20ac\ufffd\u00e2\u20ac\u02dc\u00e2\u20ac\u2122]))";
		Pattern patt = Pattern.compile(str);
		Matcher matcher = patt.matcher(input);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Text outside matches is copied unchanged. Only '"' inside a link is escaped, because
			// the link is reused as the href value.
			String link = matcher.group(1).replace("\"", "&quot;");
			// quoteReplacement keeps '$' and '\' in an address literal; appendReplacement would
			// otherwise read them as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + link + "\">" + link + "</a>"));
		}
		matcher.appendTail(sb);
		String result = sb.toString();
		
		return result;
	}
    
    /**
     * Only U+20AC is changed. null is returned as null, and an empty string is returned as is.
     */
    public static String encodeSymbolCharactersToHtmlCode(String string) {
        if (null != string) {
            if (string.length() > 0) {
                int len = string.length();
                StringBuffer buffer = new StringBuffer(len);
                for (int i = 0; i < len; i++) {
                    char c = string.charAt(i);
                    if (c == '\u20ac') {
                    	buffer.append("&euro;");
                    } else {
                        buffer.append(c);
                    }
                }
                string = buffer.toString();
            }
        }
        return string;
    }
}
