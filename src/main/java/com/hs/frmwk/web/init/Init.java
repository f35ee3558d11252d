/*
 * At servlet startup, this runs four steps in order: it registers alternative servers read from a
 * properties file, decrypts a certificate file into a context attribute, sets the SPNEGO and
 * BIZFLOWSSO context flags, and applies the Aspose.Email license. The loaded Properties and the
 * HWSession are shared. The SSO step reads the server IP and port from those properties, and it
 * enables a flag only if the certificate step succeeded. Each step catches its own exceptions, so
 * a failure in one step never stops the steps after it.
 */
package com.hs.frmwk.web.init;

import com.aspose.email.License;
import com.hs.bf.web.admin.HDIdeaCipher;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.wf.util.FileUtils;
import com.hs.frmwk.common.ini.IniFile;
import com.hs.frmwk.web.encoding.Cipher01;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class Init extends HttpServlet {

	private static final String PROPERTYPATH_NAME = "com.hs.frmwk.web.init.inPath";
	private static final String CERT_FILE_PATH = "BizFlowCertFilePath";
	private static final String PROPERTY_COUNT = "com.hs.bf.web.alternative.availableCount";
	private static final String PROPERTY_STRING = "com.hs.bf.web.alternative.server";
	private static final String PROPERTY_IP = ".IP";
	private static final String PROPERTY_PORT = ".Port";

	private static final String AUTHENTICATION = "AUTHENTICATION";
	private static final String SSO = "SSO";
	private static final String SPNEGO_ENABLED = "SPNEGO_ENABLED";
	private static final String BIZFLOWSSO_ENABLED = "BIZFLOWSSO_ENABLED";

	private static final String MASTER_PASSWORD = "MP";
	
	private static final String ASPOSEEMAILLICENSEPATH_NAME = "com.hs.frmwk.web.init.AsposeEmailLicPath";

	public Init () {
	}

	public void init() {

		HWSessionFactory factory = new HWSessionFactory();
		HWSession hwSession = factory.newInstance();

		Properties prop = new Properties();
		ServletContext context = getServletContext();
		try {
			String propPath  = getInitParameter(PROPERTYPATH_NAME);

			// If the properties file cannot be opened, this throws and the catch below skips the
			// alternative servers. The Properties object then stays empty for the SSO step.
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(ServletUtil.getRealPath(context, propPath)));

			prop.load(bis);
			bis.close();

			ArrayList arrayIPs = new ArrayList();
			ArrayList arrayPorts = new ArrayList();
			
			int count = 0;
			String value;
			// Indexed keys are read from 0 up to the first index whose IP or Port is missing or
			// blank. With entries for 0 and 1 but none for 2, count ends at 2, and any index after
			// the gap is ignored.
			while (true) {
				value = prop.getProperty(PROPERTY_STRING + count + PROPERTY_IP, "");
				String serverIP = value.trim();
				value = prop.getProperty(PROPERTY_STRING + count + PROPERTY_PORT, "");
				String serverPort = value.trim();			
				if (("".equals(serverIP)) || ("".equals(serverPort))) break;
				
				arrayIPs.add(serverIP);
				arrayPorts.add(serverPort);
				System.out.println("Alternative Server = " + serverIP + ":" + serverPort);
				count++;
			}
		
			if (count > 0) {
				String[] serverIPs = new String[count];
				String[] serverPorts = new String[count];
				for (int i = 0; i < count; i ++) {
					serverIPs[i] = (String)arrayIPs.get(i);
					serverPorts[i] = (String)arrayPorts.get(i);				
				}			
				value = prop.getProperty(PROPERTY_COUNT, "0");
				// availableCount defaults to 0. A non-numeric value throws, and the catch below
				// then skips setAlternativeServer.
				int availableCount = Integer.parseInt(value.trim());
	
				hwSession.setAlternativeServer(availableCount, serverIPs, serverPorts);
			}
		} catch (Exception e) {
		  // a missing or unreadable properties file is ignored
		}

		// This becomes true only after the file has been decrypted and stored under
		// MASTER_PASSWORD. The SSO step needs it to enable either flag.
		boolean configuredMasterPW = false;
		try{
			String path = getInitParameter(CERT_FILE_PATH);
			String realPath = ServletUtil.getRealPath(context, path);
			System.out.println("SPNEGO certificate file: " + realPath);
			// A null real path makes new File throw a NullPointerException, which the outer catch
			// reports.
			File f = new File(realPath);
			if(f.exists() && f.canRead()){
				try {
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));					
					// Only one read call into a 1024-byte buffer is made, and the whole buffer is
					// turned into the string passed to decrypt0.
					byte[] b = new byte [1024];
					bis.read(b);
					bis.close();
					String pw = Cipher01.decrypt0(new String(b));
					context.setAttribute(MASTER_PASSWORD,pw);
					configuredMasterPW = true;
				} catch(Exception ee) {
					ee.printStackTrace();
					ee.printStackTrace(System.out);
				}
			} else if(!f.exists()){
				System.out.println("SPNEGO configuration error. Certificate file not found: "+f.getPath());
			} else if(!f.canRead()){
				System.out.println("SPNEGO configuration error. Certificate file has not read permission");
			}

		} catch(Exception e){
			e.printStackTrace();
			e.printStackTrace(System.out);
		}

			try {
			String spnegoEnabled = (String)context.getAttribute(SPNEGO_ENABLED);
			String bizflowSSOEnabled = (String)context.getAttribute(BIZFLOWSSO_ENABLED);
			// This step runs only when at least one of the two flags is not yet in the context. If
			// both are already set, they are left unchanged.
			if (null == spnegoEnabled || null == bizflowSSOEnabled) {
				IniFile systemIniFile = new IniFile();
				// If the default INI file is not loaded, it is downloaded from the server named in
				// the properties. When the properties are empty, serverPort is null and parseInt
				// throws, so both flags end up FALSE.
				if (systemIniFile.isLoaded() == false) {
					String serverIP = prop.getProperty("com.hs.bf.web.serverIP");
					String serverPort = prop.getProperty("com.hs.bf.web.serverPort");
					String systemINIFilePath = hwSession.downloadSystemIniFile(serverIP, Integer.parseInt(serverPort));
					systemIniFile.load( new FileReader(systemINIFilePath));											
				}
				
				String loginOption = systemIniFile.getValue(AUTHENTICATION, SSO);				
				
				// The single SSO value is compared case-insensitively, so at most one of the two
				// flags can become TRUE. A missing value sets both to FALSE.
				if("SPNEGO".equalsIgnoreCase(loginOption)){
					if(configuredMasterPW){
						context.setAttribute(SPNEGO_ENABLED,"TRUE");
						System.out.println("SPNEGO is enabled.");
					} else {
						context.setAttribute(SPNEGO_ENABLED,"FALSE");
						System.out.println("SPNEGO configuration error. please check the Master Password configuration.");
					}
				} else {
					context.setAttribute(SPNEGO_ENABLED,"FALSE");
				}
			
				if("BIZFLOWSSO".equalsIgnoreCase(loginOption)){
					if(configuredMasterPW){
						context.setAttribute(BIZFLOWSSO_ENABLED,"TRUE");
						System.out.println("BIZFLOWSSO is enabled.");
					} else {
						context.setAttribute(BIZFLOWSSO_ENABLED,"FALSE");
						System.out.println("BIZFLOWSSO configuration error. please check the Master Password configuration.");
					}
				} else {
					context.setAttribute(BIZFLOWSSO_ENABLED,"FALSE");
				}
				
			}
		} catch(Exception e){
			// On any failure, both flags are set to FALSE so that later readers always find a
			// value.
			context.setAttribute(SPNEGO_ENABLED,"FALSE");
			context.setAttribute(BIZFLOWSSO_ENABLED,"FALSE");
			e.printStackTrace();
		}

		applyAsposeEmailLicense(context);
	}
	
	/**
	 * Decrypts the Aspose.Email license file with HDIdeaCipher and applies it.
	 * 
	 * @param context the servlet(Web) context, used for getting the real path of the aspose.email.lic file.
	 */
	private void applyAsposeEmailLicense (ServletContext context) {

		// The stream is declared outside the try so the finally block can close it.
		ByteArrayInputStream licenseStream = null;
		try {
			String asposeEmailLicPath = getInitParameter(ASPOSEEMAILLICENSEPATH_NAME);
			if (null == asposeEmailLicPath) {
				asposeEmailLicPath = "/WEB-INF/aspose.email.lic";
			}
			String realPath = ServletUtil.getRealPath(context, asposeEmailLicPath);
			System.out.println("Aspose.Email.Lic file: " + realPath);
			File f = new File(realPath);
			// A missing or unreadable license file is skipped; only its path is printed.
			if(f.exists() && f.canRead()) {
				HDIdeaCipher cipher = new HDIdeaCipher();				
				byte[] baLicense = FileUtils.readBytes(f);				
				byte[] decryptedLicense = cipher.decryptByteArray(baLicense);				
				licenseStream = new ByteArrayInputStream(decryptedLicense);				
				License license = new License();
				license.setLicense(licenseStream);
			}						
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(null != licenseStream) {
				try {
					licenseStream.close();
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
		}		
	}

	public void dispose() {
	}

}
