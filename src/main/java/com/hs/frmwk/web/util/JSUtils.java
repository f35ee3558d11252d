package com.hs.frmwk.web.util;

import com.hs.frmwk.util.StringUtils;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.MessageFormat;

public class JSUtils {
	/*!
	 * Javascript 실행 식이나 문자열 변수등을 정의하기 위한 치환 문자
	 */
	public static final char JS_EXPR_REPLACE_FINDS[] = {
		'\\',
		'"',
		'\n',
		'\r',
		'<',
		'>'
	};
	
	/*!
	 * Javascript 실행 식이나 문자열 변수등을 정의하기 위한 치환 문자 대체물
	 */
	public static final String JS_EXPR_REPLACE_REPLS[] = {
		"\\\\",
		"\\\"",
		"\\n",
		"\\r",
		"\\u003C",
		"\\u003E"
	};
	
	/*!
	 * Javascript 링크 문자열이나, 입력폼의 onclick 이나 onfocus 용 이벤트 함수 파라미터등에의 값 정의를
	 * 위한 치환 문자
	 */
	public static final char JS_HREF_EXPR_REPLACE_FINDS[] = {
		'\\',	//backslash must be the first modifier string.
		'\'',
		'\n',
		'"'
	};
	
	/*!
	 * Javascript 링크 문자열이나, 입력폼의 onclick 이나 onfocus 용 이벤트 함수 파라미터등에의 값 정의를
	 * 위한 치환 문자 대체물
	 */
	public static final String JS_HREF_EXPR_REPLACE_REPLS[] = {
		"\\\\",
		"\\'",
		"\\n",
		"&quot;"
	};
	
	/*!
	 * 일반적인 포매팅 함수에서의 토큰과 통일성을 유지하기 위해
	 * 전통적인 스타일의 포매팅 토큰을 다시 정의하였음.
	 */
	public static final String TRADITIONAL_FORMAT_TOKEN = "%s";
	
	/**
	 * 특별한 환치 없이 메시지 포맷을 지원하는 방식으로 화면에 출력
	 * 값이 null인 경우 변수명에 =null을 붙여준다.
	 * 
	 * @param out			출력스트림
	 * @param name			변수명
	 * @param fmt			포맷 필터문자열
	 * @param args			포맷 필터 진환 문자열들의 배열
	 */
	public static void printVariable(Writer out, String name, String fmt, Object[] args) {
		// name is written unescaped. null args writes the JavaScript null rather than a string.
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("var ");
			pw.print(name);
			if (null == args) {
				pw.println(" = null;");
			} else {
				pw.print(" = \"");
				// MessageFormat runs first, so its single-quote rule applies to fmt. An index
				// beyond args prints as a literal {n}.
				String result = StringUtils.replace(
					MessageFormat.format(fmt, args),
					JS_EXPR_REPLACE_FINDS,
					JS_EXPR_REPLACE_REPLS);
				pw.print(result);
				pw.println("\";");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 특별한 환치 없이 전통적 메시지 포맷을 지원하는 방식으로 화면에 출력
	 * 값이 null인 경우 변수명에 =null을 붙여준다.
	 * 
	 * @param out			출력스트림
	 * @param name			변수명
	 * @param fmt			포맷 필터문자열
	 * @param args			포맷 필터 진환 문자열들의 배열
	 */
	public static void printfVariable(Writer out, String name, String fmt, Object[] args) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("var ");
			pw.print(name);
			if (null == args) {
				pw.println(" = null;");
			} else {
				pw.print(" = \"");
				int argc = args.length;
				String result = fmt;
				// A null element throws after "var name = \"" has been written. The output then
				// holds an unfinished statement.
				for (int i = 0; i != argc; ++i) {
					result = StringUtils.replaceFirst(result,
						TRADITIONAL_FORMAT_TOKEN,
						args[i].toString());
				}
				result = StringUtils.replace(result,
					JS_EXPR_REPLACE_FINDS,
					JS_EXPR_REPLACE_REPLS);
				pw.print(result);
				pw.println("\";");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 특별한 환치 없이 메시지 포맷을 지원하지 않는 방식으로 화면에 출력
	 * 값이 null인 경우 변수명에 =null을 붙여준다.
	 * 
	 * @param out			출력스트림
	 * @param name			변수명
	 * @param value			변수값
	 */
	public static void printVariable(Writer out, String name, Object value) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("var ");
			pw.print(name);
			// Any non-null value becomes a quoted string. Numbers that must stay numeric go
			// through the int, long or double overloads.
			if (null == value) {
				pw.println(" = null;");
			} else {
				pw.print(" = \"");
				pw.print(StringUtils.replace(value.toString(),
					JS_EXPR_REPLACE_FINDS,
					JS_EXPR_REPLACE_REPLS));
				pw.println("\";");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * int 정수형 변수를 정의하는 문장으로 치환하는 함수
	 * 
	 * @param out			출력스트림
	 * @param name			변수명
	 * @param value			변수값
	 */
	public static void printVariable(Writer out, String name, int value) {
		// Numeric and boolean values are written unquoted. For double, Java prints NaN and
		// Infinity, which JavaScript also reads as NaN and Infinity.
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("var ");
			pw.print(name);
			pw.print(" = ");
			pw.print(value);
			pw.println(";");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * long 정수형 변수를 정의하는 문장으로 치환하는 함수
	 * 
	 * @param out			출력스트림
	 * @param name			변수명
	 * @param value			변수값
	 */
	public static void printVariable(Writer out, String name, long value) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("var ");
			pw.print(name);
			pw.print(" = ");
			pw.print(value);
			pw.println(";");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * double 실수형 변수를 정의하는 문장으로 치환하는 함수
	 * 
	 * @param out			출력스트림
	 * @param name			변수명
	 * @param value			변수값
	 */
	public static void printVariable(Writer out, String name, double value) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("var ");
			pw.print(name);
			pw.print(" = ");
			pw.print(value);
			pw.println(";");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * boolean 형 변수를 정의하는 문장으로 치환하는 함수
	 * 
	 * @param out			출력스트림
	 * @param name			변수명
	 * @param value			변수값
	 */
	public static void printVariable(Writer out, String name, boolean value) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("var ");
			pw.print(name);
			pw.print(" = ");
			pw.print(value);
			pw.println(";");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Javascript alert문으로 바꿔줌.
	 * 
	 * @param out			출력스트림
	 * @param message		alert로 보여줄 메시지
	 */
	public static void printAlert(Writer out, String message) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("alert(\"");
			pw.print(StringUtils.replace(message,
				JS_EXPR_REPLACE_FINDS,
				JS_EXPR_REPLACE_REPLS) );
			pw.println("\");");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Javascript alert문으로 바꿔줌 (메시지 포맷을 지원하는 버전).
	 * 
	 * @param out			출력스트림
	 * @param fmt 			포맷 필터 문자열
	 * @param args			포맷 필터 치환 문자열
	 */
	public static void printAlert(Writer out, String fmt, Object[] args) {
		// The output opens with alert(" before formatting, so an exception leaves an unclosed
		// call.
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("alert(\"");
			String result = StringUtils.replace(
				MessageFormat.format(fmt, args),
				JS_EXPR_REPLACE_FINDS,
				JS_EXPR_REPLACE_REPLS);
			pw.print(result);
			pw.println("\");");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Javascript alert문으로 바꿔줌 (전통적 메시지 포맷을 지원하는 버전).
	 * 
	 * @param out			출력스트림
	 * @param fmt 			포맷 필터 문자열
	 * @param args			포맷 필터 치환 문자열
	 */
	public static void printfAlert(Writer out, String fmt, Object[] args) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("alert(\"");
			String result = fmt;
			// There is no null check here: null args throws after alert(" is written.
			int argc = args.length;
			for (int i = 0; i != argc; ++i) {
				result = StringUtils.replaceFirst(result,
					TRADITIONAL_FORMAT_TOKEN,
					args[i].toString());
			}
			result = StringUtils.replace(result,
				JS_EXPR_REPLACE_FINDS,
				JS_EXPR_REPLACE_REPLS);
			pw.print(result);
			pw.println("\");");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Javascript confirm문으로 바꿔줌.
	 * 
	 * @param out			출력스트림
	 * @param message		컨펌으로 보여줄 메시지
	 * @param retVar		컨펌의 리턴값을 받을 변수. ""로 주면 변수 선언을 하지 않음. 즉, 사용자가 직접 변수를
	 * 						만들어야 한다.
	 */
	public static void printConfirm(Writer out, String message, String retVar) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			// An empty retVar emits a bare confirm("...") with no semicolon, so it can be embedded
			// in an expression such as if (...). null is not treated as empty in this overload.
			if (!"".equals(retVar)) {
				pw.print("var ");
				pw.print(retVar);
				pw.print(" = ");
			}
			pw.print("confirm(\"");
			pw.print(StringUtils.replace(message,
				JS_EXPR_REPLACE_FINDS,
				JS_EXPR_REPLACE_REPLS));
			pw.print("\")");
			if (!"".equals(retVar)) {
				pw.println(";");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Javascript confirm문으로 바꿔줌 (메시지 포맷을 지원하는 버전).
	 * 
	 * @param out			출력스트림
	 * @param fmt 			포맷 필터 문자열
	 * @param args			포맷 필터 치환 문자열
	 */
	public static void printConfirm(Writer out, String fmt, Object[] args, String retVar) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			// Unlike the overload above, this one always ends with ");" and a newline, even
			// without retVar.
			if (null != retVar && !"".equals(retVar)) {
				pw.print("var ");
				pw.print(retVar);
				pw.print(" = ");
			}
			pw.print("confirm(\"");
			String result = StringUtils.replace(
				MessageFormat.format(fmt, args),
				JS_EXPR_REPLACE_FINDS,
				JS_EXPR_REPLACE_REPLS);
			pw.print(result);
			pw.println("\");");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Javascript confirm문으로 바꿔줌 (전통적 메시지 포맷을 지원하는 버전).
	 * 
	 * @param out			출력스트림
	 * @param fmt 			포맷 필터 문자열
	 * @param args			포맷 필터 치환 문자열
	 */
	public static void printfConfirm(Writer out, String fmt, Object[] args, String retVar) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			if (null != retVar && !"".equals(retVar)) {
				pw.print("var ");
				pw.print(retVar);
				pw.print(" = ");
			}
			pw.print("confirm(\"");
			String result = fmt;
			int argc = args.length;
			for (int i = 0; i != argc; ++i) {
				result = StringUtils.replaceFirst(result,
					TRADITIONAL_FORMAT_TOKEN,
					args[i].toString());
			}
			result = StringUtils.replace(result,
				JS_EXPR_REPLACE_FINDS,
				JS_EXPR_REPLACE_REPLS);
			pw.print(result);
			pw.println("\");");
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 메시지 포맷을 지원하는 버전의 Javascript 함수를 href에서 사용가능한 링크 주소로 출력.
	 * 
	 * @param out			출력스트림
	 * @param name 			링크 주소로 사용할 전체 javascript 함수명
	 * @param fmt			포맷 필터 문자열
	 * @param args			포맷 필터 치환 문자열
	 */
	public static void printHref(Writer out, String name, String fmt, Object[] args) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			// name is written unescaped and must be a complete function expression.
			pw.print("javascript:");
			pw.print(name);
			if (null == args) {
				pw.print("()");
			} else {
				pw.print("(");
				int argc = args.length;
				
				// 각 파라미터를 치환된 String 으로 변환한 배열을 포맷에 넘긴다.
				Object[] adjustedArgs = new String[argc];
				
				for (int i = 0; i != argc; ++i) {
					// '"' becomes &quot; because the link usually sits inside a double-quoted href
					// attribute.
					adjustedArgs[i] = StringUtils.replace(args[i].toString(),
						JS_HREF_EXPR_REPLACE_FINDS,
						JS_HREF_EXPR_REPLACE_REPLS);
				}
				pw.print(MessageFormat.format(fmt,
					adjustedArgs));
				pw.print(")");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 전통적인 메시지 포맷을 지원하는 버전의 Javascript 함수를 href에서 사용가능한 링크 주소로 출력.
	 * 
	 * @param out			출력스트림
	 * @param name 			링크 주소로 사용할 전체 javascript 함수명
	 * @param fmt			포맷 필터 문자열
	 * @param args			포맷 필터 치환 문자열
	 */
	public static void printfHref(Writer out, String name, String fmt, Object[] args) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("javascript:");
			pw.print(name);
			if (null == args) {
				pw.print("()");
			} else {
				pw.print("(");
				int argc = args.length;
				// printHref()와 동일 내용
				Object[] adjustedArgs = new String[argc];
				
				for (int i = 0; i != argc; ++i) {
					adjustedArgs[i] = StringUtils.replace(args[i].toString(),
						JS_HREF_EXPR_REPLACE_FINDS,
						JS_HREF_EXPR_REPLACE_REPLS);
				}
				// %s is not special to MessageFormat, so fmt "'%s'" with O'Neil gives
				// fn('O\'Neil') without doubled quotes.
				String result = fmt;
				for (int i = 0; i != argc; ++i) {
					result = StringUtils.replaceFirst(result,
						TRADITIONAL_FORMAT_TOKEN,
						adjustedArgs[i].toString());
				}
				pw.print(result);
				pw.print(")");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 링크 주소로 사용할 Javascript 함수를 출력.
	 * 
	 * @param out			출력스트림
	 * @param name 			링크 주소로 사용할 전체 javascript 함수명
	 * @param value			함수 파라미터값
	 */
	public static void printHref(Writer out, String name, Object value) {
		try {
			PrintWriter pw = new PrintWriter(out);
			
			pw.print("javascript:");
			pw.print(name);
			// value goes between the parentheses with no surrounding quotes. Quotes inside it come
			// out escaped, so it cannot supply its own.
			if (null == value) {
				pw.print("()");
			} else {
				pw.print("(");
				pw.print(StringUtils.replace(value.toString(),
					JS_HREF_EXPR_REPLACE_FINDS,
					JS_HREF_EXPR_REPLACE_REPLS));
				pw.print(")");
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Href 링크에 사용되는 Javascript 문장 파라미터내에서 요구되는 문자열들로 대체하는 함수
	 * 
	 * @param input			참고 Javascript 문자열
	 * @return				Javascript 치환처리된 문자열
	 */
	public static String getParamText(String input) {
		// This targets single-quoted JavaScript inside an HTML attribute. It differs from
		// HtmlUtils.getParamText, which also escapes '<' and '>' and does not escape '\n'.
		return StringUtils.replace(input,
			JS_HREF_EXPR_REPLACE_FINDS,
			JS_HREF_EXPR_REPLACE_REPLS);
	}
	
	/**
	 * Javascript 함수 및 변수 내부 문장에 사용되는 문장내에서 요구되는 문자열들로 대체하는 함수
	 * 
	 * @param input			참고 Javascript 문자열
	 * @return				Javascript 치환처리된 문자열
	 */
	public static String getJSText(String input) {
		// This targets double-quoted JavaScript strings, as in printVariable.
		return StringUtils.replace(input,
			JS_EXPR_REPLACE_FINDS,
			JS_EXPR_REPLACE_REPLS);
	}
}
