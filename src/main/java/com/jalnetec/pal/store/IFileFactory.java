package com.jalnetec.pal.store;

import java.io.InputStream;
import java.util.Vector;

/**
 * File operations of the platform, on full path names.
 */
public interface IFileFactory {

	/**
	 * Told how a long file operation goes.
	 */
	public interface FileOperationStatusListener {

		public void onStart();

		/**
		 * @param progress bytes done so far (or percent, for deleteDir)
		 */
		public void onProgress(long progress);

		public void onComplete();

		public void onCancel();

		public void onError(NBFileOperationException fileOperationException);
	}

	/**
	 * @return the file's contents, or null when it cannot be read
	 */
	public byte[] getFile(String filename);

	public boolean hasFile(String filename);

	public boolean removeFile(String filename);

	/**
	 * @return the file's size, or the free space when filename is a directory
	 */
	public int getFileSize(String filename);

	public long lastUpdate(String filename);

	public String[] list(String path);

	public boolean isDirectory(String path);

	public boolean mkDirs(String path);

	/**
	 * @return 0 on success, else an NBFileOperationException code
	 */
	public int unZipFile(String rootPath, String zippedFilename);

	/**
	 * Copies the stream into the file.
	 *
	 * @return 0 on success, else an NBFileOperationException code
	 */
	public int saveStreamToFile(String filename, InputStream in,
			FileOperationStatusListener listener);

	public void deleteDir(String path, FileOperationStatusListener listener);

	/**
	 * Renames the directory aside so that it can be deleted later.
	 *
	 * @return the renamed paths (String) to pass to deleteDir
	 */
	public Vector markAsDelete(String path);

	public boolean renameFile(String currentPath, String newName);

	public boolean touchFile(String filePath);
}
