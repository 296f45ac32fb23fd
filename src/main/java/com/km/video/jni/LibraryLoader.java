/*
 * Loads the native libraries named in a JSON index asset: it checks that each listed file exists
 * in a directory, loads them with System.load, and can first extract them from a downloaded zip
 * archive or fetch a file over HTTP. Load outcomes, download progress and cancellation are posted
 * through a main-looper Handler to the LoadListener or the DownloadListener2, while downloadFile
 * calls onComplete and onError directly on its own thread. The listeners should be set before
 * startLoad or downloadFile is called, and the cancelled flag links cancel to a running download.
 */
package com.km.video.jni;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryLoader {

	/**
	 * Message codes dispatched by messageCallback; they are only compared for equality.
	 */
	private final int MSG_START = 1;
	private final int MSG_FAILED = 2;
	private final int MSG_SUCCESS = 4;
	private final int MSG_PROGRESS = 8;
	private final int MSG_CANCEL = 16;
	/**
	 * Set by cancel and checked once per chunk in downloadFile; nothing resets it, so it stays
	 * true for the life of the instance.
	 */
	private boolean cancelled = false;
	
	private LoadListener listener;

	private DownloadListener2 progressListener;

	private Context context;

	private Handler handler = null;
	public interface LoadListener {
		void onStart();

		void onFailure();

		void onSuccess();

	}
	
	public LibraryLoader(Context context) {
		this.context = context;
		// messageCallback is a field initializer, so it is already assigned when the constructor
		// body creates the handler.
		handler = new Handler(this.context.getMainLooper(), messageCallback);
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}
	public void setProgressListener(DownloadListener2 progressListener) {
		this.progressListener = progressListener;
	}

	
	public interface DownloadListener2 {

		public static final int STATE_IDLE = 1;
		public static final int STATE_RUNNING = 2;

		public static final int STATE_PAUSED = 4;
		public static final int STATE_DONE = 8;
		public static final int STATE_ERROR = 16;
		public static final int STATE_CANCELLED = 32;

		/**
		 * 进度刷新
		 */
		void onProgress(int curProgress);

		/**
		 * 取消时回调
		 */
		void onCancel();

		/**
		 * 完成时回调
		 */
		void onComplete();

		/**
		 * 发生错误时回调（errCode=1，文件读取错误；errCode=2，网络请求失败或地址不可用；errCode=4，文件大小有误）
		 */
		void onError(String err, int errCode);
	}

	/**
	 * One index entry, a numeric id and a library file name, ordered by id; as an inner class it
	 * is created through a LibraryLoader instance, as readIndexes does.
	 */
	final class DynamicIndex implements Comparable {
		private int id;
		private String name;

		public int compareTo(Object obj) {
			DynamicIndex index = (DynamicIndex) obj;

			return this.compareById(index);
		}

		public DynamicIndex(int id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		public DynamicIndex() {
			super();
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return "DynamicIndex [id=" + id + ", name=" + name + "]";
		}

		/**
		 * Returns only -1, 0 or 1, so ids 3 and 5 give -1 and never a difference that could
		 * overflow.
		 */
		public int compareById(DynamicIndex index) {
			if (this.getId() > index.getId()) {
				return 1;
			} else if (this.getId() < index.getId()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	/**
	 * 判断目录下是否存在索引文件中列出的全部动态库
	 */
	public boolean areLibrariesPresent(Context context, String libDir, String indexFileName) {
		// Checks existence only, not size or loadability; with three entries of which two exist, i
		// ends at 2 and the result is false, and an empty or unreadable index also yields false.
		List<DynamicIndex> indexList = readIndexes(context,indexFileName);
		int i = 0;
		boolean flag = false;
		if (indexList.size() == 0) {
			flag = false;
		} else {
			for (DynamicIndex index : indexList) {
				File file = new File(libDir, index.getName());
				if (file.exists()) {
					i++;
				}
			}
			if (i == indexList.size()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * libDir must end with a separator because entry names are appended to it directly;
	 * unzipAndLoad adds the slash.
	 */
	private List<String> unzip(File libraryArchive, String libDir) {
		InputStream in = null;
		OutputStream out = null;
		List<String> pathNames = new ArrayList<String>();

		File dir = new File(libDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			ZipFile zipFile = new ZipFile(libraryArchive);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String pathName = entry.getName();
				in = zipFile.getInputStream(entry);
				pathName = libDir + pathName;
				// The regex matches a literal asterisk, so entry names using '*' as a separator
				// become nested paths.
				pathName = pathName.replaceAll("\\*", "/");
				// Entries whose canonical path would fall outside the target directory are
				// skipped, keeping every write inside it.
				if (!new File(pathName).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				// Parent directories are created for nested names; for an entry ending in '/' this
				// creates the entry itself, which the isDirectory test below then skips.
				String dirName = pathName.substring(0, pathName.lastIndexOf('/'));
				File dirFile = new File(dirName);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				File file = new File(pathName);

				if (!file.isDirectory()) {
					out = new FileOutputStream(pathName);
					int len = 0;
					byte[] buffer = new byte[1024];
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					// Files under __MACOSX are still written but not returned, so they do not
					// count when matching against the index.
					if(!pathName.contains("__MACOSX")){
						pathNames.add(pathName);
					}
				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pathNames;
	}
	
	private void unzipAndLoad(Context context,File libraryArchive, String libDir, String indexFileName){
		List<String> pathNames = unzip(libraryArchive, libDir + "/");
		loadDownloadedLibraries(context,pathNames, indexFileName, libDir);
	}
	
	/**
	 * MSG_START is queued before the synchronous unzip and load; when called on the main thread,
	 * onStart is delivered after this method returns, still ahead of the final success or failure
	 * message.
	 */
	public void startLoad(Context context,File libraryArchive, String libDir,
			String indexFileName) {
		handler.sendEmptyMessage(MSG_START);
		unzipAndLoad(context, libraryArchive, libDir, indexFileName);
	}

	public void cancel(){
		cancelled = true;
	}
	/**
	 * Only an existing, non-empty file is loaded; link errors are caught as Error and reported as
	 * false.
	 */
	private boolean loadLibrary(String pathName) {
		Log.e("info","pathName = " + pathName);
		try {
			File file = new File(pathName);
			if(file.exists() && file.length() > 0){
				System.load(pathName);
				return true;
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Success requires as many extracted paths as index entries, with every index name found as a
	 * path suffix; an index of libA.so and libB.so with two extracted paths ending in those names
	 * gives i = 2 and proceeds to load.
	 */
	private void loadDownloadedLibraries(Context context,List<String> pathNames, String indexFileName, String libDir) {
		List<DynamicIndex> indexList;
		if(pathNames == null || pathNames.size() == 0){
			handler.sendEmptyMessage(MSG_FAILED);
			return ;
		}
		indexList = readIndexes(context, indexFileName);
		Log.e("info", "下载文件个数 pathNames : " + pathNames.size());
		Log.e("info", "下载文件个数 sDynamicIndexs : " + indexList.size());
		if (pathNames.size() == indexList.size()) {
			int i = 0;
			for(int j = 0;j < indexList.size();j++){
				DynamicIndex index = indexList.get(j);
				for(int k = 0;k < pathNames.size();k++){
					// i counts every pair of index name and path that matches, so it is compared
					// with the index size rather than checked per name.
					if (pathNames.get(k).endsWith(index.getName())) {
						i++;
					}
				}
			}
			Log.e("info", "判断条件个数: " + i);
			if (i == indexList.size()) {
				try {
					for (DynamicIndex index2 : indexList) {
						// Libraries are loaded from libDir by index name, in index order, not from
						// the extracted paths; the first failure posts MSG_FAILED and leaves
						// earlier libraries loaded.
						String pathName = new File(libDir, index2.getName()).getAbsolutePath();
						if (!loadLibrary(pathName)) {
							handler.sendEmptyMessage(MSG_FAILED);
							return;
						}
					}
					handler.sendEmptyMessage(MSG_SUCCESS);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_FAILED);
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(MSG_FAILED);
			}

		} else {
			handler.sendEmptyMessage(MSG_FAILED);
		}
	}

	/**
	 * Same loading order as loadDownloadedLibraries but returns the outcome instead of posting a
	 * message; the first library that fails to load ends the loop with false.
	 */
	private boolean loadLibraries(List<DynamicIndex> indexList, String libDir) {
		boolean ret = false;
		try {
			for (DynamicIndex index : indexList) {
				String pathName = new File(libDir, index.getName()).getAbsolutePath();
				if (!loadLibrary(pathName)) {
					return false;
				}
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 拷贝 assets 下的文件到指定文件
	 */
	public void copyAsset(Context context, String assetSrc, File fileOut) {
		byte[] buffer;
		DataOutputStream out;
		AssetManager asset = context.getAssets();
		InputStream in;
		try {
			in = asset.open(assetSrc);
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int len;
			while ((len = in.read(buf)) > -1) {
				bytesOut.write(buf, 0, len);
			}
			buffer = bytesOut.toByteArray();
			bytesOut.close();
			in.close();
			if (!fileOut.exists()) {
				fileOut.createNewFile();
			}
			out = new DataOutputStream(new FileOutputStream(fileOut));
			out.write(buffer);
			out.flush();
			out.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects a JSON array of objects with an integer "id" and a string "name"; a missing asset
	 * gives an empty list, and a parse error returns the entries read before it.
	 */
	public List<DynamicIndex> readIndexes(Context context, String indexFileName){
		AssetManager manager = context.getAssets();
		BufferedReader br = null;
		List<DynamicIndex> indexList = new ArrayList<DynamicIndex>();
		String line = "";
		StringBuffer sb = new StringBuffer("");
		try {
			br = new BufferedReader(new InputStreamReader(manager.open(indexFileName)));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!TextUtils.isEmpty(sb.toString())) {
			JSONArray arr;
			try {
				arr = new JSONArray(sb.toString());
				if(null == arr || arr.length() == 0){
					return indexList;
				}
				for(int i=0;i<arr.length();i++){
					JSONObject obj = (JSONObject)arr.opt(i);
					DynamicIndex index = new DynamicIndex(obj.getInt("id"), obj.getString("name"));
					indexList.add(index);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return indexList;
	}
	
	
	/**
	 * An empty or unreadable index counts as not loaded; otherwise every listed library must load
	 * from libDir.
	 */
	public boolean checkAndLoad(Context context, String libDir, String indexFileName) {
		boolean flag = true;
		List<DynamicIndex> indexList = readIndexes(context, indexFileName);
		if (indexList.size() == 0) {
			flag = false;
		} else {
			flag = loadLibraries(indexList, libDir);
		}
		return flag;
	}

	
	/**
	 * Blocks the calling thread; a non-200 response reports error code 2 and stops, while a
	 * content length of 0 is reported with code 4 but the transfer still continues.
	 */
	public void downloadFile(String urlStr, String fileName, String saveDir) {
		HttpURLConnection conn = null;
		FileOutputStream out = null;
		InputStream is = null;
		byte[] buff = new byte[4096];
		int curProgress = 0;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			int code = conn.getResponseCode();
			if (code != 200) {
				if (progressListener != null) {
					progressListener.onError("error: 网络请求失败!", 2);
				}
				return;
			}
			int length = conn.getContentLength();
			if (length == 0) {
				if (progressListener != null) {
					progressListener.onError("error: 文件大小有误!", 4);
				}
			}
			is = conn.getInputStream();
			
			File file = new File(saveDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			File saveFile = new File(file, fileName);
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}
			out = new FileOutputStream(saveFile);
			int len = 0;
			while (-1 != (len = is.read(buff))) {
				// Cancellation is checked before each chunk is written; it posts MSG_CANCEL and
				// returns without onComplete, leaving the partly written file.
				if(cancelled){
					handler.sendEmptyMessage(MSG_CANCEL);
					return ;
				}
				out.write(buff, 0, len);
				out.flush();
				curProgress += len;
				// Computed with long arithmetic so large files do not overflow: 2048 of 8192 bytes
				// gives 25.
				int progress = (int) (curProgress * 100L / length);
				// The progress is boxed into message.obj and unboxed by messageCallback on the
				// main thread.
				handler.obtainMessage(MSG_PROGRESS,progress).sendToTarget();
			}
			// Unlike progress and cancel, completion is reported directly on the downloading
			// thread.
			if (progressListener != null) {
				progressListener.onComplete();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if (progressListener != null) {
				progressListener.onError("error: 请求地址不可用!\r\n" + e.getMessage(), 2);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (progressListener != null) {
				progressListener.onError("error: 文件读取错误! \r\n" + e.getMessage(), 1);
			}
		} catch (Exception e) {
			if (progressListener != null) {
				progressListener.onError("error: 文件读取错误! \r\n"
						+ e.getMessage(), 1);
			}
		} catch (OutOfMemoryError e) {
			if (progressListener != null) {
				progressListener.onError("error: 文件读取错误! \r\n"+e.getMessage(), 1);
			}
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
    /**
     * Runs on the main thread for every message posted by this loader; returning true marks each
     * message handled, and an unknown what code throws.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @SuppressWarnings("unchecked")
		@Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_START:
                    if(listener != null){
                    	listener.onStart();
                    }
                    break;
                case MSG_SUCCESS:
                    if(listener != null){
                    	listener.onSuccess();
                    }
                    break;
                case MSG_FAILED:
                    if(listener != null){
                    	listener.onFailure();
                    }
                    break;

    			case MSG_PROGRESS:
    				int progress = (Integer)message.obj;
					if(progressListener != null){
						progressListener.onProgress(progress);
					}
    				break;
    			case MSG_CANCEL:
					if(progressListener != null){
						progressListener.onCancel();
					}
    				break;
    			default:
    				throw new IllegalArgumentException("无效的what字段");
            }
            return true;
        }
    };
}
