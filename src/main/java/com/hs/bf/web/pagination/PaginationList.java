/*
 * Pages through the result of a server list query by caching each fetched result as an XML temp
 * file on disk and cutting the requested client page out of it. The page is cut either by an XSL
 * transformation or, for raw files, by a page extractor. getData calls the session method chosen
 * by setMethod and updates the record and page counts. getPageStream maps absolutePage onto a
 * server page, refetching or stepping back when the requested rows fall outside the cached one,
 * and searchByFilter adds a filtered sibling file that reads use until removeSearchFilter. The
 * factory, session info, method and filter must be set before getData, and reads return nothing
 * until getData has succeeded.
 */
package com.hs.bf.web.pagination;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.beans.HWQueryHandle;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLRawResultSetImpl;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetBFImpl;
import com.hs.frmwk.web.xslt.SimpleTransformBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Implements HttpSessionBindingListener so that removal from an HTTP session deletes the temp
 * files, and Serializable so it can be stored in that session.
 */
public class PaginationList implements HttpSessionBindingListener , Serializable
{
	static Logger logger =Logger.getLogger(PaginationList.class);
	/**
	 * Prefix of every temp file name, shared by getUserTempFileName and the numbered cleanup loop
	 * in clearTemporaryFiles.
	 */
	private final static String TEMP_FILE_PREFIX = "_hwr";
	
	private String listName = "hwrecordset";
	private HWSessionInfo sessionInfo = null;
	private HWSessionFactory factory = null;
	private HWSession hwSession = null;
	private HWFilter filter = null;
	private String method = null;
	private String methodID = null;
	private int pageSize = 10;
	/**
	 * One-based client page that getPageStream returns; for Ex methods it also decides which
	 * server page must be cached.
	 */
	private int absolutePage = 1;
	/**
	 * Client page count: requeryRecordCount recomputes it for plain methods, while getData adds to
	 * it once per newly reached server page for Ex methods.
	 */
	private int pageCount = 0;
	/**
	 * -1 means the count is not known yet; getData resets it before every fetch.
	 */
	private int recordCount = -1;
	/**
	 * Highest server page fetched so far, so that returning to an earlier server page does not add
	 * its pages to pageCount a second time.
	 */
	private int currentLastServerPage = -1;
	private String tempDir = null;
	private File tempFile = null;
	private PaginationXSL xslGenerator = new PaginationXSLImpl();
	private SimpleTransformBean transformer = new SimpleTransformBean();
	private PageExtractor extractor = new PageExtractorImpl();
	/**
	 * Set only at the end of a successful getData; while false, getPageStream, getRow and
	 * getXMLResultSet all return null.
	 */
	private boolean cached = false;
	/**
	 * Ex methods page on the server through queryHandle, while ExFile methods also receive the
	 * result as a file instead of a stream; setMethod sets at most one of the two.
	 */
	private boolean isExMethodUsed = false;
	private boolean isExFileMethodUsed = false;
	/**
	 * Together with an ExFile method, selects extraction from a raw file; it also decides whether
	 * sort settings go to the extractor or to the XSL generator, and getData passes its negation
	 * to the ExFile calls.
	 */
	private boolean useRawFile = false;
	/**
	 * Rows per server page; getPageStream divides by it, so it must be non-zero before pages are
	 * read.
	 */
	private int serverPageSize = 200;
	private int serverAbsolutePage = 1;
	/**
	 * Reused across server page fetches of one query; initialize clears it and the 1299 retry
	 * replaces it.
	 */
	private HWQueryHandle queryHandle = null;
	/**
	 * Out-parameters filled by the Ex calls; a server page count of -1 is treated as an unknown
	 * total everywhere.
	 */
	private HWInteger serverPageCount = null;
	private HWInteger curServerPageRecordCount = null;
	/**
	 * Total rows over all server pages, set only once the last server page has been fetched.
	 */
	private int serverRecordCount = -1;
	private boolean hasMoreServerPages = false;
	private String tag = "";
	private boolean isSearchFilterUsed = false;
	private HWFilter searchFilter = null;
	private File searchTempFile = null;
	/**
	 * pageCount saved by searchByFilter and restored by removeSearchFilter.
	 */
	private int originalPageCount = 0;

	private boolean isEncoding = false;
	private String fromCharset = "";
	private String toCharset = "";
	
	private int sortColumnCountLimit = -1;
	
	private boolean useCustomizedQueryFilter = false;
	
	/**
	 * Resets paging state to before the first fetch and deletes temp files, keeping method,
	 * filter, sizes and sort columns. setMethod should come first because the cleanup reads the
	 * ExFile flag and methodID.
	 */
	public void initialize(){
		  absolutePage = 1;
		  pageCount = 0;
		  recordCount = -1;
		  cached = false;
		  serverAbsolutePage = 1;
		  serverPageCount = null;
		  curServerPageRecordCount = null;
		  serverRecordCount = -1;
		  currentLastServerPage = -1;
		  hasMoreServerPages = false;
		  queryHandle = null;

		  clearTemporaryFiles();
	}
	/**
	 * Only the raw result set parsing used for ExFile raw files receives these charset settings.
	 */
	public void setEncodingInfo(boolean isEncoding, String fromCharset, String toCharset){
		this.isEncoding = isEncoding;
		this.fromCharset = fromCharset;
		this.toCharset = toCharset;
	}

	public void setHWSessionFactory(HWSessionFactory factory){
		if(null != factory){
			this.factory = factory;
		} else{
			throw new IllegalArgumentException("HWSessionFactory cannot be null.");
		}
	}

	public HWSessionFactory getHWSessionFactory(){
		return this.factory;
	}
	public void setSessionInfo(HWSessionInfo sessionInfo){
		if(null != sessionInfo){
			this.sessionInfo = sessionInfo;
		} else{
			throw new IllegalArgumentException("HWSessionInfo cannot be null.");
		}
	}
	
	public HWSessionInfo getSessionInfo(){
		return this.sessionInfo;
	}
	
	/**
	 * The name is also the record name for generated XSL and is passed as the "name" parameter to
	 * every transform.
	 */
	public void setListName(String listName){
		if(null != listName && !"".equals(listName)){
			this.listName = listName;
			this.xslGenerator.setRecordName(listName);
		} else{
			throw new IllegalArgumentException("List name cannot be null or empty.");
		}
	}
	
	public String getListName(){
		return this.listName;
	}
	
	public void setUseRawFile(boolean useRawFile){
		this.useRawFile = useRawFile;
	}
	public boolean getUseRawFile(){
		return useRawFile;
	}
	/**
	 * Maps the method to a short methodID used in temp file names and sets the Ex or ExFile flag.
	 * For ExFile methods it also tells the extractor the set and record element names.
	 * Unrecognised names get "u" here, and getData then rejects them with
	 * IllegalArgumentException.
	 */
	public void setMethod(String method) throws IllegalArgumentException{
		if(null != method && !"".equals(method)){
			// Both flags are cleared first so that switching methods cannot keep the previous
			// kind.
			isExMethodUsed = false;
			isExFileMethodUsed = false;
			if(method.equals("getWorkitemsExFile")){
				methodID = "wxf";
				isExFileMethodUsed = true;
				extractor.setName("HWWorkitems");
				extractor.setRecordName("HWWORKITEM");
			} else if(method.equals("getProcessDefinitionsExFile")){
				methodID = "dxf";
				isExFileMethodUsed = true;
				extractor.setName("HWProcessDefinitions");
				extractor.setRecordName("HWPROCESSDEFINITION");
			} else if(method.equals("getProcessesExFile")){
				methodID = "pxf";
				isExFileMethodUsed = true;
				extractor.setName("HWProcesses");
				extractor.setRecordName("HWPROCESS");
			} else if(method.equals("getGlobalRelevantDataCollectionExFile")){
				methodID = "gvxf";
				isExFileMethodUsed = true;
				extractor.setName("HWGRelData");
				extractor.setRecordName("HWGRELDATUM");
			} else if(method.equals("getGlobalRelevantDataHistoryExFile")){
				methodID = "ghxf";
				isExFileMethodUsed = true;
				extractor.setName("HWGRelAudits");
				extractor.setRecordName("HWGRELAUDIT");
			} else if(method.equals("getWorkitemsEx")){
				methodID = "wx";
				isExMethodUsed = true;
			} else if(method.equals("getProcessDefinitionsEx")){
				methodID = "dx";
				isExMethodUsed = true;
			} else if(method.equals("getProcessesEx")){
				methodID = "px";
				isExMethodUsed = true;
			} else if(method.equals("getWorkitems")){
				methodID = "w";
			} else if(method.equals("getProcessDefinitions")){
				methodID = "d";
			} else if(method.equals("getProcesses")){
				methodID = "p";
			} else if(method.equals("getDMDocumentLists")){
				methodID = "dmdl";
			} else if(method.equals("getAppDefinitions")){
				methodID = "ad";
			} else if(method.equals("getLDAPImportHistory")){
				methodID = "lh";
			} else{
				methodID = "u";
			}
			this.method = method;
		} else{
			throw new IllegalArgumentException("method name cannot be null or empty.");
		}
	}
	
	public String getMethod(){
		return this.method;
	}
	
	/**
	 * A trailing separator is ensured because getUserTempDirPath appends the user directories
	 * directly after this prefix.
	 */
	public void setTempDir(String tempDir){
		if(null != tempDir && !"".equals(tempDir)){
			this.tempDir = tempDir;
			
			if(!tempDir.endsWith(File.separator)){
				this.tempDir += File.separator;
			}
		} else{
			throw new IllegalArgumentException("TempDir cannot be null or empty.");
		}
	}
	
	public String getTempDir(){
		return this.tempDir;
	}
	
	public void setFilter(HWFilter filter){
		if(null != filter){
			this.filter = filter;
		} else{
			throw new IllegalArgumentException("HWFilter cannot be null.");
		}
	}
	
	public HWFilter getFilter(){
		return this.filter;
	}
	
	/**
	 * The limit goes to whichever sorter useRawFile selects at call time, as do all the sort
	 * methods below, so sort settings made before changing useRawFile stay with the other sorter.
	 */
	public void setSortColumnCountLimit(int sortColumnCountLimit){
		this.sortColumnCountLimit = sortColumnCountLimit;
		if(this.useRawFile) {
			this.extractor.setSortColumnCountLimit(sortColumnCountLimit);
		} else {
			this.xslGenerator.setSortColumnCountLimit(sortColumnCountLimit);
		}
	}
	
	public int getSortColumnCountLimit() {
		return this.sortColumnCountLimit;
	}

	public void insertFirstSortColumn(String columnName, String direction, String dataType){
		if(this.useRawFile) {
			this.extractor.insertFirstSortColumn(columnName, direction, dataType);
		} else {
			this.xslGenerator.insertFirstSortColumn(columnName, direction, dataType);
		}
	}
	public void addSortColumn(String columnName, String direction, String dataType){
		if(this.useRawFile) {
			this.extractor.addSortColumn(columnName, direction, dataType);
		} else {
			this.xslGenerator.addSortColumn(columnName, direction, dataType);
		}
	}
	public void removeSortColumn(String columnName){
		if(this.useRawFile) {
			this.extractor.removeSortColumn(columnName);
		} else {
			this.xslGenerator.removeSortColumn(columnName);
		}
	}
	public void removeAllSortColumns(){
		if(this.useRawFile) {
			this.extractor.removeAllSortColumns();
		} else {
			this.xslGenerator.removeAllSortColumns();
		}
	}
	public int getSortColumnCount(){
		if(this.useRawFile) {
			return this.extractor.getSortColumnCount();
		} else {
			return this.xslGenerator.getSortColumnCount();
		}
	}
	public String getSortColumn(int index){
		if(this.useRawFile) {
			return this.extractor.getSortColumn(index);
		} else {
			return this.xslGenerator.getSortColumn(index);
		}
	}
	public boolean getSortColumnDescending(int index){
		if(this.useRawFile) {
			return this.extractor.getSortColumnDescending(index);
		} else {
			return this.xslGenerator.getSortColumnDescending(index);
		}
	}
	public boolean getSortColumnNumeric(int index){
		if(this.useRawFile) {
			return this.extractor.getSortColumnNumeric(index);
		} else {
			return this.xslGenerator.getSortColumnNumeric(index);
		}
	}
	/**
	 * Rejects zero and negatives because every page count divides by this size.
	 */
	public void setPageSize(int pageSize){
		if(pageSize > 0){
			this.pageSize = pageSize;
		} else{
			throw new IllegalArgumentException("Page size must be greater than zero.");
		}
	}
	
	public int getPageSize() {
		return this.pageSize;
	}
	
	/**
	 * Not checked here: getPageStream throws for plain methods when it exceeds pageCount, and uses
	 * it to pick the server page for Ex methods.
	 */
	public void setAbsolutePage(int absolutePage){
		this.absolutePage = absolutePage;
	}
	
	public int getAbsolutePage(){
		return this.absolutePage;
	}
	
	public int getPageCount(){
		return this.pageCount;
	}
	
	public void setServerPageSize(int serverPageSize){
		this.serverPageSize = serverPageSize;
	}
	
	public int getServerPageSize(){
		return this.serverPageSize;
	}	
	
	public int getServerAbsolutePage(){
		return this.serverAbsolutePage;
	}	
	
	public int getRecordCount(){
		return this.recordCount;
	}
	
	public boolean getCached(){
		return this.cached;
	}
	
	/**
	 * Returns an empty string rather than null when no temp file is set.
	 */
	public String getTempFilePath(){
		String s = "";
		if(null != tempFile){
			s = tempFile.getAbsolutePath();
		}
		return s;
	}
	
	/**
	 * Replaces the XSL generator by reflection; any failure, such as a missing class or wrong
	 * type, leaves the current generator in place. A new generator does not receive the earlier
	 * list name or sort columns.
	 */
	public void setPaginationXSLClassName(String className){
		Class clazz = null;
		try{
			clazz = Class.forName(className);
			xslGenerator = (PaginationXSL)clazz.newInstance();
		} catch(Exception e){
		}
		
	}
	
	/**
	 * Writes the cached temp file through the search XSL into a sibling ".flt" file and counts
	 * matches by lines holding a closing rec tag. pageCount is then recomputed by ceiling
	 * division: 23 matches with pageSize 10 give 2, plus 1 for the remainder, so 3. Any exception
	 * is swallowed and leaves isSearchFilterUsed unchanged; a cached temp file is required.
	 */
	public void searchByFilter(HWFilter searchFilter){
		try{
			originalPageCount = pageCount;

			this.searchFilter = searchFilter;
			InputStream xmlStream = new FileInputStream(tempFile);
			Reader xslReader = xslGenerator.getSearchXSL(this.searchFilter);
			
			searchTempFile = new File(tempFile.getAbsolutePath() + ".flt");
			FileOutputStream fos = new FileOutputStream(searchTempFile); 
			
			transformer.setXMLInputSource(xmlStream);
			transformer.setXSLInputSource(xslReader);
			transformer.setResult(fos);
			transformer.removeAllParameters();
			transformer.addParameter("name", "", this.listName);
			transformer.getTransformation();

			fos.close();
			xslReader.close();
			xmlStream.close();

			int recCount = 0;
			
			BufferedReader br = new BufferedReader(new FileReader(searchTempFile));
			String line = "";
			// Counting is per line, so two closing tags on one line count as a single record.
			for(line = br.readLine() ; null != line ; line = br.readLine()){
				if(line.indexOf("</bf:rec>") != -1) recCount++;
			}
			br.close();
		
			this.pageCount = recCount / this.pageSize;
			if(recCount % this.pageSize != 0) pageCount++;
			
			this.isSearchFilterUsed = true;
		} catch(Exception e){
		}
	}

	public HWFilter getSearchFilter(){
		return this.searchFilter;
	}
	/**
	 * pageCount is restored only when a filtered file existed, that is when a search had got as
	 * far as creating it.
	 */
	public void removeSearchFilter(){
		this.searchFilter = null;
		this.isSearchFilterUsed = false;
		
		if(null != searchTempFile){
			searchTempFile.delete();
			searchTempFile = null;
			this.pageCount = this.originalPageCount;
		}
	}
	
	/**
	 * Uses -1 for both bounds, so the rows come from absolutePage and pageSize.
	 */
	public InputStream getPageStream() throws HWException , Exception{
		return getPageStream(-1, -1);
	}
	
	/**
	 * Returns the rows of absolutePage, or of the explicit one-based row range when both bounds
	 * are non-negative. It may fetch another server page first and may prefetch the next one
	 * afterwards. Returns null when nothing is cached.
	 */
	public InputStream getPageStream(int startRowNumber, int endRowNumber) throws HWException , Exception{
		InputStream pageStream = null;
		
		if(true == this.cached){
			if(!this.isExFileMethodUsed && !this.isExMethodUsed){
				// Plain methods hold the whole result in one file, so only pages past the end are
				// rejected; page 1 and a pageCount of 0 always pass.
				if(this.absolutePage > this.pageCount && 0 != this.pageCount && 1 != this.absolutePage){
					throw new IllegalStateException("The absolute page cannot be greater than page count.");
				}
			} else if(this.absolutePage * this.pageSize > (this.serverPageSize * this.serverAbsolutePage)
					&& (this.absolutePage - 1) * this.pageSize + 1 > (this.serverPageSize * this.serverAbsolutePage)){
				// Reached for Ex methods when both the first and last requested rows lie past the
				// cached server page. The server page holding the last row is found by ceiling
				// division: with pageSize 10, serverPageSize 200 and absolutePage 21, row 210
				// gives 210/200 = 1 plus 1 for the remainder, so server page 2.
				int requestRecordMaxIndex = this.absolutePage * this.pageSize;
				this.serverAbsolutePage = requestRecordMaxIndex / this.serverPageSize;
				
				if(requestRecordMaxIndex % this.serverPageSize != 0){
					this.serverAbsolutePage++;
				}
				
				// Fetches only without an active search and only when the target page exists or
				// the total is unknown; it then steps back if the target lies beyond a known
				// total.
				if(!this.isSearchFilterUsed && (this.serverPageCount.getValue() >= this.serverAbsolutePage || -1 == this.serverPageCount.getValue())){
					getData();
				}

				if(this.serverPageCount.getValue() < this.serverAbsolutePage && -1 != this.serverPageCount.getValue()){
					this.serverAbsolutePage--;
				}
			} else if((this.absolutePage - 1) * this.pageSize < (this.serverAbsolutePage - 1) * this.serverPageSize){
				// Reached when the first requested row lies before the cached server page. It
				// steps back until that page starts at or before the row: absolutePage 5 with
				// pageSize 10 is offset 40, so from server page 3 (offset 400) it goes to 2
				// (offset 200) and then to 1 (offset 0).
				this.serverAbsolutePage--;
				
				while((this.absolutePage - 1) * this.pageSize < (this.serverAbsolutePage - 1) * this.serverPageSize){
					this.serverAbsolutePage--;
				}
				
				// For non-file methods each server page was saved under its own numbered name, so
				// pointing tempFile at it is enough. ExFile methods refetch instead, unless a
				// search is active.
				if(!this.isExFileMethodUsed){
					setTempFile();
				} else if(!this.isSearchFilterUsed){
					getData();
				}
			}
			
			if(null != tempFile){
				if(tempFile.exists()){
					// In raw mode the file is parsed, counts are updated from the row count of
					// this server page, and the extractor cuts the page out.
					if(this.isExFileMethodUsed && this.useRawFile){
						XMLResultSet resultSet = new XMLRawResultSetImpl();
						resultSet.setEncodingInfo(this.isEncoding, this.fromCharset, this.toCharset);
						InputStream rawStream = new FileInputStream(tempFile);
						resultSet.parse(rawStream, this.extractor.getName());
						try{
							rawStream.close();
						} catch(IOException e){}
						
						int curRowCount = resultSet.getRowCount();
						// Client pages covered by earlier server pages, rounded up: server page 2
						// of 200 rows with pageSize 30 gives 200/30 = 6, and the remainder 20 adds
						// 1, so 7.
						int prevPageCount = ((this.serverAbsolutePage - 1) * this.serverPageSize)/this.pageSize;
						if(((this.serverAbsolutePage - 1) * this.serverPageSize)%this.pageSize > 0) 
							prevPageCount++;
						
						// With an unknown total the counts are recomputed from this server page;
						// with a known total they only ever grow.
						if(this.serverPageCount.getValue() == -1){
							this.pageCount = prevPageCount + (curRowCount / this.pageSize) ;
							if((curRowCount % this.pageSize) > 0){
								this.pageCount ++;
							}
							this.recordCount = curRowCount + (this.serverPageSize * (this.serverAbsolutePage - 1)); 
						} else{ 
							int tempPageCount = prevPageCount + (curRowCount / this.pageSize) ;
							if((curRowCount % this.pageSize) > 0){
								// A partial last client page is counted only when server pages
								// split evenly into client pages or when there is a single server
								// page.
								if(this.serverPageSize % this.pageSize == 0){
									tempPageCount ++;
								}else if (serverPageCount.getValue() == 1 && this.serverAbsolutePage == 1){
									tempPageCount ++;
								}
									
							}
							int tempRecordCount = curRowCount + (this.serverPageSize * (this.serverAbsolutePage - 1));

							if(tempPageCount>this.pageCount){
								this.pageCount = tempPageCount;
							}
							if(tempRecordCount>this.recordCount){
								this.recordCount = tempRecordCount;
							}
						} 
						
						this.extractor.setXMLResultSet(resultSet);
						// Start row inside this server page: absolutePage 8 with prevPageCount 7
						// and pageSize 30 gives 30 × 0 + 1 = 1.
						int start = (this.pageSize * (absolutePage-prevPageCount-1)) + 1;
						this.extractor.setStartRow(start);
						this.extractor.setRowLength(this.pageSize);

						pageStream = this.extractor.extract();
						
						// Detached after extraction so the extractor does not keep the parsed
						// rows.
						this.extractor.setXMLResultSet(null);
					} else {
						InputStream xmlStream = null;
						// While a search is active, rows come from the filtered copy.
						if(!this.isSearchFilterUsed){
							xmlStream = new FileInputStream(tempFile);
						} else{
							xmlStream = new FileInputStream(searchTempFile);
						}

						transformer.setXMLInputSource(xmlStream);
						transformer.setXSLInputSource(xslGenerator.getPaginationXSL());
						ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
						transformer.setResult(baos);
						transformer.removeAllParameters();
						
						int prevPageCount = ((this.serverAbsolutePage - 1) * this.serverPageSize)/this.pageSize;
						if(((this.serverAbsolutePage - 1) * this.serverPageSize)%this.pageSize > 0) 
							prevPageCount++;
						// For Ex methods, recordCount becomes the rows up to the end of the cached
						// server page.
						if(this.isExFileMethodUsed || this.isExMethodUsed){
							this.recordCount = this.curServerPageRecordCount.getValue() + (this.serverPageSize * (this.serverAbsolutePage - 1));
						}
						
						// Explicit bounds override the computed ones; otherwise the end is start +
						// pageSize - 1, e.g. start 11 with pageSize 10 gives end 20.
						int start = (startRowNumber < 0) ? (this.pageSize * (absolutePage-prevPageCount-1)) + 1 : startRowNumber;
						int end = (endRowNumber < 0) ? (start + this.pageSize - 1) : endRowNumber;
						transformer.removeAllParameters();
						transformer.addParameter("name", "", this.listName);
						transformer.addParameter("start", null, Integer.toString(start));
						transformer.addParameter("end", null, Integer.toString(end));
						transformer.getTransformation();
						
						xmlStream.close();
						
						byte[] bytes = baos.toByteArray();
						baos.close();
						
						// Empty transform output is treated as an error instead of returning an
						// empty page.
						if(null == bytes || bytes.length == 0){
							throw new IllegalStateException("The result stream is null or empty.");
						} else{
							pageStream = new ByteArrayInputStream(bytes);
						}
					}
				} else{
					throw new IllegalStateException("The temporaray file does not exist. (" + tempFile.getAbsolutePath() + ")");
				}
			} else{
				throw new IllegalStateException("The temporaray file is null.");
			}
			
			// When the served page reaches the end of the cached server page, the next server page
			// is fetched ahead of time. With absolutePage 20, pageSize 10, serverPageSize 200 and
			// server page 1: 200 ≥ 200 and 190 ≤ 200, so server page 200/200 + 1 = 2 is fetched.
			if(true == this.isExFileMethodUsed || true == this.isExMethodUsed){
				if(this.absolutePage * this.pageSize >= (this.serverPageSize * this.serverAbsolutePage)){
					if((this.absolutePage - 1) * this.pageSize <= (this.serverPageSize * this.serverAbsolutePage)){
						int requestRecordMaxIndex = this.absolutePage * this.pageSize;
						this.serverAbsolutePage = requestRecordMaxIndex / this.serverPageSize;
						this.serverAbsolutePage++;
						
						if(!this.isSearchFilterUsed && (this.serverPageCount.getValue() >= this.serverAbsolutePage || -1 == this.serverPageCount.getValue())){
							getData();
						}

						// Steps back when the total is known and was passed, so serverAbsolutePage
						// stays on an existing page.
						if((-1 != this.serverPageCount.getValue()) && this.serverPageCount.getValue() < this.serverAbsolutePage){
							this.serverAbsolutePage--;
						}
					}
				}
			}
		}
		
		return pageStream;
	}
	
	/**
	 * Returns one row, taking a zero-based index and converting it to the one-based row used by
	 * the extractor and XSL. The index counts within the cached file, which for Ex methods is only
	 * the current server page. Any failure returns null.
	 */
	public InputStream getRow(int rowNum) {
		
		InputStream pageStream = null;
		rowNum++;
		try{
			if(true == this.cached){
				if(true == this.isExFileMethodUsed && this.useRawFile){
					XMLResultSet resultSet = new XMLRawResultSetImpl();
					resultSet.setEncodingInfo(this.isEncoding, this.fromCharset, this.toCharset);
					InputStream rawStream = new FileInputStream(tempFile);
					resultSet.parse(rawStream, this.extractor.getName());
					rawStream.close();

					this.extractor.setXMLResultSet(resultSet);

					this.extractor.setStartRow(rowNum);
					this.extractor.setRowLength(1);
					
					pageStream = this.extractor.extract();
					
					this.extractor.setXMLResultSet(null);
				} else {
					InputStream xmlStream = null;
					if(!this.isSearchFilterUsed) { 
						xmlStream = new FileInputStream(tempFile);
					} else{
						xmlStream = new FileInputStream(searchTempFile);
					}

					transformer.setXMLInputSource(xmlStream);
					transformer.setXSLInputSource(xslGenerator.getPaginationXSL());
					ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
					transformer.setResult(baos);
					transformer.removeAllParameters();
					transformer.removeAllParameters();
					transformer.addParameter("name", "", this.listName);
					transformer.addParameter("start", null, Integer.toString(rowNum));
					transformer.addParameter("end", null, Integer.toString(rowNum));
					transformer.getTransformation();
					
					xmlStream.close();
					
					byte[] bytes = baos.toByteArray();
					baos.close();
					
					if(null == bytes || bytes.length == 0){
						throw new IllegalStateException("The result stream is null or empty.");
					} else{
						pageStream = new ByteArrayInputStream(bytes);
					}
				}
			}
		} catch(Exception e){
		}
		
		return pageStream;
	}

	/**
	 * Parses a fresh result set from the cached file on each call, using the raw parser for raw
	 * ExFile data and the filtered file during a search. Returns null when not cached or on any
	 * failure.
	 */
	public XMLResultSet getXMLResultSet(){
		try{
			if(!this.cached){
				return null;
			}
			
			if(this.isExFileMethodUsed && this.useRawFile){
				XMLResultSet xrs = new XMLRawResultSetImpl();
				xrs.setEncodingInfo(this.isEncoding, this.fromCharset, this.toCharset);
				InputStream rawStream = new FileInputStream(tempFile);

				xrs.parse(rawStream, this.extractor.getName());
				rawStream.close();
				
				return xrs;
			} else{
				InputStream xmlStream = new FileInputStream(this.isSearchFilterUsed? this.searchTempFile : tempFile);
				
				XMLResultSet xrs = new XMLResultSetBFImpl();
				xrs.parse(xmlStream);

				xmlStream.close();
				
				return xrs;
			}
		} catch(Exception e){
			return null;
		}
		
		
	}

	/**
	 * Runs the column-values XSL over every cached row, with set, item and column names as
	 * parameters. Returns null on any failure.
	 */
	public InputStream getColumnValuesXMLStream(String setName, String itemName, String colName){
		ByteArrayInputStream bais = null;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
			transformer.setXMLInputSource(getAllPageStream());
			transformer.setXSLInputSource(new StringReader(Constants.getColValuesExtractorXSL()));
			transformer.setResult(baos);
			transformer.removeAllParameters();
			transformer.addParameter("setname", "", setName);
			transformer.addParameter("itemname", "", itemName);
			transformer.addParameter("colname", "", colName);
			transformer.getTransformation();
			
			byte[] bytes = baos.toByteArray();
			baos.close();
			
			bais = new ByteArrayInputStream(bytes);
		} catch(Exception e){
		}
		
		return bais;
	}	
	
	/**
	 * Returns all cached rows: a plain file stream when not in raw mode, or a full extraction for
	 * raw ExFile data. It returns null when useRawFile is set for a non-ExFile method and throws
	 * when no temp file exists.
	 */
	public InputStream getAllPageStream() throws Exception{
		InputStream allPageStream = null;
		
		if(null != tempFile){
			if(tempFile.exists()){
				if(!this.useRawFile){
					allPageStream = new FileInputStream(tempFile);
				} else{
					if(this.isExFileMethodUsed && this.useRawFile){
						XMLResultSet resultSet = new XMLRawResultSetImpl();
						resultSet.setEncodingInfo(this.isEncoding, this.fromCharset, this.toCharset);
						InputStream rawStream = new FileInputStream(tempFile);
						resultSet.parse(rawStream, this.extractor.getName());
						try{
							rawStream.close();
						} catch(IOException e){}
						
						// The extractor's window is saved and restored so that this full
						// extraction does not disturb later page extraction.
						int tempStartRow = this.extractor.getStartRow();
						int tempRowLength = this.extractor.getRowLength();
						
						this.extractor.setXMLResultSet(resultSet);
						
						this.extractor.setStartRow(1);
						this.extractor.setRowLength(resultSet.getRowCount());
						
						allPageStream = this.extractor.extract();

						this.extractor.setStartRow(tempStartRow);
						this.extractor.setRowLength(tempRowLength);
						this.extractor.setXMLResultSet(null);
					}
				}
			} else{
				throw new IllegalStateException("The temporaray file does not exist. (" + tempFile.getAbsolutePath() + ")");
			}
		} else{
			throw new IllegalStateException("The temporaray file is null.");
		}

		return allPageStream;
	}
	
	/**
	 * Together with getData, lets a caller fetch a chosen server page directly.
	 */
	public void setServerAbsolutePage(int serverAbsolutePage){
		this.serverAbsolutePage = serverAbsolutePage;
	}
	
	/**
	 * Fetches server page serverAbsolutePage with the method from setMethod and updates the
	 * counts. Clearing cached and recordCount first means a failed call leaves the list uncached.
	 * The session and both HWInteger holders are created on first use.
	 */
	public void getData() throws HWException , IllegalArgumentException , Exception{
		boolean updatePageCount = false;
		this.cached = false;
		this.recordCount = -1;
		
		if(null == this.hwSession){
			this.hwSession = this.factory.newInstance();
		}

		InputStream resultStream = null;
		
		if(null == this.serverPageCount){
			this.serverPageCount = new HWInteger();
		}

		// pageCount is only added to when a server page beyond all earlier ones is fetched, so
		// each server page counts once.
		if(this.currentLastServerPage < this.serverAbsolutePage){
			this.currentLastServerPage = this.serverAbsolutePage;		
			updatePageCount = true;
		}
		
		if(null == this.curServerPageRecordCount){
			this.curServerPageRecordCount = new HWInteger();
		}
		
		// Earlier files are deleted first because each ExFile call returns a new file, which
		// becomes tempFile.
		if(this.isExFileMethodUsed){
			clearTemporaryFiles();
			if(null == this.queryHandle){
				this.queryHandle = new HWQueryHandle();
			} 

			try{
				if("getWorkitemsExFile".equalsIgnoreCase(this.method)){
					this.tempFile = this.hwSession.getWorkitemsExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
							this.serverPageCount, this.curServerPageRecordCount);
				} else if("getProcessDefinitionsExFile".equalsIgnoreCase(this.method)){
					this.tempFile = this.hwSession.getProcessDefinitionsExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
							this.serverPageCount, this.curServerPageRecordCount);
				} else if("getProcessesExFile".equalsIgnoreCase(this.method)){
					this.tempFile = this.hwSession.getProcessesExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
							this.serverPageCount, this.curServerPageRecordCount);
				} else if("getGlobalRelevantDataCollectionExFile".equalsIgnoreCase(this.method)){
					this.tempFile = this.hwSession.getGlobalRelevantDataCollectionExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
							this.serverPageCount, this.curServerPageRecordCount);
				} else if("getGlobalRelevantDataHistoryExFile".equalsIgnoreCase(this.method)){
					this.tempFile = this.hwSession.getGlobalRelevantDataHistoryExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
							this.serverPageCount, this.curServerPageRecordCount);
				} else{
					throw new IllegalArgumentException("There's no method: " + this.method);
				}
			} catch(HWException e){
				// Error 1299: retry once with a new query handle
				if(e.getNumber() == 1299){
					this.queryHandle = new HWQueryHandle();
					if("getWorkitemsExFile".equalsIgnoreCase(this.method)){
						this.tempFile = this.hwSession.getWorkitemsExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
								this.serverPageCount, this.curServerPageRecordCount);
					} else if("getProcessDefinitionsExFile".equalsIgnoreCase(this.method)){
						this.tempFile = this.hwSession.getProcessDefinitionsExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
								this.serverPageCount, this.curServerPageRecordCount);
					} else if("getProcessesExFile".equalsIgnoreCase(this.method)){
						this.tempFile = this.hwSession.getProcessesExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
								this.serverPageCount, this.curServerPageRecordCount);
					} else if("getGlobalRelevantDataCollectionExFile".equalsIgnoreCase(this.method)){
						this.tempFile = this.hwSession.getGlobalRelevantDataCollectionExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
								this.serverPageCount, this.curServerPageRecordCount);
					} else if("getGlobalRelevantDataHistoryExFile".equalsIgnoreCase(this.method)){
						this.tempFile = this.hwSession.getGlobalRelevantDataHistoryExFile(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage, !this.useRawFile,
								this.serverPageCount, this.curServerPageRecordCount);
					} else{
						throw new IllegalArgumentException("There's no method: " + this.method);
					}				
				} else{
					throw e;
				}
			}
			
			// hasMoreServerPages is false only when the total is known and the current page is the
			// last one or beyond.
			if(-1 != this.serverPageCount.getValue() && this.serverAbsolutePage >= this.serverPageCount.getValue()){
				this.hasMoreServerPages = false;
			} else{
				this.hasMoreServerPages = true;
			}
		} else if(this.isExMethodUsed){
			if(null == this.queryHandle){
				this.queryHandle = new HWQueryHandle();
			}

			try{
				if("getWorkitemsEx".equalsIgnoreCase(this.method)){
					resultStream = this.hwSession.getWorkitemsEx(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage,
							this.serverPageCount, this.curServerPageRecordCount);
				} else if("getProcessDefinitionsEx".equalsIgnoreCase(this.method)){
					resultStream = this.hwSession.getProcessDefinitionsEx(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage,
							this.serverPageCount, this.curServerPageRecordCount);
				} else if("getProcessesEx".equalsIgnoreCase(this.method)){
					resultStream = this.hwSession.getProcessesEx(this.sessionInfo.toString(), this.filter.toByteArray(), 
							this.queryHandle, this.serverPageSize, this.serverAbsolutePage,
							this.serverPageCount, this.curServerPageRecordCount);
				} else{
					throw new IllegalArgumentException("There's no method: " + this.method);
				}
			} catch(HWException e){
				// Error 1299: retry once with a new query handle
				if(e.getNumber() == 1299){
					this.queryHandle = new HWQueryHandle();
					if("getWorkitemsEx".equalsIgnoreCase(this.method)){
						resultStream = this.hwSession.getWorkitemsEx(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage,
								this.serverPageCount, this.curServerPageRecordCount);
					} else if("getProcessDefinitionsEx".equalsIgnoreCase(this.method)){
						resultStream = this.hwSession.getProcessDefinitionsEx(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage,
								this.serverPageCount, this.curServerPageRecordCount);
					} else if("getProcessesEx".equalsIgnoreCase(this.method)){
						resultStream = this.hwSession.getProcessesEx(this.sessionInfo.toString(), this.filter.toByteArray(), 
								this.queryHandle, this.serverPageSize, this.serverAbsolutePage,
								this.serverPageCount, this.curServerPageRecordCount);
					} else{
						throw new IllegalArgumentException("There's no method: " + this.method);
					}				
				} else{
					throw e;
				}
			}

			if(-1 != this.serverPageCount.getValue() && this.serverAbsolutePage >= this.serverPageCount.getValue()){
				this.hasMoreServerPages = false;
			} else{
				this.hasMoreServerPages = true;
			}
		} else{
			if("getWorkitems".equalsIgnoreCase(this.method)){
				resultStream = this.hwSession.getWorkitems(this.sessionInfo.toString(), this.filter.toByteArray());
			} else if("getProcessDefinitions".equalsIgnoreCase(this.method)){
				resultStream = this.hwSession.getProcessDefinitions(this.sessionInfo.toString(), this.filter.toByteArray());
			} else if("getProcesses".equalsIgnoreCase(this.method)){
				resultStream = this.hwSession.getProcesses(this.sessionInfo.toString(), this.filter.toByteArray());
			} else if("getDMDocumentLists".equalsIgnoreCase(this.method)){
				resultStream = this.hwSession.getDMDocumentLists(this.sessionInfo.toString(), this.filter.toByteArray());
			} else if("getAppDefinitions".equalsIgnoreCase(this.method)){
				resultStream = this.hwSession.getAppDefinitions(this.sessionInfo.toString(), this.filter.toByteArray());
			} else if("getLDAPImportHistory".equalsIgnoreCase(this.method)){
				resultStream = this.hwSession.getLDAPImportHistory(this.sessionInfo.toString(), this.filter.toByteArray());
			} else{
				throw new IllegalArgumentException("There's no method: " + this.method);
			}
		}

		// Non-file results are copied byte by byte into a temp file named after the current server
		// page.
		if(!this.isExFileMethodUsed && null != resultStream){
			setTempFile();
			
			if(null != tempFile){
				FileOutputStream fos = new FileOutputStream(tempFile);
				int b = -1;
				while(-1 != (b = resultStream.read())){
					fos.write(b);
				}
				
				fos.close();
				
				try{
					resultStream.close();
				} catch(IOException e){}
			} else{
				throw new IllegalStateException("Cannot make temporary file.");
			}
		}
		
		// Plain methods count records through XSL. Ex methods take this server page's row count
		// and add its pages: 200 rows with pageSize 30 add 6, plus 1 for the remainder.
		if(!this.isExFileMethodUsed && !this.isExMethodUsed){
			requeryRecordCount();		
		} else{
			this.recordCount = this.curServerPageRecordCount.getValue();
			
			if(updatePageCount){
				this.pageCount += (this.recordCount / this.pageSize);

				if(this.recordCount % this.pageSize != 0){
					this.pageCount++;
				}
			}
		}
		
		// On the last server page the overall total becomes known: 3 pages of 200 with 50 on the
		// last give 2 × 200 + 50 = 450.
		if(this.serverAbsolutePage == this.serverPageCount.getValue()){
			this.serverRecordCount = ((this.serverPageCount.getValue() - 1) * this.serverPageSize) + this.recordCount;
		}
		
		this.cached = true;
		
		this.extractor.setSortInfo(null);
	}
	
	public HWQueryHandle getQueryHandle(){
		return this.queryHandle;
	}
	
	public HWInteger getServerPageCount(){
		return this.serverPageCount;
	}
	
	public boolean getHasMoreServerPages(){
		return this.hasMoreServerPages;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public String getTag(){
		return this.tag;
	}
	
	/**
	 * Deletes the temp and filtered files, falling back to deleteOnExit. For non-ExFile methods it
	 * also removes the numbered per-server-page files. Any exception is swallowed; the numbered
	 * cleanup needs a USERID of at least ten characters.
	 */
	private void clearTemporaryFiles(){
		try{
			if(null != tempFile){
				try{
					if(!tempFile.delete()){
						tempFile.deleteOnExit();
					}
				} catch(SecurityException e){
					e.printStackTrace();
				}
				
				tempFile = null;
			}
			
			if(null != searchTempFile){
				try{
					if(!searchTempFile.delete()){
						searchTempFile.deleteOnExit();
					}
				} catch(SecurityException e){
					e.printStackTrace();
				}
				
				searchTempFile = null;
			}
			
			if(!isExFileMethodUsed){
				String userID = sessionInfo.get("USERID");
				String userTempDirPath = getUserTempDirPath(userID);
				
				StringBuffer userTempFilePath = new StringBuffer(80);
				userTempFilePath.append(userTempDirPath);
				userTempFilePath.append(File.separatorChar);
				userTempFilePath.append(TEMP_FILE_PREFIX);
				userTempFilePath.append(userID.substring(7, 10));
				userTempFilePath.append('-');
				userTempFilePath.append(this.methodID);
				userTempFilePath.append('-');
				
				// Suffixes follow getUserTempFileName's server page numbers; it checks 1 through 9
				// and stops at the first missing file.
				for (int i = 1; i < 10; i++){
					StringBuffer sb = new StringBuffer(80);
					sb.append(userTempFilePath.toString());
					sb.append(i);
					sb.append(".xml");
					
					File temp = new File(sb.toString());
					try{
						if(temp.exists()){
							temp.delete();
						} else{
							break;
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e){
		}
	}
	
	/**
	 * Only builds the path under tempDir, defaulting to java.io.tmpdir, and creates the
	 * directories; the file itself is written later by getData. Any failure becomes a
	 * RuntimeException.
	 */
	private void setTempFile(){
		try{
			if(null == tempDir){
				String propValue= System.getProperty("java.io.tmpdir");
				setTempDir(propValue);
			}
			
			String userID = sessionInfo.get("USERID");
			String userTempDirPath = getUserTempDirPath(userID);
			String userTempFileName = getUserTempFileName(userID);
			
			File tempDirectory = new File(userTempDirPath);
			if(!tempDirectory.exists()){ 
				tempDirectory.mkdirs();
			}
			
			StringBuffer userTempFilePath = new StringBuffer(80);
			userTempFilePath.append(userTempDirPath);
			userTempFilePath.append(File.separatorChar);
			userTempFilePath.append(userTempFileName);
			
			tempFile = new File(userTempFilePath.toString());
		} catch(Exception e){
			throw new RuntimeException("Cannot create temporary file");
		}
	}
	/**
	 * Nests two directory levels made from USERID characters 0–3 and 4–6 under tempDir.
	 */
	private String getUserTempDirPath(String userID){
		StringBuffer sb = new StringBuffer(80);
		sb.append(this.tempDir);
		sb.append(userID.substring(0, 4));
		sb.append(File.separatorChar);
		sb.append(userID.substring(4, 7));

		return sb.toString();
	}
	/**
	 * Builds prefix + USERID characters 7–9 + "-" + methodID + "-" + server page + ".xml", so
	 * method "wx" on server page 2 ends in "-wx-2.xml".
	 */
	private String getUserTempFileName(String userID){
		StringBuffer sb = new StringBuffer(17);
		sb.append(TEMP_FILE_PREFIX);
		sb.append(userID.substring(7, 10));
		sb.append('-');
		sb.append(this.methodID);
		sb.append('-');
		sb.append(this.serverAbsolutePage);
		sb.append(".xml");
		
		return sb.toString();
	}
	
	/**
	 * Both counts are set to -1 first, so output without a COUNT element leaves them at -1. The +7
	 * skips the opening tag's seven characters. 45 records with pageSize 10 give 4, plus 1 for the
	 * remainder, so 5 pages.
	 */
	private void requeryRecordCount() throws Exception{
		this.recordCount = -1;
		this.pageCount = -1;
		
		try{
			InputStream xmlStream = new FileInputStream(tempFile);
			transformer.setXMLInputSource(xmlStream);
			transformer.setXSLInputSource(xslGenerator.getRecordCountXSL());
			StringWriter writer = new StringWriter(512);
			transformer.setResult(writer);
			transformer.removeAllParameters();
			transformer.addParameter("name", "",this.listName);
			transformer.getTransformation();
			String countXML = writer.toString();

			int offset1 = countXML.indexOf("<COUNT>") + 7;
			int offset2 = countXML.indexOf("</COUNT>");

			if(offset2 > offset1){ 
				String text = countXML.substring(offset1, offset2);
				try{
					this.recordCount = Integer.parseInt(text);
					this.pageCount = this.recordCount / this.pageSize;
					if(this.recordCount % this.pageSize > 0){
						this.pageCount++;
					}
				} catch(NumberFormatException e){
					throw e;
				} 
			}
			
			xmlStream.close();
		} catch(Exception e){
			throw e;
		}
	}
	
	public void valueBound(HttpSessionBindingEvent e){
	}
	
	/**
	 * Runs when the list is removed from its session or the session ends, so its temp files do not
	 * outlive it.
	 */
	public void valueUnbound(HttpSessionBindingEvent e){
		clearTemporaryFiles();
	}	
	
	/**
	 * Only drops references and deletes no files, so run cleanup first; with the transformer and
	 * extractor gone, the object cannot be used afterwards.
	 */
	public void dispose(){
		this.listName = null;
		this.method = null;
		this.methodID = null;
		this.tempDir = null;
		this.tempFile = null;
		this.tag = null;
		this.searchTempFile = null;
		this.toCharset = null;

		this.sessionInfo = null;
		this.factory = null;
		this.hwSession = null;
		this.filter = null;
		this.xslGenerator = null;
		this.transformer = null;
		this.extractor = null;
		this.queryHandle = null;
		this.serverPageCount = null;
		this.curServerPageRecordCount = null;
		this.searchFilter = null;
		
		return;		
	}

	public void setUseCustomizedQueryFilter(boolean useCustomizedQueryFilter) {
		this.useCustomizedQueryFilter = useCustomizedQueryFilter;
	}
	
	public boolean useCustomizedQueryFilter(){
		return this.useCustomizedQueryFilter;
	}
}
