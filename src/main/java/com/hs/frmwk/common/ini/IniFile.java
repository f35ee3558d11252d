/*
 * Parses INI text into a map from upper-cased section names to maps of upper-cased keys and raw
 * string values, and writes it back as sorted CRLF text. As a servlet, init reads a properties
 * file named by an init parameter, uses its server address to download the system INI through an
 * HWSession, loads that file, and publishes both objects in the servlet context. When the loaded
 * data has a SYSTEM section, load overlays values read through BFConfiguration. When saving such
 * data, save(Writer) leaves the database-held sections and entries out of the text and hands them
 * to BFConfiguration.save. Getters return defaults when nothing is loaded or after dispose clears
 * the map.
 */
package com.hs.frmwk.common.ini;

import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.model.Configuration;
import com.hs.ja.web.servlet.ServletUtil;
import com.hs.webadk.util.DataSourceUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * INI ファイルを操作するためのクラスです。
 * 
 */
public class IniFile extends HttpServlet implements Serializable,
		HttpSessionBindingListener {
	/**
	 * セクション名を Key とし、値としてキーと値のマップを保持する HashMap。
	 */
	private HashMap sectionMap = null;
	/**
	 * Set to true for each line read in load and never set back to false here, so it stays false
	 * only if no load has yet read a line.
	 */
	private boolean _isLoaded = false;
	/**
	 * Bizflow接続に必要なパラメータを保持するオブジェクト
	 */
	private static Properties bizflowProps = null;
	/** このセクションに含まれるキーはDBに保存される。 */
	private static Hashtable<String, ArrayList> SECTIONS_AND_ENTRIES_IN_DATABASE = new Hashtable<String, ArrayList>();

	/** サーブレットの初期化。 */
	@Override
	public void init() {
		// Any exception is printed and swallowed, so a failure part-way leaves the later steps
		// undone, for example the table of database sections left unfilled.
		try {
			// web.xmlから Properties ファイルの保存パスを取得する
			String propPath = this.getInitParameter("com.hs.frmwk.xml.soap.props.inPath");
			// ServletContext オブジェクトを取得
			ServletContext context = this.getServletContext();
			// The shared instance is reused and filled in place rather than a new Properties being
			// created.
			bizflowProps = com.hs.bf.web.props.Properties.instance;

			// 以下の処理で、inフォルダにある bizflow.properties を読み込む
			bizflowProps.load(new FileInputStream(ServletUtil
					.getRealPath(context, propPath)));
			context.setAttribute("bizflowProps", bizflowProps);
			DataSourceUtil.setUseJdbcDatabaseConnection(bizflowProps);
			// BFWebServerとの接続に必要な情報を取得する
			String serverIP = bizflowProps
					.getProperty("com.hs.bf.web.serverIP", "localhost");
			// Defaults are "localhost" and "7201"; a non-numeric port makes parseInt throw, which
			// the outer catch absorbs.
			String ServerPort = bizflowProps.getProperty(
					"com.hs.bf.web.serverPort", "7201");

			HWSessionFactory factory = new HWSessionFactory();
			HWSession hwSession = factory.newInstance();

			String systemINIFilePath = hwSession.downloadSystemIniFile(serverIP,
					Integer.parseInt(ServerPort));
			// load closes this FileReader. bizflowProps is already set at this point, so the
			// database overlay in load can run for this file.
			load(new FileReader(systemINIFilePath));
			context.setAttribute("hwiniSystem", this);

			// Empty lists, so all of PASSWORD, DATABASE and CORRESPONDENCE are kept out of the
			// saved text.
			SECTIONS_AND_ENTRIES_IN_DATABASE.put("PASSWORD", new ArrayList());
			SECTIONS_AND_ENTRIES_IN_DATABASE.put("DATABASE", new ArrayList());
			SECTIONS_AND_ENTRIES_IN_DATABASE.put("CORRESPONDENCE",
					new ArrayList());

			ArrayList<String> entryArrayList = new ArrayList<String>();
			entryArrayList
					.add("DELETE_LINKED_DOCUMENT_WHEN_DELETING_ATTACHMENT");
			SECTIONS_AND_ENTRIES_IN_DATABASE.put("EDMS", entryArrayList);

			ArrayList<String> wa_entryArrayList = new ArrayList<String>();
			wa_entryArrayList.add("ATTACHMENTS_DATASOURCE");
			wa_entryArrayList.add("COMMENTS_DATASOURCE");
			SECTIONS_AND_ENTRIES_IN_DATABASE.put("WORK_AREA_DEFAULT",
					wa_entryArrayList);

			ArrayList<String> system_entryArrayList = new ArrayList<String>();
			system_entryArrayList.add("WHITELIST_URL");
			SECTIONS_AND_ENTRIES_IN_DATABASE
					.put("SYSTEM", system_entryArrayList);

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/** IniFileが読み込み済みかを示します。 */
	public boolean isLoaded() {
		return this._isLoaded;
	}

	/**
	 * IniFile オブジェクトの読み込み。
	 * 
	 * @param reader ini ファイルのリーダー
	 */
	public void load(Reader reader) {
		// Reuses the existing map, so each load discards all earlier sections and values,
		// including ones set through setValue.
		if (null == sectionMap)
			sectionMap = new HashMap();
		else
			sectionMap.clear();

		BufferedReader br = new BufferedReader(reader);
		String line;
		HashMap curSectionKeyMap = null;

		try {
			// A read error is treated the same as end of input.
			line = br.readLine();
		} catch (IOException ioe) {
			line = null;
		}

		while (null != line) {
			String trimmedLine = line.trim();
			if (!"".equals(trimmedLine)) {
				// Header text ends at the first ']', or at the end of the line if none: "[db]x"
				// and "[db" both give section "DB".
				if ('[' == trimmedLine.charAt(0)) {
					String sectionName;
					int offset = trimmedLine.indexOf(']');
					if (-1 != offset)
						sectionName = trimmedLine.substring(1, offset)
								.toUpperCase();
					else
						sectionName = trimmedLine.substring(1).toUpperCase();
					if (!sectionMap.containsKey(sectionName)) {
						curSectionKeyMap = new HashMap();
						sectionMap.put(sectionName, curSectionKeyMap);
					}
				} else if (null != curSectionKeyMap) {
					int offset = trimmedLine.indexOf('=');
					if (-1 != offset) {
						// The key is upper-cased but not trimmed, and the value is everything
						// after the first '=': "Name = a=b" gives key "NAME " and value " a=b".
						String keyName = trimmedLine.substring(0, offset)
								.toUpperCase();
						String keyValue = trimmedLine.substring(offset + 1);
						curSectionKeyMap.put(keyName, keyValue);
					}
				}
			}
			_isLoaded = true;

			try {
				line = br.readLine();
			} catch (IOException ioe) {
				line = null;
			}
		}

		try {
			// Closes the reader passed in, so the caller's reader is closed too.
			br.close();
		} catch (IOException ioe) {

		}

		try {
			// Database values are applied after parsing and replace any file value for the same
			// section and entry.
			if (isGlobalOptionFile() && bizflowProps != null) {

				List<Configuration> result = new BFConfiguration(bizflowProps)
						.load();
				for (Configuration conf : result) {
					setValue(conf.section, conf.entry, conf.value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	private boolean isGlobalOptionFile() {

		return containsSection("SYSTEM");
	}

	/**
	 * ファイルのロード。
	 */
	public void load(InputStream is) {
		// Uses the platform default charset.
		InputStreamReader isr = new InputStreamReader(is);
		load(isr);
		try {
			isr.close();
		} catch (IOException ioe) {

		}
	}

	/**
	 * ini ファイルの保存。
	 */
	public void save(String systemID) {
		// Nothing has been loaded, so no file is written.
		if (null == sectionMap) {
			return;
		}
		FileWriter fw = null;

		// Writes to a side file named after the target plus the current milliseconds, for example
		// "sys.ini" plus digits, and then moves it over the target.
		String systemIDTemp = systemID + System.currentTimeMillis();
		try {
			// If the file cannot be opened, fw stays null and the method returns silently.
			fw = new FileWriter(systemIDTemp);
		} catch (Exception e) {
		}
		if (null == fw) {
			return;
		}

		BufferedWriter br = new BufferedWriter(fw);
		save(br);

		try {

			br.close();
			fw.close();
		} catch (IOException ioe) {

		}

		try {
			File f = new File(systemID);
			// The old file is deleted before the rename, and the result of renameTo is ignored.
			if (f.exists()) {
				f.delete();
			}
			File newFile = new File(systemIDTemp);
			newFile.renameTo(f);
		} catch (Exception e) {

		}
	}

	/**
	 * ini の内容を Writer へ書き出す。DB 管理のエントリは DB へ保存する。
	 */
	public void save(Writer writer) {
		if (null == sectionMap)
			return;
		if (isGlobalOptionFile()) {
			boolean first = true;
			PrintWriter pw = new PrintWriter(writer);
			try {
				// A TreeSet puts section names in natural String order, so output order does not
				// depend on HashMap order.
				Set sortedSections = new TreeSet();
				sortedSections.addAll(sectionMap.keySet());

				Iterator sectionIt = sortedSections.iterator();
				int sizeSection = sectionMap.size();
				int idxSection = 0;
				// The counter is capped at the map size, which matches the number of names in the
				// sorted set.
				while (sectionIt.hasNext() && idxSection < sizeSection) {
					idxSection++;

					String sectionName = (String) sectionIt.next();
					// Check this section is for DB.
					boolean isSectionForDB = SECTIONS_AND_ENTRIES_IN_DATABASE
							.containsKey(sectionName);
					List entryListForDB = null;
					if (isSectionForDB) {
						entryListForDB = (ArrayList) SECTIONS_AND_ENTRIES_IN_DATABASE
								.get(sectionName);
						// An empty entry list means the whole section is kept in the DB.
						if (entryListForDB != null && entryListForDB.size() == 0) {
							continue;
						}
					}
					// A blank CRLF line separates sections.
					if (!first) {
						pw.print('\r');
						pw.print('\n');
					}

					pw.print('[');
					pw.print(sectionName);
					pw.print(']');
					pw.print('\r');
					pw.print('\n');
					first = false;
					HashMap sectionKeyMap = (HashMap) sectionMap
							.get(sectionName);

					Set sortedKeys = new TreeSet();
					sortedKeys.addAll(sectionKeyMap.keySet());

					Iterator keyIt = sortedKeys.iterator();
					int sizeKey = sectionKeyMap.size();
					int idxKey = 0;
					while (keyIt.hasNext() && idxKey < sizeKey) {
						idxKey++;

						String key = (String) keyIt.next();
						String value = (String) sectionKeyMap.get(key);
						// Database-held entries are left out of the text but stay in sectionMap.
						if (!(isSectionForDB && entryListForDB.contains(key))) {
							pw.print(key);
							pw.print('=');
							pw.print(value);
							pw.print('\r');
							pw.print('\n');
						}
					}
					pw.flush();
				}
			} finally {
				// Closing the PrintWriter also closes the writer passed in.
				pw.close();
			}
			// Save the DB-managed sections and entries to the database.
			try {
				// save is called for every section in the table, including sections missing from
				// sectionMap. Exceptions here are printed, and the text has already been written.
				BFConfiguration bfc = new BFConfiguration(bizflowProps);
				Enumeration sectionNames = SECTIONS_AND_ENTRIES_IN_DATABASE
						.keys();
				String section = "";
				boolean shouldBeSavedToDB = false;

				while (sectionNames.hasMoreElements()) {
					section = (String) sectionNames.nextElement();
					List entryList = (List) SECTIONS_AND_ENTRIES_IN_DATABASE
							.get(section);
					bfc.save(sectionMap, section, entryList);
				}
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		} else {
			// Without a SYSTEM section, every section and key is written to the text.
			boolean first = true;
			PrintWriter pw = new PrintWriter(writer);
			try {
				Set sortedSections = new TreeSet();
				sortedSections.addAll(sectionMap.keySet());

				Iterator sectionIt = sortedSections.iterator();
				int sizeSection = sectionMap.size();
				int idxSection = 0;
				while (sectionIt.hasNext() && idxSection < sizeSection) {
					idxSection++;

					String sectionName = (String) sectionIt.next();
					if (!first) {
						pw.print('\r');
						pw.print('\n');
					}

					pw.print('[');
					pw.print(sectionName);
					pw.print(']');
					pw.print('\r');
					pw.print('\n');
					first = false;
					HashMap sectionKeyMap = (HashMap) sectionMap
							.get(sectionName);

					Set sortedKeys = new TreeSet();
					sortedKeys.addAll(sectionKeyMap.keySet());

					Iterator keyIt = sortedKeys.iterator();
					int sizeKey = sectionKeyMap.size();
					int idxKey = 0;
					while (keyIt.hasNext() && idxKey < sizeKey) {
						idxKey++;

						String key = (String) keyIt.next();
						String value = (String) sectionKeyMap.get(key);
						pw.print(key);
						pw.print('=');
						pw.print(value);
						pw.print('\r');
						pw.print('\n');
					}
					pw.flush();
				}
			} finally {
				pw.close();
			}

		}
	}

	/**
	 * ファイルのセーブ。
	 */
	public void save(OutputStream os) {
		// Uses the platform default charset.
		OutputStreamWriter osw = new OutputStreamWriter(os);
		save(osw);
		try {
			osw.close();
		} catch (IOException ioe) {

		}
	}

	/**
	 * セクション名が存在するか判定。
	 */
	public boolean containsSection(String sectionName) {
		if (null == sectionMap)
			return false;
		// Lookup ignores case because names are stored upper-cased; a null name throws
		// NullPointerException.
		return sectionMap.containsKey(sectionName.toUpperCase());
	}

	/**
	 * セクション名に対応するKeyが存在するか判定。
	 */
	public boolean containsKey(String sectionName, String key) {
		if (null == sectionMap)
			return false;
		HashMap sectionKeyMap = (HashMap) sectionMap.get(sectionName
				.toUpperCase());
		if (null == sectionKeyMap)
			return false;
		return sectionKeyMap.containsKey(key.toUpperCase());
	}

	/**
	 * セクション、キーへの値の挿入。
	 */
	public void setValue(String sectionName, String keyName, String value) {
		// The map is created lazily, so values can be set before any load.
		if (null == sectionMap)
			sectionMap = new HashMap();
		HashMap sectionKeyMap = (HashMap) sectionMap.get(sectionName
				.toUpperCase());
		if (null == sectionKeyMap) {
			sectionKeyMap = new HashMap();
			sectionMap.put(sectionName.toUpperCase(), sectionKeyMap);
		}
		sectionKeyMap.put(keyName.toUpperCase(), value);
	}

	/** セクション、キーへの値の挿入。 */
	public void setValue(String sectionName, String keyName, boolean value) {
		// Stored as "true" or "false", which getBoolValue reads back.
		setValue(sectionName, keyName, new Boolean(value).toString());
	}

	/** セクション、キーへの値の挿入。 */
	public void setValue(String sectionName, String keyName, int value) {
		setValue(sectionName, keyName, Integer.toString(value));
	}

	/** セクション、キーへの値の挿入。 */
	public void setValue(String sectionName, String keyName, long value) {
		setValue(sectionName, keyName, Long.toString(value));
	}

	/** セクション、キーへの値の挿入。 */
	public void setValue(String sectionName, String keyName, char value) {
		setValue(sectionName, keyName, new Character(value).toString());
	}

	/** セクション、キーへの値の挿入。 */
	public void setValue(String sectionName, String keyName, Object value) {
		// A null value throws NullPointerException from toString.
		setValue(sectionName, keyName, value.toString());
	}

	/** セクション名とKeyに対応した値の削除。 */
	public void removeSectionKeyName(String sectionName, String deleteKeyName) {
		if (null == sectionMap)
			return;
		HashMap sectionKeyMap = (HashMap) sectionMap.get(sectionName
				.toUpperCase());
		if (null != sectionKeyMap)
			sectionKeyMap.remove(null == deleteKeyName ? null : deleteKeyName
					.toUpperCase());
	}

	/** セクション、キーへの値の取得。 */
	public String getValue(String sectionName, String keyName) {
		return getValue(sectionName, keyName, "");
	}

	/**
	 * セクション、キーへの値の取得。
	 */
	public String getValue(String sectionName, String keyName,
			String defaultValue) {
		if (null == sectionMap)
			return defaultValue;
		HashMap sectionKeyMap = (HashMap) sectionMap.get(sectionName
				.toUpperCase());
		if (null == sectionKeyMap)
			return defaultValue;

		String value = (String) sectionKeyMap.get(keyName.toUpperCase());
		// A stored empty string counts as missing, so the default is returned.
		return (null != value && !value.isEmpty()) ? value : defaultValue;
	}

	/**
	 * セクション、キーへの値の取得。
	 */
	public boolean getBoolValue(String sectionName, String keyName) {
		String value = getValue(sectionName, keyName);
		// A missing or empty value comes back as "", so the result is false.
		return ("true".equalsIgnoreCase(value));
	}

	/**
	 * セクション、キーへの値の取得。
	 */
	public boolean getBoolValue(String sectionName, String keyName,
			boolean defaultValue) {
		String value = getValue(sectionName, keyName);
		// The value is never null here because getValue falls back to "".
		if (value == null || value.length() == 0)
			return defaultValue;
		return ("true".equalsIgnoreCase(value));
	}

	/**
	 * セクション、キーへの値の取得。
	 */
	public int getIntValue(String sectionName, String keyName) {
		return getIntValue(sectionName, keyName, 0);
	}

	/** セクション、キーへの値の取得。 */
	public int getIntValue(String sectionName, String keyName, int defaultValue) {
		String value = getValue(sectionName, keyName);
		int intVal = defaultValue;
		// An unparsable value such as "12a" leaves the default in place.
		if (!"".equals(value)) {
			try {
				intVal = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
			}
		}
		return intVal;
	}

	/** セクション、キーへの値の取得。 */
	public long getLongValue(String sectionName, String keyName) {
		// There is no default parameter: missing, empty or unparsable values give 0.
		String value = getValue(sectionName, keyName);
		long longVal = 0;
		if (!"".equals(value)) {
			try {
				longVal = Long.parseLong(value);
			} catch (NumberFormatException nfe) {
			}
		}
		return longVal;
	}

	/** セクション、キーへの値の取得。 */
	public char getCharValue(String sectionName, String keyName) {
		String value = getValue(sectionName, keyName);
		// Only the first character is returned, so "abc" gives 'a'; a missing value gives '\0'.
		char charVal = (char) 0;
		if (!"".equals(value)) {
			charVal = value.charAt(0);
		}
		return charVal;
	}

	/** セッションへのバインド通知。 */
	public void valueBound(HttpSessionBindingEvent e) {

	}

	/** セッションからのアンバインド通知。 */
	public void valueUnbound(HttpSessionBindingEvent e) {
		// Unbinding from a session drops the parsed data, but isLoaded still reports true.
		dispose();
	}

	/** 内部 HashMap を破棄する。 */
	public void dispose() {
		// Afterwards the getters return their defaults, and setValue starts a fresh map.
		sectionMap = null;
	}
}
