package com.hs.frmwk.common.ini;

import com.hs.bf.web.model.Configuration;
import com.hs.webadk.data.factory.ModelObjectFactory;
import com.hs.webadk.data.object.SQLCall;
import com.hs.webadk.data.object.SQLParameterizedQuery;
import com.hs.webadk.data.object.SQLSession;
import com.hs.webadk.struts.util.ModuleHelperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class to support the configuration feature for DB.
 * 
 */
public class BFConfiguration {
	/**
	 * These fields are static. Each constructor call replaces them for every instance, so the most
	 * recently built instance's properties apply to all.
	 */
	private static Properties bizflowProps = new Properties();
	protected static Log _log = LogFactory.getLog(BFConfiguration.class);
	private static boolean useJdbcDatabaseConnection = true;
	
	/**
	 * Constructor 
	 * @param properties the configuration properties
	 */
	public BFConfiguration(Properties properties){
		bizflowProps = properties;
		// A missing property counts as true. Any value other than "true", in any letter case,
		// turns off database access.
		useJdbcDatabaseConnection = "true".equalsIgnoreCase(properties.getProperty("com.hs.bf.web.useJdbcDatabaseConnection","true")); 
	}

	/**
	 * Load the configuration of all
	 * 
	 * @return List- list format of the configuration
	 */
	public List<Configuration> load() throws Exception {
		// When turned off, load returns a new empty list without touching the database.
		if(!useJdbcDatabaseConnection){
			 _log.debug("Just return an empty value when com.hs.bf.web.useJdbcDatabaseConnection is false ");
			  	return new ArrayList<Configuration>();
		}
		
		// set the current module
		ModuleHelperUtil.setCurrentModuleName(bizflowProps.getProperty("com.hs.bf.solutions.oe.module.path"));
		SQLParameterizedQuery reqQuery = new SQLParameterizedQuery(6011);
		return reqQuery.execute(new ModelObjectFactory(Configuration.class),
				null);
	}

	/**
	 * Save the configuration to DB.
	 * 
	 * @param allSection -
	 *            HashMap that contains all configuration entries
	 * @param sectionName -
	 *            the section to be updated
	 * @throws Exception -
	 *             An error occurred during saving to DB
	 */
	public void save(HashMap allSection, String sectionName) throws Exception {
		save(allSection, sectionName, null);
	}

	/**
	 * Save the configuration to DB. Iterate over each key and save.
	 * 
	 * @param allSection -
	 *            HashMap that contains all configuration entries
	 * @param sectionName -
	 *            the section to be updated
	 * @param entries -
	 *            List of keys that needs to be updated
	 * @throws Exception -
	 *             An error occurred during saving to DB
	 */
	public void save(HashMap allSection, String sectionName, List entries)
			throws Exception {
		if(!useJdbcDatabaseConnection){
			 _log.debug("Just return when com.hs.bf.web.useJdbcDatabaseConnection is false ");
			  return;
		}
		
		// A null map or a null or empty section name is a silent no-op.
		if (allSection == null || sectionName == null || sectionName.isEmpty()){
				return;
		}
		// Sections are looked up in upper case, so allSection must hold its section keys
		// upper-cased. A missing section saves nothing.
		sectionName = sectionName.toUpperCase();
		// The section value must be a HashMap whose keys and values are Strings, or the casts
		// throw ClassCastException.
		HashMap sectionKeyMap = (HashMap) allSection.get(sectionName);

		if (sectionKeyMap != null) {
			SQLSession sql = new SQLSession();

			Iterator keyIt = sectionKeyMap.keySet().iterator();
			int sizeKey = sectionKeyMap.size();
			int idxKey = 0;
			// idxKey caps the loop at the key count read before it started.
			while (keyIt.hasNext() && (idxKey<sizeKey)) {
				++idxKey;
				String key = (String) keyIt.next();

				// A null or empty entries list saves every key in the section. Otherwise only the
				// listed keys are saved.
				if (null != entries && entries.size() != 0) {
					if (!entries.contains(key)) {
						continue;
					}
				}
				String value = (String) sectionKeyMap.get(key);
				// All updates share one SQLSession. The modifier is always passed as an empty
				// string.
				update(sql, "", sectionName, key, value);
			}
			// This single commit happens only after every update succeeds. An exception from any
			// update skips it.
			sql.commit();
		}

	}

	private void update(SQLSession sqlSession, String modifier, String section,
			String entry, String value) throws Exception {
		try {
			SQLCall update = new SQLCall(6012, sqlSession);

			update.declareStringParameter("ModifierID", modifier);
			update.declareStringParameter("Section", section);
			update.declareStringParameter("Entry", entry);
			update.declareStringParameter("Value", value);
			update.declareStringParameter("Description", null);

			update.execute();
		} catch (Exception ex) {
			// The exception is rethrown unchanged.
			throw ex;
		}
	}
}
