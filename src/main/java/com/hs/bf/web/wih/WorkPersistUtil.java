package com.hs.bf.web.wih;

import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.wf.Work;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/**
 * Class to process Work object persistence
 */
public class WorkPersistUtil {
    static Logger logger = Logger.getLogger(WorkPersistUtil.class);

    /**
     * Read once when the class loads, so later changes to java.io.tmpdir have no effect.
     */
    private static File persistDir = new File(System.getProperty("java.io.tmpdir"));
    private static String persistFilePrefix = "_hwbwh";
    private static String persistFileSuffix = ".ser";

    /**
     * Returns directory object to be used as persist directory
     *
     * @return persist directory object
     */
    public static File getPersistDir() {
        return persistDir;
    }


    /**
     * Returns prefix string to be used in file name
     *
     * @return prefix string
     */
    public static String getPersistFilePrefix() {
        return persistFilePrefix;
    }


    /**
     * Returns suffix string to be used in file name
     *
     * @return suffix string
     */
    public static String getPersistFileSuffix() {
        return persistFileSuffix;
    }


    /**
     * Returns name string of file object to be used to store the serialized Work object
     *
     * @param serverId
     * @param userId
     * @param processId
     * @param workId
     * @return file name without prefix and suffix
     */
    public static String getPersistFileName(String serverId, String userId, int processId, int workId) {
        StringBuffer fileNameBuffer = new StringBuffer();
        try {
            // Server and user IDs are joined with no separator, and a null appends "null". For
            // example, ("S1", "u1", 42, 7) gives "S1u1_42_7".
            fileNameBuffer.append(serverId);
            fileNameBuffer.append(userId);
            fileNameBuffer.append('_');
            fileNameBuffer.append(Integer.toString(processId));
            fileNameBuffer.append('_');
            fileNameBuffer.append(Integer.toString(workId));
        }
        catch (Exception e) { }

        return fileNameBuffer.toString();
    }


    /**
     * Returns file object to be used to store the serialized Work object
     *
     * @param serverId
     * @param userId
     * @param processId
     * @param workId
     * @return file object
     */
    public static File getPersistFile(String serverId, String userId, int processId, int workId) {
        StringBuffer fileNameBuffer = new StringBuffer();
        fileNameBuffer.append(persistFilePrefix);
        fileNameBuffer.append(getPersistFileName(serverId, userId, processId, workId));
        fileNameBuffer.append(persistFileSuffix);

        // The full name adds the prefix and suffix, for example "_hwbwhS1u1_42_7.ser".
        File file = new File(persistDir, fileNameBuffer.toString());

        return file;
    }


    /**
     * Persists Work object into a file named after server, user, process and work.
     *
     * @param work object to be persisted
     * @return file object used to store persisted objects
     */
    public static File saveWorkToFile(Work work) {
        File file = null;

        try {
            // Without session info both IDs stay empty, so the name starts at the process ID, for
            // example "_hwbwh_42_7.ser".
            String serverId = "";
            String userId = "";

            HWSessionInfo hwSessionInfo = work.getHWSessionInfo();
            if (null != hwSessionInfo) {
                serverId = hwSessionInfo.get("SERVERID");
                userId = hwSessionInfo.get("USERID");
            }

            file = getPersistFile(serverId, userId, work.getProcessId(), work.getWorkId());

            // An earlier file for the same server, user, process and work is removed before
            // writing.
            if (file.exists()) {
                file.delete();
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(work);
            oos.flush();
            oos.close();
            bos.close();
        }
        catch(IOException e) {
            // A partly written file is removed, but the File is still returned. Callers tell
            // failure apart with exists().
            logger.error("Failed to persist Work object", e);
            if (null != file && file.exists()) {
                file.delete();
            }
        }

        return file;
    }


    /**
     * Restore Work object from specified file and return pointer to a Work object.
     *
     * @param file file object to restore parameters
     * @return Work object if restored
     */
    public static Work loadWorkFromFile(File file) {
        // Stays null when the file is missing, cannot be read, or holds something other than a
        // Work.
        Work work = null;

        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            ObjectInputStream ois = new ObjectInputStream(bis);

            work = (Work) ois.readObject();

            ois.close();
            bis.close();

        }
        catch(Exception e) {

        }

        return work;
    }
}
