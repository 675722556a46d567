package com.quarolix.udrm.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * Logcat Tools
 *  
 */
public class LogcatHelper {
    
    private static final String TAG = "LogcatHelper";
    
    /**
     * Record the path of the log files
     */
    private static String logPath;
    /**
     * Created on the first getInstance call and then shared for the life of the process.
     */
    private static LogcatHelper INSTANCE = null;
    
    private LogDumper dumper = null;
    private int pid;
    
    /** Max log file size **/
    private static int maxFileSize = 1024*1024*10;

    /**
     * Prefers a folder on external storage when it is mounted, otherwise the app's private files
     * directory. The chosen path is kept in the static logPath, which LogDumper uses again when it
     * rotates the file.
     */
    private void initLogDir(Context context) {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "unitendDrmDemo";
		} else {
			logPath = context.getFilesDir().getAbsolutePath();
		}
		AppLogger.logInfo(TAG, "init,save PATH_LOGCAT :" + logPath);
		
		File path = new File(logPath);
		if (!path.exists()) {
			// The mkdirs result is not checked. If the folder cannot be made, opening the log file
			// later throws FileNotFoundException, which the LogDumper constructor catches.
			path.mkdirs();
		} else
			AppLogger.logInfo(TAG, "init,file exists.");
	}
    
    /**
     * The context is used only on the first call. Later calls return the same instance and ignore
     * their argument.
     */
    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        AppLogger.logInfo(TAG, "getInstance,return.");
        return INSTANCE;
    }
    
    private LogcatHelper(Context context) {
    	initLogDir(context);
        // The PID text is the only filter used to pick this process's lines out of logcat.
        pid = android.os.Process.myPid();
        AppLogger.logInfo(TAG, "LogcatHelper,mPID = " + pid);
        
    }
    
    /**
     * A Thread can be started only once, so a start() while a dumper runs does nothing. stop()
     * drops the dumper so that the next start() builds a fresh one.
     */
    public void start() {
        if (dumper == null) {
            dumper = new LogDumper(String.valueOf(pid), logPath);
            dumper.start();
        }
        
    }
    
    public void stop() {
        if (dumper != null) {
            // This only clears a flag. The thread ends after its next readLine returns, and its
            // finally block destroys the logcat process.
            dumper.requestStop();
            dumper = null;
            AppLogger.logInfo(TAG, "stop");
        }
    }
    
    private class LogDumper extends Thread {
        private Process mProcess;
        private BufferedReader mReader = null;
        private volatile boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private RandomAccessFile logFile = null;
        
        /**
         * Mode "rw" creates the file if it is absent. If opening fails, logFile stays null.
         */
        protected LogDumper(String pid, String dir) {
        	mPID = pid;
            try {
                logFile = new RandomAccessFile(new File(dir,
                        "unitendDrmDemo.log"), "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            /**
             *logcat:Dump logcat
			 *-s the tag ;
			 *-v format: brief human process threadtime time
			 *-d dumps the latest date to the screen or file
			 *-f specifies the written file name. Default:stdout
             */
            /** 
             * Log level：*:v , *:d , *:w , *:e , *:f , *:s
			 *Filter expression：Expressions to filter for log data. 
			 *Usage: tag[:priority] 
             */
            cmds = "logcat *:e *:i | grep \"(" + mPID +")\"";
            AppLogger.logInfo(TAG, "LogDumper,cmds = " + cmds);
        }

        protected void requestStop() {
            mRunning = false;
        }
        
        
        @Override
        public void run() {
            try {
            	
				mProcess = Runtime.getRuntime().exec(cmds);
	            mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
	            String line = null;
	            
	            // Seeking to the end makes new lines append to what earlier runs wrote. Without a
	            // file, the lines are read and dropped.
	            long filelength = logFile == null ? 0 : logFile.length();
                if (filelength > 0) {
                    this.logFile.seek(filelength);
                }
	            
                AppLogger.logInfo(TAG, "run,mRunning = " + cmds);
                
                // readLine blocks until logcat emits a line. A null result means the process
                // output has ended.
                while (mRunning && (line = mReader.readLine()) != null) {
                	// The limit is 1024*1024*10 = 10,485,760 bytes. It is checked before each
                	// write, so the file can pass the limit by one line.
                	if (logFile != null && logFile.length() >= maxFileSize){
                		// release the old handle before the file is replaced
                		logFile.close();
                		String path = logPath + "/unitendDrmDemo.log";
                		deleteRecursively(path);
                		// The new file is empty, so writing starts at offset 0.
                		logFile = new RandomAccessFile(new File(logPath,
                                "unitendDrmDemo.log"), "rw");
                	}
                    // Checked again after the blocking read, so a stop requested during the wait
                    // writes nothing more.
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0 || logFile == null) {
                        continue;
                    }
                    // This is a plain substring test on the PID text.
                    if (line.contains(mPID)) {
                        // Each line gets a timestamp and two spaces in front. getBytes uses the
                        // platform default charset.
                        logFile.write((LogTimestamp.timestamp() + "  " + line + "\n").getBytes());
                    }
                    
                    
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after a normal end or an IOException: the process is destroyed first, then
                // the reader and the file are closed.
                if (mProcess != null) {
                    mProcess.destroy();
                    mProcess = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (logFile != null) {
                    try {
                        logFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    logFile = null;
                }
            }
        }
    }
    
    
    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     * Returns true only if every entry was deleted, and false for a path that does not exist.
     */
    private boolean deleteRecursively(String path) {
    	 
        File f = new File(path);
        boolean isDirectory = f.isDirectory();
        boolean result = true;
        if (isDirectory) {//if path is a directory
            File[] list = f.listFiles();
            if (list.length > 0) {
                for (File tmp : list) {
                    boolean ret = deleteRecursively(tmp.getAbsolutePath());
                    if (!ret) {
                        result = false;
                    }
                }
            }
            boolean flag = f.delete();//delete empty directory
            if (!flag) {
                result = false;
            }
 
        } else if (f.isFile()) {//if path is a file
            boolean flag = f.delete();//delete the file
            if (!flag) {
                result = false;
            }
 
        } else {
            result = false;
        }
        
        return result;
    }
    
    
}
