package com.paypal.merchant.sdk.readers.chipnpin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One module of a reader software update, read either from a top-level "urls" list or from a
 * "subcomponents" list, plus counters for the files and bytes downloaded for it.
 */
public class MiuraSoftwareUpdateModule {

	private String mModuleName;
	private String mVersion;
	private ArrayList<String> mFileUrls;
	private ArrayList<SubComponent> mComponents;
	private int mTimeEstimateToInstall;
	private int mTotalSizeInBytes;
	private final String mNameTag = "name";
	private final String mVersionTag = "version";
	private final String mUrlsTag = "urls";
	private final String mSubComponentsTag = "subcomponents";
	private final String mTimeEstimateToInstallTag = "estimatedDuration";
	private HashMap<String, File> mFileUrlMap;

	/***
	 * creates a MiuraSoftwareUpdate
	 *
	 * @param name module name
	 * @param version module version
	 * @param fileUrls urls are where the software update will be downloaded from
	 */
	public MiuraSoftwareUpdateModule(String name, String version, ArrayList<String> fileUrls) {
		// The urls become a single sub component with null name and version, as in the JSON constructor.
		mModuleName = name;
		mVersion = version;
		mFileUrls = fileUrls;
		mComponents = new ArrayList<>();
		mComponents.add(new SubComponent(null, null, mFileUrls));
	}

	/**
	 * creates a MiuraSoftwareUpdateModule
	 * @param moduleAsJson JSONObject of a software module
	 */
	public MiuraSoftwareUpdateModule(JSONObject moduleAsJson) {
		// Created before parsing so the list exists even if parsing stops early.
		mComponents = new ArrayList<>();
		try {
			mModuleName = moduleAsJson.optString(mNameTag);
			mVersion = moduleAsJson.optString(mVersionTag);
			// optInt gives 0 when the key is missing or not a number.
			mTimeEstimateToInstall = moduleAsJson.optInt(mTimeEstimateToInstallTag);
			JSONArray urls = moduleAsJson.optJSONArray(mUrlsTag);
			JSONArray subcomponents = null;
			// "subcomponents" is read only when there is no top-level "urls"; a top-level list
			// takes precedence.
			if (urls == null) {
				subcomponents = moduleAsJson.optJSONArray(mSubComponentsTag);
			}
			if (urls == null && subcomponents != null) {
				for (int i = 0; i < subcomponents.length(); i++) {
					mComponents.add(new SubComponent(subcomponents.getJSONObject(i)));
				}
			} else if (urls != null) {
				// Top-level urls become a single sub component with null name and version, so its
				// isNamed is false.
				mFileUrls = new ArrayList<>();
				for(int j = 0; j < urls.length(); j++) {
					mFileUrls.add(urls.get(j).toString());
				}
				// The component shares the same list object as mFileUrls.
				mComponents.add(new SubComponent(null, null, mFileUrls));
			}
		} catch (JSONException e) {
			// Fields and components set before the failure are kept.
			return;
		}
	}


	/**
	 * a part of a module with its own name, version and file urls
	 */
	public class SubComponent {
		private String mName;
		private String mVersion;
		private ArrayList<String> mFileUrls;

		public SubComponent(String name, String version, ArrayList<String> fileUrls) {
			mFileUrls = fileUrls;
			mName = name;
			mVersion = version;
		}

		public SubComponent(JSONObject subComponentAsJson) {
			mFileUrls = extractUrlsFromSubcomponents(subComponentAsJson);
			// optString never yields null, so sub components built from JSON are always named,
			// even with no "name" key.
			mName = subComponentAsJson.optString(mNameTag);
			mVersion = subComponentAsJson.optString(mVersionTag);
		}

		/***
		 * for distinguishing between two subcomponents
		 * @return returns the name of the subcomponent
		 */
		public String getName() {
			return mName;
		}

		/***
		 * @return the subcomponent version
		 */
		public String getVersion() {
			return mVersion;
		}

		public boolean isNamed() {
			return mName != null;
		}

		private ArrayList<String> extractUrlsFromSubcomponents(JSONObject subComponentAsJson) {
			ArrayList<String> fileUrls = new ArrayList<>();
			try {
				JSONArray urls = subComponentAsJson.optJSONArray(mUrlsTag);
				for (int i = 0; urls != null && i < urls.length(); i++) {
					fileUrls.add(urls.get(i).toString());
				}
			} catch(JSONException e) {
				// Returns the urls collected before the failing entry.
				return fileUrls;
			}
			return fileUrls;
		}
	}

	/***
	 *
	 * @return the module name
	 */
	public String getName() {
		return mModuleName;
	}

	/***
	 *
	 * @return the version
	 */
	public String getVersion() {
		return mVersion;
	}

	/***
	 *
	 * @return the time estimate to install the component
	 */
	public int getTimeEstimateToInstall() {
		return mTimeEstimateToInstall;
	}

	/***
	 *
	 * @return an array list of all of the urls in which components will be downloaded from
	 */
	public ArrayList<String> getModuleUpdateUrls() {
		// Urls are listed in component order, and duplicates are kept.
		ArrayList<String> allUrls = new ArrayList<>();
		for (int i = 0; i < mComponents.size(); i++) {
			ArrayList<String> tmp = mComponents.get(i).mFileUrls;
			for (int j = 0; j < tmp.size(); j++) {
				allUrls.add(tmp.get(j));
			}
		}
		return allUrls;
	}

	/***
	 *
	 * @return the total number of files it takes to complete the update
	 */
	public int getUpdateFilesCount() {
		ArrayList<String> allUrls = getModuleUpdateUrls();
		return allUrls.size();
	}

	/***
	 *
	 * @return the number of files downloaded to file system so far
	 */
	public int getDownloadedFilesCount() {
		// Counts distinct urls, since the map is keyed by url; 0 before the first addToFileUrlMap.
		int ret = 0;
		if (mFileUrlMap != null) {
			ret = mFileUrlMap.size();
		}
		return ret;
	}

	/***
	 *
	 * @param url the url the file is downloaded from
	 * @return the file name using the down loaded url
	 */
	public String getFileName(String url) {
		// Text after the last slash, e.g. "a/b/c.bin" gives "c.bin"; split drops trailing empty
		// strings, so "a/b/" gives "b".
		String[] segments = url.split("/");
		String path = segments[segments.length - 1];
		return path;
	}

	/***
	 *
	 * @return gets the number of bytes downloaded so far
	 */
	public int getTotalSize() {
		return mTotalSizeInBytes;
	}

	/***
	 * adds to the total number of bytes downloaded so far
	 *
	 * @param bytesSoFar is the number of bytes downloaded so far
	 */
	public void addToTotalSize(int bytesSoFar) {
		// Kept in an int, so totals past Integer.MAX_VALUE wrap negative.
		mTotalSizeInBytes += bytesSoFar;
	}

	/***
	 * adds the url to the map map is used to pair url to a file location in the file system
	 *
	 * @param url is the url in which the file can be downloaded from
	 * @param file the location of the file in the file system
	 */
	public void addToFileUrlMap(String url, File file) {
		// Created on first use; getFileUrlMap returns null until then.
		if (mFileUrlMap == null) {
			mFileUrlMap = new HashMap<>();
		}
		// Adding the same url again replaces its file.
		mFileUrlMap.put(url, file);
	}

	/***
	 *
	 * @return returns map in which url to file is stored
	 */
	public HashMap<String, File> getFileUrlMap() {
		return mFileUrlMap;
	}

	/***
	 *
	 * @return each sub component
	 */
	public ArrayList<SubComponent> getSubComponents() {
		return mComponents;
	}

}
