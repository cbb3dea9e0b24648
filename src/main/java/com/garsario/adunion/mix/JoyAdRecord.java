/*
 * A lazily created single instance whose list only grows. Records are appended in call order and
 * never removed, and each is logged at info level as it arrives; creation and appends hold locks.
 */
package com.garsario.adunion.mix;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad records ("package;type;init|show;result"), kept in order and logged. Thread-safe.
 */
public class JoyAdRecord {
	private static final String TAG = "JoyAdRecord";
	private static JoyAdRecord mInstance = null;
	private final List<String> mRecords = new ArrayList<String>();

	public static synchronized JoyAdRecord GetInstance() {
		if (mInstance == null) {
			mInstance = new JoyAdRecord();
		}
		return mInstance;
	}

	public synchronized void JoyAppendAdRecord(String record) {
		mRecords.add(record);
		Log.i(TAG, record);
	}
}
